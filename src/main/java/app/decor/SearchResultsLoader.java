/*
 * Runs a paged search request and turns the JSON reply into a list of ObjectiveItem rows for
 * users, teams and goals. getMethod and getUrl build a GET for the "fetch_comments" action from
 * the search string in params and the count of items already shown, which setItems must provide
 * first. handleResponse starts a fresh result list, then parseSearchResponse keeps the reply only
 * when its search text matches the current search string, so replies to older queries give no
 * results. getSearchResults and getSearchDone expose the outcome.
 */
package app.decor;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ResponseData;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.list.ListItem;
import app.util.ServerConfig;

public class SearchResultsLoader extends BrilaLorRequest {

    /**
     * Null until the first handleResponse and replaced by a new list on each response.
     */
    private ArrayList<ListItem> searchResults;
    private ArrayList<ListItem> items;
    /**
     * Set to true once a response is accepted and never set back to false here.
     */
    private boolean searchDone = false;

    public SearchResultsLoader() {
        searchResults = null;
    }

    private void parseSearchResults(JSONObject json, String key) {
        if (TextUtils.isEmpty(key) || json == null) {
            return;
        }
        // optJSONArray yields null when the key is missing or not an array, so either case adds
        // nothing.
        JSONArray jsonArray = json.optJSONArray(key);
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            // Entries that are not objects are skipped; missing fields come back from optString as
            // empty strings.
            if (jsonObject != null) {
                String label = jsonObject.optString("label");
                String value = jsonObject.optString("value");
                String id = jsonObject.optString("id");
                String userPic = jsonObject.optString("userPic");
                String type = jsonObject.optString("type");
                String owner = jsonObject.optString("owner");
                String team = jsonObject.optString("team");
                ObjectiveItem objectiveItem = new ObjectiveItem();
                // Priority marks the result section. Anything reading these items must use the
                // same setters: label in interval value, value in total updates, user_id in yes/no
                // value, userPic in interval unit, type in metric data, owner in narrative and color
                // in count.
                if (TextUtils.equals(key, "user")) {
                    objectiveItem.setPriority(ListItem.ItemType.SEARCH_USER.ordinal());
                } else if (TextUtils.equals(key, "goal")) {
                    objectiveItem.setPriority(ListItem.ItemType.SEARCH_GOAL.ordinal());
                } else if (TextUtils.equals(key, "team")) {
                    objectiveItem.setPriority(ListItem.ItemType.SEARCH_TEAM.ordinal());
                }
                objectiveItem.setIntervalValue(label);
                objectiveItem.setTotalUpdates(value);
                objectiveItem.setYesNoValue(jsonObject.optString("user_id"));
                objectiveItem.setId(id);
                objectiveItem.setIntervalUnit(userPic);
                objectiveItem.setMetricData(type);
                objectiveItem.setNarrative(owner);
                objectiveItem.setTeam(team);
                objectiveItem.setCount(jsonObject.optString("color"));
                objectiveItem.setProgress(jsonObject.optString("progress"));
                searchResults.add(objectiveItem);
            }
        }
    }

    private boolean parseSearchResponse(String response) {
        boolean status = false;
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject data;
                data = jsonObj.optJSONObject("data");
                if (data != null) {
                    String searchText = data.optString("search_text");
                    // Comparing with the current search string drops replies to earlier queries:
                    // if the user typed "ab" and then "abc", a late reply for "ab" returns false
                    // and adds nothing.
                    String cSearchText = (String) params.get("search_str");
                    if (!TextUtils.isEmpty(searchText) && searchText.equals(cSearchText)) {
                        // Sections are added in the order user, team, goal, so all users come
                        // before teams and goals in the list.
                        parseSearchResults(data, "user");
                        parseSearchResults(data, "team");
                        parseSearchResults(data, "goal");
                        status = true;
                    }
                }
            }

        } catch (Exception e) {
            // A parse error is printed and yields false, while rows already added stay in the
            // list.
            e.printStackTrace();
        }
        return status;
    }

    public ArrayList<ListItem> getSearchResults() {
        return searchResults;
    }

    public boolean getSearchDone() {
        return searchDone;
    }

    @Override
    public void onFailure(String action) {

    }

    @Override
    public Object getBody(CompositeKey pKey) {
        return null;
    }

    @Override
    public int getMethod(CompositeKey pKey) {
        // Only "fetch_comments" maps to GET (0); any other action gives -1.
        int methodType = -1;
        boolean isOneOfTheSpecifiedAction = "fetch_comments".equals(pKey.getSecond());
        if (isOneOfTheSpecifiedAction) {
            methodType = 0; // Get
        }
        return methodType;
    }

    @Override
    public String getUrl(CompositeKey pKey) {
        String path = "";
        if (pKey != null) {
            String action = pKey.getSecond();
            if ("fetch_comments".equals(action)) {
                String searchTxt = (String) params.get("search_str");
                try {
                    // URLEncoder uses form encoding, so "sales plan" becomes "sales+plan".
                    searchTxt = URLEncoder.encode(searchTxt, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The offset is the number of rows already loaded, so with 40 items the request
                // asks for results 40 to 59; items must be set through setItems before this runs.
                path = String.format("/wb/api/v2/goal/search?t=%s&offset=%s&limit=20", searchTxt, items.size());
            }
            if (!TextUtils.isEmpty(path)) {
                // Only a built path gets the base URL; other actions return an empty string.
                path = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), path);
            }
        }
        return path;
    }

    @Override
    public synchronized boolean handleResponse(ResponseData pResponseData) {
        boolean status = false;
        CompositeKey pKey = (CompositeKey) pResponseData.getPayload();
        String response = pResponseData.getData();
        if ("fetch_comments".equals(pKey.getSecond())) {
            // A new list per response means getSearchResults returns only the rows from this
            // response.
            searchResults = new ArrayList<>();
            status = parseSearchResponse(response);
            if (status) {
                searchDone = true;
            }
        }
        return status;
    }

    /**
     * Its size becomes the offset of the next request.
     */
    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }
}
