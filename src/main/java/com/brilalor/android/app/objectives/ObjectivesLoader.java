/*
 * Defines three objective list fetches (the current user's, another user's and the organisation's)
 * and one filter save, each chosen by the second part of the CompositeKey. getMethod, getUrl,
 * getBody and getCacheKey describe the call for that action from the filter, ignoreCache,
 * goalItems, orgItems and params values set before it runs. handleResponse parses the reply into
 * teamObjective for personal or user lists, or into orgObjectives for the organisation list, and
 * callers read these through the package getters. Paging offsets come from how many items are
 * already held, so the item lists must be set before the URL is built.
 */
package com.brilalor.android.app.objectives;

import android.text.TextUtils;

import app.decor.SwipeObjectiveItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.service.BrilaLorRequest;

import app.request.CompositeKey;

import app.list.ListItem;

import app.callback.ResponseData;

import app.util.ServerConfig;

public class ObjectivesLoader extends BrilaLorRequest {

    /**
     * Items already shown; used for the paging offset and to skip headers that are already
     * present.
     */
    private ArrayList<ListItem> goalItems;
    private boolean ignoreCache;
    private int filter;
    /**
     * Result of the last organisation parse; stays null until a non-empty organisation reply
     * arrives.
     */
    private ArrayList<ListItem> orgObjectives = null;
    /**
     * Result of the last personal or user parse; null after an error reply or malformed JSON.
     */
    private ObjectiveListData teamObjective = null;
    /**
     * Only its size is used, as the offset for the organisation list.
     */
    private ArrayList<ListItem> orgItems;

