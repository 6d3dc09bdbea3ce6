/*
 * Fetches badges, optionally for one team, and gives the parsed list to a BadgesAware target
 * before signalling the handler. doInBackground picks the request from teamId and stores the
 * ApiResult. onPostExecute checks the status and parses it on the UI thread, sending 780 on
 * success, 781 on a failed parse or a 400, 203 for an empty body, 202 for 999 and 201 otherwise.
 */
package com.brilalor.android.app.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.BadgesAware;
import com.brilalor.android.app.model.Badge;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import java.util.List;

public class BadgesTask extends AsyncTask<Void, Void, Void> {

    private BadgesAware badgesAware;
    private Handler handler;
    private ApiResult httpResult;

    /**
     * Fixed at construction; there is no setter, so a new task is needed for another team.
     */
    private int teamId;

    public BadgesTask(BadgesAware badgesAware, Handler handler, int teamId) {
        this.badgesAware = badgesAware;
        this.handler = handler;
        this. teamId = teamId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
        // A team id of 0 fetches badges without a team filter
        if (teamId != 0) {
            // Team 7, for example, is sent as the query value teamId=7.
            httpResult = HttpUtil.getJson("https://api.example/wb/index.php/api/badge?teamId=" + teamId, authToken);
        } else {
            httpResult = HttpUtil.getJson("https://api.example/wb/index.php/api/badge", authToken);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (httpResult != null) {
            if (httpResult.getStatus() == 200) {
                if (httpResult.getJson() == null) {
                    handler.sendEmptyMessage(203);
                } else {
                    List<Badge> badges = JsonParser.parseBadges(httpResult.getJson());
                    if (badges != null) {
                        // The list is handed over before 780 is sent, so the handler can read it
                        // when the message is processed.
                        badgesAware.setBadges(badges);
                        handler.sendEmptyMessage(780);
                    } else {
                        handler.sendEmptyMessage(781);
                    }
                }
            } else if (httpResult.getStatus() == 400) {
                handler.sendEmptyMessage(781);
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
