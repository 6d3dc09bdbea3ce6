/*
 * An AsyncTask that posts the fields set beforehand as a form to the registration endpoint in the
 * background, then turns the response into a single message code for the handler on the main
 * thread. Every setter must be called before execute, because doInBackground reads the fields only
 * once. The activity must implement both LoginAware and ErrorMessageAware, or the casts in
 * onPostExecute fail.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.aware.ErrorMessageAware;
import com.brilalor.android.app.aware.LoginAware;
import com.brilalor.android.app.util.MessageCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.Holder;
import app.util.ApiResult;
import app.util.HttpUtil;
import app.util.JsonParser;
import app.util.ServerConfig;

/**
 * Signs a new user up in the step set by setStep: "regStep1" has the server check the name,
 * e-mail and password; "finish" creates the account (with a first team when a team name is set,
 * its invitees from the team e-mails) and signs the user in, the login going to the activity
 * (a LoginAware). 680 on success; 681 on 400, the server's messages going to the activity (an
 * ErrorMessageAware) first.
 */
public class UserRegisterTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private Handler handler;
    /**
     * Written by doInBackground and read in onPostExecute; null means the call returned nothing
     * and is reported as a server error.
     */
    private ApiResult httpResult;

    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String step;
    private String teamName;
    private List<String> teamEmails;

    public UserRegisterTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Map<String, String> map = new HashMap<>();
        map.put("firstname", firstName);
        map.put("lastname", lastName);
        map.put("email", email);
        map.put("password", password);
        map.put("step", step);
        // When teamName is null the key is left out of the form entirely instead of being sent
        // empty.
        if (teamName != null) {
            map.put("teamName", teamName);
        }
        Map<String, List<String>> listMap = new HashMap<>();
        // Invitee e-mails are sent as a repeated list field. The entry is put in even when the
        // list is null, and what that sends depends on HttpUtil.
        listMap.put("inviteeEmailIds[]", teamEmails);
        String url = ServerConfig.getInstance().getBaseUrl() + "/wb/index.php/api/usr_registration";
        httpResult = HttpUtil.postFormWithLists(url, map, listMap, "");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (httpResult == null) {
            handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
        } else if (httpResult.getStatus() == 200) {
            // A 200 response with no parsed JSON body counts as an internal server error, whatever
            // the step.
            if (httpResult.getJson() == null) {
                handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
            } else if ("finish".equals(step)) {
                Holder login = JsonParser.parseAuthToken(httpResult.getJson());
                ((LoginAware) activity).setLogin(login);
                handler.sendEmptyMessage(login != null ? MessageCode.USER_REGISTRATION_DONE : MessageCode.INTERNAL_SERVER_ERROR);
            } else {
                handler.sendEmptyMessage(MessageCode.USER_REGISTRATION_DONE);
            }
        } else if (httpResult.getStatus() == 400) {
            ((ErrorMessageAware) activity).setErrorMessages(JsonParser.parseStringValues(httpResult.getJson()));
            handler.sendEmptyMessage(MessageCode.USER_REGISTRATION_FAILED);
        } else if (httpResult.getStatus() == 999) {
            handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
        } else {
            handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
        }
        super.onPostExecute(result);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamEmails(List<String> teamEmails) {
        this.teamEmails = teamEmails;
    }
}
