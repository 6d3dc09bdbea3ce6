/*
 * Fetches the members of badges in the background and passes the parsed list to a
 * BadgeMembersAware target, then reports a result code to the handler. doInBackground only stores
 * the ApiResult, and onPostExecute checks the status, parses the JSON and calls setMembers before
 * sending 784.
 */
package com.brilalor.android.app.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.BadgeMembersAware;
import com.brilalor.android.app.model.BadgeMember;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import java.util.List;

public class BadgeMembersTask extends AsyncTask<Void, Void, Void> {
    /**
     * Typed as the interface, so no cast is needed and any implementer can receive the members.
     */
    private BadgeMembersAware badgeMembersAware;
    private Handler handler;
    private ApiResult httpResult;

    public BadgeMembersTask(BadgeMembersAware badgeMembersAware, Handler handler) {
        this.badgeMembersAware = badgeMembersAware;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
        // The query word "users" has no value and sits alone in the query string.
        httpResult = HttpUtil.getJson("https://api.example/wb/index.php/api/badge?users", authToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (httpResult != null) {
            if (httpResult.getStatus() == 200) {
                if (httpResult.getJson() == null) {
                    handler.sendEmptyMessage(203);
                } else {
                    List<BadgeMember> badgeMembers = JsonParser.parseBadgeMembers(httpResult.getJson());
                    // Only a null parse result counts as a failure here and sends 785, like a 400.
                    // An empty list is still delivered with 784.
                    if (badgeMembers != null) {
                        badgeMembersAware.setMembers(badgeMembers);
                        handler.sendEmptyMessage(784);
                    } else {
                        handler.sendEmptyMessage(785);
                    }
                }
            } else if (httpResult.getStatus() == 400) {
                handler.sendEmptyMessage(785);
            } else if (httpResult.getStatus() == 999) {
                handler.sendEmptyMessage(202);
            } else {
                handler.sendEmptyMessage(201);
            }
        } else {
            handler.sendEmptyMessage(201);
        }
        super.onPostExecute(result);
    }
}
