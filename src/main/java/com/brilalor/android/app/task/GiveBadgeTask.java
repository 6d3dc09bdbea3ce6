/*
 * Awards a badge to a user while a progress dialog is shown, then reports the outcome to the
 * Handler as a message code. The caller sets the user, badge and message, and may set a team and
 * action item, before execute. doInBackground builds the form from those fields and stores the
 * ApiResult. onPostExecute maps that result to a code and dismisses the dialog.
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

public class GiveBadgeTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = GiveBadgeTask.class.getSimpleName();

	private Activity activity;
	private Handler handler;
	private ProgressDialog progressDialog;

	// Http request parameters
	private int teamId;
	private int actionItemId;
	private int userId;
	private int badgeId;
	private String message;

	// Http response result
	private ApiResult httpResult;

	public GiveBadgeTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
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
		// team_id and act_id are sent only when a team id was set. For example, teamId 0 with
		// userId 5 sends only member_id "5", rank and comment. An action item id set without a
		// team is dropped.
		if (teamId != 0) {
			paramMap.put("team_id", "" + teamId);
			paramMap.put("act_id", "" + actionItemId);
		}
		paramMap.put("member_id", "" + userId);
		// The badge id is sent under the key "rank".
		paramMap.put("rank", "" + badgeId);
		// The message is sent as given, so a message that was never set goes in as null.
		paramMap.put("comment", message);
		String url = "https://www.taskhub.example/wb/index.php/api/badge";
		httpResult = HttpUtil.postForm(url, paramMap, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (httpResult != null) {
			if (httpResult.getStatus() == 200) {
				// A 200 without a parsed body sends 203. Otherwise 782 is sent, and the body is
				// not read further.
				if (httpResult.getJson() == null) {
					handler.sendEmptyMessage(203);
				} else {
					handler.sendEmptyMessage(782);
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(783);
			} else if (httpResult.getStatus() == 999) {
				handler.sendEmptyMessage(202);
			} else {
				handler.sendEmptyMessage(201);
			}
		} else {
			handler.sendEmptyMessage(201);
		}
		// The dialog is dismissed after the handler message on every branch.
		progressDialog.dismiss();
		super.onPostExecute(result);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public void setActionItemId(int actionItemId) {
		this.actionItemId = actionItemId;
	}

	public void setBadgeId(int badgeId) {
		this.badgeId = badgeId;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
