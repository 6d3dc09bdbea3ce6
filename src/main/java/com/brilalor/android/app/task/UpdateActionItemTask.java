/*
 * Saves an edited action item by sending all its fields to the server in one PUT. The caller
 * builds the task with the item id, sets each field through the setters, then executes it.
 * doInBackground turns the fields into a form map with the auth token. onPostExecute parses a 200
 * body into an ActionItemUpdateResponse, hands it to the activity and sends one Handler message
 * per outcome.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.ActionItemUpdateResponseAware;
import com.brilalor.android.app.model.ActionItemUpdateResponse;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdateActionItemTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Handler handler;

	// Http result object
	private ApiResult httpResult;

	private int id;
	/**
	 * The int fields are sent as decimal strings via string concatenation, so an unset one goes
	 * out as "0"; unset String fields stay null in the map.
	 */
	private int assigneeId;
	private int workStreamId;
	private String description;
	private String dueDate;
	private String note;
	private int state;
	private int rag;
	private int priority;

	public UpdateActionItemTask(Activity activity, Handler handler, int id) {

		this.activity = activity;
		this.handler = handler;
		this.id = id;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		String authToken = BrilaLorApplication.getAppSharedPreferences()
				.getString("auth_token", "");

		// Keys are the server's form field names and differ from the field names, for example
		// assigneeId goes out as assign and workStreamId as workstream.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("assign", "" + assigneeId);
		paramMap.put("description", description);
		paramMap.put("due_date", dueDate);
		paramMap.put("note", note);
		paramMap.put("priority", "" + priority);
		paramMap.put("rag", "" + rag);
		paramMap.put("state", "" + state);
		paramMap.put("workstream", "" + workStreamId);

		httpResult = HttpUtil.putForm("https://api.teamplanner.example/wb/index.php/api/ai_update/"
				+ id, paramMap, authToken);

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
					ActionItemUpdateResponse response = JsonParser
							.parseActionItemUpdateResponse(httpResult
									.getJson());

					// The activity must implement ActionItemUpdateResponseAware for the cast
					// below; a null parse result is treated the same as HTTP 400 and sends 533.
					if (null != response) {

						((ActionItemUpdateResponseAware) activity)
								.setActionItemUpdateResponse(response);

						handler.sendEmptyMessage(532);
					} else {
						handler.sendEmptyMessage(533);
					}
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(533);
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

	public void setAssigneeId(int assigneeId) {
		this.assigneeId = assigneeId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setRag(int rag) {
		this.rag = rag;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setWorkStreamId(int workStreamId) {
		this.workStreamId = workStreamId;
	}
}
