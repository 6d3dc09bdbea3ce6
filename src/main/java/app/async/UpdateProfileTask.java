/*
 * Uploads profile changes together with a photo file in one request, then maps the reply to a
 * MessageCode on the handler. The caller fills the fields through the setters before execute(),
 * because doInBackground reads them on the worker thread. On a 400 reply, the server's error text
 * can also reach a SettingsFragment before the failure message is sent.
 */
package app.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.brilalor.android.app.BrilaLorApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import settings.SettingsFragment;

import app.util.ApiResult;
import app.util.HttpUtil;
import app.util.ServerConfig;
import com.brilalor.android.app.util.MessageCode;

public class UpdateProfileTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used both to resolve the photo file through its Activity and, on a 400 reply, to receive the
     * error text.
     */
    private final Fragment fragment;
    private final Handler handler;

    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String title;
    /**
     * Sent as its decimal string; if never set it goes out as "0".
     */
    private int leader;
    private String company;
    private String photoFileName;

    private ApiResult response;

    public UpdateProfileTask(Fragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        SharedPreferences pref = BrilaLorApplication.getPreferences();
        String authToken = pref.getString("auth_token", "");
        Map<String, String> params = new HashMap<>();
        // Fields whose setters were never called stay null and are still put into the map; only
        // password is filtered.
        params.put("company", company);
        params.put("email", email);
        params.put("firstname", firstName);
        params.put("lastname", lastName);
        params.put("leader", leader + "");
        // TextUtils.isEmpty treats null and "" alike, so the password key is left out unless a
        // non-empty value was set; for example, setPassword("") sends no password field.
        if(!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        params.put("title", title);
        // A request is made only when a photo file name is set and getActivity() is not null.
        // Otherwise response stays null and onPostExecute sends SERVER_ERROR.
        if (photoFileName != null && fragment.getActivity() != null) {
            // getFileStreamPath resolves the name inside the app's private files directory;
            // whether the file exists is not checked here.
            File file = fragment.getActivity().getFileStreamPath(photoFileName);
            // The URL is the configured base URL followed by a fixed path.
            response = HttpUtil.uploadFile(String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
                    "/wb/index.php/api/updateProfile"), params, file, photoFileName,
                    authToken);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (response != null) {
            if (response.getStatus() == 200) {
                handler.sendEmptyMessage(MessageCode.UPDATE_PROFILE_DONE);
            } else if (response.getStatus() == 205) {
                handler.sendEmptyMessage(MessageCode.PROFILE_RESET);
            } else if (response.getStatus() == 400) {
                // Only a SettingsFragment receives the server's "Error" text. It is stored before
                // UPDATE_PROFILE_FAILED is queued, so a handler reacting to UPDATE_PROFILE_FAILED
                // can read it.
                if (fragment instanceof SettingsFragment && response.getJson() != null) {
                    ((SettingsFragment) fragment).setErrorMessage(response
                            .getJson().optString("Error"));
                }
                handler.sendEmptyMessage(MessageCode.UPDATE_PROFILE_FAILED);
            } else if (response.getStatus() == 999) {
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            } else {
                // Other statuses give SERVER_ERROR, as does the case where no request was made.
                handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
            }
        } else {
            handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
        }
        super.onPostExecute(result);
    }

    /**
     * The setters must be called before execute() for their values to be sent.
     */
    public void setCompany(String company) {
        this.company = company;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPhotoFileName(String photoFileName) {
        this.photoFileName = photoFileName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLeader(int leader) {
        this.leader = leader;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only calls through to AsyncTask.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
