/*
 * Fetches one board's details over HTTP on a background thread and reports the outcome on the UI
 * thread. doInBackground reads the stored auth token, requests the team URL with boardId appended
 * and keeps the ApiResult in response. onPostExecute then maps that result to one MessageCode sent
 * to the handler. On success it first hands the parsed Session to the listener.
 */
package app.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;

import app.model.Session;
import app.util.ApiResult;
import app.util.ApiUrls;
import app.util.HttpUtil;
import app.util.JsonParser;

import app.listener.BoardListener;
import com.brilalor.android.app.util.MessageCode;

public class LoadBoardTask extends AsyncTask<Void, Void, Void> {

    private final BoardListener listener;
    private final Handler handler;
    private final int boardId;
    /**
     * Set by doInBackground and read only in onPostExecute, which AsyncTask runs after it returns;
     * null means no result came back.
     */
    private ApiResult response;

    public LoadBoardTask(BoardListener listener, Handler handler, int boardId) {
        this.listener = listener;
        this.handler = handler;
        this.boardId = boardId;
    }

    @Override
    protected Void doInBackground(Void... args) {
        SharedPreferences pref = BrilaLorApplication.getPreferences();
        // A missing token falls back to an empty string, so the request is still sent rather than
        // skipped.
        String authToken = pref.getString("auth_token", "");
        response = HttpUtil.getJson(ApiUrls.teamUrl + boardId, authToken);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (response != null) {
            if (response.getStatus() == 200) {
                // A 200 with no JSON body is reported as INTERNAL_SERVER_ERROR, not as a failed
                // request.
                if (response.getJson() == null) {
                    handler.sendEmptyMessage(MessageCode.INTERNAL_SERVER_ERROR);
                } else {
                    Session board = JsonParser.parseTeamDetail(response.getJson());
                    if (board != null) {
                        // The listener gets the board before TEAMS_INFO_DONE is queued, so the
                        // handler runs after the data has been delivered.
                        listener.onBoardLoaded(board);
                        handler.sendEmptyMessage(MessageCode.TEAMS_INFO_DONE);
                    } else {
                        handler.sendEmptyMessage(MessageCode.TEAMS_INFO_FAILED);
                    }
                }
            } else if (response.getStatus() == 400) {
                // A 400 reply and an unparseable 200 body share TEAMS_INFO_FAILED.
                handler.sendEmptyMessage(MessageCode.TEAMS_INFO_FAILED);
            } else if (response.getStatus() == 999) {
                // This code treats status 999 as a connectivity failure and maps it to
                // INTERNET_ERROR.
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            } else {
                // Any other status, like a null response below, ends in SERVER_ERROR.
                handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
            }
        } else {
            handler.sendEmptyMessage(MessageCode.SERVER_ERROR);
        }
        super.onPostExecute(result);
    }

}
