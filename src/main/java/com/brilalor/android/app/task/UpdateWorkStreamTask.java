/*
 * Edits a work stream's name and objective on the server while a modal wait dialog is shown. The
 * caller sets the team id, name, objective and work stream id through the setters before
 * executing. onPreExecute opens the dialog from the activity, and doInBackground PUTs the form
 * with the auth token to a path ending in the work stream id. onPostExecute decides success from a
 * flag parsed from the JSON body, sends a Handler message and closes the dialog.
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
import com.brilalor.android.app.util.JsonParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdateWorkStreamTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = UpdateWorkStreamTask.class.getSimpleName();

	private Activity activity;

	private Handler handler;

	// Http result object
	private ApiResult httpResult;

	/**
	 * The ids are kept as Strings; workStreamId is appended to the URL as is and teamId is sent as
	 * a form field.
	 */
	private String teamId;
	private String workStreamName;
	private String objective;
	private String workStreamId;
	
	private ProgressDialog progressDialog;

	public UpdateWorkStreamTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		
		progressDialog = ProgressDialog.show(activity, "", 
				activity.getString(R.string.text_wait));
		
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		String authToken = BrilaLorApplication.getAppSharedPreferences()
				.getString("auth_token", "");

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("wsName", workStreamName);
		paramMap.put("obj", objective);
		paramMap.put("teamId", "" + teamId);

		httpResult = HttpUtil.putForm("https://api.teamplanner.example/wb/index.php/api/workstream/"
				+ workStreamId, paramMap, authToken);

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
					// Check status of this task
					// If status is not successful, show failed message
					boolean isSuccess = JsonParser.parseUpdateWorkStreamStatus(
							httpResult.getJson());
					// A 200 reply alone is not enough: the parsed flag decides between 728 and
					// 729, so a false flag in a 200 body reports the same code as HTTP 400.
					if (isSuccess) {
						handler.sendEmptyMessage(728);
					} else {
						handler.sendEmptyMessage(729);
					}
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(729);
			} else if (httpResult.getStatus() == 999) {
				handler.sendEmptyMessage(202);
			} else {
				handler.sendEmptyMessage(201);
			}
		} else {
			handler.sendEmptyMessage(201);
		}
		
		// Runs after all branches, so the dialog closes on every outcome, including a null result.
		progressDialog.dismiss();
		
		super.onPostExecute(result);
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setWorkStreamName(String workStreamName) {
		this.workStreamName = workStreamName;
	}

	public void setObjective(String objective) {
		this.objective = objective;
	}

	public void setWorkStreamId(String workStreamId) {
		this.workStreamId = workStreamId;
	}
}
