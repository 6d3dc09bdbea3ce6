package com.brilalor.android.app.meeting;

import com.brilalor.android.app.BrilaLorApplication;

/**
 * The signed-in user's values the meeting lists are laid out with. The time zone is the one in
 * the user's profile (the profile's website field, as the meeting list reads it).
 */
public class UserSession {

    private static UserSession instance;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public String getTimeZone() {
        return BrilaLorApplication.getInstance().getUserInfo().getWebsite();
    }
}
