/*
 * Builds and parses the requests for a goal's comments and for the users who can be mentioned,
 * with each operation chosen by the second part of a CompositeKey. getUrl, getMethod, getBody and
 * getCacheKey switch on that part to pick the path, method code, JSON body and cache key, and they
 * read their inputs from the inherited params map. handleResponse sends fetch responses to parsers
 * that replace commentSection or mentionUsers, which callers read through the getters once the
 * response is handled. Add, update and delete responses are not parsed.
 */
package com.brilalor.android.app.objectives;

import android.net.Uri;
import android.text.TextUtils;

import app.decor.ObjectiveItem2;
import app.list.ListItem;
import app.list.ListItem.ItemType;
import app.model.Header;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.ServerConfig;
import app.callback.ResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request adapter for comment CRUD and mention lookups.
 *
 * <p>Handles fetching comments, adding/updating/deleting comments, and fetching the mentionable user list.
 */
public class GoalCommentRequest extends BrilaLorRequest {

    /**
     * Replaced by each fetch_comments response that has a data object; an empty body, or one
     * without data, keeps the previous value, which starts as null.
     */
    private CommentSection commentSection = null;
    /**
     * Null at first, and again after a mention response whose data array is missing or empty.
     */
    private ArrayList<ListItem> mentionUsers;

