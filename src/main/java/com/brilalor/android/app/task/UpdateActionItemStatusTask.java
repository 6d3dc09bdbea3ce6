/*
 * Sends a new state for one action item to the server while a modal wait dialog is shown. The
 * caller builds the task with the item id, calls setState, then executes it. onPreExecute opens
 * the dialog and doInBackground PUTs the state with the auth token. onPostExecute reports a
 * StatusUpdateResponse to the fragment or activity, sends a Handler message and closes the dialog.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.StatusUpdateResponseAware;
import com.brilalor.android.app.model.StatusUpdateResponse;
import app.util.ApiResult;
import app.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdateActionItemStatusTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Fragment fragment;

	private Handler handler;

	// Http result object
	private ApiResult httpResult;

	private ProgressDialog progressDialog;

	private int id;
	/**
	 * Set through setState, which must run before execute; if it never runs, the default 0 is
	 * sent.
	 */
	private int state;

	public UpdateActionItemStatusTask(Activity activity, Fragment fragment,
			Handler handler, int id) {
		this.activity = activity;
		this.fragment = fragment;
		this.handler = handler;
		this.id = id;
	}

	@Override
	protected void onPreExecute() {

		// The dialog is created from activity, so the task needs an activity even when a fragment
		// is the receiver.
		progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.text_wait));

		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		String authToken = BrilaLorApplication.getAppSharedPreferences()
				.getString("auth_token", "");

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("state", "" + state);

		httpResult = HttpUtil.putForm("https://api.teamplanner.example/wb/index.php/api/ai_update_state/" + id, paramMap, authToken);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (null != httpResult) {
			if (httpResult.getStatus() == 200) {

				JSONObject resultJsonObject = httpResult.getJson();
				if (null == resultJsonObject) {
					handler.sendEmptyMessage(203);
				} else {

					// The response echoes the id and state that were sent rather than anything
					// parsed from the body; the body is only checked for being JSON.
					StatusUpdateResponse statusUpdateResponse = new StatusUpdateResponse(
							id, state);

					if (null != fragment) {
						((StatusUpdateResponseAware) fragment)
								.setStatusUpdateResponse(statusUpdateResponse);
					} else if (null != activity) {
						((StatusUpdateResponseAware) activity)
								.setStatusUpdateResponse(statusUpdateResponse);
					}

					handler.sendEmptyMessage(534);
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(535);
			} else if (httpResult.getStatus() == 999) {
				handler.sendEmptyMessage(202);
			} else {
				handler.sendEmptyMessage(201);
			}
		} else {
			handler.sendEmptyMessage(201);
		}

		// Dismissal comes after every branch, so the dialog closes whatever the status.
		progressDialog.dismiss();

		super.onPostExecute(result);
	}

	public void setState(int state) {
		this.state = state;
	}
}
