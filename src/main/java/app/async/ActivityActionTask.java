/*
 * Posts an activity id to a ping endpoint off the main thread and reports the result to a Handler
 * as one message code. doInBackground stores the result. onPostExecute, which runs afterwards,
 * maps status 200, 400 and 999 to their own codes and any other status to SERVER_ERROR.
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
import com.brilalor.android.app.util.MessageCode;

public class ActivityActionTask extends AsyncTask<Void, Void, Void> {

	private ApiResult response;
	private final Handler handler;
	private final int actId;
	
	public ActivityActionTask(Handler handler, int actId) {
		this.handler = handler;
		this.actId = actId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences preferences = BrilaLorApplication.getPreferences();
		// With no token stored, the empty string is sent.
		String authToken = preferences.getString("auth_token", "");
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Concatenating with "" turns the int into its decimal text, so 42 is sent as "42".
		parameters.put("actId", "" + actId);
		response = HttpUtil.postForm(ApiUrls.aiPingUrl, parameters, authToken);

		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if(response != null) {
			if(response.getStatus() == 200) {
				handler.sendEmptyMessage(MessageCode.PING_AI_DONE);
			} else if(this.response.getStatus() == 400) {
				handler.sendEmptyMessage(MessageCode.PING_AI_FAILED);
			} else if(this.response.getStatus() == 999) {
				handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
			} else {
				handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
			}
		} else {
			// A null result is reported as SERVER_ERROR, the same as any unlisted status.
			handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
		}
		super.onPostExecute(param);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
