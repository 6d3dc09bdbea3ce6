/*
 * Handles three workstream requests, chosen by the second part of the CompositeKey: fetching the
 * workstreams of a goal, adding a workstream, and reading the workstream view preference.
 * getMethod, getUrl and getBody describe the request for each action, and getCacheKey gives only
 * the goal fetch a cache key. handleResponse calls the base handler, then sends the reply to the
 * parser for its action: goal workstreams fill the workstreams list, the add reply fills wsId, and
 * the view preference is written to the application instance. Parse errors are printed and
 * swallowed, and the method returns true for every action.
 */
package app.decor;

import android.text.TextUtils;

import com.brilalor.android.app.BrilaLorApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseData;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.list.ListItem;
import app.util.ServerConfig;

public class WorkstreamLoader extends BrilaLorRequest {

    /**
     * Null until a fetch returns a non-empty array; an empty or missing array leaves the previous
     * list in place.
     */
    private ArrayList<ListItem> workstreams;
    /**
     * Id returned after add_workstream; optString gives an empty string when the reply has no
     * wsId.
     */
    private String wsId;

    private void parseWsId(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    wsId = data.optString("wsId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseViewPreference(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsnonObject = new JSONObject(response);
                JSONObject data = jsnonObject.optJSONObject("data");
                if (data != null) {
                    // The preference sits one level deeper, under data.data.
                    JSONObject data1 = data.optJSONObject("data");
                    if (data1 != null) {
                        String view = data1.optString("view");
                        String default_personal_ws_id = data1.optString("default_personal_ws_id");
                        // Stored even when absent, in which case optString gives an empty string.
                        BrilaLorApplication.getInstance().setDefaultPersonalWsId(default_personal_ws_id);
                        // Only the exact value "board" selects view mode 1; anything else,
                        // including a missing view, selects 2.
                        if (!TextUtils.isEmpty(view) && view.equals("board")) {
                            BrilaLorApplication.getInstance().setViewMode(1);
                        } else {
                            BrilaLorApplication.getInstance().setViewMode(2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseWorkstreams(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsnonObject = new JSONObject(response);
                JSONArray data = jsnonObject.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    workstreams = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        // An element that is not a JSON object makes this cast throw; the outer
                        // catch then ends the loop, leaving the items already added in the list.
                        JSONObject object = (JSONObject) data.opt(i);
                        String tagName = object.optString("tag_name");
                        String teamName = object.optString("teamName");
                        // optInt gives 0 for a missing or non-numeric field, so such ids become
                        // "0" after String.valueOf.
                        int goalId = object.optInt("goal_id");
                        int wsId = object.optInt("ws_id");
                        int tagId = object.optInt("tag_id");
                        int tagTeamId = object.optInt("tagTeamId");
                        int progress = object.optInt("progress");
                        int tagType = object.optInt("tagType");
                        int done = object.optInt("done");
                        int redRag = object.optInt("redRag");
                        boolean isView = object.optBoolean("is_view");
                        WorkstreamItem workstreamItem = new WorkstreamItem();
                        // Each item is marked as workstream content and keyed by its goal id.
                        workstreamItem.setPriority(ListItem.ItemType.WORKSTREAM_CONTENT.ordinal());
                        workstreamItem.setId(String.valueOf(goalId));
                        workstreamItem.setName(tagName);
                        workstreamItem.setTeamName(teamName);
                        workstreamItem.setWsId(String.valueOf(wsId));
                        workstreamItem.setTagId(String.valueOf(tagId));
                        workstreamItem.setTagTeamId(String.valueOf(tagTeamId));
                        workstreamItem.setProgress(String.valueOf(progress));
                        workstreamItem.setTagType(String.valueOf(tagType));
                        workstreamItem.setDone(String.valueOf(done));
                        workstreamItem.setRedRag(String.valueOf(redRag));
                        workstreamItem.setView(isView);
                        workstreams.add(workstreamItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ListItem> getWorkstreams() {
        return workstreams;
    }

    public String getWsId() {
        return wsId;
    }

    @Override
    public String getCacheKey() {
        String tag = null;
        if (key != null) {
            int httpMethodType = getMethod(key);
            boolean isForFetchComment = "fetch_workstream".equals(key.getSecond());
            // Only the GET fetch is cached, keyed per goal, so goalId "57" gives "obj_ws57"; every
            // other action returns null.
            if (httpMethodType == 0 && isForFetchComment) {
                tag = "obj_ws" + (String) params.get("goalId");
            }
        }
        return tag;
    }

    @Override
    public void onFailure(String action) {

    }

    @Override
    public Object getBody(CompositeKey pKey) {
        JSONObject object = null;
        boolean isForAddAction = "add_workstream".equals(pKey.getSecond());
        // Only add_workstream sends a body; other actions return null. JSONObject.put with a null
        // value removes the key, so a missing param is left out of the body.
        if (isForAddAction) {
            try {
                object = new JSONObject();
                String wsName = (String) params.get("wsName");
                String obj = (String) params.get("obj");
                String teamId = (String) params.get("teamId");
                String boardType = (String) params.get("board_type");
                object.put("wsName", wsName);
                object.put("obj", obj);
                object.put("teamId", teamId);
                object.put("board_type", boardType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    public int getMethod(CompositeKey pKey) {
        int httpMethodType = -1;

        boolean isOneOfTheSpecifiedAction = "fetch_workstream".equals(pKey.getSecond()) ||
                "ws_view_preference".equals(pKey.getSecond());
        boolean isForAddAction = "add_workstream".equals(pKey.getSecond());
        // The fetch and the view preference are GET (0), the add is POST (1); unknown actions give
        // -1.
        if (isOneOfTheSpecifiedAction) {
            httpMethodType = 0; // Get
        } else if (isForAddAction) {
            httpMethodType = 1; // Post
        }
        return httpMethodType;
    }

    @Override
    public String getUrl(CompositeKey pKey) {
        String path = "";
        if (pKey != null) {
            String action = pKey.getSecond();
            // Switching on a null action throws NullPointerException; an unknown action leaves the
            // path empty and the method returns an empty string.
            switch (action) {
                case "fetch_workstream":
                    String goalId = (String) params.get("goalId");
                    // With goalId "57" the full URL is the base URL followed by
                    // "/wb/api/v2/goal/ws/57".
                    path = String.format("/wb/api/v2/goal/ws/%s", goalId);
                    break;
                case "add_workstream":
                    path = "/wb/api/v2/activity/workstream";
                    break;
                case "ws_view_preference":
                    path = "/wb/api/v2/board/ws_view_preference";
                    break;
            }
            if (!TextUtils.isEmpty(path)) {
                path = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), path);
            }
        }
        return path;
    }

    @Override
    public boolean handleResponse(ResponseData pResponseData) throws JSONException {
        // The base handler runs first for every response, before the parsing for the action.
        super.handleResponse(pResponseData);
        CompositeKey pKey = (CompositeKey) pResponseData.getPayload();
        String response = pResponseData.getData();
        if ("fetch_workstream".equals(pKey.getSecond())) {
            parseWorkstreams(response);
        } else if ("ws_view_preference".equals(pKey.getSecond())) {
            parseViewPreference(response);
        } else if ("add_workstream".equals(pKey.getSecond())) {
            parseWsId(response);
        }
        // Returns true even when parsing failed or the action matched none of the three.
        return true;
    }
}
