/*
 * Deletes one action item through a background DELETE request and reports the outcome to the
 * Handler as a message code. The id is fixed at construction and appended to the path.
 * onPostExecute maps the stored ApiResult to 540, 541, 202 or 201.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import app.util.ApiResult;
import app.util.HttpUtil;

public class DeleteActionItemTask extends AsyncTask<Void, Void, Void> {

	private int id;
	private Activity activity;
	private Handler handler;

	// Http response result
	private ApiResult httpResult;

	public DeleteActionItemTask(Activity activity, Handler handler, int id) {
		this.activity = activity;
		this.handler = handler;
		this.id = id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
		String url = "https://www.taskhub.example/wb/index.php/api/ai_delete/" + id;
		// Passing null for the parameter map means the request carries only the path id and the
		// token.
		httpResult = HttpUtil.deleteForm(url, null, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (httpResult != null) {
			if (httpResult.getStatus() == 200) {
				// Any 200 counts as success; the response body is not read.
				handler.sendEmptyMessage(540);
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(541);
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
