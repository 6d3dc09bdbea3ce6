/*
 * Creates a work stream on the server in the background while a progress dialog is shown, then
 * reports the outcome to the Handler as a message code. The setters fill the name, objective and
 * team id before execute is called. onPreExecute shows the dialog on the UI thread, and
 * doInBackground posts the form and stores the ApiResult. onPostExecute maps that result to a
 * code, passes a new id to the activity through AddWorkStreamIdAware, and then dismisses the
 * dialog.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.AddWorkStreamIdAware;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class CreateWorkStreamTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = CreateWorkStreamTask.class.getSimpleName();

	private Activity activity;
	private Handler handler;
	private ProgressDialog progressDialog;

	// Http request parameters
	private String teamId;
	private String workStreamName;
	private String objective;

	// Http response result
	private ApiResult httpResult;

	public CreateWorkStreamTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created here so that it exists by the time onPostExecute dismisses it. The
		// activity passed in must still be able to show it.
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.text_wait));
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("wsName", workStreamName);
		paramMap.put("obj", objective);
		// teamId is already a String here, so concatenating with "" sends a null teamId as the
		// text "null".
		paramMap.put("teamId", "" + teamId);
		String url = "https://www.taskhub.example/wb/index.php/api/workstream";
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
					// A parsed id of 0 counts as failure and sends 727, the same code a 400
					// produces.
					int workStreamId = JsonParser.parseAddWorkStreamId(httpResult.getJson());
					if (workStreamId != 0) {
						((AddWorkStreamIdAware) activity).setWorkStreamId(workStreamId);
						handler.sendEmptyMessage(726);
					} else {
						handler.sendEmptyMessage(727);
					}
				}
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(727);
			} else if (httpResult.getStatus() == 999) {
				handler.sendEmptyMessage(202);
			} else {
				handler.sendEmptyMessage(201);
			}
		} else {
			handler.sendEmptyMessage(201);
		}
		// This runs after every branch, so the dialog is closed whatever status came back.
		progressDialog.dismiss();
		super.onPostExecute(result);
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setWorkStreamName(String workStreamName) {
		this.workStreamName = workStreamName;
	}

	public void setObjective(String objective) {
		this.objective = objective;
	}
}
