package com.brilalor.android.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.WorkStreamMemberDataAware;

import app.model.Library;
import app.util.ApiResult;
import app.util.HttpUtil;
import app.util.JsonParser;
import app.util.ServerConfig;

/**
 * Loads the signed-in user's work streams and the members of their teams and hands them to the
 * context (a WorkStreamMemberDataAware): 520, or 521 when they can't be had.
 */
public class WorkStreamAndMemberTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Handler handler;
    private ApiResult httpResult;

    public WorkStreamAndMemberTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String authToken = BrilaLorApplication.getPreferences().getString("auth_token", "");
        ServerConfig config = ServerConfig.getInstance();
        httpResult = HttpUtil.getJson(config.getBaseUrl() + config.workStreamMemberUrl, authToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Library data = httpResult != null && httpResult.getStatus() == 200
                ? JsonParser.parseWorkspaceData(httpResult.getJson()) : null;
        if (data != null) {
            ((WorkStreamMemberDataAware) context).setWorkStreamMemberData(data);
            handler.sendEmptyMessage(520);
        } else {
            handler.sendEmptyMessage(521);
        }
        super.onPostExecute(result);
    }
}
