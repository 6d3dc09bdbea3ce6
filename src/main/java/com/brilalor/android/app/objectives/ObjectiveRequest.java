/*
 * Builds and parses the requests for one key result (metric) of an objective: its detail, its
 * paged comments, its update history, bulk updates, mention suggestions, emoji reactions and
 * comment deletion. Each request is chosen by the second part of a CompositeKey. getUrl,
 * getMethod, getBody and getCacheKey map that string to an endpoint path, a method code, a JSON
 * body and a cache directory, and handleResponse sends the reply to a private parser. Parsers keep
 * their results in fields that callers read through the package-private getters once the response
 * has been handled. setOffset and setReactionsHolder must be called before the requests that read
 * them, and kr_reactions needs a metric already parsed from fetch_metric.
 */
package com.brilalor.android.app.objectives;

import android.net.Uri;
import android.text.TextUtils;

import app.callback.ResponseData;
import app.decor.MetricItem;
import app.decor.MetricValueItem;
import app.decor.ObjectiveDetailItem;
import app.list.ListItem;
import app.model.Header;
import app.model.TaskItem;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.JsonParser;
import app.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state: each parser replaces only its own field, so every getter reflects the latest
 * response of that kind, and values left by earlier requests stay in place until the same kind of
 * response overwrites them.
 */
public class ObjectiveRequest extends BrilaLorRequest {

    /**
     * Comment page offset, inserted unchanged into the fetch_metric_comments URL; it starts at 0
     * until setOffset is called.
     */
    private int offset;
    /**
     * Null until a fetch_metric_comments reply with a data object arrives; after that it is a
     * fresh list for each such reply, possibly empty.
     */
    private ArrayList<ListItem> comments;
    /**
     * Mention suggestions; see parseUsers for when this is reset to null.
     */
    private ArrayList<ListItem> users;
    /**
     * Stays null (or keeps its last list) unless a fetch_key_result_update_all reply carries a
     * non-empty data array.
     */
    private ArrayList<ListItem> keyResults = null;
    /**
     * Created by parseMetric and then filled by parseOwner, parseSourceDetails and parseEmojiData;
     * kr_reactions replies later write into its grouped items map.
     */
    private GoalDetail metric;
    /**
     * Comment row supplied by the caller; kr_comments_reactions replies write into its
     * itemsByPeriod map.
     */
    private ObjectiveDetail reactionsHolder;
    /**
     * Built by parseMetricDetail from a fetch_key_result_update reply; it keeps its previous value
     * when a reply has no data object.
     */
    private ObjectiveDetailItem metricDetail = null;
    /**
     * Null before any delete reply is parsed, "" after a successful one, and the server's Error
     * text otherwise; reactionsError follows the same rule for reaction replies.
     */
    private String deleteError;
    private String reactionsError;

