/*
 * Posts a new action item to the server on a background thread and reports the outcome to the
 * caller's Handler as an integer message code. The caller creates the task, fills the request
 * fields through the setters, then calls execute. doInBackground reads the stored token, sends the
 * form and keeps the ApiResult in httpResult. onPostExecute then reads that result on the UI
 * thread. On success the new id is passed to the activity, which must implement ActionItemIdAware,
 * before the handler is told.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.ActionItemIdAware;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class CreateActionItemTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Handler handler;

	// Http request parameters
	private int assigneeId;
	private String description;
	private String dueDate;
	private String note;
	/**
	 * Int fields that are never set stay 0 and are sent as the text "0".
	 */
	private int state;
	private int rag;
	private int priority;
	private int workStreamId;

	// Http response result
	private ApiResult httpResult;

	public CreateActionItemTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// When no token is stored, an empty token is used and the request is still sent.
		String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
		Map<String, String> paramMap = new HashMap<String, String>();
		// Concatenating with "" turns each int into its decimal text; for example, assigneeId 42
		// is sent as "42".
		paramMap.put("assign", "" + assigneeId);
		paramMap.put("description", description);
		paramMap.put("due_date", dueDate);
		paramMap.put("note", note);
		paramMap.put("priority", "" + priority);
		paramMap.put("rag", "" + rag);
		paramMap.put("state", "" + state);
		paramMap.put("workstream", "" + workStreamId);
		String url = "https://www.taskhub.example/wb/index.php/api/ai_newai";
		httpResult = HttpUtil.postForm(url, paramMap, authToken);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// A null result and any status not matched below both end in message 201.
		if (httpResult != null) {
			if (httpResult.getStatus() == 200) {
				// A 200 without a parsed body sends 203 and never reaches the id parser.
				if (httpResult.getJson() == null) {
					handler.sendEmptyMessage(203);
				} else {
					int actionItemId = JsonParser.parseCreateAPI(httpResult.getJson());
					// A parsed id of 0 counts as failure and sends 531, the same code as a 400.
					// The activity cast fails unless it implements ActionItemIdAware. The id is
					// stored before the message is sent, so the handler can already read it.
					if (actionItemId != 0) {
						((ActionItemIdAware) activity).setActionItemId(actionItemId);
						handler.sendEmptyMessage(530);
					} else {
						handler.sendEmptyMessage(531);
					}
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(531);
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
