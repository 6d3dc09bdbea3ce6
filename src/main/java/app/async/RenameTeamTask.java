/*
 * Renames a team in the background by sending the new name as a form PUT to the team root URL with
 * teamId appended. onPostExecute turns the stored ApiResult into a single MessageCode on the
 * handler. No listener is involved, so callers learn the outcome only from that message.
 */
package app.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;

import java.util.HashMap;
import java.util.Map;

import app.util.ApiResult;
import app.util.ApiUrls;
import app.util.HttpUtil;
import com.brilalor.android.app.util.MessageCode;

public class RenameTeamTask extends AsyncTask<Void, Void, Void> {

    private final Handler handler;
    private final int teamId;
    private final String teamName;
    private ApiResult response;

    public RenameTeamTask(Handler handler, int teamId, String teamName) {
        this.handler = handler;
        this.teamId = teamId;
        this.teamName = teamName;
    }

    @Override
    protected Void doInBackground(Void... args) {
        SharedPreferences pref = BrilaLorApplication.getPreferences();
        // Empty string when no token is stored; the request goes out either way.
        String authToken = pref.getString("auth_token", "");
        Map<String, String> params = new HashMap<>();
        // "teamName" is the only form field sent.
        params.put("teamName", teamName);
        response = HttpUtil.putForm(ApiUrls.teamRootUrl + teamId, params, authToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (response != null) {
            if (response.getStatus() == 200) {
                if (response.getJson() == null) {
                    handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
                } else {
                    // Success needs both status 200 and a non-null JSON body; the body's contents
                    // are not inspected.
                    handler.sendEmptyMessage(MessageCode.TEAM_UPDATE_NAME_DONE);
                }
            } else if (response.getStatus() == 400) {
                // 400 gives TEAM_UPDATE_NAME_FAILED, 999 gives INTERNET_ERROR, and any other
                // status or a null response gives SERVER_ERROR.
                handler.sendEmptyMessage(MessageCode.TEAM_UPDATE_NAME_FAILED);
            } else if (response.getStatus() == 999) {
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            } else {
                handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
            }
        } else {
            handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
        }
        super.onPostExecute(result);
    }

    /**
     * Only calls through to AsyncTask; nothing is prepared before the background step.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