    @Override
    public Object getBody(CompositeKey key) {
        // Stays null for keys with no case below (the fetch keys and ping_metric), so those
        // requests get no body.
        JSONObject mainObject = null;
        switch (key.getSecond()) {

            case "send_key_result_update_all":
                // The caller builds the whole JSON body and stores it under this param; the same
                // object is returned as it is, and a param of any other type fails the cast.
                mainObject = (JSONObject) params.get("json_object_update_all");
                break;

            case "send_key_result_update":
                mainObject = (JSONObject) params.get("json_object_update");
                break;

            // Both reaction keys share one four-field body copied from params; org.json's put with
            // a null value leaves that field out.
            case "kr_comments_reactions":
            case "kr_reactions":
                mainObject = new JSONObject();
                try {
                    mainObject.put("obj_id", params.get("obj_id"));
                    mainObject.put("obj_type", params.get("obj_type"));
                    mainObject.put("emoji_id", params.get("emoji_id"));
                    mainObject.put("action", params.get("action"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "add_comment":
                // The comment text is always written, while goal, metric and comment ids are added
                // only when non-empty. This lets one body shape carry either a new comment or one
                // with an existing id.
                mainObject = new JSONObject();
                try {
                    String goalId = (String) params.get("goal_id");
                    String metricId = (String) params.get("metric_id");
                    String commentId = (String) params.get("comment_id");
                    String comment = (String) params.get("comment");
                    // Tagged ids are read from the "tagged_used_ids" param, with an unchecked cast
                    // to a list of strings.
                    ArrayList<String> taggedUserIds = (ArrayList<String>) params.get("tagged_used_ids");
                    mainObject.put("comment", comment);
                    if (!TextUtils.isEmpty(goalId)) {
                        // The ids must be numeric strings. Integer.parseInt throws
                        // NumberFormatException otherwise, and that exception leaves this method
                        // because only JSONException is caught.
                        mainObject.put("goal_id", Integer.parseInt(goalId));
                    }
                    if (!TextUtils.isEmpty(metricId)) {
                        mainObject.put("metric_id", Integer.parseInt(metricId));
                    }
                    if (!TextUtils.isEmpty(commentId)) {
                        mainObject.put("id", Integer.parseInt(commentId));
                    }
                    // The tagged array is sent only when it has at least one id, and its entries
                    // stay strings, unlike the integer ids above.
                    if (taggedUserIds != null && taggedUserIds.size() > 0) {
                        JSONArray userArray = new JSONArray();
                        for (String userId : taggedUserIds) {
                            userArray.put(userId);
                        }
                        mainObject.put("taggedUserIds", userArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "delete_comment":
                // The delete body carries only the comment id, as an integer under "gc_id"; an
                // empty id gives an empty object.
                mainObject = new JSONObject();
                try {
                    String commentId = (String) params.get("comment_id");
                    if (!TextUtils.isEmpty(commentId)) {
                        mainObject.put("gc_id", Integer.parseInt(commentId));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return mainObject;
    }

    @Override
    public boolean handleResponse(ResponseData data) throws JSONException {
        // The base class handles the response first. The branch is then chosen from the second
        // part of the CompositeKey that was attached as the response payload.
        super.handleResponse(data);
        String apiResponse = data.getData();
        CompositeKey compositeKey = (CompositeKey) data.getPayload();
        // Keys without a case here (send_key_result_update_all, send_key_result_update,
        // add_comment, ping_metric) leave every field untouched, yet the method still returns
        // true.
        switch (compositeKey.getSecond()) {

            case "fetch_key_result_update_all":
                parseKeyResultsUpdateAll(apiResponse);
                break;

            case "fetch_key_result_update":
                parseMetricDetail(apiResponse);
                break;

            case "fetch_metric":
                parseMetric(apiResponse);
                break;

            case "fetch_metric_comments":
                parseMetricComments(apiResponse);
                break;

            case "fetch_comments_mention_user":
                parseUsers(apiResponse);
                break;

            case "kr_comments_reactions":
            case "kr_reactions":
                parseReactions(apiResponse, compositeKey.getSecond());
                break;

            case "delete_comment":
                parseDeleteComment(apiResponse);
                break;
        }
        return true;
    }

    @Override
    public void onFailure(String s) {

    }

    @Override
    public String getCacheKey() {
        // Only fetch_metric gets a cache directory; every other request returns null. For example,
        // metric_id "42" gives "obj_kr42".
        String dirName = null;
        // This reads the inherited key field, not a parameter, and also requires method code 0,
        // which getMethod returns only for the fetch keys and ping_metric.
        if (key != null && getMethod(key) == 0) {
            if ("fetch_metric".equals(key.getSecond())) {
                dirName = "obj_kr" + (String) params.get("metric_id");
            }
        }
        return dirName;
    }

    @Override
    public int getMethod(CompositeKey compositeKey) {
        // Each supported key maps to one method code: 1 for the send, comment and reaction keys, 0
        // for fetches and ping, 3 for delete. Any other key gets -1.
        switch (compositeKey.getSecond()) {
            case "send_key_result_update_all":
            case "send_key_result_update":
            case "add_comment":
            case "kr_comments_reactions":
            case "kr_reactions":
                return 1;

            case "fetch_metric_comments":
            case "fetch_key_result_update_all":
            case "ping_metric":
            case "fetch_metric":
            case "fetch_key_result_update":
            case "fetch_comments_mention_user":
                return 0;

            case "delete_comment":
                return 3;

            default:

                return -1;
        }
    }

    @Override
    public String getUrl(CompositeKey key) {
        // Returns "" when the key is null or its second part matches no case below.
        String url = "";
        if (key != null) {
            String requestKey = "";
            switch (key.getSecond()) {
                case "delete_comment":
                // Adding and deleting a comment share one path; only their method codes (1 and 3)
                // differ.
                case "add_comment":
                    requestKey = "/wb/api/v2/goal/comment";
                    break;

                case "fetch_metric":
                    String metricId = (String) params.get("metric_id");
                    // The detail request asks for paginated comments, so the first page arrives
                    // inline and parseMetric reads it from metricDataComments.
                    requestKey = String.format("/wb/api/v2/goal/metric/%s?paginatedComments=true", metricId);
                    break;

                case "fetch_metric_comments":
                    String commentsMetricId = (String) params.get("metric_id");
                    // The offset field is formatted as it stands, with the page size fixed at 20.
                    // For example, metric_id "7" with offset 40 gives
                    // "/wb/api/v2/goal/krcomment/7?offset=40&limit=20".
                    requestKey = String.format("/wb/api/v2/goal/krcomment/%s?offset=%s&limit=20", commentsMetricId, offset);
                    break;

                case "fetch_key_result_update":
                // Fetching and sending one key result's updates use the same path and differ only
                // by method code, 0 against 1.
                case "send_key_result_update":
                    String updateMetricId = (String) params.get("metric_id");
                    requestKey = String.format("/wb/api/v2/goal/metrickeyresults/%s", updateMetricId);
                    break;

                case "ping_metric":
                    String pingMetricId = (String) params.get("metric_id");
                    String userId = (String) params.get("user_id");
                    requestKey = String.format("/wb/api/v2/goal/pingmetric/%s?user_id=%s", pingMetricId, userId);
                    break;

                case "fetch_key_result_update_all":
                case "send_key_result_update_all":
                    requestKey = "/wb/api/v2/goal/updatekeyresults";
                    break;

                case "fetch_comments_mention_user":
                    String query = (String) params.get("org_user_name");
                    // Uri.encode percent-escapes the search term, so "ann lee" becomes
                    // "ann%20lee".
                    requestKey = String.format("/wb/api/v2/activity/orgUserList?term=%s", Uri.encode(query));
                    break;

                case "kr_comments_reactions":
                case "kr_reactions":
                    requestKey = "/wb/api/v2/user/reactions";
                    break;

            }
            // The base URL from ServerConfig is prefixed only when a path was chosen, which keeps
            // unknown keys at "".
            if (!TextUtils.isEmpty(requestKey))
                url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), requestKey);
        }
        return url;
    }

    /**
     * Turns each object in a comments array into an ObjectiveDetail row typed METRIC_DATA_COMMENT.
     * It is used both for the comments inline in the metric detail and for later comment pages.
     */
    private ArrayList<ListItem> parseComments(JSONArray jsonArray) {
        ArrayList<ListItem> genericList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                ObjectiveDetail bean = new ObjectiveDetail();
                bean.setPriority(ListItem.ItemType.METRIC_DATA_COMMENT.ordinal());
                // optInt gives 0 for a missing field, so a row without metric_data_id gets the id
                // "0".
                bean.setId(String.valueOf(jsonObject.optInt("metric_data_id")));
                bean.setDataValue(jsonObject.optString("metric_data_value_to"));
                bean.setCommentedOn(jsonObject.optString("metric_comment_on"));
                bean.setComment(jsonObject.optString("metric_data_comment"));
                bean.setAuthorId(jsonObject.optString("metric_comment_user_id"));
                bean.setAuthorName(jsonObject.optString("metric_comment_author"));
                bean.setImageUrl(jsonObject.optString("metric_comment_picture"));
                bean.setCommentId(jsonObject.optString("metric_comment_id"));
                bean.setIntervalText(jsonObject.optString("metric_interval_text"));
                // canDelete and canEdit are each true only for the value 1.
                bean.setDeletable(jsonObject.optInt("canDelete") == 1);
                bean.setEditable(jsonObject.optInt("canEdit") == 1);

                // Reaction data is read only when show_emoji is true; otherwise the row keeps its
                // default object and reaction fields.
                if (jsonObject.optBoolean("show_emoji", false)) {
                    JSONObject emojiJsonObject = jsonObject.optJSONObject("emoji_data");
                    if (emojiJsonObject != null) {
                        // This local params hides the inherited params field within this block.
                        JSONObject params = emojiJsonObject.optJSONObject("params");
                        if (params != null) {
                            bean.setObjectId(params.optString("obj_id"));
                            bean.setObjectType(params.optString("obj_type"));
                        }

                        JSONArray emojisArray = emojiJsonObject.optJSONArray("emojis");

                        if (emojisArray != null && emojisArray.length() > 0) {
                            // The parsed emoji groups become this row's itemsByPeriod map.
                            // parseReactions writes into that map when this row is set as the
                            // reactions holder.
                            TreeMap<Integer, List<TaskItem>> integerListTreeMap = JsonParser.parseUserGroups(emojisArray);
                            bean.setItemsByPeriod(integerListTreeMap);
                        }
                    }
                }
                genericList.add(bean);
            }
        }
        return genericList;
    }

    /**
     * The result has three states: null before any delete reply, "" on success, and the server's
     * error text on failure.
     */
    String getDeleteError() {
        return deleteError;
    }

    /**
     * Null until a bulk update fetch returns at least one key result.
     */
    ArrayList<ListItem> getKeyResults() {
        return keyResults;
    }

    GoalDetail getMetric() {
        return metric;
    }

    /**
     * Returns only the latest page, because parseMetricComments replaces the list on each reply.
     */
    List<ListItem> getComments() {
        return comments;
    }

    /**
     * Null when the last suggestion reply had an empty or missing list.
     */
    ArrayList<ListItem> getUsers() {
        return users;
    }

    ObjectiveDetailItem getMetricDetail() {
        return metricDetail;
    }

    String getReactionsError() {
        return reactionsError;
    }

    /**
     * Must be set before the fetch_metric_comments URL is built, because getUrl reads the field at
     * that point.
     */
    void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Must be set before a kr_comments_reactions reply is handled, because parseReactions writes
     * into this holder's map.
     */
    void setReactionsHolder(ObjectiveDetail holder) {
        this.reactionsHolder = holder;
    }

    // All the kr updates are parsed from this method
    private void parseMetricDetail(String response) {
        // The broad catch also absorbs runtime errors, such as the casts in buildUpdateList, so a
        // failure partway through leaves metricDetail partly filled.
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    // metricDetail is replaced only when the reply has a data object; otherwise
                    // the previous detail stays.
                    metricDetail = new ObjectiveDetailItem();

                    // With no metric object, krType stays 0 and the rows use KR_UPDATE_DEFAULT.
                    int krType = 0;
                    JSONObject metricObject = dataObject.optJSONObject("metric");

                    String lowerLimit = "";
                    String upperLimit = "";
                    String progressTypeText = "";

                    if (metricObject != null) {
                        int id = metricObject.optInt("id");
                        String name = metricObject.optString("name");
                        int metric = metricObject.optInt("metric");
                        int target = metricObject.optInt("target");
                        int counting = metricObject.optInt("counting");
                        // counting is kept outside the block because it picks the row type for
                        // every update row below.
                        krType = counting;
                        int owner = metricObject.optInt("owner");
                        int interval = metricObject.optInt("interval");
                        int goalId = metricObject.optInt("goal_id");
                        int permission = metricObject.optInt("permission");
                        int progress = metricObject.optInt("progress");
                        String progressColor = metricObject.optString("progress_color");
                        int repeatId = metricObject.optInt("repeat_id");
                        int source = metricObject.optInt("source");
                        int status = metricObject.optInt("status");
                        int progressType = metricObject.optInt("progress_type");
                        lowerLimit = metricObject.optString("lower_limit");
                        upperLimit = metricObject.optString("upper_limit");
                        long createAt = metricObject.optLong("create_at");
                        long lastMod = metricObject.optLong("last_mod");
                        long nextRun = metricObject.optLong("next_run");
                        progressTypeText = metricObject.optString("progress_type_text");
                        String targetText = metricObject.optString("target_text");
                        String achieveTargetText = metricObject.optString("achieve_target_text");

                        // Each value is stored as a string through the setter paired with it here
                        // (for example, the name goes into the percentage slot), so readers must
                        // use the same pairing.
                        metricDetail.setId(String.valueOf(id));
                        metricDetail.setPercentage(name);
                        metricDetail.setNote(String.valueOf(metric));
                        metricDetail.setObjectiveId(String.valueOf(target));
                        metricDetail.setImageUrl(String.valueOf(counting));
                        metricDetail.setDescription(String.valueOf(owner));
                        metricDetail.setStartDate(String.valueOf(interval));
                        metricDetail.setEndDate(String.valueOf(goalId));
                        metricDetail.setTeamName(String.valueOf(permission));
                        metricDetail.setOwnerId(String.valueOf(progress));
                        metricDetail.setOwnerName(String.valueOf(progressColor));
                        metricDetail.setStatus(String.valueOf(repeatId));
                        metricDetail.setProgress(String.valueOf(source));
                        metricDetail.setType(String.valueOf(status));
                        metricDetail.setPriority(String.valueOf(progressType));
                        // The lower and upper limits are kept in the outer scope, and the upper
                        // limit is also passed to buildUpdateList as each row's range text.
                        metricDetail.setTitle(lowerLimit);
                        metricDetail.setCompletedDate(upperLimit);
                        metricDetail.setCreatedAt(String.valueOf(createAt));
                        metricDetail.setDueDate(String.valueOf(lastMod));
                        metricDetail.setSubtitle(String.valueOf(nextRun));
                        metricDetail.setColor(targetText);
                        metricDetail.setState(achieveTargetText);
                    }

                    int intType = ListItem.ItemType.KR_UPDATE_DEFAULT.ordinal();
                    // A counting of 5 gives yes/no rows, 6 gives range rows, and any other value,
                    // 0 included, gives default rows.
                    if (krType == 5) {
                        intType = ListItem.ItemType.KR_UPDATE_YES_NO.ordinal();
                    } else if (krType == 6) {
                        intType = ListItem.ItemType.KR_UPDATE_RANGE.ordinal();
                    }

                    JSONArray metricDataArray = dataObject.optJSONArray("metricData");
                    // Rows are built only for a non-empty metricData array; otherwise metrics
                    // stays unset on the new detail.
                    if (metricDataArray != null && metricDataArray.length() > 0) {
                        ArrayList<ListItem> dataList = buildUpdateList(metricDataArray, intType, progressTypeText, upperLimit);
                        metricDetail.setMetrics(dataList);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseMetric(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                // A new GoalDetail is assigned before the data check so the helper parsers called
                // below can write into it. It is set back to null when the reply has no data.
                metric = new GoalDetail();
                JSONObject responseObject = jsonObject.optJSONObject("data");
                if (responseObject != null) {
                    // A successful parse clears the inherited error message; the else branch
                    // stores the server's Error text instead.
                    setErrorMessage(null);
                    int id = responseObject.optInt("id");
                    String name = responseObject.optString("name");
                    String targetText = responseObject.optString("target_text");
                    String achieveTargetText = responseObject.optString("achieve_target_text");
                    String progressColor = responseObject.optString("metric_progress_color");
                    int interval = responseObject.optInt("interval");
                    boolean edit = responseObject.optBoolean("show_target");
                    long createdDate = responseObject.optLong("goalStartDate");
                    // The server sends seconds; for example, 86400 becomes 86400000 milliseconds.
                    // The due date below is converted the same way.
                    long createdMillis = TimeUnit.SECONDS.toMillis(createdDate);
                    long dueDate = responseObject.optLong("goalTargetDate");
                    long dueDateMillis = TimeUnit.SECONDS.toMillis(dueDate);
                    JSONObject progressObject = responseObject.optJSONObject("chart_data");

                    metric.setId(String.valueOf(id));
                    metric.setTitle(name);
                    metric.setSubtitle(responseObject.optString("fullName"));
                    metric.setFootnote(responseObject.optString("user_id"));
                    metric.setImageUrl(responseObject.optString("user_picture"));
                    // The goal id first goes into the owner picture slot; parseSourceDetails may
                    // replace it with a parent or cascade goal id.
                    metric.setOwnerPicture(responseObject.optString("goal_id"));
                    metric.setGoalName(targetText);
                    metric.setOwnerName(achieveTargetText);
                    metric.setGoalDescription(progressColor);
                    // days_left is stored with a suffix, so "5" becomes "5 days left".
                    metric.setPictureUrl(responseObject.optString("days_left") + " days left");
                    metric.setCommentCount(interval);
                    metric.setEditable(edit);
                    metric.setCreatedAt(createdMillis);
                    metric.setUpdatedAt(dueDateMillis);
                    metric.setProgressJson(progressObject);
                    metric.setDetailsJson(responseObject);

                    JSONObject ownerDetailsObject = responseObject.optJSONObject("owner_details");
                    if (ownerDetailsObject != null) {
                        // Owner, source details, comment count, comments, emoji ids and emoji data
                        // are filled in this order. All of these steps write into metric, so they
                        // must run after it is assigned above.
                        parseOwner(ownerDetailsObject);
                    }
                    JSONObject periodInfo = responseObject.optJSONObject("source_details");
                    if (periodInfo != null) {
                        Objective objective = new Objective();
                        parseSourceDetails(responseObject, periodInfo, objective);
                        metric.setPeriodInfo(objective);
                    }
                    // The server's total comment count is stored apart from the comment rows
                    // parsed from this reply.
                    int count = responseObject.optInt("metricDataCommentsCount");
                    metric.setTotalCount(count);

                    JSONArray krCommentsArray = responseObject.optJSONArray("metricDataComments");
                    if (krCommentsArray != null && krCommentsArray.length() > 0) {
                        // Comment rows are set only for a non-empty array, so a metric with no
                        // comments keeps its default children.
                        ArrayList<ListItem> children = parseComments(krCommentsArray);
                        metric.setChildren(children);
                    }

                    JSONArray mentionedArray = responseObject.optJSONArray("emoji_ids");
                    if (mentionedArray != null && mentionedArray.length() > 0) {
                        List<Integer> mentionedList = new ArrayList<>();
                        for (int j = 0; j < mentionedArray.length(); j++) {
                            // Only string entries are kept, and numeric JSON entries are skipped.
                            // "12" becomes 12, but a non-numeric string throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            if (mentionedArray.get(j) instanceof String)
                                mentionedList.add(Integer.valueOf((String) mentionedArray.get(j)));
                        }
                        metric.setTaggedUserIds(mentionedList);
                    }

                    // Emoji data is parsed last, after metric is fully populated; it fills the
                    // grouped items map that kr_reactions replies later update.
                    parseEmojiData(responseObject);
                } else {
                    // Without a data object the metric is dropped, so getMetric returns null and
                    // the caller reads the error message instead.
                    metric = null;
                    String error = jsonObject.optString("Error");
                    setErrorMessage(error);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When is_data_provider is 1, only the data-provider flag is set. The owner id, picture, name
     * and ping flag are copied only for a regular owner.
     */
    private void parseOwner(JSONObject ownerDetailsObject) {
        GoalSummary owner = new GoalSummary();
        if (ownerDetailsObject.optInt("is_data_provider") == 1) {
            owner.setDataProvider(true);
        } else {
            owner.setDataProvider(false);
            owner.setOwnerId(ownerDetailsObject.optString("owner_id"));
            owner.setImageUrl(ownerDetailsObject.optString("picture_url"));
            owner.setOwnerName(ownerDetailsObject.optString("owner_name"));
            owner.setOwnerId(ownerDetailsObject.optString("owner_id"));
            owner.setCanPing(ownerDetailsObject.optInt("can_ping"));
        }
        metric.setOwner(owner);
    }

    /**
     * Copies one level of source details into an Objective, then recurses into any nested
     * source_details as a parent, following the JSON nesting as deep as it goes.
     */
    private void parseSourceDetails(JSONObject responseObject, JSONObject periodInfo, Objective objective) {
        int type = periodInfo.optInt("type");
        int source = periodInfo.optInt("source");
        int subSource = periodInfo.optInt("sub_source");
        // Recursive calls pass null here, so only the top level can override the goal id stored in
        // the metric's owner picture slot.
        if (responseObject != null) {
            // the sub source decides which goal id the metric points to
            if (200 == subSource || 800 == subSource) {
                metric.setOwnerPicture(responseObject.optString("parent_goal_id"));
            } else if (100 == subSource) {
                metric.setOwnerPicture(responseObject.optString("cascade_goal_id"));
            }
        }
        // The three integers and the strings that follow go into the setters paired with them
        // here. Readers must use the same pairing, for example sub_source in the behind slot.
        objective.setTotal(type);
        objective.setDone(source);
        objective.setBehind(subSource);
        objective.setTitle(periodInfo.optString("picture_url"));
        objective.setSubtitle(periodInfo.optString("owner_name"));
        objective.setTeamName(periodInfo.optString("owner_id"));
        objective.setColorHex(periodInfo.optString("last_updated"));
        // can_update and can_ping each count as true only for the value 1.
        objective.setEditable(periodInfo.optInt("can_update") == 1);
        objective.setEnabled(periodInfo.optInt("can_ping") == 1);
        objective.setPeriod(periodInfo.optString("text"));
        objective.setCompletionPercent(periodInfo.optInt("pending"));
        objective.setStatusText(periodInfo.optString("metric_id"));
        // When ws_details is present, its owner_name replaces the subtitle set from the outer
        // owner_name above.
        JSONObject wsDetails = periodInfo.optJSONObject("ws_details");
        if (wsDetails != null) {
            objective.setDueDate(wsDetails.optString("ws_id"));
            objective.setOwnerName(wsDetails.optString("ws_name"));
            objective.setDescription(wsDetails.optString("column_name"));
            objective.setUnit(wsDetails.optString("team_name"));
            objective.setSubtitle(wsDetails.optString("owner_name"));
        }
        objective.setDataStreamName(periodInfo.optString("datastream_name"));
        JSONObject subPeriodInfo = periodInfo.optJSONObject("source_details");
        if (subPeriodInfo != null) {
            Objective parent = new Objective();
            parseSourceDetails(null, subPeriodInfo, parent);
            objective.setParent(parent);
        }
    }

    private void parseUsers(String apiResponse) {
        // Reads suggestions nested as data.data into Header rows with id, picture and name.
        try {
            if (!TextUtils.isEmpty(apiResponse)) {
                JSONObject appData = new JSONObject(apiResponse);
                JSONObject dataObject = appData.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray userArray = dataObject.optJSONArray("data");
                    // users is reset to null whenever the outer data object exists. An empty or
                    // missing inner list therefore leaves null, not an empty list, while a reply
                    // without outer data keeps the previous list.
                    users = null;
                    if (userArray != null && userArray.length() > 0) {
                        users = new ArrayList<>();
                        for (int i = 0; i < userArray.length(); i++) {
                            JSONObject userObject = userArray.optJSONObject(i);
                            if (userObject != null) {
                                Header user = new Header();
                                user.setId(userObject.optString("userId"));
                                user.setImageUrl(userObject.optString("picURL"));
                                user.setName(userObject.optString("name"));
                                users.add(user);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both reaction replies. It builds the user list for one emoji id and stores it in the
     * comment holder's map or the metric's grouped map, depending on type.
     */
    private void parseReactions(String apiResponse, String type) {
        try {
            if (!TextUtils.isEmpty(apiResponse)) {
                JSONObject dataObject = new JSONObject(apiResponse);
                // A missing success flag reads as false, so such a reply takes the error branch.
                boolean isSuccess = dataObject.optBoolean("success");
                if (isSuccess) {
                    reactionsError = "";
                    dataObject = dataObject.optJSONObject("data");
                    if (dataObject != null) {
                        // The reply's id becomes the map key, and put replaces any list already
                        // stored under that emoji id.
                        int key = dataObject.optInt("id");
                        JSONArray users = dataObject.optJSONArray("users");

                        // With no users, an empty list is stored, which clears that emoji's entry
                        // without removing its key.
                        List<TaskItem> list = new ArrayList<>();
                        if (users != null && users.length() > 0) {
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject userObject = users.optJSONObject(i);
                                if (userObject != null) {
                                    TaskItem bean = new TaskItem();
                                    bean.setUserId(userObject.optInt("id"));
                                    bean.setUserName(userObject.optString("name"));
                                    bean.setPicture(userObject.optString("picture"));
                                    list.add(bean);
                                }
                            }
                        }
                        if ("kr_comments_reactions".equalsIgnoreCase(type)) {
                            // This branch needs setReactionsHolder to have been called with a
                            // holder whose itemsByPeriod map exists.
                            reactionsHolder.getItemsByPeriod().put(key, list);
                        } else if ("kr_reactions".equals(type)) {
                            // This branch needs a metric from an earlier fetch_metric whose
                            // grouped items map exists.
                            metric.getGroupedItems().put(key, list);
                        }
                    }
                } else {
                    reactionsError = dataObject.optString("Error");

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseDeleteComment(String apiResponse) {
        try {
            if (!TextUtils.isEmpty(apiResponse)) {
                // Only the success flag and the Error text are read; a successful delete records
                // "" so the caller can tell it apart from the initial null.
                JSONObject dataObject = new JSONObject(apiResponse);
                boolean isSuccess = dataObject.optBoolean("success");
                if (isSuccess) {
                    deleteError = "";
                } else {
                    deleteError = dataObject.optString("Error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the metric-level reaction summary into metric. obj_id and obj_type go into the owner
     * id and team id slots, and the cheer count goes into progress level.
     */
    private void parseEmojiData(JSONObject dataObject) {
        JSONObject emojiJsonObject = dataObject.optJSONObject("emoji_data");
        if (emojiJsonObject != null) {
            JSONObject params = emojiJsonObject.optJSONObject("params");
            if (params != null) {
                metric.setOwnerId(params.optString("obj_id"));
                metric.setTeamId(params.optString("obj_type"));
            }
            metric.setProgressLevel(emojiJsonObject.optInt("total_count_cheers"));
            int isCheered = emojiJsonObject.optInt("is_loggedin_user_cheered");
            // The logged-in user's cheer flag is true only for 1 and is kept in the archived slot.
            metric.setArchived(isCheered == 1);
            JSONArray emojisArray = emojiJsonObject.optJSONArray("emojis");

            // Grouped items are replaced only for a non-empty emojis array; otherwise the metric
            // keeps its default map.
            if (emojisArray != null && emojisArray.length() > 0) {
                TreeMap<Integer, List<TaskItem>> integerListTreeMap = JsonParser.parseUserGroups(emojisArray);
                metric.setGroupedItems(integerListTreeMap);
            }
        }
    }

    /**
     * Parses one comments page. Each reply with a data object discards the previous page and
     * stores a new list, which stays empty when the array is missing or empty.
     */
    private void parseMetricComments(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject responseObject = jsonObject.optJSONObject("data");
                if (responseObject != null) {
                    comments = new ArrayList<>();
                    JSONArray jsonArray = responseObject.optJSONArray("metricDataComments");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        comments.addAll(parseComments(jsonArray));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the bulk update list into one MetricItem per key result, typed by its counting value,
     * with each value stored in the setter paired with it below.
     */
    private void parseKeyResultsUpdateAll(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject appData = new JSONObject(data);
                JSONArray dataArray = appData.optJSONArray("data");

                // These locals are declared outside the loop, but each one is reassigned for every
                // entry before use, so no value carries over from one key result to the next.
                String krName = "";
                int intMetric = 0;
                int intSource = 0;
                int intStatus = 0;
                int intCounting = 0;
                int intInterval = 0;
                String strInterval = "";
                int intGoal = 0;
                String metricFormat = "";
                String metricProgressColor = "";
                String totalTarget = "";
                String achieveTarget = "";
                int progressType = 0;
                String progressTypeText = "";
                int metricDataId = 0;
                double metricValue = 0.0;
                String metricDataText = "";
                String metricDataComment = "";

                if (dataArray != null && dataArray.length() > 0) {
                    // keyResults is replaced only for a non-empty array; otherwise it keeps its
                    // previous value, which starts as null.
                    keyResults = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        // A non-object element fails this cast. The broad catch below then ends
                        // the loop, leaving keyResults with the entries parsed so far.
                        JSONObject krJSONObject = (JSONObject) dataArray.opt(i);
                        if (krJSONObject != null) {
                            MetricItem bean = new MetricItem();
                            int id = krJSONObject.optInt("id");
                            krName = krJSONObject.optString("name");
                            intMetric = krJSONObject.optInt("metric");
                            intSource = krJSONObject.optInt("source");
                            intStatus = krJSONObject.optInt("status");
                            intCounting = krJSONObject.optInt("counting");
                            intInterval = krJSONObject.optInt("interval");
                            strInterval = krJSONObject.optString("interval_text");
                            intGoal = krJSONObject.optInt("goal_id");
                            metricFormat = krJSONObject.optString("metric_format");
                            metricProgressColor = krJSONObject.optString("metric_progress_color");
                            totalTarget = krJSONObject.optString("total_target");
                            achieveTarget = krJSONObject.optString("achieve_target");
                            progressType = krJSONObject.optInt("progress_type");
                            progressTypeText = krJSONObject.optString("progress_type_text");
                            metricDataId = krJSONObject.optInt("metric_data_id");
                            // optDouble returns NaN for a missing or non-numeric value, and the
                            // check below then leaves the row's value unset.
                            metricValue = krJSONObject.optDouble("metric_data_value");
                            metricDataText = krJSONObject.optString("metric_data_text");
                            metricDataComment = krJSONObject.optString("metric_data_comment");

                            int intType = ListItem.ItemType.KR_UPDATE_DEFAULT_ALL.ordinal();
                            // Same choice as in parseMetricDetail, but using the _ALL row types: 5
                            // gives yes/no, 6 gives range, anything else gives default.
                            if (intCounting == 5) {
                                intType = ListItem.ItemType.KR_UPDATE_YES_NO_ALL.ordinal();
                            } else if (intCounting == 6) {
                                intType = ListItem.ItemType.KR_UPDATE_RANGE_ALL.ordinal();
                            }

                            bean.setPriority(intType);
                            bean.setId(String.valueOf(id));
                            bean.setTitle(krName);
                            bean.setTimeframe(String.valueOf(intMetric));
                            bean.setUnitColor(String.valueOf(intSource));
                            bean.setDescription(String.valueOf(intStatus));
                            bean.setRemark(String.valueOf(intCounting));
                            bean.setSubtitle(String.valueOf(intInterval));
                            bean.setInterval(strInterval);
                            bean.setLabel(String.valueOf(intGoal));
                            bean.setIntervalUnit(metricFormat);
                            bean.setCountColor(metricProgressColor);
                            bean.setTotal(totalTarget);
                            bean.setCount(achieveTarget);
                            bean.setPlaceholder(String.valueOf(progressType));
                            bean.setAverageUpdates(progressTypeText);
                            bean.setLastUpdated(String.valueOf(metricDataId));
                            if (!Double.isNaN(metricValue)) {
                                bean.setValue(String.valueOf(metricValue));
                            }
                            bean.setName(metricDataText);
                            bean.setComment(metricDataComment);
                            keyResults.add(bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out update rows under headers: the first entry under "YOUR UPDATE" and the rest under
     * "PRIOR UPDATES". For example, three entries give YOUR UPDATE, entry 0, PRIOR UPDATES, entry
     * 1, entry 2. Every row takes the given type and the range text.
     */
    private ArrayList<ListItem> buildUpdateList(JSONArray dataArray, int intType, String unit, String range) {
        ArrayList<ListItem> finalArrayList = new ArrayList<>();
        String prevValueText = "";
        double metricValue = 0.0;
        int metricDataId = 0;

        ListItem yourUpdate = new ListItem();
        yourUpdate.setKey("YOUR UPDATE");
        yourUpdate.setPriority(ListItem.ItemType.HEADER.ordinal());
        finalArrayList.add(yourUpdate);

        for (int j = 0; j < dataArray.length(); j++) {
            // A non-JSONObject element fails this cast, and the exception propagates to the broad
            // catch in parseMetricDetail.
            JSONObject dataObject = (JSONObject) dataArray.opt(j);
            if (dataObject != null) {
                // The second header is tied to index 1, so it is skipped when that entry is null,
                // and a single entry gives no second header.
                if (j == 1) {
                    ListItem priorUpdate = new ListItem();
                    priorUpdate.setKey("PRIOR UPDATES");
                    priorUpdate.setPriority(ListItem.ItemType.HEADER.ordinal());
                    finalArrayList.add(priorUpdate);
                }
                MetricValueItem dataBean = new MetricValueItem();
                metricDataId = dataObject.optInt("metric_data_id");
                metricValue = dataObject.optDouble("metric_data_value");
                prevValueText = dataObject.optString("metric_data_text");
                String comment = dataObject.optString("metric_data_comment");
                dataBean.setId(String.valueOf(metricDataId));
                dataBean.setPriority(intType);
                dataBean.setDataText(prevValueText);
                dataBean.setComment(comment);
                dataBean.setDetail(range);
                // As in the bulk parse, a missing or non-numeric value gives NaN and leaves the
                // row's value unset.
                if (!Double.isNaN(metricValue)) {
                    dataBean.setValue(String.valueOf(metricValue));
                }
                // Only the first entry, the user's own update, gets the progress type text passed
                // in as unit.
                if (j == 0) {
                    dataBean.setProgressType(unit);
                }
                finalArrayList.add(dataBean);
            }
        }
        return finalArrayList;
    }

}
