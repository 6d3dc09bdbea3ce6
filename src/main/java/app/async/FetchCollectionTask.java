package app.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import app.callback.CategoryListReceiver;
import app.model.Category;
import app.util.ApiResult;
import app.util.ApiUrls;
import app.util.HttpUtil;
import app.util.JsonParser;

import java.util.List;

import org.json.JSONArray;
import com.brilalor.android.app.util.MessageCode;

public class FetchCollectionTask extends AsyncTask<Void, Void, Void> {

	private ApiResult response;
	private final Activity activity;
	private final Handler handler;
	
	public FetchCollectionTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Reads the token from the named preferences file through this activity, not through
		// getAppPreferences.
		String authToken = activity.getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE).getString("auth_token", "");
		response = HttpUtil.sendGet(ApiUrls.teamFunctionsUrl, authToken, true, false);

		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		if(response != null) {
			int status = response.getStatus();
			if(status == 200) {
				// This endpoint's body is read as a JSON array; a 200 without one is reported as
				// INTERNAL_SERVER_ERROR.
				JSONArray json = response.getArray();
				if(json == null) {
					handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
				} else {
					// The activity must implement CategoryListReceiver or the cast throws
					// ClassCastException; categories arrive before TEAM_FUNCTIONS_DONE is sent.
					List<Category> categories = JsonParser.parseWorkspaces(json);
					((CategoryListReceiver) activity).receiveCategories(categories);
					handler.sendEmptyMessage(MessageCode.TEAM_FUNCTIONS_DONE);
				}
			} else if(status == 400) {
				handler.sendEmptyMessage(MessageCode.TEAM_FUNCTIONS_FAILED);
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
