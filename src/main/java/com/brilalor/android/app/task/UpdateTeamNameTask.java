/*
 * Renames a team on the server. The constructor takes the team id and new name, and doInBackground
 * PUTs the name under the teamName form key with the auth token. onPostExecute turns the HTTP
 * status into a Handler message; a 200 body is only checked for being JSON and logged, not parsed
 * into any object.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.util.AppLog;
import app.util.ApiResult;
import app.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdateTeamNameTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = UpdateTeamNameTask.class.getSimpleName();

	private Activity activity;

	private Handler handler;

	// Http result object
	private ApiResult httpResult;

	private int id;
	
	private String name;

	public UpdateTeamNameTask(Activity activity, Handler handler, int id, String name) {
		this.activity = activity;
		this.handler = handler;
		this.id = id;
		this.name = name;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		String authToken = BrilaLorApplication.getAppSharedPreferences()
				.getString("auth_token", "");

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("teamName", name);

		// The id is appended to the path, so the team is chosen by URL and only the name travels
		// in the form.
		httpResult = HttpUtil.putForm("https://api.teamplanner.example/wb/index.php/api/team/" + id,
				paramMap, authToken);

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
					AppLog.d(TAG, httpResult.getJson().toString());
					handler.sendEmptyMessage(722);
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(723);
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
