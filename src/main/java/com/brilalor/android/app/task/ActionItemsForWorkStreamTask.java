/*
 * Loads the action items of one workstream filter and delivers them either to a fragment or to an
 * activity, both cast to ActionItemWSListInfoDataAware. doInBackground builds the request from
 * filter and stateDone, and onPostExecute parses the result and picks the target. setStateDone has
 * to be called before execute because the background step reads the flag. Outcomes reach the
 * handler as integer codes; only this task maps 401 to 205.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.ActionItemWSListInfoDataAware;
import com.brilalor.android.app.model.ActionItemWSListInfoData;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

public class ActionItemsForWorkStreamTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = ActionItemsForWorkStreamTask.class.getSimpleName();

    private Activity activity;
    /**
     * Stays null with the three-argument constructor; when set, it takes priority over the
     * activity as the receiver of results.
     */
    private Fragment fragment;
    private Handler handler;
    private ApiResult httpResult;

    private String filter;
    /**
     * Chooses done items over open ones in both the request and the delivery to the activity.
     */
    private boolean stateDone = false;

    public ActionItemsForWorkStreamTask(Activity activity, Handler handler,
                                        String filter) {
        this.activity = activity;
        this.handler = handler;
        this.filter = filter;
    }

    public ActionItemsForWorkStreamTask(Activity activity, Fragment fragment, Handler handler,
                                        String filter) {
        this.activity = activity;
        this.fragment = fragment;
        this.handler = handler;
        this.filter = filter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
        // The filter must not be null, since equalsIgnoreCase is called on it. "delegated" in any
        // letter case is sent with no state query.
        if (filter.equalsIgnoreCase("delegated")) {
            httpResult = HttpUtil.getJson("https://api.example/wb/index.php/api/getAllAIByWs/" + filter, authToken);
        } else {
            // State 0 requests done items, otherwise the open states are requested
            String strState = "1,2,4";
            // For example, filter 12 with stateDone false requests states 1,2,4, while stateDone
            // true requests state 0.
            if (stateDone) {
                strState = "0";
            }
            httpResult = HttpUtil.getJson("https://api.example/wb/index.php/api/getAllAIByWs/" + filter + "?state=" + strState, authToken);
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

                    ActionItemWSListInfoData actionItemWSListInfoData =
                            JsonParser.parseActionItemWSListInfoData(httpResult.getJson());

                    if (actionItemWSListInfoData != null) {

                        // With a fragment set, stateDone is never checked: the workstream and the
                        // list always go to the fragment and 560 is sent, even for a done-state
                        // request.
                        if (fragment != null) {
                            ((ActionItemWSListInfoDataAware) fragment).setWorkStream(actionItemWSListInfoData.getWorkStream());
                            ((ActionItemWSListInfoDataAware) fragment).setActionItemWSListInfos(actionItemWSListInfoData.getActionItemWSListInfos());
                            handler.sendEmptyMessage(560);
                        } else {
                            // Done items are stored separately and signalled with 562 and no
                            // workstream, so an activity can hold open and done lists at once.
                            if (stateDone) {
                                ((ActionItemWSListInfoDataAware) activity).setDoneActionItemWSListInfos(actionItemWSListInfoData.getActionItemWSListInfos());
                                handler.sendEmptyMessage(562);
                            } else {
                                ((ActionItemWSListInfoDataAware) activity).setWorkStream(actionItemWSListInfoData.getWorkStream());
                                ((ActionItemWSListInfoDataAware) activity).setActionItemWSListInfos(actionItemWSListInfoData.getActionItemWSListInfos());
                                handler.sendEmptyMessage(560);
                            }
                        }
                    } else {
                        // A 200 whose JSON does not parse shares 561 with a 400, so the handler
                        // cannot tell the two apart.
                        handler.sendEmptyMessage(561);
                    }
                }
            } else if (httpResult.getStatus() == 400) {
                handler.sendEmptyMessage(561);
            } else if (httpResult.getStatus() == 401) {
                handler.sendEmptyMessage(205);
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

    /**
     * Only effective before execute, since doInBackground reads the flag once.
     */
    public void setStateDone(boolean stateDone) {
        this.stateDone = stateDone;
    }
}
