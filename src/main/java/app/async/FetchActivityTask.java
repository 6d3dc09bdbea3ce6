/*
 * Fetches the member action items for one team and activity, gives the parsed requests to the
 * calling activity, then signals the handler. Callers set teamId and activityId before execute().
 * Left unset, both stay 0 and the path ends in 0/0. The auth token is read from the app's private
 * preferences file.
 */
package app.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import app.callback.RetryCallback;
import app.model.Request;
import app.util.ApiResult;
import app.util.ApiUrls;
import app.util.HttpUtil;
import app.util.JsonParser;

import java.util.List;

import org.json.JSONObject;
import com.brilalor.android.app.util.MessageCode;

public class FetchActivityTask extends AsyncTask<Void, Void, Void> {

	private ApiResult response;
	private final Activity activity;
	private final Handler handler;
	private int teamId;
	private int activityId;
	
	public FetchActivityTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences preferences = activity.getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
		String authToken = preferences.getString("auth_token", "");
		// With teamId 7 and activityId 3 the request goes to teamMemberUrl followed by "7/3"; any
		// separator before the team id must already be at the end of the base string.
		response = HttpUtil.getJson(ApiUrls.teamMemberUrl + teamId + "/" + activityId, authToken);

		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if(response != null) {
			// Read once, so the branches below compare one value; 999 is mapped to INTERNET_ERROR.
			int status = response.getStatus();
			if(status == 200) {
				JSONObject json = response.getJson();
				if(json == null) {
					// A 200 without a JSON body is reported as INTERNAL_SERVER_ERROR instead of
					// being parsed.
					handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
				} else {
					// The activity must implement RetryCallback or the cast throws
					// ClassCastException; requests are delivered before MEMBER_ACTION_ITEMS_DONE is
					// sent.
					List<Request> requests = JsonParser.parseMemberActionItems(json);
					((RetryCallback) activity).receiveRequests(requests);
					handler.sendEmptyMessage(MessageCode.MEMBER_ACTION_ITEMS_DONE);
				}
			} else if(status == 400) {
				handler.sendEmptyMessage(MessageCode.MEMBER_ACTION_ITEMS_FAILED);
			} else if(status == 999) {
				handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
			} else {
				handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
			}
		} else {
			// No result at all is reported as SERVER_ERROR, like any unlisted status.
			handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
		}
			
		super.onPostExecute(param);
	}

	/**
	 * Must be set before execute(), because doInBackground reads the field on the worker thread.
	 */
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
