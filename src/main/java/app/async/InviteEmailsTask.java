/*
 * Sends a list of email addresses as invitations and reports the outcome through a Handler.
 * setEmails must be called before execute(). The list is posted under the repeated key
 * "inviteeEmailIds[]", with no plain form fields. On 400 the addresses read from the reply go to
 * the activity before the failure code is sent.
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

public class InviteEmailsTask extends AsyncTask<Void, Void, Void> {

	private ApiResult response;
	private final Activity activity;
	private final Handler handler;
	private List<String> emails;
	
	public InviteEmailsTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String authToken = BrilaLorApplication.getPreferences().getString("auth_token", "");
		// Left empty, because the only data this request carries is the list below.
		HashMap<String, String> parameters = new HashMap<String, String>();
		LinkedHashMap<String, List<String>> listParameters = new LinkedHashMap<String, List<String>>();
		// A list that was never set is stored as null and handed to the helper as it is.
		listParameters.put("inviteeEmailIds[]", emails);
		response = HttpUtil.postFormWithLists(ApiUrls.brilalorInviteUrl, parameters, listParameters, authToken);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if(response != null) {
			if(response.getStatus() == 200) {
				handler.sendEmptyMessage(MessageCode.BRILALOR_INVITE_DONE);
			} else if(response.getStatus() == 400) {
				// On 400 the body is read as string values; the activity must implement
				// EmailListReceiver or the cast throws ClassCastException, and
				// BRILALOR_INVITE_FAILED follows the hand-over.
				List<String> emails = JsonParser.parseStringValues(response.getJson());
				((EmailListReceiver) activity).receiveEmails(emails);
				handler.sendEmptyMessage(MessageCode.BRILALOR_INVITE_FAILED);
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
	 * Stores the caller's reference rather than a copy, so changes made before doInBackground runs
	 * are sent.
	 */
	public void setEmails(List<String> emails) {
		this.emails = emails;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