    /**
     * Reads data.goalId, data.comments and data.currentUser.picture; the opt getters give empty or
     * null for missing keys, so only unparsable JSON reaches the catch, before commentSection is
     * replaced.
     */
    private void parseComments(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                JSONObject objJson = json.optJSONObject("data");
                if (objJson != null) {
                    commentSection = new CommentSection();
                    String goalId = objJson.optString("goalId");

                    commentSection.setId(goalId);

                    JSONArray comments = objJson.optJSONArray("comments");
                    if (comments != null) {
                        // The count is the raw array length, so entries that parseCommentItems
                        // skips still count: [{...}, 5] gives a count of 2 but only one row.
                        commentSection.setCommentCount(comments.length());
                    }

                    // An empty array sets the count to 0 but leaves comments null rather than an
                    // empty list, so readers must check for null.
                    if (comments != null && comments.length() > 0) {
                        ArrayList<ListItem> itemList = parseCommentItems(comments);
                        commentSection.setComments(itemList);
                    }
                    JSONObject currentUser = objJson.optJSONObject("currentUser");
                    if (currentUser != null) {
                        String picture = currentUser.optString("picture");
                        commentSection.setImageUrl(picture);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns each object in the array into a COMMENT_CONTENT row, keeping array order and skipping
     * entries that are not objects.
     */
    private ArrayList<ListItem> parseCommentItems(JSONArray array) {
        ArrayList<ListItem> itemList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);

            if (json != null) {

                ObjectiveItem2 item = new ObjectiveItem2();
                String id = json.optString("id");
                String date = json.optString("update_metric_text");
                String goalId = json.optString("goal_id");
                String comment = json.optString("comment");
                String owner = json.optString("owner");
                String status = json.optString("status");
                String createAt = json.optString("create_at");
                String lastMod = json.optString("last_mod");
                String userId = json.optString("userId");
                String firstname = json.optString("firstname");
                String lastname = json.optString("lastname");
                String fullName = json.optString("fullName");
                String teamId = json.optString("team_id");
                String picture = json.optString("picture");
                String ago = json.optString("date");
                String formattedDate = json.optString("formattedDate");
                // optBoolean yields false for a missing key, so absent flags read as false.
                Boolean canEdit = json.optBoolean("canEdit");
                Boolean canDelete = json.optBoolean("canDelete");
                Boolean isOwner = json.optBoolean("isOwner");

                // The values go into ObjectiveItem2 slots with other names: for example, comment
                // goes into description, userId into title and date into progress, while canEdit,
                // canDelete and isOwner go into onTrack, locked and archived. Any code that reads
                // these rows must use the same pairing.
                item.setPriority(ItemType.COMMENT_CONTENT.ordinal());
                item.setId(id);
                item.setPercentage(date);
                item.setOwnerId(goalId);
                item.setDescription(comment);
                item.setType(owner);
                item.setEndDate(status);
                item.setOwnerName(createAt);
                item.setStatus(lastMod);
                item.setTitle(userId);
                item.setPriorityLevel(firstname);
                item.setTeamName(lastname);
                item.setAchieveBy(fullName);
                item.setOwnerTitle(teamId);
                item.setImageUrl(picture);
                item.setProgress(ago);
                item.setGoalStatus(formattedDate);
                item.setOnTrack(canEdit);
                item.setLocked(canDelete);
                item.setArchived(isOwner);
                itemList.add(item);
            }
        }
        return itemList;
    }

    /**
     * Reads the nested data.data array and builds a Header row from each object's userId, picURL
     * and name; a body without the outer data object leaves mentionUsers as it was.
     */
    private void parseMentionUsers(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                JSONObject objJson = json.optJSONObject("data");
                if (objJson != null) {
                    JSONArray array = objJson.optJSONArray("data");

                    // Reset before parsing, so an empty result does not keep the users of an
                    // earlier lookup.
                    mentionUsers = null;
                    if (array != null && array.length() > 0) {
                        mentionUsers = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject d = array.optJSONObject(i);
                            if (d != null) {
                                Header item = new Header();
                                item.setId(d.optString("userId"));
                                item.setImageUrl(d.optString("picURL"));
                                item.setName(d.optString("name"));
                                mentionUsers.add(item);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CommentSection getCommentSection() {
        return commentSection;
    }

    public ArrayList<ListItem> getMentionUsers() {
        return mentionUsers;
    }

    @Override
    public Object getBody(CompositeKey key) {
        Object postData = null;
        String secondKey = key.getSecond();
        JSONObject json;
        String goalId;

        switch (secondKey) {
            case "fetch_comments_mention_user":
                break;
            case "fetch_comments":
                break;
            case "add":
                json = new JSONObject();
                postData = json;
                try {
                    // goal_id must be a decimal string, so "42" is sent as the number 42; null or
                    // other text makes Integer.parseInt throw NumberFormatException out of this
                    // method.
                    goalId = (String) this.params.get("goal_id");
                    String comment = (String) this.params.get("comment");
                    // The ids are copied into taggedUserIds as strings, and the key is left out
                    // when the list is null or empty.
                    ArrayList<String> mentionUserIds = (ArrayList<String>) this.params
                            .get("tagged_used_ids");

                    json.put("comment", comment);
                    json.put("goal_id", Integer.parseInt(goalId));

                    if (mentionUserIds != null && mentionUserIds.size() > 0) {

                        JSONArray array = new JSONArray();
                        for (String userId : mentionUserIds) {
                            array.put(userId);
                        }
                        json.put("taggedUserIds", array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "update":
                json = new JSONObject();
                postData = json;
                try {
                    // Update needs comment_id and goal_id as decimal strings and sends both as
                    // numbers, with the comment id under id.
                    String commentId = (String) this.params.get("comment_id");
                    goalId = (String) this.params.get("goal_id");
                    String comment = (String) this.params.get("comment");

                    json.put("comment", comment);
                    json.put("goal_id", Integer.parseInt(goalId));
                    json.put("id", Integer.parseInt(commentId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "delete":
                json = new JSONObject();
                postData = json;
                try {
                    String commentId = (String) this.params.get("comment_id");
                    // Delete sends only the comment id, under gc_id, and the same decimal-string
                    // rule applies.
                    json.put("gc_id", Integer.parseInt(commentId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        return postData;
    }

    @Override
    public String getCacheKey() {
        String key = "";
        if (this.key != null && this.getMethod(this.key) == 0) {
            String secondKey = this.key.getSecond();
            if ("fetch_comments".equals(secondKey)) {
                key = "obj_Comm" + (String) this.params.get("goal_id");
            }
        }
        return key;
    }

    @Override
    public String getUrl(CompositeKey key) {
        String url = "";
        if (key != null) {
            String secondKey = key.getSecond();
            switch (secondKey) {
                case "fetch_comments":
                    String goalId = (String) this.params.get("goal_id");
                    url = String.format("/wb/api/v2/goal/comment/%s", goalId);
                    break;
                case "add":
                case "update":
                case "delete":
                    // Add, update and delete share one path and are told apart by method code and
                    // body.
                    url = "/wb/api/v2/goal/comment";
                    break;
                case "fetch_comments_mention_user":
                    String user = (String) this.params.get("org_user_name");
                    // The search term is percent-encoded, so "a b" is sent as term=a%20b, whereas
                    // goal_id in the fetch path is inserted as it is.
                    url = String.format("/wb/api/v2/activity/orgUserList?term=%s", Uri.encode(user));
                    break;
            }
            if (!TextUtils.isEmpty(url)) {
                url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),url);
            }
        }
        return url;
    }

    @Override
    public int getMethod(CompositeKey key) {
        String secondKey = key.getSecond();
        int type = -1;
        switch (secondKey) {
            case "fetch_comments":
            case "fetch_comments_mention_user":
                type = 0;
                break;
            case "update":
            case "add":
                type = 1;
                break;
            case "delete":
                type = 3;
                break;
        }
        return type;
    }

    @Override
    public boolean handleResponse(ResponseData responseData) throws JSONException {
        // The base class handles the response first. The payload must be the CompositeKey the
        // request was sent with, because its second part picks the parser.
        super.handleResponse(responseData);
        CompositeKey compositeKey = (CompositeKey) responseData.getPayload();
        String response = responseData.getData();
        if ("fetch_comments".equals(compositeKey.getSecond())) {
            parseComments(response);
        } else if ("fetch_comments_mention_user".equals(compositeKey.getSecond())) {
            parseMentionUsers(response);
        }
        return true;
    }

    @Override
    public void onFailure(String url) {

    }

}
