/*
 * Posts a rating with a rank and comment for a member, and reports the outcome to a Handler. The
 * rating can also be tied to a team and an activity. Setters fill the fields before execute(), and
 * doInBackground reads them on the worker thread. A 200 reply counts as done only when it carries
 * a JSON body.
 */
package app.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;

import app.util.ApiResult;
import app.util.ApiUrls;
import app.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;
import com.brilalor.android.app.util.MessageCode;

public class SubmitRatingTask extends AsyncTask<Void, Void, Void> {

	private ApiResult response;
	private final Handler handler;
	/**
	 * A value of 0 means no team, and then neither team_id nor act_id is sent.
	 */
	private int teamId;
	private int memberId;
	private int actId;
	private int rank;
	private String comment;
	
	public SubmitRatingTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences preferences = BrilaLorApplication.getPreferences();
		String authToken = preferences.getString("auth_token", "");
		HashMap<String, String> parameters = new HashMap<String, String>();
		// For example, teamId 0, memberId 9 and rank 4 post only member_id=9, rank=4 and comment;
		// actId is dropped even if it was set.
		if(teamId != 0) {
			parameters.put("team_id", "" + teamId);
			parameters.put("act_id", "" + actId);
		}
		parameters.put("member_id", "" + memberId);
		parameters.put("rank", "" + rank);
		// A comment that was never set stays null and is put into the map as null.
		parameters.put("comment", comment);
		response = HttpUtil.postForm(ApiUrls.badgeUrl, parameters, authToken);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if(response != null) {
			int status = response.getStatus();
			if(status == 200) {
				JSONObject json = response.getJson();
				// A 200 reply without a JSON body is reported as INTERNAL_SERVER_ERROR, not as
				// BADGE_GIVE_DONE.
				if(json == null) {
					handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
				} else {
					handler.sendEmptyMessage(MessageCode.BADGE_GIVE_DONE);
				}
			} else if(status == 400) {
				handler.sendEmptyMessage(MessageCode.BADGE_GIVE_FAILED);
			} else if(status == 999) {
				handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
			} else {
				handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
			}
		} else {
			handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
		}
		// A null result is reported as SERVER_ERROR, the same as any unlisted status.
		super.onPostExecute(param);
	}

	public void setActId(int actId) {
		this.actId = actId;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
}
