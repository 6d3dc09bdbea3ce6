/*
 * Loads today's work activity for the signed-in user and delivers it to a fragment or a context.
 * The background step reads the auth token from the private preference file and performs a GET.
 * onPostExecute parses a 200 body into MyActionItem objects, stores them through the application
 * database and records today's date in preferences. It then passes the list to the
 * MyActionItemsAware receiver and sends one Handler message per outcome.
 */
package com.brilalor.android.app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.MyActionItemsAware;
import com.brilalor.android.app.model.MyActionItem;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;
import com.brilalor.android.app.util.WBUtils;

import org.json.JSONObject;

import java.util.List;

public class TodayTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	/**
	 * Optional receiver: when non-null it takes the parsed items, otherwise context is cast to
	 * MyActionItemsAware instead, so whichever is used must implement that interface or the cast
	 * throws ClassCastException.
	 */
	private Fragment fragment;
	private ApiResult httpResult;
	private Handler handler;

	public TodayTask(Fragment fragment, Context context, Handler handler) {
		this.context = context;
		this.fragment = fragment;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		// Get sharedPreferences data
		SharedPreferences preferences = context.getSharedPreferences(
				"com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
		String authToken = preferences.getString("auth_token", "");

		httpResult = HttpUtil.getJson("https://api.teamplanner.example/wb/index.php/api/getMyWorkActivityToday",
				authToken);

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
					List<MyActionItem> myActionItems = JsonParser
							.parseNewMyWorkActionItems(httpResult
									.getJson());

					// Storing the items and stamping today's date happen before the list is
					// checked for null, so both run for every 200 reply that carries JSON.
					BrilaLorApplication.wbDB.createTodayData(myActionItems);
					SharedPreferences preferences = context
							.getSharedPreferences(
									"com.brilalor.android.app.PREFERENCE_BRILALOR",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("pref_today_fetched_date", 
							WBUtils.getTodayString());
					// commit writes the preference change synchronously, on the UI thread where
					// onPostExecute runs.
					editor.commit();
					if (null != myActionItems) {

						if (null != fragment) {
							((MyActionItemsAware) fragment)
									.setMyActionItems(myActionItems);
						} else {
							((MyActionItemsAware) context)
									.setMyActionItems(myActionItems);
						}

						handler.sendEmptyMessage(690);
					} else {
						handler.sendEmptyMessage(691);
					}
				}
			} else if (httpResult.getStatus() == 204) {
				handler.sendEmptyMessage(692);
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(691);
			} else if (httpResult.getStatus() == 401) {
				handler.sendEmptyMessage(205);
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
