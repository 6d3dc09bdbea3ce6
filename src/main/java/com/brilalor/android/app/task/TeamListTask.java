/*
 * Fetches the team list on a background thread and reports the outcome through a Handler message.
 * doInBackground reads the stored auth token and issues a GET, keeping the ApiResult in a field.
 * onPostExecute then runs on the UI thread: it parses a 200 body into TeamData, hands it to the
 * TeamDataAware callback, and sends one message code chosen by the HTTP status.
 */
package com.brilalor.android.app.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.TeamDataAware;
import com.brilalor.android.app.model.TeamData;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import org.json.JSONObject;

public class TeamListTask extends AsyncTask<Void, Void, Void> {

	private TeamDataAware teamDataAware;
	private Handler handler;

	// Http result object
	private ApiResult httpResult;

	public TeamListTask(TeamDataAware teamDataAware, Handler handler) {
		this.teamDataAware = teamDataAware;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {

		String authToken = BrilaLorApplication.getAppSharedPreferences()
				.getString("auth_token", "");

		// The result is kept in a field rather than returned, so onPostExecute can read it once
		// the background step finishes; AsyncTask always runs the two in that order.
		httpResult = HttpUtil.getJson("https://api.teamplanner.example/wb/index.php/api/teams", authToken);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (null != httpResult) {
			if (httpResult.getStatus() == 200) {

				JSONObject teamJsonObject = httpResult.getJson();
				if (null == teamJsonObject) {
					handler.sendEmptyMessage(203);
				} else {
					TeamData teamData = JsonParser.parseTeamData(httpResult
							.getJson());

					if (null != teamData) {

						teamDataAware.setTeamData(teamData);

						handler.sendEmptyMessage(710);
					} else {
						handler.sendEmptyMessage(711);
					}
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(711);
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
}
