/*
 * Submits a password reset form to an endpoint chosen by the caller and reports the outcome to a
 * Handler. The form holds the recovery query, the activation key and the password typed twice. All
 * inputs are fixed at construction, so no setters need to be called before execute(). The stored
 * auth token is sent with the form, or the empty string when none is stored.
 */
package app.async;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.activity.ResetPasswordActivity;

import app.util.ApiResult;
import app.util.HttpUtil;

import java.util.HashMap;
import com.brilalor.android.app.util.MessageCode;

public class ResetPasswordTask extends AsyncTask<Void, Void, Void> {

	private ApiResult response;
	private final Activity activity;
	private final Handler handler;
	private final String recoveryQuery;
	private final String activationKey;
	private final String password;
	private final String verifyPassword;
	/**
	 * The caller supplies the full URL instead of an ApiUrls entry, so the same task can post to
	 * different reset endpoints.
	 */
	private final String endpoint;
	
	public ResetPasswordTask(Activity activity, Handler handler, String recoveryQuery, String activationKey, String password, String verifyPassword,
			String endpoint) {
		this.activity = activity;
		this.handler = handler;
		this.recoveryQuery = recoveryQuery;
		this.activationKey = activationKey;
		this.password = password;
		this.verifyPassword = verifyPassword;
		this.endpoint = endpoint;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences preferences = BrilaLorApplication.getPreferences();
		String authToken = preferences.getString("auth_token", "");
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The form keys are q, activkey, password and verifyPassword; both password copies are
		// sent as given, and they are not compared here.
		parameters.put("q", recoveryQuery);
		parameters.put("activkey", activationKey);
		parameters.put("password", password);
		parameters.put("verifyPassword", verifyPassword);
		// Uses the URL-encoded form helper rather than postForm, which the other tasks use.
		response = HttpUtil.postFormEncoded(endpoint, parameters, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if(response != null) {
			if(response.getStatus() == 200) {
				handler.sendEmptyMessage(MessageCode.RESET_PASSWORD_DONE);
			} else if(response.getStatus() == 400) {
				// The error text is set only on ResetPasswordActivity; other activities still get
				// RESET_PASSWORD_FAILED.
				if(activity instanceof ResetPasswordActivity) {
					((ResetPasswordActivity) activity).setErrorMessage(response.getText());
				}
				// The failure code is sent after the error text has been set, so the handler can
				// read that text.
				handler.sendEmptyMessage(MessageCode.RESET_PASSWORD_FAILED);
			} else if(response.getStatus() == 999) {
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
}
