/*
 * Removes a member from a team with a background DELETE request and reports the outcome to the
 * Handler. The team id, member id and delete type are fixed at construction. The team id goes into
 * the URL path, and the other two values go in the form body. On a 200 the member id is passed
 * back to the activity through DeleteMemberIdAware before message 724 is sent.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.DeleteMemberIdAware;
import app.util.ApiResult;
import app.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class DeleteTeamMemberTask extends AsyncTask<Void, Void, Void> {

	/**
	 * This id forms the last path segment of the request URL and is not sent in the body.
	 */
	private int id;
	private Activity activity;
	private Handler handler;

	// Request parameters
	private int memberId;
	private String type;

	// Http response result
	private ApiResult httpResult;

	public DeleteTeamMemberTask(Activity activity, Handler handler, int id, int memberId, String type) {
		this.activity = activity;
		this.handler = handler;
		this.id = id;
		this.memberId = memberId;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("memId", "" + memberId);
		// The type string is sent unchanged, so a null type reaches the form map as null.
		paramMap.put("delType", type);
		String url = "https://www.taskhub.example/wb/index.php/api/team_member/" + id;
		httpResult = HttpUtil.deleteForm(url, paramMap, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (httpResult != null) {
			// The activity must implement DeleteMemberIdAware. It receives memberId, not the team
			// id in the path.
			if (httpResult.getStatus() == 200) {
				((DeleteMemberIdAware) activity).setDeletedMemberId(memberId);
				handler.sendEmptyMessage(724);
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(725);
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
