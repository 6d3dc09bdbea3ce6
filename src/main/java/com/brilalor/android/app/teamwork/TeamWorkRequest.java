/*
 * Describes and parses the team-work requests. `getUrl`, `getMethod`, `getBody` and `getCacheKey`
 * each build their part of a request from the action name held in the second part of a
 * `CompositeKey`. `handleResponse` routes the returned JSON by that same name into one of three
 * fields. A worklist response fills `teams` with `TeamItem` entries whose members are `TaskDetail`
 * work items. A team list response is parsed by `JsonParser` into `teamListResult`. A workstreams
 * response replaces the application session when one is parsed, then fills `teamDetail` with
 * `Record` workstreams. Each getter returns null until `handleResponse` has processed its matching
 * action, and the two reorder actions send their ids in order as a JSON body.
 */
package com.brilalor.android.app.teamwork;

import android.text.TextUtils;

import com.brilalor.android.app.BrilaLorApplication;

import app.callback.ResponseData;
import app.list.ListItem;
import app.board.PagedTeamList;
import app.board.TaskDetail;
import app.board.TeamItem;
import app.model.ItemGroup;
import app.model.Record;
import app.model.Session;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.JsonParser;
import app.util.ServerConfig;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamWorkRequest extends BrilaLorRequest {

    /**
     * Set only by a worklist response whose "teams" array is non-empty; any other outcome keeps
     * the earlier value, or null.
     */
    private List<ListItem> teams;

    /**
     * Set on each "fetch_team_list" response; a malformed body makes the `JSONException` propagate
     * out of `handleResponse` instead of being caught.
     */
    private ItemGroup teamListResult;

    /**
     * Replaced by a fresh `PagedTeamList` every time a "fetch_workstreams" response carries a
     * "data" object.
     */
    private PagedTeamList teamDetail;

    /**
     * Runs the base handler first, then dispatches on the action name inside the payload's
     * `CompositeKey`; unknown names are ignored, and the method returns true whenever nothing
     * throws.
     */
    @Override
    public boolean handleResponse(ResponseData data) throws JSONException {
        super.handleResponse(data);
        CompositeKey request = (CompositeKey) data.getPayload();
        switch (request.getSecond()) {
            case "fetch_team_worklist":
                parseTeamListResponse(data.getData());
                break;
            case "fetch_team_list":
                teamListResult = JsonParser.parseTeamsResponse(new JSONObject(data.getData()));
                break;
            case "fetch_workstreams":
                parseTeamDetailResponse(data.getData());
                break;
        }

        return true;
    }

    /**
     * Reads `data.teams` from the body. An empty body changes nothing, and any exception, such as
     * a missing "data" object leaving `response` null, is printed and swallowed, so `teams` keeps
     * its previous value.
     */
    private void parseTeamListResponse(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject data = new JSONObject(json);
                JSONObject response = data.optJSONObject("data");
                JSONArray teamArray = response.optJSONArray("teams");
                if (null != teamArray && teamArray.length() > 0) {
                    teams = parseTeamArray(teamArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each JSON object in the array to a `TeamItem`; entries that are not objects are
     * skipped, so the list can be shorter than the array. Missing keys fall back to "" for strings
     * and false for booleans.
     */
    private List<ListItem> parseTeamArray(JSONArray teamArray) {
        List<ListItem> teamList = new ArrayList<>();
        for (int i = 0; i < teamArray.length(); i++) {
            JSONObject teamJson = teamArray.optJSONObject(i);
            if (null != teamJson) {
                TeamItem team = new TeamItem();
                final String name = teamJson.optString("name");
                final String ownerId = teamJson.optString("owner");
                final JSONArray workStreams = teamJson.optJSONArray("ws");
                List<ListItem> workStreamList = null;
                if (null != workStreams && workStreams.length() > 0) {
                    // A team without "ws" entries gets null members rather than an empty list.
                    workStreamList = parseWorkItemArray(workStreams);
                }
                final boolean comanager = teamJson.optBoolean("isComanager");
                final boolean admin = teamJson.optBoolean("isAdmin");
                // `optLong` gives 0 when "id" is missing or not numeric, so such a team ends up
                // with id "0".
                final long id = teamJson.optLong("id");
                final String memberCount = teamJson.optString("memberCount");
                team.setId(String.valueOf(id));
                team.setTeamName(name);
                team.setManagerId(ownerId);
                team.setMembers(workStreamList);
                team.setManagedTeam(comanager);
                team.setManagedTeamAdmin(admin);
                team.setMemberCount(memberCount);
                teamList.add(team);
            }
        }
        return teamList;
    }

    /**
     * Copies the work item's string fields into a `TaskDetail`; an absent key becomes "", while a
     * JSON null comes back from `optString` as the text "null".
     */
    private List<ListItem> parseWorkItemArray(JSONArray workArray) {
        List<ListItem> workItemList = new ArrayList<>();
        for (int i = 0; i < workArray.length(); i++) {
            JSONObject workItemJson = workArray.optJSONObject(i);
            if (null != workItemJson) {
                TaskDetail taskDetail = new TaskDetail();
                final String id = workItemJson.optString("id");
                final String type = workItemJson.optString("type");
                final String teamId = workItemJson.optString("tid");
                final String status = workItemJson.optString("status");
                final String progress = workItemJson.optString("progress");
                final String owner = workItemJson.optString("owner");
                final String userId = workItemJson.optString("user_id");
                final String completionDate = workItemJson.optString("completion_date");
                final String name = workItemJson.optString("name");
                final String goal = workItemJson.optString("goal");
                final String teamName = workItemJson.optString("tname");
                final String boardType = workItemJson.optString("board_type");
                final String value = workItemJson.optString("value");
                final String totalActionItems = workItemJson.optString("total_action_item");
                final String redCount = workItemJson.optString("red");
                final String doingCount = workItemJson.optString("doing");
                // The "priority" key is stored through `setPriorityLevel`.
                final String priority = workItemJson.optString("priority");
                final String doneCount = workItemJson.optString("done");
                final String nextCount = workItemJson.optString("next");
                final String lateCount = workItemJson.optString("late");

                taskDetail.setId(id);
                taskDetail.setType(type);
                taskDetail.setTeamId(teamId);
                taskDetail.setStatus(status);
                taskDetail.setProgress(progress);
                taskDetail.setOwner(owner);
                taskDetail.setUserId(userId);
                taskDetail.setCompletionDate(completionDate);
                taskDetail.setName(name);
                taskDetail.setGoal(goal);
                taskDetail.setTeamName(teamName);
                taskDetail.setBoardType(boardType);
                taskDetail.setValue(value);
                taskDetail.setTotalActionItems(totalActionItems);
                taskDetail.setRedCount(redCount);
                taskDetail.setDoingCount(doingCount);
                taskDetail.setPriorityLevel(priority);
                taskDetail.setDoneCount(doneCount);
                taskDetail.setNextCount(nextCount);
                taskDetail.setLateCount(lateCount);
                workItemList.add(taskDetail);

            }
        }
        return workItemList;
    }

    /**
     * Session info is taken from the whole body before the "data" object is read; any exception is
     * printed and swallowed, leaving `teamDetail` as far as it had been set.
     */
    private void parseTeamDetailResponse(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject data = new JSONObject(json);

                //Parse session info
                final Session session = JsonParser.parseTeamDetail(data);
                if (null != session) {
                    // Replaces the application-wide session only when the parser returns one, so a
                    // response without session info keeps the current session.
                    BrilaLorApplication.session = session;
                }

                // Without a "data" object, `teamDetail` keeps its earlier value.
                JSONObject response = data.optJSONObject("data");
                if (null != response) {
                    teamDetail = new PagedTeamList();
                    final JSONObject team = response.optJSONObject("team");
                    // A missing "team" object leaves the team name empty.
                    String teamName = "";
                    if (null != team) {
                        teamName = team.optString("name");
                    }
                    final String team_id = response.optString("team_id");

                    // The member count ends up as the number of "users" and the work stream
                    // count as the number of "ws" entries. For example, 3 users and 7 workstreams
                    // give 3 and 7. Both stay 0 when their arrays are absent.
                    int workStreamCount = 0;
                    int memberCount = 0;
                    final JSONArray users = response.optJSONArray("users");
                    if (null != users) {
                        memberCount = users.length();
                    }
                    final JSONArray ws = response.optJSONArray("ws");
                    ArrayList<ListItem> children = null;
                    if (null != ws && ws.length() > 0) {
                        workStreamCount = ws.length();
                        // Workstreams stay null when "ws" is absent or empty; otherwise each entry
                        // becomes a `Record` in array order.
                        children = new ArrayList<>();
                        for (int i = 0; i < ws.length(); i++) {
                            children.add(parseWorkStream(ws.optJSONObject(i)));
                        }
                    }

                    teamDetail.setId(team_id);
                    teamDetail.setMemberCount(memberCount);
                    teamDetail.setWorkStreamCount(workStreamCount);
                    teamDetail.setWorkStreams(children);
                    teamDetail.setTeamName(teamName);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a `Record` from one workstream object; absent string keys become "", and a missing or
     * non-numeric "weight" becomes 0.
     */
    private ListItem parseWorkStream(JSONObject jsonObject) {
        final Record record = new Record();
        final String id = jsonObject.optString("id");
        final String name = jsonObject.optString("name");
        final String description = jsonObject.optString("description");
        final String priority = jsonObject.optString("priority");
        final String start_date = jsonObject.optString("start_date");
        final String target_date = jsonObject.optString("target_date");
        final String completion_date = jsonObject.optString("completion_date");
        final String pace = jsonObject.optString("pace");
        final String progress = jsonObject.optString("progress");
        final String next_count = jsonObject.optString("next_count");
        final String priority_count = jsonObject.optString("priority_count");
        final String risk_count = jsonObject.optString("risk_count");
        final String doing_effort_count = jsonObject.optString("doing_effort_count");
        final String doing_count = jsonObject.optString("doing_count");
        final String late_count = jsonObject.optString("late_count");
        final String status = jsonObject.optString("status");
        final int weight = jsonObject.optInt("weight");

        record.setId(id);
        record.setName(name);
        record.setDescription(description);
        record.setPriorityText(priority);
        record.setStartDate(start_date);
        record.setTargetDate(target_date);
        record.setCompletionDate(completion_date);
        record.setPace(pace);
        record.setProgress(progress);
        record.setNextCount(next_count);
        record.setPriorityCount(priority_count);
        record.setRiskCount(risk_count);
        record.setDoingEffortCount(doing_effort_count);
        record.setDoingCount(doing_count);
        record.setLateCount(late_count);
        // Status is converted only when present and not the text "null": "2" sets 2, while "" or
        // null leaves the `Record`'s own default. Non-numeric text throws `NumberFormatException`,
        // which `parseTeamDetailResponse` catches.
        if (!TextUtils.isEmpty(status) && !"null".equals(status)) {
            record.setStatus(Integer.parseInt(status));
        }
        record.setWeight(weight);
        return record;
    }

    public List<ListItem> getTeams() {
        return teams;
    }

    ItemGroup getTeamListResult() {
        return teamListResult;
    }

    PagedTeamList getTeamDetail() {
        return teamDetail;
    }

    /**
     * Does nothing, so a failed request leaves every parsed field as it was.
     */
    @Override
    public void onFailure(String data) {

    }

    /**
     * Only mode-0 actions that are the worklist or workstreams fetch get a key; for example, team
     * "42" caches under "tw_ws_list42". The team list and the reorder actions return "".
     */
    @Override
    public String getCacheKey() {
        String key = "";
        if (this.key != null && getMethod(this.key) == 0) {
            String action = this.key.getSecond();
            switch (action) {
                case "fetch_team_worklist":
                    key = "tw_team_worklist";
                    break;
                case "fetch_workstreams":
                    key = "tw_ws_list" + params.get("team_id");
                    break;
            }
        }
        return key;
    }

    /**
     * Only the two reorder actions produce a body; every other action gets null.
     */
    @Override
    public Object getBody(CompositeKey action) {

        JSONObject obj = null;
        switch (action.getSecond()) {
            case "change_team_order_request":
                obj = new JSONObject();
                try {
                    // `params` must hold an `ArrayList<String>` under "team_list"; the ids are
                    // sent in list order with type "streams".
                    ArrayList<String> teamIds = (ArrayList<String>) params.get("team_list");
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < teamIds.size(); i++) {
                        array.put(teamIds.get(i));
                    }
                    obj.put("type", "streams");
                    obj.put("items", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "change_ws_order_request":
                obj = new JSONObject();
                try {
                    // Sends the `ListItem` id of each pair in its current order, not the pair's
                    // Long, and tags the type with the team, so team "42" gives "streams_42".
                    List<Pair<Long, ListItem>> items = (List<Pair<Long, ListItem>>) params.get("ws_list");
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < items.size(); i++) {
                        array.put(items.get(i).second.getId());
                    }
                    obj.put("type", "streams_" + (String) params.get("team_id"));
                    obj.put("items", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return obj;
    }

    /**
     * 0 marks the fetch actions and 1 the reorder actions; unknown names get -1, which
     * `getCacheKey` treats as uncacheable.
     */
    @Override
    public int getMethod(CompositeKey action) {
        int mode = -1;
        switch (action.getSecond()) {
            case "fetch_team_worklist":
            case "fetch_team_list":
            case "fetch_workstreams":
                mode = 0;
                break;
            case "change_ws_order_request":
            case "change_team_order_request":
                mode = 1;
                break;
        }
        return mode;
    }

    /**
     * A null action or an unknown name returns ""; known ones get their path prefixed with the
     * configured base URL. Both reorder actions share one endpoint and differ only in the body's
     * "type".
     */
    @Override
    public String getUrl(CompositeKey action) {
        String mainUrl = "";
        if (null != action) {
            switch (action.getSecond()) {
                case "fetch_team_worklist":
                    mainUrl = "/wb/index.php/api/team_wslist";
                    break;
                case "fetch_team_list":
                    mainUrl = "/wb/index.php/api/teams";
                    break;
                case "fetch_workstreams":
                    String team_id = (String) params.get("team_id");
                    // The team id is inserted as given, so a missing one yields a path ending in
                    // "team/null".
                    mainUrl = String.format("/wb/index.php/api/team/%s", team_id);
                    break;
                case "change_team_order_request":
                    mainUrl = "/wb/index.php/api/team_ws_sorting_order";
                    break;
                case "change_ws_order_request":
                    mainUrl = "/wb/index.php/api/team_ws_sorting_order";
                    break;
            }
            if (!TextUtils.isEmpty(mainUrl)) {
                mainUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), mainUrl);
            }
        }
        return mainUrl;
    }
}
