/*
 * Asks the server for the number of unseen notifications and pushes it to the calling context. The
 * background step posts a form with no parameter map and the stored auth token. onPostExecute
 * parses a 200 JSON body into an int, logs it and passes it to the context as
 * NotificationCountAware before sending message 550. Other statuses map to fixed Handler codes.
 */
package com.brilalor.android.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.NotificationCountAware;
import com.brilalor.android.app.util.AppLog;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import org.json.JSONObject;

public class UnseenNotificationCountTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = UnseenNotificationCountTask.class.getSimpleName();

	private Context context;
	private ApiResult httpResult;
	private Handler handler;

	public UnseenNotificationCountTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		String authToken = BrilaLorApplication.getAppSharedPreferences()
				.getString("auth_token", "");
		httpResult = HttpUtil.postForm("https://api.teamplanner.example/wb/index.php/api/unseen_notification_cnt", 
				null, authToken);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (null != httpResult) {
			if (httpResult.getStatus() == 200) {

				JSONObject resultJsonObject = httpResult.getJson();
				if (null == resultJsonObject) {
					handler.sendEmptyMessage(203);
				} else {
					
					int notificationCount = JsonParser.parseUnseenNotificationsCount(resultJsonObject);
					
					AppLog.d(TAG, "Unseen notification count: " + notificationCount);
					
					((NotificationCountAware) context).setNotificationCount(notificationCount);
					
					handler.sendEmptyMessage(550);
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(551);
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
