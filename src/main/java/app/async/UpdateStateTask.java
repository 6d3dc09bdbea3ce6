/*
 * Puts a single state value for targetId to the update-state URL in the background and maps the
 * reply to MessageCode messages. The caller supplies the state with setState before execute(). On
 * a 200 with a JSON body, the IntRange passed to the callback is built from the task's own inputs
 * rather than from the reply.
 */
package app.async;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.brilalor.android.app.BrilaLorApplication;

import app.model.IntRange;
import app.util.ApiResult;
import app.util.ApiUrls;
import app.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import app.listener.MemberInfoCallback;
import com.brilalor.android.app.util.MessageCode;

/**
 * Sends a new state for one target. On success it notifies whichever of the fragment or activity
 * was given, then queues UPDATE_AI_STATUS_DONE.
 */
public class UpdateStateTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private final Fragment fragment;
    private final Handler handler;
    private final int targetId;
    /**
     * Not final because setState supplies it after construction; if never set it is 0 and "0" is
     * sent.
     */
    private int state;

    private ApiResult response;

    public UpdateStateTask(Activity activity, Fragment fragment, Handler handler,
                           int targetId) {
        this.activity = activity;
        this.fragment = fragment;
        this.handler = handler;
        this.targetId = targetId;
    }

    @Override
    protected Void doInBackground(Void... args) {
        SharedPreferences pref = BrilaLorApplication.getPreferences();
        String authToken = pref.getString("auth_token", "");
        Map<String, String> params = new HashMap<>();
        // Converted by string concatenation, so state 3 is sent as "3".
        params.put("state", state + "");
        // putJson receives the same kind of string map the form tasks use; how it is encoded is
        // left to HttpUtil.
        response = HttpUtil.putJson(ApiUrls.aiUpdateStateUrl + targetId, params,
                authToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (response != null) {
            if (response.getStatus() == 200) {
                if (response.getJson() == null) {
                    // A 200 with no JSON body skips the callbacks and is reported as
                    // INTERNAL_SERVER_ERROR.
                    handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
                } else {
                    // Pairs the target with the state this task sent; for targetId 12 and state 2
                    // it is IntRange(12, 2).
                    IntRange range = new IntRange(targetId, state);
                    // The fragment takes precedence, and whichever is used must implement
                    // MemberInfoCallback or the cast throws. If both are null, no callback runs
                    // but UPDATE_AI_STATUS_DONE is still sent.
                    if (fragment != null) {
                        MemberInfoCallback callback = (MemberInfoCallback) fragment;
                        callback.onRangeUpdated(range);
                    } else if (activity != null) {
                        MemberInfoCallback callback = (MemberInfoCallback) activity;
                        callback.onRangeUpdated(range);
                    }
                    handler.sendEmptyMessage(MessageCode.UPDATE_AI_STATUS_DONE);
                }
            } else if (response.getStatus() == 400) {
                // Any non-200 reply leaves the callbacks uncalled.
                handler.sendEmptyMessage(MessageCode.UPDATE_AI_STATUS_FAILED);
            } else if (response.getStatus() == 999) {
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            } else {
                handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
            }
        } else {
            handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
        }
        super.onPostExecute(result);
    }

    /**
     * Must be called before execute(), since doInBackground reads the field.
     */
    public void setState(int state) {
        this.state = state;
    }
}
