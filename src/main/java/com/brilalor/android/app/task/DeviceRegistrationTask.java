/*
 * Sends this device's push token, tagged as an android device, to the server in the background and
 * reports the outcome to the Handler. It needs only a Context, because no dialog is shown and no
 * interface callback is made. A 200 with a body is logged and sends 590, and a 200 without one
 * sends 203. A 400 sends 591. This task has no branch for status 999, so that status, any other
 * status and a null result all send 201.
 */
package com.brilalor.android.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.brilalor.android.app.BrilaLorApplication;
import app.util.ApiResult;
import app.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceRegistrationTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = DeviceRegistrationTask.class.getSimpleName();

	private Context context;
	private Handler handler;

	// Http request parameters
	private String deviceToken;

	// Http response result
	private ApiResult httpResult;

	public DeviceRegistrationTask(Context context, Handler handler, String deviceToken) {
		this.context = context;
		this.handler = handler;
		this.deviceToken = deviceToken;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// When no token is stored, an empty token is sent.
		String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("deviceToken", deviceToken);
		// The device type is fixed, so only the token varies between calls.
		paramMap.put("deviceType", "android");
		String url = "https://www.taskhub.example/wb/index.php/api/update_devicetoken";
		httpResult = HttpUtil.postForm(url, paramMap, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (httpResult != null) {
			if (httpResult.getStatus() == 200) {
				if (httpResult.getJson() == null) {
					handler.sendEmptyMessage(203);
				} else {
					// The response body is only logged here; nothing from it is passed back to the
					// caller.
					Log.d(TAG, "Response for device registration: " + httpResult.getJson().toString());
					handler.sendEmptyMessage(590);
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(591);
			} else {
				// Status 999 also lands here, unlike the other tasks, which send 202 for it.
				handler.sendEmptyMessage(201);
			}
		} else {
			handler.sendEmptyMessage(201);
		}
		super.onPostExecute(result);
	}
}
