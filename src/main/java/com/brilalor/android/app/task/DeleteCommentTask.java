/*
 * Deletes one comment on the server behind a progress dialog and reports the outcome to the
 * Handler. The comment id is given at construction and sent in a DELETE form. On a 200 the same id
 * is passed back to the activity through DeleteCommentIdAware, so the caller learns which comment
 * went. The dialog opens in onPreExecute and is closed in onPostExecute after the message code is
 * sent.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.DeleteCommentIdAware;
import app.util.ApiResult;
import app.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class DeleteCommentTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Handler handler;
	private ProgressDialog progressDialog;

	// Http response result
	private ApiResult httpResult;
	private int deleteCommentId;

	public DeleteCommentTask(Activity activity, Handler handler, int deleteCommentId) {
		this.activity = activity;
		this.handler = handler;
		this.deleteCommentId = deleteCommentId;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.text_wait));
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
		Map<String, String> paramMap = new HashMap<String, String>();
		// The id is wrapped in brackets as a one-element list; for example, id 17 is sent as
		// "[17]".
		paramMap.put("cids", "[" + deleteCommentId + "]");
		String url = "https://www.taskhub.example/wb/index.php/api/comment_delete";
		httpResult = HttpUtil.deleteForm(url, paramMap, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (httpResult != null) {
			// The body is not read. The activity, which must implement DeleteCommentIdAware, is
			// told the deleted id before 580 is sent.
			if (httpResult.getStatus() == 200) {
				((DeleteCommentIdAware) activity).setDeletedCommentId(deleteCommentId);
				handler.sendEmptyMessage(580);
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(581);
			} else if (httpResult.getStatus() == 999) {
				handler.sendEmptyMessage(202);
			} else {
				handler.sendEmptyMessage(201);
			}
		} else {
			handler.sendEmptyMessage(201);
		}
		// This runs on every branch, after the handler message has been queued.
		progressDialog.dismiss();
		super.onPostExecute(result);
	}

}
