/*
 * Posts a comment for an item id while a progress dialog blocks the activity, then reports the
 * outcome to the handler. onPreExecute shows the dialog on the activity, doInBackground sends the
 * form, and onPostExecute parses the new comment id, gives it to the activity as
 * AddCommentIdAware, sends the code and closes the dialog. The activity must outlive the task,
 * since it both owns the dialog and receives the id.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.AddCommentIdAware;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class AddCommentTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = AddCommentTask.class.getSimpleName();

    private Activity activity;
    private Handler handler;
    private ApiResult httpResult;

    private String id;
    private String comment;

    private ProgressDialog progressDialog;

    public AddCommentTask(Activity activity, Handler handler, String id, String comment) {
        this.activity = activity;
        this.handler = handler;
        this.id = id;
        this.comment = comment;
    }

    @Override
    protected void onPreExecute() {
        // The dialog has an empty title and the wait text as its message.
        progressDialog = ProgressDialog.show(activity, "",
                activity.getString(R.string.text_wait));
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");

        Map<String, String> params = new HashMap<>();
        // The id and comment go out as the form fields "aid" and "comment".
        params.put("aid", id);
        params.put("comment", comment);

        httpResult = HttpUtil.postForm("https://api.example/wb/index.php/api/ai_addComment", params, authToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (httpResult != null) {
            if (httpResult.getStatus() == 200) {
                if (httpResult.getJson() == null) {
                    handler.sendEmptyMessage(203);
                } else {
                    // The parser returns an int, so any 200 with a body is treated as success and
                    // sends 570; there is no null case as in the other tasks.
                    int commentId = JsonParser.parseAddCommentId(httpResult.getJson());
                    ((AddCommentIdAware) activity).setAddCommentId(commentId);
                    Log.d(TAG, "Added comment id: " + commentId);
                    handler.sendEmptyMessage(570);
                }
            } else if (httpResult.getStatus() == 400) {
                handler.sendEmptyMessage(571);
            } else if (httpResult.getStatus() == 999) {
                handler.sendEmptyMessage(202);
            } else {
                handler.sendEmptyMessage(201);
            }
        } else {
            handler.sendEmptyMessage(201);
        }
        // The dialog is dismissed on every path, after the result code has been queued.
        progressDialog.dismiss();
        super.onPostExecute(result);
    }
}
