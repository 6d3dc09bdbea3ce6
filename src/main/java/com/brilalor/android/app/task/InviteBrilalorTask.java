/*
 * Sends a list of email addresses as invitations in the background and reports the outcome to the
 * Handler. The list is set through setTeamEmails and sent under one repeated key by
 * postFormWithLists. On a 400 the server's error messages are parsed and passed to the activity
 * through ErrorMessageAware before 771 is sent. No progress dialog is shown.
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

/**
 * Invites addresses to the brilalor with no team id. The single-valued map is sent empty.
 */
public class InviteBrilalorTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Handler handler;

	// Http request parameters
	private List<String> teamEmails;

	// Http response result
	private ApiResult httpResult;

	public InviteBrilalorTask(Activity activity, Handler handler) {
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
		// A LinkedHashMap keeps its keys in insertion order; here it holds a single key mapped to
		// the whole list.
		Map<String, List<String>> paramKeyMap = new LinkedHashMap<String, List<String>>();
		// The list is read at request time, so changes made to it after setTeamEmails and before
		// the request would be sent too.
		paramKeyMap.put("inviteeEmailIds[]", teamEmails);
		String url = "https://www.taskhub.example/wb/index.php/api/brilalor_invite";
		httpResult = HttpUtil.postFormWithLists(url, paramMap, paramKeyMap, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (httpResult != null) {
			if (httpResult.getStatus() == 200) {
				handler.sendEmptyMessage(770);
			} else if (httpResult.getStatus() == 400) {
				// Only a 400 reads the body. The activity must implement ErrorMessageAware, and it
				// gets the messages before 771 is sent.
				List<String> errorMessages = JsonParser.parseErrorMessages(httpResult.getJson());
				((ErrorMessageAware) activity).setErrorMessages(errorMessages);
				handler.sendEmptyMessage(771);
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
	 * The list reference is stored as given, not copied.
	 */
	public void setTeamEmails(List<String> teamEmails) {
		this.teamEmails = teamEmails;
	}
}
