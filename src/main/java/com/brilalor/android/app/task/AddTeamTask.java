/*
 * Creates a team from values set through the setters, which must all be called before execute
 * because doInBackground reads the fields. Scalar fields go in one map and list fields in another,
 * both posted together as one form. On 200 the handler gets 750. On 400 the server's error
 * messages are parsed and given to the activity, which must implement ErrorMessageAware, and then
 * 751 is sent.
 */
package com.brilalor.android.app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.ErrorMessageAware;
import app.util.ApiResult;
import app.util.HttpUtil;
import com.brilalor.android.app.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddTeamTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private Handler handler;
    private ApiResult httpResult;

    private String selectedTeamName;
    /**
     * Stays 0 if setSelectedFunctionId is never called, and 0 is then posted as orgId.
     */
    private int selectedFunctionId;
    private ArrayList<String> wsIdList;
    private ArrayList<String> wsNameList;
    private List<String> teamEmails;

    public AddTeamTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String authToken = BrilaLorApplication.getAppSharedPreferences().getString("auth_token", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", selectedTeamName);
        // String concatenation turns the int into text, so function id 7 is sent as "7".
        map.put("orgId", "" + selectedFunctionId);

        // LinkedHashMap keeps insertion order, so the lists are passed on as workstream ids, then
        // names, then invitee emails. The "[]" suffix marks each as a repeated field.
        Map<String, List<String>> listMap = new LinkedHashMap<>();
        listMap.put("wsIds[]", wsIdList);
        listMap.put("wsNames[]", wsNameList);
        listMap.put("inviteeEmailIds[]", teamEmails);

        httpResult = HttpUtil.postFormWithLists("https://api.example/wb/index.php/api/team", map, listMap, authToken);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (httpResult != null) {
            if (httpResult.getStatus() == 200) {
                // Success is judged on the status alone; the response body is not read.
                handler.sendEmptyMessage(750);
            } else if (httpResult.getStatus() == 400) {
                // The messages are handed over before 751 is sent, so the handler can show them
                // when it runs.
                List<String> errors = JsonParser.parseErrorMessages(httpResult.getJson());
                ((ErrorMessageAware) activity).setErrorMessages(errors);
                handler.sendEmptyMessage(751);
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

    public void setSelectedTeamName(String selectedTeamName) {
        this.selectedTeamName = selectedTeamName;
    }

    public void setSelectedFunctionId(int selectedFunctionId) {
        this.selectedFunctionId = selectedFunctionId;
    }

    public void setWsIdList(ArrayList<String> wsIdList) {
        this.wsIdList = wsIdList;
    }

    public void setWsNameList(ArrayList<String> wsNameList) {
        this.wsNameList = wsNameList;
    }

    public void setTeamEmails(List<String> teamEmails) {
        this.teamEmails = teamEmails;
    }
}
