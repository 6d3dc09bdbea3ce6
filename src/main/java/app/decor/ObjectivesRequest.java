/*
 * Loads one page of a team's goals and turns the JSON reply into list items. getUrl builds the
 * page address from the team_id param and from the size of the list passed to setItems, so
 * setItems must be called before the request is built. handleResponse then replaces fetchedItems
 * with a new list and fills it with one TeamObjectiveItem per goal, across every team in the
 * reply. currentTeam ends up describing the last team read, and getItems returns null until the
 * first fetch_objectives reply.
 */
package app.decor;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.request.CompositeKey;
import app.callback.ResponseData;
import app.list.ListItem;
import app.service.BrilaLorRequest;
import app.util.ServerConfig;

public class ObjectivesRequest extends BrilaLorRequest {

    /**
     * Holds only the latest page. The list loaded so far is the separate items field, which this
     * class reads for its size but never changes.
     */
    private ArrayList<ListItem> fetchedItems = null;
    private ArrayList<ListItem> items;

    private TeamGroup currentTeam = null;

    public ArrayList<ListItem> getItems() {
        return fetchedItems;
    }

    public TeamGroup getCurrentTeam() {
        return currentTeam;
    }

    void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    @Override
    public Object getBody(CompositeKey request) {
        return null;
    }

    @Override
    public int getMethod(CompositeKey request) {
        int rt = -1;
        if ("fetch_objectives".equals(request.getSecond())) {
            rt = 0;
        }
        return rt;
    }

    @Override
    public String getUrl(CompositeKey request) {
        String path = "";
        if(request != null) {
            if ("fetch_objectives".equals(request.getSecond())) {
                // Example: team_id "7" with 40 items already loaded gives
                // "/wb/api/v2/goal/team/7?offset=40&limit=20", and the configured base URL is then
                // put in front. team_id is cast to String, so a value of another type throws
                // ClassCastException.
                String teamId = (String)params.get("team_id");
                // the offset is the number of items already loaded
                path = String.format("/wb/api/v2/goal/team/%s?offset=%s&limit=20", teamId,items.size());
            }

            // Any other action leaves path empty, so getUrl returns "" with no base URL added.
            if (!TextUtils.isEmpty(path)) {
                path = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), path);
            }
        }

        return path;
    }

    @Override
    public boolean handleResponse(ResponseData responseData) {
        String data;
        CompositeKey request = (CompositeKey) responseData.getPayload();
        data = responseData.getData();
        if ("fetch_objectives".equals(request.getSecond())) {
            // A fresh list is made for every reply, so a failed or empty parse leaves an empty
            // list rather than the previous page.
            fetchedItems = new ArrayList<>();
            parseTeams(data);
        }
        // Reports success every time, including when parsing failed.
        return true;
    }

    private void parseTeams(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray teamsArray = jsonObject.optJSONArray("data");
                // Expected shape: {"data": [{"team_id", "team_name", "goals": [...]}, ...]}; a
                // missing or empty data array adds nothing.
                if (teamsArray != null && teamsArray.length() > 0) {
                    for (int i = 0; i < teamsArray.length(); i++) {
                        JSONObject object = teamsArray.optJSONObject(i);

                        // Replaced for each team, so after the loop only the last team's id and
                        // name remain.
                        currentTeam = new TeamGroup();
                        int teamId = object.optInt("team_id");
                        String teamName = object.optString("team_name");

                        currentTeam.setId(String.valueOf(teamId));
                        currentTeam.setTeamName(teamName);

                        JSONArray goalsArray = object.optJSONArray("goals");
                        if (goalsArray != null && goalsArray.length() > 0) {
                            parseGoals(goalsArray);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as invalid JSON or an array element that is not an object, stops
            // parsing here, and goals added before it stay in fetchedItems.
            e.printStackTrace();
        }
    }

    private void parseGoals(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            // The opt getters return 0 or an empty string for absent keys, so a goal with no
            // goal_percentage gets "0" and one with no goal text gets "".
            int id = jsonObject.optInt("id");
            int teamId = jsonObject.optInt("team_id");
            int owner = jsonObject.optInt("owner");
            int type = jsonObject.optInt("type");
            int status = jsonObject.optInt("status");
            int userId = jsonObject.optInt("user_id");
            long startDate = jsonObject.optLong("start_date");
            long targetDate = jsonObject.optLong("target_date");
            int daysLeft = jsonObject.optInt("days_left");
            String goal = jsonObject.optString("goal");
            String teamName = jsonObject.optString("teamName");
            String achieveBy = jsonObject.optString("achieve_by");
            int goalPercentage = jsonObject.optInt("goal_percentage");
            String goalPercentageColor = jsonObject.optString("goal_percentage_color");
            String ownerName = jsonObject.optString("ownerName");
            String ownerPic = jsonObject.optString("ownerPic");
            String ownerFullName = jsonObject.optString("ownerFullName");
            String ownerFullNameWithLast = jsonObject.optString("ownerFullNameWithLast");
            String ownerTitile = jsonObject.optString("ownerTitile");

            TeamObjectiveItem goalItem = new TeamObjectiveItem();
            // Stores the TEAM_OBJECTIVES ordinal as the item's priority, the same way
            // SearchObjectiveFragment tells item kinds apart by ItemType ordinals.
            goalItem.setPriority(ListItem.ItemType.TEAM_OBJECTIVES.ordinal());
            goalItem.setId(String.valueOf(id));
            goalItem.setTeamId(String.valueOf(teamId));
            goalItem.setOwner(String.valueOf(owner));
            goalItem.setType(String.valueOf(type));
            goalItem.setStatus(String.valueOf(status));
            goalItem.setUserId(String.valueOf(userId));
            goalItem.setStartDate(String.valueOf(startDate));
            goalItem.setTargetDate(String.valueOf(targetDate));
            goalItem.setDaysLeft(String.valueOf(daysLeft));
            goalItem.setGoal(goal);
            goalItem.setTeamName(teamName);
            goalItem.setAchieveBy(achieveBy);
            goalItem.setPercentage(String.valueOf(goalPercentage));
            goalItem.setPercentageColor(goalPercentageColor);
            goalItem.setOwnerName(ownerName);
            goalItem.setImageUrl(ownerPic);
            goalItem.setOwnerFullName(ownerFullName);
            goalItem.setOwnerFullNameWithLast(ownerFullNameWithLast);
            goalItem.setOwnerTitle(ownerTitile);

            fetchedItems.add(goalItem);

        }
    }

    @Override
    public void onFailure(String error) {

    }
}