    @Override
    public Object getBody(CompositeKey key) {
        // Only the filter save has a body; every other action returns null. Example:
        // selected_filter 2 gives {"filter":2}.
        JSONObject json = null;
        try {
            String second = key.getSecond();
            if ("save_okr_filter".equals(second)) {
                json = new JSONObject();
                // params must hold an Integer under selected_filter, or the cast fails.
                json.put("filter", ((Integer) params.get("selected_filter")).intValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int getMethod(CompositeKey key) {
        String second = key.getSecond();
        // The three fetches share method code 0, and getCacheKey needs that code before it builds
        // a key; the save uses 1 and unknown actions -1.
        return switch (second) {
            case "fetch_my_objectives", "fetch_user_objectives", "org_objectives" -> 0;
            case "save_okr_filter" -> 1;
            default -> -1;
        };
    }

    @Override
    public String getUrl(CompositeKey key) {
        String url = "";
        if (key != null) {
            String second = key.getSecond();
            switch (second) {
                case "org_objectives" -> {
                    // The organisation offset is the count already held, so 40 held items request
                    // offset=40.
                    url = String.format("/wb/api/v2/goal/orgTeamOKRList?offset=%s&limit=20", orgItems.size());
                }
                case "fetch_my_objectives" -> {
                    // Headers are built from group names during parsing, not returned as goals, so
                    // they are left out of the offset: 25 held items with 3 headers give
                    // offset=22.
                    url = String.format("/wb/api/v2/goal/objectives?type=1&filter=%s&offset=%s&limit=20",
                            filter,
                            goalItems.size() - countHeaders(goalItems));
                }
                case "fetch_user_objectives" -> {
                    String userId = (String) params.get("user_id");
                    // Without a user_id the URL stays empty and no base URL is added.
                    if (!TextUtils.isEmpty(userId)) {
                        url = String.format("/wb/api/v2/goal/objectives/%s?type=4&offset=%s&limit=20", userId,
                                goalItems.size() - countHeaders(goalItems));
                    }
                }
                case "save_okr_filter" -> {
                    url = "/wb/api/v2/goal/saveMyOKRFilter";
                }
            }
            // Only a non-empty path gets the configured base URL in front; an unknown action or a
            // null key returns an empty string.
            if (!TextUtils.isEmpty(url)) {
                String mainUrl = ServerConfig.getInstance().getBaseUrl();
                url = String.format("%s%s", mainUrl, url);
            }
        }
        return url;
    }

    @Override
    public String getCacheKey() {
        String dataCacheKey = "";
        CompositeKey key = this.key;
        if (key != null) {
            int requestType = getMethod(key);
            // A key is made only for the three fetches (method 0) and only when ignoreCache is
            // false; otherwise the empty string is returned.
            if (requestType == 0 && !ignoreCache) {
                String second = key.getSecond();
                switch (second) {
                    case "fetch_my_objectives" -> {
                        // Filters 1 to 4 each get their own key, so filter 3 gives my_obj3; any
                        // other filter leaves the key empty.
                        if (filter == 1
                                || filter == 2
                                || filter == 3
                                || filter == 4) {
                            dataCacheKey = "my_obj" + filter;
                        }
                    }
                    // Every organisation page shares this one key, whatever the offset.
                    case "org_objectives" -> dataCacheKey = "obj_org_obj";
                    case "fetch_user_objectives" -> {
                        String userId = (String) params.get("user_id");
                        if (!TextUtils.isEmpty(userId)) {
                            // Keyed per user, so user 42 gives user_obj42.
                            dataCacheKey = "user_obj" + userId;
                        }
                    }
                }
            }
        }
        return dataCacheKey;
    }

    /**
     * Counts entries whose priority equals the HEADER ordinal, the same marker parseUserObjectives
     * puts on group headers.
     */
    private int countHeaders(List<ListItem> items) {
        int count = 0;
        for (ListItem item : items) {
            if (item.getPriority() == ListItem.ItemType.HEADER.ordinal()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean handleResponse(ResponseData rData) throws JSONException {
        // The superclass handles the reply first. The save action is then not parsed, and true is
        // returned for every action.
        super.handleResponse(rData);
        CompositeKey key = (CompositeKey) rData.getPayload();
        String data = rData.getData();
        String second = key.getSecond();
        switch (second) {
            case "fetch_my_objectives", "fetch_user_objectives" -> parseUserObjectives(data);
            case "org_objectives" -> parseOrgObjectives(data);
        }
        return true;
    }

    @Override
    public void onFailure(String data) {
        //Empty Implementation
    }

    /**
     * Turns the data object into teamObjective: the currentUser fields, three subscription flags,
     * the update count and the filter, then a flat list with one header per named group followed
     * by that group's goals. Empty input leaves the previous teamObjective as it was.
     */
    private void parseUserObjectives(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject responseData = new JSONObject(data);
                JSONObject response = responseData.optJSONObject("data");
                if (response != null) {
                    teamObjective = new ObjectiveListData();

                    JSONObject userData = response.optJSONObject("currentUser");
                    if (userData != null) {
                        // The user's picture goes to the image URL, name to the description and
                        // user_id to the name.
                        teamObjective.setImageUrl(userData
                                .optString("picture"));
                        teamObjective.setDescription(userData
                                .optString("name"));
                        teamObjective.setName(userData
                                .optString("user_id"));
                    }

                    // currentUserSubscription, teamSubscription and goalSubscription are stored in
                    // completed, starred and hasMore respectively.
                    teamObjective.setCompleted(response
                            .optBoolean("currentUserSubscription"));

                    teamObjective.setStarred(response
                            .optBoolean("teamSubscription"));

                    teamObjective.setHasMore(response
                            .optBoolean("goalSubscription"));

                    teamObjective.setMetricUpdateCount(String.valueOf(response
                            .optInt("metricUpdateCount")));

                    // The server's active filter is kept in the total-count field.
                    teamObjective.setTotalCount(
                            response.optInt("filter"));

                    JSONArray teamList = response.optJSONArray("goalList");
                    ArrayList<ListItem> goalList = new ArrayList<>();
                    if (teamList != null && teamList.length() > 0) {
                        JSONObject group;
                        for (int i = 0; i < teamList.length(); i++) {
                            group = teamList.optJSONObject(i);
                            if (group != null) {
                                String name = group.optString("name");
                                // A group with an empty name is skipped whole, its goals included.
                                if (!name.isEmpty()) {
                                    ListItem item = new ListItem();
                                    item.setKey(group.optString("name"));
                                    item.setRank(group.optInt("team_id"));
                                    item.setPriority(ListItem.ItemType.HEADER.ordinal());
                                    // A header that goalItems already contains is not added again;
                                    // when goalItems is null no header is added, but the group's
                                    // goals still are.
                                    if (goalItems != null && !goalItems.contains(item)) {
                                        goalList.add(item);
                                    }

                                    JSONArray array = group.optJSONArray("goals");
                                    if (array != null && array.length() > 0) {
                                        for (int j = 0; j < array.length(); j++) {
                                            addGoal(array, goalList, j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Set even when no groups arrived, so the result then holds an empty list, not
                    // null.
                    teamObjective.setObjectives(goalList);
                } else {
                    // A reply without a data object clears the result and passes on its error
                    // text.
                    teamObjective = null;
                    setErrorMessage(responseData.optString("error"));
                }
            }
        } catch (JSONException ex) {
            // Malformed JSON clears the result too.
            teamObjective = null;
            ex.printStackTrace();
        }
    }

    /**
     * Builds one content row from goals[j]. Every goal is marked flagged, and the numeric id and
     * percentage are stored as strings, so id 17 becomes "17".
     */
    private void addGoal(JSONArray array, ArrayList<ListItem> goalList, int j) {
        SwipeObjectiveItem goalItem = new SwipeObjectiveItem();
        JSONObject goal = array.optJSONObject(j);
        goalItem.setPriority(ListItem.ItemType.CONTENT.ordinal());
        goalItem.setId(String.valueOf(goal.optInt("id")));
        goalItem.setTitle(goal.optString("goal"));
        goalItem.setDaysLeft(goal.optInt("days_left"));
        goalItem.setNote(goal.optString("teamName"));
        goalItem.setOwner(goal.optString("ownerName"));
        goalItem.setImageUrl(goal.optString("ownerPic"));
        goalItem.setPercentage(String.valueOf(goal
                .optInt("goal_percentage")));
        goalItem.setColor(goal
                .optString("goal_percentage_color"));
        goalItem.setFlagged(true);
        goalList.add(goalItem);
    }

    /**
     * Rebuilds orgObjectives from data.team for any non-empty reply, so a reply without a team
     * array gives an empty list, not null. Each entry becomes one ObjectiveItem, and the list is
     * sorted by label.
     */
    private void parseOrgObjectives(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject responseData = new JSONObject(data);
                JSONObject json = responseData.optJSONObject("data");
                orgObjectives = new ArrayList<>();
                if (json != null) {
                    JSONArray team = json.optJSONArray("team");
                    if (team != null && team.length() > 0) {
                        JSONObject jsonObjective;
                        ObjectiveItem objItem;
                        for (int i = 0; i < team.length(); i++) {
                            jsonObjective = team.optJSONObject(i);
                            if (jsonObjective != null) {
                                objItem = new ObjectiveItem();
                                objItem.setPriority(ListItem.ItemType.ORG_OBJECTIVES.ordinal());
                                objItem.setTitle(jsonObjective.optString("label"));
                                objItem.setKey(jsonObjective.optString("label"));
                                objItem.setSubtitle(jsonObjective.optString("value"));
                                // userPic is stored as the due date, user_id as the description,
                                // progress as the status and color as the progress.
                                objItem.setId(jsonObjective.optString("id"));
                                objItem.setDueDate(jsonObjective.optString("userPic"));
                                objItem.setOwnerName(jsonObjective.optString("owner"));
                                objItem.setDescription(jsonObjective.optString("user_id"));
                                objItem.setStatus(jsonObjective.optString("progress"));
                                objItem.setProgress(jsonObjective.optString("color"));
                                orgObjectives.add(objItem);
                            }
                        }
                        // Sorting runs only when team has entries.
                        sortOrgObjectives();
                    }
                }
            }
        } catch (JSONException ex) {
            // A parse failure also leaves an empty list, not null.
            orgObjectives = new ArrayList<>();
            ex.printStackTrace();
        }
    }

    private void sortOrgObjectives() {
        // Sorts in place, ignoring case, by the key, which holds the label, so "beta" comes before
        // "Gamma".
        orgObjectives.sort(ObjectivesLoader::compareByKey);
    }

    private static int compareByKey(ListItem o1, ListItem o2) {
        return o1.getKey().compareToIgnoreCase(o2.getKey());
    }

    /**
     * Returns the field itself; null until a personal or user parse succeeds.
     */
    ObjectiveListData getTeamObjective() {
        return teamObjective;
    }

    ArrayList<ListItem> getOrgObjectives() {
        return orgObjectives;
    }

    void setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    /**
     * Must be set before getUrl for the two objective fetches, which read its size.
     */
    void setGoalItems(ArrayList<ListItem> goalItems) {
        this.goalItems = goalItems;
    }

    /**
     * Must be set before getUrl for org_objectives.
     */
    void setOrgItems(ArrayList<ListItem> orgItems) {
        this.orgItems = orgItems;
    }

    /**
     * Used in both the URL and the cache key of fetch_my_objectives.
     */
    void setFilter(int filter) {
        this.filter = filter;
    }
}
