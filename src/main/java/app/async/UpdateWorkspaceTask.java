/*
 * Updates a workspace by sending its name, a payload string and a team id as a form PUT to the
 * workstream URL with workspaceId appended. All inputs come from setters that must be called
 * before execute(). onPostExecute judges the reply by both the HTTP status and
 * JsonParser.isSuccess on the body, then sends one MessageCode.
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
import app.util.JsonParser;
import com.brilalor.android.app.util.MessageCode;

public class UpdateWorkspaceTask extends AsyncTask<Void, Void, Void> {

    private final Handler handler;
    /**
     * The request fields are Strings kept as given; any that were not set stay null.
     */
    private String workspaceName;
    private String workspaceId;
    private String teamId;
    private String payload;

    private ApiResult response;

    public UpdateWorkspaceTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... args) {
        SharedPreferences pref = BrilaLorApplication.getPreferences();
        String authToken = pref.getString("auth_token", "");
        Map<String, String> params = new HashMap<>();
        params.put("wsName", workspaceName);
        params.put("obj", payload);
        // Concatenating with "" turns a null teamId into the text "null"; a set value is sent
        // unchanged.
        params.put("teamId", teamId + "");
        // A null workspaceId likewise appears as "null" in the URL.
        response = HttpUtil.putForm(ApiUrls.workstreamUrl + workspaceId, params, authToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (response != null) {
            if (response.getStatus() == 200) {
                if (response.getJson() == null) {
                    handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
                } else if (JsonParser.isSuccess(response.getJson())) {
                    handler.sendEmptyMessage(MessageCode.TEAM_UPDATE_WS_DONE);
                } else {
                    handler.sendEmptyMessage(MessageCode.TEAM_UPDATE_WS_FAILED);
                }
            } else if (response.getStatus() == 400) {
                handler.sendEmptyMessage(MessageCode.TEAM_UPDATE_WS_FAILED);
            } else if (response.getStatus() == 999) {
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            } else {
                // Any other status, like a null response below, gives SERVER_ERROR.
                handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
            }
        } else {
            handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
        }
        super.onPostExecute(result);
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }
}
