package app.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;

import app.callback.CredentialListReceiver;
import app.model.Credential;
import app.util.ApiResult;
import app.util.ApiUrls;
import app.util.HttpUtil;
import app.util.JsonParser;

import java.util.List;

import org.json.JSONObject;
import com.brilalor.android.app.util.MessageCode;

/**
 * Fetches the badge users list, passes parsed credentials to the listener, and reports the outcome
 * through the handler.
 */
public class FetchTaskListTask extends AsyncTask<Void, Void, Void> {

	private ApiResult response;
	private final CredentialListReceiver listener;
	private final Handler handler;
	
	public FetchTaskListTask(CredentialListReceiver listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences preferences = BrilaLorApplication.getPreferences();
		String authToken = preferences.getString("auth_token", "");
		// Runs off the main thread; onPostExecute reads the result on the UI thread.
		response = HttpUtil.getJson(ApiUrls.badgeUsersUrl, authToken);

		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if(response != null) {
			int status = response.getStatus();
			if(status == 200) {
				JSONObject json = response.getJson();
				// A 200 without a JSON body is reported as INTERNAL_SERVER_ERROR instead of being
				// parsed.
				if(json == null) {
					handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
				} else {
					List<Credential> summaries = JsonParser.parseUserSummaries(json);
					// The listener gets the list before BADGE_MEMBERS_DONE is sent, so the handler
					// can rely on it.
					listener.receiveCredentials(summaries);
					handler.sendEmptyMessage(MessageCode.BADGE_MEMBERS_DONE);
				}
			} else if(status == 400) {
				handler.sendEmptyMessage(MessageCode.BADGE_MEMBERS_FAILED);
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

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
