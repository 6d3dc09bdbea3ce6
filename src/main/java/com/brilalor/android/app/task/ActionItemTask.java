/*
 * Fetches one action item by id on a background thread and reports the outcome to the handler as
 * an integer message. doInBackground only stores the ApiResult, and onPostExecute then checks it
 * and parses it on the UI thread. The activity must implement ActionItemAware, or the cast on
 * success throws ClassCastException.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.ActionItemAware;
import com.brilalor.android.app.model.ActionItem;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

public class ActionItemTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private Handler handler;
    private ApiResult httpResult;

    private int actionItemId;

    public ActionItemTask(Activity activity, Handler handler, int actionItemId) {
        this.activity = activity;
        this.handler = handler;
        this.actionItemId = actionItemId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Without a stored token the empty string is sent as the token.
        String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
        // The id is the last path segment, so id 42 requests the item at path segment 42.
        httpResult = HttpUtil.getJson("https://api.example/wb/index.php/api/ai_ai/" + actionItemId, authToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A 200 with no JSON sends 203. A 200 whose JSON parses to null, or a 400, sends 671. A
        // 999 sends 202, and any other status or a null result sends 201.
        if (httpResult != null) {
            if (httpResult.getStatus() == 200) {
                if (httpResult.getJson() == null) {
                    handler.sendEmptyMessage(203);
                } else {
                    ActionItem actionItem = JsonParser.parseActionItem(httpResult.getJson());
                    if (actionItem != null) {
                        ((ActionItemAware) activity).setActionItem(actionItem);
                        handler.sendEmptyMessage(670);
                    } else {
                        handler.sendEmptyMessage(671);
                    }
                }
            } else if (httpResult.getStatus() == 400) {
                handler.sendEmptyMessage(671);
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
