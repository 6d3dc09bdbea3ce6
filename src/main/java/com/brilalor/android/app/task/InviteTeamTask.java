/*
 * Invites a list of email addresses to one team in the background and reports the outcome to the
 * Handler. The caller sets the team id and the address list before execute. The id goes in the
 * single-value map and the addresses under a repeated key, both sent by postFormWithLists. On a
 * 400 the parsed error messages go to the activity through ErrorMessageAware before 761 is sent.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.ErrorMessageAware;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InviteTeamTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Handler handler;

	// Http request parameters
	private int teamId;
	private List<String> teamEmails;

	// Http response result
	private ApiResult httpResult;

	public InviteTeamTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
		Map<String, String> paramMap = new HashMap<String, String>();
		// A team id that was never set is sent as "0".
		paramMap.put("id", "" + teamId);
		Map<String, List<String>> paramKeyMap = new LinkedHashMap<String, List<String>>();
		// The whole list is sent under one key; the LinkedHashMap keeps keys in insertion order.
		paramKeyMap.put("inviteeEmailIds[]", teamEmails);
		String url = "https://www.taskhub.example/wb/index.php/api/team_invite";
		httpResult = HttpUtil.postFormWithLists(url, paramMap, paramKeyMap, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (httpResult != null) {
			if (httpResult.getStatus() == 200) {
				handler.sendEmptyMessage(760);
			} else if (httpResult.getStatus() == 400) {
				// Only a 400 parses the body. The activity must implement ErrorMessageAware and
				// gets the messages before 761 is sent.
				List<String> errorMessages = JsonParser.parseErrorMessages(httpResult.getJson());
				((ErrorMessageAware) activity).setErrorMessages(errorMessages);
				handler.sendEmptyMessage(761);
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
	 * This must be called before execute, because doInBackground reads the field on the worker
	 * thread.
	 */
	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public void setTeamEmails(List<String> teamEmails) {
		this.teamEmails = teamEmails;
	}
}
