/*
 * Defines the single-goal detail request and turns its JSON reply into a GoalItem that holds the
 * rows of the detail screen. The operation is the CompositeKey's second part. Only
 * "fetch_objective_detail" is handled: it gets method GET, a URL built from the server base and
 * the goal_id param, and a cache key. Any other operation gets -1, an empty URL and an empty cache
 * key. After handleResponse, getObjectiveDetail returns the parsed goal. Its children, in order,
 * are the goal itself as header, one row per entry in goal_metrics, a Comments row, and a
 * Workstreams row only when there are workstreams.
 */
package app.decor;

import android.text.TextUtils;

import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResponseData;
import app.list.ListItem;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.JsonParser;
import app.util.ServerConfig;

public class ObjectiveDetailRequest extends BrilaLorRequest {
    private GoalItem objectiveDetail = null;

    @Override
    public int getMethod(CompositeKey requestKey) {
        // getCacheKey depends on this -1 to give other operations no cache key.
        return "fetch_objective_detail".equals(requestKey.getSecond()) ? Request.Method.GET : -1;
    }

    @Override
    public String getUrl(CompositeKey requestKey) {
        String url = "";
        if (requestKey != null) {
            if ("fetch_objective_detail".equals(requestKey.getSecond())) {
                // For goal_id 42 the path is "/wb/api/v2/goal/42". A missing param is formatted as
                // "null".
                url = String.format("/wb/api/v2/goal/%s",
                        params.get("goal_id"));
            }
            // The base URL is added only when a path was built, so unknown operations return "".
            if (!TextUtils.isEmpty(url)) {
                url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), url);
            }
        }
        return url;
    }

    @Override
    public Object getBody(CompositeKey requestKey) {
        return null;
    }

    @Override
    public String getCacheKey() {
        String key = "";
        if (this.key != null) {
            String secondKey = this.key.getSecond();
            // For goal_id 42 the key is "obj_det42".
            if (getMethod(this.key) == Request.Method.GET) {
                if ("fetch_objective_detail".equals(secondKey)) {
                    key = "obj_det";
                    key += params.get("goal_id");
                }
            }
        }
        return key;
    }

    @Override
    public boolean handleResponse(ResponseData response) throws JSONException {
        super.handleResponse(response);

        // The payload must be the CompositeKey; a null payload throws NullPointerException at
        // getSecond.
        final CompositeKey requestKey = (CompositeKey) response.getPayload();
        String responseData = response.getData();

        if ("fetch_objective_detail".equals(requestKey.getSecond())) {
            parseDetail(responseData);
        }
        // This returns true whatever the parse found. A missing "data" object shows up only
        // through setErrorMessage, and objectiveDetail is left as it was.
        return true;
    }

    @Override
    public void onFailure(String errorMessage) {

    }


    private void parseDetail(String responseData) {
        try {
            // An empty body leaves objectiveDetail as it was and sets no error.
            if (!TextUtils.isEmpty(responseData)) {
                JSONObject responseJsonObject = new JSONObject(responseData);
                JSONObject dataJsonObject = responseJsonObject.optJSONObject("data");
                if (dataJsonObject != null) {
                    // The GoalItem is both the header row and the container, because it is the
                    // first element of its own children list.
                    objectiveDetail = new GoalItem();
                    ArrayList<ListItem> cList = new ArrayList<>();
                    // The priority holds the ordinal of the item's row type, so each child carries
                    // its own type.
                    objectiveDetail.setPriority(ListItem.ItemType.OBJECTIVE_DETAIL_HEADER.ordinal());
                    cList.add(objectiveDetail);

                    JSONArray metricArray = dataJsonObject.optJSONArray("goal_metrics");
                    if (metricArray != null && metricArray.length() > 0) {
                        for (int i = 0; i < metricArray.length(); i++) {
                            JSONObject metricObject = metricArray.optJSONObject(i);
                            if (metricObject != null) {
                                ListItem listItem = JsonParser.parseMetric(metricObject, ListItem.ItemType.METRIC_CONTENT.ordinal());
                                cList.add(listItem);
                            }
                        }
                    }

                    // The Comments row is always added, even when the count is 0. Its interval
                    // field carries the comment count as a string, and a missing count becomes
                    // "0".
                    final KeyResultItem commentItem = new KeyResultItem();
                    commentItem.setPriority(ListItem.ItemType.COMMENT_WORKSTREAM.ordinal());
                    commentItem.setKey("Comments");
                    commentItem.setId(String.valueOf(dataJsonObject.optInt("id")));
                    commentItem.setInterval(String.valueOf(dataJsonObject.optInt("goal_comment_count")));

                    KeyResultItem workstreamItem = null;
                    // The Workstreams row is added only for a count above 0.
                    if (dataJsonObject.optInt("goal_ws_count") > 0) {
                        workstreamItem = new KeyResultItem();
                        workstreamItem.setPriority(ListItem.ItemType.COMMENT_WORKSTREAM.ordinal());
                        workstreamItem.setKey("Workstreams");
                        workstreamItem.setId(String.valueOf(dataJsonObject.optInt("id")));
                        workstreamItem.setInterval(String.valueOf(dataJsonObject.optInt("goal_ws_count")));
                    }
                    cList.add(commentItem);
                    if (workstreamItem != null) {
                        cList.add(workstreamItem);
                    }
                    objectiveDetail.setChildren(cList);
                    objectiveDetail.setId(String.valueOf(dataJsonObject.optInt("id")));
                    objectiveDetail.setGoal(dataJsonObject.optString("goal"));
                    objectiveDetail.setOwnerName(dataJsonObject.optString("ownerName"));
                    objectiveDetail.setDate(dataJsonObject.optString("achieve_by"));
                    // days_left 5 becomes "5 days left"; a missing value becomes "0 days left".
                    objectiveDetail.setDaysLeft(String.format("%s days left", dataJsonObject.optInt("days_left")));
                    objectiveDetail.setPercentage(String.valueOf(dataJsonObject.optInt("goal_percentage")));
                    objectiveDetail.setFillColor(dataJsonObject.optString("goal_percentage_color"));
                    objectiveDetail.setTeamName(dataJsonObject.optString("teamName"));
                } else {
                    setErrorMessage(responseJsonObject.optString("Error"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until a response with a "data" object has been parsed.
     */
    public GoalItem getObjectiveDetail() {
        return objectiveDetail;
    }

}
