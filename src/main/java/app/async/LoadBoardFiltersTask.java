/*
 * Loads the user's board list and board filter settings in one request. On the worker thread it
 * saves the filter values to shared preferences and replaces the app-wide cache with the parsed
 * boards, all before any status is checked. onPostExecute then gives the boards to the fragment,
 * or to the context when no fragment was passed, and sends a handler code. Whichever one receives
 * the boards must implement ResponseListReceiver.
 */
package app.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.brilalor.android.app.BrilaLorApplication;

import app.callback.ResponseListReceiver;
import app.model.Response;
import app.util.ApiResult;
import app.util.ApiUrls;
import app.util.HttpUtil;
import app.util.JsonParser;

import java.util.List;

import org.json.JSONObject;
import com.brilalor.android.app.util.MessageCode;

public class LoadBoardFiltersTask extends AsyncTask<Void, Void, Void> {

	private ApiResult response;
	private final Fragment fragment;
	private final Context context;
	private final Handler handler;
	/**
	 * Written on the worker thread and read in onPostExecute; it stays null when parsing returns
	 * nothing.
	 */
	private List<Response> boards;
	
	public LoadBoardFiltersTask(Fragment fragment, Context context, Handler handler) {
		this.fragment = fragment;
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences preferences = BrilaLorApplication.getPreferences();
		String authToken = preferences.getString("auth_token", "");
		response = HttpUtil.getJson(ApiUrls.priorityUrl, authToken);
		if(response != null) {
			JSONObject json = response.getJson();
			if(json != null) {
				// Without a boardFilters object the stored preferences stay as they were.
				JSONObject boardFilters = json.optJSONObject("boardFilters");
				if(boardFilters != null) {
					// optString returns "" for an absent key, which the check below treats like
					// "null".
					String subActions = boardFilters.optString("subaction");
					String doneItems = boardFilters.optString("done_items");
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("sub_actions", subActions);
					// An empty value or the literal text "null" stores 0, and "5" stores 5; other
					// non-numeric text makes parseInt throw NumberFormatException on the worker
					// thread.
					int doneItemsCount = Integer
							.parseInt(TextUtils.isEmpty(doneItems) || doneItems.equals("null") ? "0" : doneItems);
					editor.putInt("done_items", doneItemsCount);
					// apply() writes asynchronously, so the values may not be on disk yet when
					// onPostExecute runs.
					editor.apply();
				}
			}
			// This runs whatever the status, and even when json is null.
			boards = JsonParser.parseMyWorkActionItems(json);
			if(boards != null) {
				// The cache is replaced here, before onPostExecute sees the status.
				BrilaLorApplication.cache.replaceMyWork(boards);
			}
		} 

		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if(response != null) {
			int status = response.getStatus();
			if(status == 200) {
				JSONObject json = response.getJson();
				if(json == null) {
					handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
				} else {
					// A 200 without parsed boards is reported as MY_WORK_FAILED, the same as 400.
					if(boards != null) {
						// The fragment takes priority; when it is null the context is cast, and
						// either cast throws ClassCastException if the object does not implement
						// ResponseListReceiver.
						if(fragment != null) {
							((ResponseListReceiver) fragment).receiveResponses(boards);
						} else {
							((ResponseListReceiver) context).receiveResponses(boards);
						}
						handler.sendEmptyMessage(MessageCode.MY_WORK_DONE);
					} else {
						handler.sendEmptyMessage(MessageCode.MY_WORK_FAILED);
					}
				}
			} else if(status == 204) {
				// 204 clears the cache and marks that no boards exist before MY_WORK_NO_CONTENT is
				// sent.
				BrilaLorApplication.cache.clearMyWork();
				BrilaLorApplication.getInstance().setHasBoards(false);
				handler.sendEmptyMessage(MessageCode.MY_WORK_NO_CONTENT);
			} else if(status == 400) {
				handler.sendEmptyMessage(MessageCode.MY_WORK_FAILED);
			} else if(status == 401)  {
				handler.sendEmptyMessage(MessageCode.UNAUTHORISED_ERROR);
			} else if(status == 999) {
				handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
			} else {
				handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
			}
		} else {
			handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
		}
			
		super.onPostExecute(param);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
