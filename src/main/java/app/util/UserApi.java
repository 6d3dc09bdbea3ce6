package app.util;

import com.brilalor.android.app.BrilaLorApplication;
import app.analytics.ApiClient;
import app.analytics.EventParams;

public class UserApi {

    /**
     * Sends the user id and email as an analytics event whose name is eventName, through the
     * shared ApiClient.
     */
    public static void postUserEmail(int userId, String email, String eventName){
        ApiClient.getInstance(BrilaLorApplication.getInstance())
                .trackEvent(eventName, new EventParams()
                        .put("UserId", userId)
                        .put("email", email));
    }

    /**
     * Same event as postUserEmail, plus one caller-chosen key/value pair.
     */
    public static void postUserEmailField(int userId, String email, String eventName, String field, Object value){
        ApiClient.getInstance(BrilaLorApplication.getInstance())
                .trackEvent(eventName, new EventParams()
                        .put("UserId", userId)
                        .put("email", email)
                        .put(field, value));
    }
}
