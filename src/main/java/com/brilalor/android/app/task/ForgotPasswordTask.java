/*
 * Sends an account recovery request for one email address while a progress dialog is shown, then
 * reports the outcome to the Handler. The email is fixed at construction. onPreExecute shows the
 * dialog, and doInBackground posts the form and stores the result. onPostExecute sends 620, 621,
 * 202 or 201 and then closes the dialog.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import app.util.ApiResult;
import app.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Handler handler;
	private ProgressDialog progressDialog;

	// Http request parameters
	private String email;

	// Http response result
	private ApiResult httpResult;

	public ForgotPasswordTask(Activity activity, Handler handler, String email) {
		this.activity = activity;
		this.handler = handler;
		this.email = email;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.text_wait));
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The stored token, or an empty one, is attached to this request as well.
		String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("email", email);
		String url = "https://www.taskhub.example/wb/index.php/api/usr_recovery";
		httpResult = HttpUtil.postForm(url, paramMap, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (httpResult != null) {
			if (httpResult.getStatus() == 200) {
				// A 200 counts as success without reading the body.
				handler.sendEmptyMessage(620);
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(621);
			} else if (httpResult.getStatus() == 999) {
				handler.sendEmptyMessage(202);
			} else {
				handler.sendEmptyMessage(201);
			}
		} else {
			handler.sendEmptyMessage(201);
		}
		// This runs after every branch, so the dialog closes whatever status came back.
		progressDialog.dismiss();
		super.onPostExecute(result);
	}
}
