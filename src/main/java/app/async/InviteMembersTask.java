/*
 * Invites a list of email addresses to one team, then maps the reply status to a Handler message.
 * The team id goes in form field "id" and the addresses under "inviteeEmailIds[]". Call setTeamId
 * and setEmails before execute(); an unset team id is sent as "0". A 400 reply is parsed as string
 * values, passed to the activity and followed by TEAM_INVITE_FAILED.
 */
package app.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;

import app.callback.EmailListReceiver;
import app.util.ApiResult;
import app.util.ApiUrls;
import app.util.HttpUtil;
import app.util.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import com.brilalor.android.app.util.MessageCode;

public class InviteMembersTask extends AsyncTask<Void, Void, Void> {

	private ApiResult response;
	private final Activity activity;
	private final Handler handler;
	private int teamId;
	private List<String> emails;
	
	public InviteMembersTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String authToken = BrilaLorApplication.getPreferences().getString("auth_token", "");
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The int becomes its decimal text, so team 12 is sent as "12".
		parameters.put("id", "" + teamId);
		LinkedHashMap<String, List<String>> listParameters = new LinkedHashMap<String, List<String>>();
		listParameters.put("inviteeEmailIds[]", emails);
		response = HttpUtil.postFormWithLists(ApiUrls.teamInviteUrl, parameters, listParameters, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if(response != null) {
			if(response.getStatus() == 200) {
				handler.sendEmptyMessage(MessageCode.TEAM_INVITE_DONE);
			} else if(response.getStatus() == 400) {
				// The cast below throws ClassCastException unless the activity implements
				// EmailListReceiver, and the addresses are delivered before the failure code.
				List<String> emails = JsonParser.parseStringValues(response.getJson());
				((EmailListReceiver) activity).receiveEmails(emails);
				handler.sendEmptyMessage(MessageCode.TEAM_INVITE_FAILED);
			} else if(response.getStatus() == 999) {
				handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
			} else {
				handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
			}
		} else {
			handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
		}
		super.onPostExecute(param);
	}

	/**
	 * Stores the reference, so the list must hold its final contents before doInBackground reads
	 * it.
	 */
	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
