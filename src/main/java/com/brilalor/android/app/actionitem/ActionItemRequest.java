/*
 * Builds the HTTP requests for action-item operations and turns their JSON replies into model
 * objects that callers read through the getters below. One instance serves many operations: the
 * second part of a CompositeKey names the operation, and getUrl, getMethod, getBody, getCacheKey
 * and handleResponse each switch on that same name, reading request values from the inherited
 * params map. handleResponse sends each reply to a matching parse method, which stores its result
 * in a field. Failures go through onFailure, which fills errorMessage. For the history operation,
 * setHistoryItems must be called before getUrl, because the loaded list's size becomes the paging
 * offset.
 */
package com.brilalor.android.app.actionitem;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import ai.history.AIHistoryData;
import ai.history.AIHistoryModel;
import ai.history.ActionItem;
import ai.history.CommentItem;
import ai.history.ListGroup;
import ai.history.SubActionItem;
import app.list.ListItem;
import app.model.FileInfo;
import app.model.Header;
import app.model.Library;
import app.model.Section;
import app.service.BrilaLorRequest;
import app.request.CompositeKey;
import app.callback.ResponseData;
import app.util.JsonParser;
import app.util.Logger;
import app.util.ServerConfig;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionItemRequest extends BrilaLorRequest {

    /**
     * Filled by onFailure and by the action-item and history parsers when a reply lacks its data
     * object; no success path clears it, so a value can outlive the request that set it.
     */
    private String errorMessage;
    /**
     * Only its size is read, as the paging offset of the history URL; this class never changes the
     * list.
     */
    private ArrayList<ListItem> historyItems;
    private ActionItem actionItem;
    /**
     * Replaced by a fresh list on each non-empty comments reply, so a reply with no comments
     * leaves an empty list rather than null.
     */
    ArrayList<ListItem> comments = null;
    private Section teamWork = null;
    private Library workspace = null;
    private AIHistoryModel actionItemHistory;
    private ArrayList<ListItem> loopMembers;
    /**
     * Starts as the empty string and is reset to it before each create reply is parsed, so an
     * empty value means no id was returned.
     */
    private String newActionItemId = "";
    private ArrayList<ListItem> addToLoopMembers;
    private ArrayList<ListItem> assignees;
    private ArrayList<ListItem> mentionUsers;
    /**
     * Holds the completed count as position, the total as child count, and the sub-items as
     * children; see parseChecklist.
     */
    private ListGroup checklist;
    private ArrayList<ListItem> attachments;
    ArrayList<ListItem> getComments() {
        return comments;
    }

    ActionItem getActionItem() {
        return actionItem;
    }

    public Section getTeamWork() {
        return teamWork;
    }

    ArrayList<ListItem> getAddToLoopMembers() {
        return addToLoopMembers;
    }

    ArrayList<ListItem> getAssignees() {
        return assignees;
    }

    ArrayList<ListItem> getAttachments() {
        return attachments;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    AIHistoryModel getActionItemHistory() {
        return actionItemHistory;
    }

    ArrayList<ListItem> getLoopMembers() {
        return loopMembers;
    }

    String getNewActionItemId() {
        return newActionItemId;
    }

    ArrayList<ListItem> getMentionUsers() {
        return mentionUsers;
    }

    ListGroup getChecklist() {
        return checklist;
    }

    Library getWorkspace() {
        return workspace;
    }

    /**
     * Must be set before getUrl runs for "ai_history"; otherwise reading its size there throws a
     * NullPointerException.
     */
    void setHistoryItems(ArrayList<ListItem> historyItems) {
        this.historyItems = historyItems;
    }

    @Override
    public String getUrl(CompositeKey key) {
        // Stays empty for a null key or an operation name not listed below, and the base URL is
        // then not added.
        String uri = "";
        if (key != null) {
            switch (key.getSecond()) {
                case "ai_team_work":
                case "ai_team_work_done":
                    // Both team-work names share one URL and differ only in the state value the
                    // caller puts in params.
                    String teamWorkId = (String) params.get("team_work_id");
                    String state = (String) params.get("state");
                    uri = String.format("/wb/index.php/api/getAllAIByWs/%s?state=%s", teamWorkId, state);
                    break;
                case "ai_history":
                    String id = (String) params.get("ai_id");
                    // The offset is the number of history rows already loaded, so pages follow on
                    // from each other: with 40 rows loaded the query is offset=40&limit=20, asking
                    // for rows 41 to 60.
                    uri = String.format("/wb/api/v2/activity/history?actId=%s&offset=%s&limit=20", id, historyItems.size());
                    break;
                case "update_ai":
                    id = (String) params.get("ai_id");
                    uri = String.format("/wb/api/v2/activity/%s", id);
                    break;
                case "create_ai":
                    uri = "/wb/api/v2/activity/add";
                    break;
                case "fetch_ai":
                    id = (String) params.get("ai_id");
                    uri = String.format("/wb/api/v2/activityBasic/%s", id);
                    break;
                case "delete_ai":
                    id = (String) params.get("ai_id");
                    uri = String.format("/wb/api/v2/activity/deleteai/%s", id);
                    break;
                case "fetch_action_items_comments":
                    // String.valueOf is used instead of a String cast because getCacheKey reads
                    // this same value as an int, so params can hold an Integer here.
                    id = String.valueOf(params.get("ai_id"));
                    uri = String.format("/wb/api/v2/activity/aiComments/%s", id);
                    break;
                case "update_ai_state":
                    id = (String) params.get("ai_id");
                    uri = String.format("/wb/index.php/api/ai_update_state/%s", id);
                    break;
                case "tw_assignee_mem":
                    String term = (String) params.get("assignee_term");
                    // Uri.encode percent-escapes the search term so spaces and symbols cannot
                    // break the query string; a null term would throw before any request is made.
                    uri = String.format("/wb/api/v1/activity/searchOrgUserList?s=%s", Uri.encode(term));
                    break;
                case "add_action_item_comment":
                // Replies use the same endpoint as new comments; only getBody tells them apart,
                // through the parentId it sends.
                case "reply_action_item_comment":
                    uri = "/wb/api/v1/activity/addcomment";
                    break;
                case "delete_action_item_comment":
                    uri = "/wb/index.php/api/comment_delete";
                    break;
                case "ping_ai":
                    uri = "/wb/index.php/api/ai_ping";
                    break;
                case "add_member_to_loop":
                    uri = "/wb/api/v2/activity/addLoopMember";
                    break;
                case "add_sub_ai":
                // Adding and updating a sub-item share one endpoint and differ only by HTTP method
                // (POST or PUT) and body.
                case "update_sub_ai":
                    uri = "/wb/api/v2/activity/checklists";
                    break;
                case "delete_sub_ai":
                    id = (String) params.get("ai_id");
                    String subActionId = (String) params.get("sub_ai_id");
                    // Deleting a sub-item sends both ids in the query string, because getBody
                    // builds no body for this operation.
                    uri = String.format("/wb/api/v2/activity/checklists?aid=%s&subTaskId=%s", id, subActionId);
                    break;
                case "edit_action_item_comment":
                    uri = "/wb/api/v1/activity/editcomment";
                    break;
                case "tw_fetch_sub_ai":
                    id = (String) params.get("ai_id");
                    uri = String.format("/wb/api/v2/activity/checklists/%s", id);
                    break;
                case "delete_member_from_loop":
                    id = (String) params.get("ai_id");
                    String loopMemberId = (String) params.get("member_id");
                    // Like sub-item deletion, loop-member removal puts its ids in the query string
                    // and has no body.
                    uri = String.format("/wb/api/v2/activity/deleteLoopMember?aid=%s&memId=%s", id, loopMemberId);
                    break;
                case "tw_fetch_add_to_loop_mem":
                    term = (String) params.get("loop_member_name");
                    uri = String.format("/wb/api/v1/activity/OrganizatinUserList?term=%s", Uri.encode(term));
                    break;
                case "tw_fetch_looped_members":
                    id = (String) params.get("ai_id");
                    uri = String.format("/wb/api/v2/activity/loopmembers/%s", id);
                    break;
                case "fetch_comments_mention_user":
                    term = (String) params.get("org_user_name");
                    uri = String.format("/wb/api/v2/activity/orgUserList?term=%s", Uri.encode(term));
                    break;
                case "tw_ws_mem":
                    uri = "/wb/api/v2/activity/allmyworkstreams";
                    break;
                case "tw_attachments":
                    id = (String) params.get("ai_id");
                    uri = String.format("/wb/api/v2/activity/attachments/%s", id);
                    break;
            }

            // The base URL is added only once a path has been picked, so unknown operations still
            // return an empty string.
            if(!TextUtils.isEmpty(uri)) {
                uri = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), uri);
            }
        }
        return uri;
    }

    // HTTP method code: 0 GET, 1 POST, 2 PUT, 3 DELETE, -1 unknown.
    @Override
    public int getMethod(CompositeKey key) {
        // Operations that only read data are GET; any name not listed falls through to -1.
        switch (key.getSecond()) {
            case "ai_team_work":
            case "ai_team_work_done":
            case "tw_ws_mem":
            case "tw_assignee_mem":
            case "tw_fetch_add_to_loop_mem":
            case "fetch_ai":
            case "fetch_action_items_comments":
            case "ai_history":
            case "fetch_comments_mention_user":
            case "tw_fetch_sub_ai":
            case "tw_fetch_looped_members":
            case "tw_attachments":
                return 0;
            case "update_ai":
            case "update_sub_ai":
            case "update_ai_state":
                return 2;
            case "add_sub_ai":
            case "create_ai":
            case "add_action_item_comment":
            case "edit_action_item_comment":
            case "ping_ai":
            case "reply_action_item_comment":
            case "add_member_to_loop":
                return 1;
            case "delete_sub_ai":
            case "delete_ai":
            case "delete_action_item_comment":
            case "delete_member_from_loop":
                return 3;
        }
        return -1;
    }

    @Override
    public Object getBody(CompositeKey key) {
        // Stays null for every operation not handled below, which covers all GETs and the delete
        // operations other than comment deletion; those send their ids in the URL instead.
        JSONObject body = null;
        switch (key.getSecond()) {
            case "create_ai":
                body = new JSONObject();
                try {
                    // Every params entry is copied unchanged, so the caller's param names become
                    // the JSON field names of the new action item.
                    for (Map.Entry<String, Object> kv : params.entrySet()) {
                        body.put(kv.getKey(), kv.getValue());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "update_ai":
                body = new JSONObject();
                try {
                    // A null value (a removed due date) is sent as JSON null; put(key, null) drops the key.
                    for (Map.Entry<String, Object> kv : params.entrySet()) {
                        body.put(kv.getKey(), kv.getValue() != null ? kv.getValue() : JSONObject.NULL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "update_ai_state":
                body = new JSONObject();
                try {
                    // The cast unboxes the value, so params must hold an Integer under "state"; a
                    // String there throws ClassCastException, which the JSONException catch does
                    // not handle.
                    int state = (int) params.get("state");
                    body.put("state", state);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "add_action_item_comment":
                body = new JSONObject();
                try {
                    String id = (String) params.get("ai_id");
                    String comment = (String) params.get("comment_string");
                    // Unchecked cast: the caller must store a list of String ids under this key,
                    // or the loop below fails when it reads an element.
                    ArrayList<String> userIds = (ArrayList<String>) params.get("tagged_used_ids");
                    body.put("aid", id);
                    body.put("comment" , comment);
                    // A parentId of "0" marks a top-level comment; replies send the parent
                    // comment's id instead.
                    body.put("parentId", "0");
                    // The tagged ids are sent only when at least one exists, so an empty or
                    // missing list omits the field entirely.
                    if (userIds != null && !userIds.isEmpty()) {
                        JSONArray array = new JSONArray();
                        for (String userId : userIds) {
                            array.put(userId);
                        }
                        body.put("taggedUserIds", array);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "reply_action_item_comment":
                body = new JSONObject();
                try {
                    String id = (String) params.get("ai_id");
                    String parentId = (String) params.get("parent_comment_id");
                    String comment = (String) params.get("comment_string");
                    body.put("aid", id);
                    body.put("comment", comment);
                    // The reply is linked to its parent by id, which is how the server tells a
                    // reply from a new comment on the shared endpoint.
                    body.put("parentId", parentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "edit_action_item_comment":
                body = new JSONObject();
                try {
                    String id = (String) params.get("comment_id");
                    String comment = (String) params.get("comment_string");
                    body.put("cid", id);
                    body.put("comment", comment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "add_member_to_loop":
                body = new JSONObject();
                try {
                    String id = (String) params.get("ai_id");
                    String memberId = (String) params.get("member_id");
                    body.put("aid", id);
                    body.put("memId", memberId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "add_sub_ai":
                body = new JSONObject();
                try {
                    String id = (String) params.get("ai_id");
                    String text = (String) params.get("sub_ai_descrition");
                    // The endpoint takes an array of checklist entries; here it always holds
                    // exactly one new, unchecked entry for the given action item.
                    JSONArray checkList = new JSONArray();
                    JSONObject obj = new JSONObject();
                    obj.put("aid", id);
                    obj.put("isChecked", false);
                    obj.put("checklistDesc", text);
                    checkList.put(obj);
                    body.put("checklist", checkList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "update_sub_ai":
                body = new JSONObject();
                try {
                    String id = (String) params.get("ai_id");
                    String subActionId = (String) params.get("sub_ai_id");
                    // Unboxing means params must hold a non-null Boolean here, or a
                    // NullPointerException or ClassCastException escapes the JSONException catch.
                    boolean checked = (boolean) params.get("sub_ai_checked");
                    String text = (String) params.get("sub_ai_descrition");
                    body.put("aid", id);
                    body.put("isChecked", checked);
                    body.put("checklistDesc", text);
                    body.put("subTaskId", subActionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "delete_action_item_comment":
                body = new JSONObject();
                try {
                    String id = (String) params.get("comment_id");
                    // The ids go out as a single string shaped like a list, not a JSON array:
                    // comment id 57 is sent as the string "[57]".
                    body.put("cids", "[" + id + "]");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "ping_ai":
                body = new JSONObject();

                try {
                    // Unlike most operations, ping reads the action-item id as an int, so params
                    // must hold an Integer for this key.
                    int id = (int) params.get("ai_id");
                    body.put("actId", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return body;
    }

    @Override
    public boolean handleResponse(ResponseData data) throws JSONException {
        // The superclass handler runs first, before any parser here reads the reply.
        super.handleResponse(data);
        // The payload is expected to be the CompositeKey the request was built with, so the reply
        // reaches the parser for the same operation.
        CompositeKey key = (CompositeKey) data.getPayload();
        String response = data.getData();
        switch (key.getSecond()) {
            case "ai_team_work":
            case "ai_team_work_done":
                parseTeamWork(response);
                break;
            case "fetch_ai":
                // Fields are cleared before parsing so that a missing or unparseable reply leaves
                // null rather than data from an earlier request; team work, comments, history and
                // mention users are not cleared here.
                actionItem = null;
                parseActionItem(response);
                break;
            case "fetch_action_items_comments":
                parseComments(response);
                break;
            case "create_ai":
                // Resetting to empty lets callers tell a create reply without an id from an
                // earlier creation.
                newActionItemId = "";
                parseNewActionItemId(response);
                break;
            case "tw_assignee_mem":
                assignees = null;
                parseAssignees(response);
                break;
            case "tw_attachments":
                attachments = null;
                parseAttachments(response);
                break;
            case "tw_fetch_add_to_loop_mem":
                addToLoopMembers = null;
                parseAddToLoopMembers(response);
                break;
            case "ai_history":
                parseHistory(response);
                break;
            case "tw_ws_mem":
                workspace = null;
                parseWorkspace(response);
                break;
            case "tw_fetch_sub_ai":
                checklist = null;
                parseChecklist(response);
                break;
            case "tw_fetch_looped_members":
                loopMembers = null;
                parseLoopMembers(response);
                break;
            case "fetch_comments_mention_user":
                parseMentionUsers(response);
                break;
        }
        // Returns true whenever no JSONException escapes, whether or not any parser matched the
        // operation.
        return true;

    }

    @Override
    public void onFailure(String errorResponse) {
        // A null or empty error body leaves errorMessage null.
        if (!TextUtils.isEmpty(errorResponse)) {
            try {
                JSONObject data = new JSONObject(errorResponse);
                // optString returns an empty string when the "Error" field is absent, so a JSON
                // error body without it gives "" rather than null.
                errorMessage = data.optString("Error");

            } catch (JSONException e) {
                // A body that is not a JSON object also yields a null message; the parse exception
                // is only logged.
                errorMessage = null;
                Logger.d(Log.getStackTraceString(e));
            }

        } else {
            errorMessage = null;
        }

    }

    @Override
    public String getCacheKey() {
        // Only GET operations get a cache key; writes and unlisted GETs such as history, assignee
        // search and mention search return the empty string.
        String uniqueKey = "";
        if (key != null) {
            switch (getMethod(key)) {
                case 0:
                    if ("ai_team_work".equals(key.getSecond()) ||
                            "ai_team_work_done".equals(key.getSecond())) {
                        String ai_team_work_id = (String) params.get("team_work_id");
                        String ai_team_work_state = (String) params.get("state");
                        // Id and state are joined with no separator: team work "12" in state "1"
                        // gives the key "tw121".
                        uniqueKey = "tw" + ai_team_work_id + ai_team_work_state;
                    } else if ("fetch_ai".equals(key.getSecond())) {
                        String actionItemId = (String) params.get("ai_id");
                        uniqueKey = "tw_ai" + actionItemId;
                    } else if ("fetch_action_items_comments".equals(key.getSecond())) {
                        // Unboxed as int, so the comments fetch must put an Integer in params;
                        // getUrl accepts either type through String.valueOf.
                        int id = (int) params.get("ai_id");
                        uniqueKey = "tw_ai_comments" + id;
                    } else if ("tw_ws_mem".equals(key.getSecond())) {
                        // These keys carry no id because their requests take no per-item
                        // parameter; this holds even for the add-to-loop search, whose URL
                        // includes a search term.
                        uniqueKey = "tw_ws_mem";
                    } else if ("tw_fetch_sub_ai".equals(key.getSecond())) {
                        String id = (String) params.get("ai_id");
                        uniqueKey = "tw_fetch_sub_ai" + id;
                    } else if ("tw_fetch_add_to_loop_mem".equals(key.getSecond())) {
                        uniqueKey = "tw_fetch_add_to_loop_mem";
                    } else if ("tw_fetch_looped_members".equals(key.getSecond())) {
                        String id = (String) params.get("ai_id");
                        uniqueKey = "tw_fetch_looped_members" + id;
                    } else if ("tw_attachments".equals(key.getSecond())) {
                        String id = (String) params.get("ai_id");
                        uniqueKey = "tw_attachments" + id;
                    }
                    break;
            }
        }
        return uniqueKey;
    }

    private void parseActionItem(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                // A non-empty body that is not valid JSON throws here; the catch below only logs
                // it, leaving actionItem null as set by handleResponse.
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    actionItem = new ActionItem();
                    String id = data.optString("id");
                    String description = data.optString("description");
                    String state = data.optString("state");
                    String rag = data.optString("rag");
                    String priorityName = data.optString("priority");
                    String effort = data.optString("effort");
                    String note = data.optString("note");
                    String dueDate = data.optString("due_date");
                    String parent = data.optString("parent");
                    String canEditAi = data.optString("canEditAI");
                    // Edit rights are granted only for the exact string "1"; any other value, or a
                    // missing field, leaves canEdit false.
                    boolean canEdit = false;
                    if (!TextUtils.isEmpty(canEditAi) && canEditAi.equals("1")) {
                        canEdit = true;
                    }

                    // Each JSON field is stored through the ActionItem setter it is paired with
                    // here, not one named after it; screens that read ActionItem must use the same
                    // pairing, for example owner id in assignee and full name in label.
                    JSONObject ownerObj = data.optJSONObject("owner");
                    if (ownerObj != null) {
                        String assignee = ownerObj.optString("id");
                        String assigneeName = ownerObj.optString("fullName");
                        String timeZone = ownerObj.optString("timezone");
                        actionItem.setAssignee(assignee);
                        actionItem.setLabel(assigneeName);
                        actionItem.setSubtitle(timeZone);
                    }

                    // The workstream block follows the same pairing: workstream id in notes, its
                    // name in creator, team id in link URL, team name in title, column id in child
                    // count and column name in description.
                    JSONObject workStream = data.optJSONObject("ws");
                    if (workStream != null) {
                        String workStreamId = workStream.optString("id");
                        String workStreamName = workStream.optString("name");
                        String teamId = workStream.optString("team_id");
                        String teamName = workStream.optString("team_name");
                        int columnId = workStream.optInt("column_id");
                        String columnName = workStream.optString("column_name");
                        actionItem.setNotes(workStreamId);
                        actionItem.setCreator(workStreamName);
                        actionItem.setLinkUrl(teamId);
                        actionItem.setTitle(teamName);
                        actionItem.setChildCount(columnId);
                        actionItem.setDescription(columnName);
                    }

                    // Both counts are stored only when the checklist block exists; optInt gives 0
                    // for a missing count.
                    JSONObject checkList = data.optJSONObject("checklist");
                    if (checkList != null) {
                        int completedCount = checkList.optInt("completedChecklistCount");
                        int checklistCount = checkList.optInt("checklistCount");
                        actionItem.setUnits(completedCount);
                        actionItem.setQuantity(checklistCount);
                    }
                    // These setters run after the nested blocks, whatever those blocks contained,
                    // so every item read from a data object has at least its top-level fields set.
                    actionItem.setId(id);
                    actionItem.setName(description);
                    actionItem.setState(state);
                    actionItem.setLevel(rag);
                    actionItem.setPriorityName(priorityName);
                    actionItem.setSortOrder(effort);
                    actionItem.setSummary(note);
                    // The due date is stored through setOwner and the parent through setDueDate;
                    // keep this pairing when reading the item back.
                    actionItem.setOwner(dueDate);
                    actionItem.setDueDate(parent);
                    actionItem.setFlagged(canEdit);
                    // The three counts go into comment count, like count and position; optInt
                    // makes a missing count 0.
                    actionItem.setCommentCount(data.optInt("comments_count"));
                    actionItem.setLikeCount(data.optInt("loop_members_count"));
                    actionItem.setPosition(data.optInt("attachments_count"));
                } else {
                    // A reply without a data object is treated as an error, and the server's
                    // "Error" text is kept for the caller.
                    actionItem = null;
                    errorMessage = root.optString("Error");
                }
            }

        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Parse comments; each parent comment is followed by its child comments.
     */
    private void parseComments(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                JSONArray commentsArray = root.optJSONArray("data");
                // A new list is made before the array is checked, so a reply with no comments
                // gives an empty list, not null.
                comments = new ArrayList<>();
                // Comments are flattened into one list, each parent followed by its replies: two
                // parents, the first with two replies, give four entries.
                if (commentsArray != null && commentsArray.length() > 0) {
                    for (int i = 0; i < commentsArray.length(); i++) {
                        JSONObject obj = commentsArray.optJSONObject(i);
                        // Null parent entries are skipped, together with any replies they would
                        // carry.
                        if(obj != null) {
                            ListItem item = parseComment(obj, ListItem.ItemType.AI_PARENT_COMMENT.ordinal()); // Parent Comment.
                            comments.add(item);
                            JSONArray children = obj.optJSONArray("child"); // Child Comment.
                            if (children != null) {
                                for (int j = 0; j < children.length(); j++) {
                                    ListItem child = parseComment(children.optJSONObject(j),
                                            ListItem.ItemType.AI_CHILD_COMMENT.ordinal()); // Child Comment.
                                    comments.add(child);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Parse Workspace data.
     */
    private void parseWorkspace(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                // The workspace object is nested two levels deep, under data inside data, and each
                // level is checked for absence.
                JSONObject root = new JSONObject(response);
                JSONObject workStream = root.optJSONObject("data");
                if (workStream != null) {
                    workStream = workStream.optJSONObject("data");
                    if (workStream != null) {
                        // The default personal workspace id is read from the same object after
                        // JsonParser builds the workspace.
                        workspace = JsonParser.parseWorkspaceData(workStream);
                        String defaultWsId = workStream.optString("default_personal_ws_id");
                        workspace.setDefaultWorkspaceId(defaultWsId);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Parse Checklist (SubActionItems).
     */
    private void parseChecklist(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    // A ListGroup is made as soon as data exists, so a reply without a checklist
                    // block still gives an empty group rather than null.
                    checklist = new ListGroup();
                    // This local name hides the field; the field is reached through this.checklist
                    // in the lines below.
                    JSONObject checklist = data.optJSONObject("checklist");
                    if (checklist != null) {
                        int completedCount = checklist.optInt("completedChecklistCount");
                        // The completed count goes into position and the total into child count: 3
                        // of 5 done gives position 3 and child count 5.
                        this.checklist.setPosition(completedCount);
                        int count = checklist.optInt("checklistCount");
                        this.checklist.setChildCount(count);
                        JSONArray items = checklist.optJSONArray("checklistDetails");
                        // Children stay null when the details array is missing or empty, so
                        // callers see null rather than an empty list.
                        ArrayList<ListItem> children = null;
                        if (items != null && items.length() > 0) {
                            children = new ArrayList<>();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject obj = items.optJSONObject(i);
                                // Entries are not null-checked; a null entry throws here and the
                                // catch below stops the parse, leaving the group with no children
                                // set.
                                String id = obj.optString("id");
                                String parentId = obj.optString("parent");
                                String text = obj.optString("desc");
                                boolean isChecked = obj.optBoolean("checked");
                                SubActionItem subItem = new SubActionItem();
                                subItem.setId(id);
                                subItem.setReference(parentId);
                                subItem.setText(text);
                                subItem.setChecked(isChecked);
                                // Each sub-item is tagged with the AI_SUB_AI item type's ordinal
                                // through setPriority, which tells them apart in a mixed list.
                                subItem.setPriority(ListItem.ItemType.AI_SUB_AI.ordinal());
                                children.add(subItem);
                            }
                        }
                        this.checklist.setChildren(children);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Parse Mention Users List.
     */
    private void parseMentionUsers(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    JSONArray users = data.optJSONArray("data");
                    // The list is cleared only when a data object exists; a reply without one
                    // keeps whatever list was already there, since handleResponse does not reset
                    // it.
                    mentionUsers = null;
                    if (users != null && users.length() > 0) {
                        mentionUsers = new ArrayList<>();
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject user = users.optJSONObject(i);
                            // Null user entries are skipped, so the list can be shorter than the
                            // array.
                            if (user != null) {
                                Header assignee = new Header();
                                assignee.setId(user.optString("userId"));
                                assignee.setImageUrl(user.optString("picURL"));
                                assignee.setName(user.optString("name"));
                                mentionUsers.add(assignee);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, unlike most parsers, which catch every Exception.
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Parse LoopMembers.
     */
    private void parseLoopMembers(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    JSONArray items = data.optJSONArray("loopMembers");
                    // With no loop members the field stays null, as handleResponse reset it before
                    // this call.
                    if (items != null && items.length() > 0) {
                        loopMembers = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject user = items.optJSONObject(i);
                            String id = user.optString("id");
                            String firstName = user.optString("firstname");
                            String lastName = user.optString("lastname");
                            String image = user.optString("picture");
                            Header member = new Header();
                            member.setId(id);
                            member.setPriority(ListItem.ItemType.AI_LOOPED_USER.ordinal());
                            member.setImageUrl(image);
                            // The display name joins first and last name with one space; a missing
                            // part becomes an empty string, leaving a leading or trailing space.
                            member.setName(firstName + " " + lastName);
                            loopMembers.add(member);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Parse a single comment.
     */
    private ListItem parseComment(JSONObject response, int priority) {
        // Builds one CommentItem, and the priority argument marks it as a parent or child comment.
        CommentItem item = new CommentItem();
        String id = response.optString("id");
        String text = response.optString("comment");
        String ownerId = response.optString("oid");
        String commenterName = response.optString("commenter");
        String date = response.optString("date");
        String timeText = response.optString("dateString");
        String parent = response.optString("parent");
        int canEdit = response.optInt("canedit");
        int canDelete = response.optInt("candelete");
        String pictureString = response.optString("picture");
        // As with ActionItem, values go to the setters paired here: the owner id into avatar URL,
        // parent into created-at, the edit flag into sequence and the delete flag into like count.
        item.setId(id);
        item.setComment(text);
        item.setAvatarUrl(ownerId);
        item.setCommenterName(commenterName);
        // The comment id is stored twice, as item id and as comment id.
        item.setCommentId(id);
        item.setTimeText(timeText);
        item.setCreatedAt(parent);
        item.setSequence(canEdit);
        item.setLikeCount(canDelete);
        item.setPriority(priority);
        item.setImageUrl(pictureString);
        // Every parsed comment starts in "update_mode".
        item.setMode("update_mode");
        return item;
    }

    private void parseTeamWork(String jsonResponse) {
        try {
            if (!TextUtils.isEmpty(jsonResponse)) {
                JSONObject root = new JSONObject(jsonResponse);
                // JsonParser does all the parsing; an invalid body is only logged and teamWork
                // keeps its old value.
                teamWork = JsonParser.parseActionItemResponse(root);
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    private void parseAddToLoopMembers(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    JSONArray items = data.optJSONArray("data");
                    if (items != null && items.length() > 0) {
                        // The list is created only when the array has entries; otherwise it stays
                        // null, as handleResponse reset it.
                        addToLoopMembers = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject obj = items.optJSONObject(i);
                            String id = obj.optString("id");
                            String firstName = obj.optString("firstName");
                            String lastName = obj.optString("lastName");
                            String pic = obj.optString("userPic");
                            Header assignee = new Header();
                            // Each candidate is tagged with the AI_ADD_TO_LOOP item type and shown
                            // with first and last name joined by a space.
                            assignee.setCollapsed(false);
                            assignee.setId(id);
                            assignee.setPriority(ListItem.ItemType.AI_ADD_TO_LOOP.ordinal());
                            assignee.setImageUrl(pic);
                            assignee.setName(firstName + " " + lastName);
                            addToLoopMembers.add(assignee);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    private void parseAssignees(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    JSONArray items = data.optJSONArray("data");
                    if (items != null && items.length() > 0) {
                        // Assignees are built exactly like add-to-loop candidates, including the
                        // AI_ADD_TO_LOOP item type, so the two lists share one row layout.
                        assignees = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject obj = items.optJSONObject(i);
                            String id = obj.optString("id");
                            String firstName = obj.optString("firstName");
                            String lastName = obj.optString("lastName");
                            String pic = obj.optString("userPic");
                            Header assignee = new Header();
                            assignee.setCollapsed(false);
                            assignee.setId(id);
                            assignee.setPriority(ListItem.ItemType.AI_ADD_TO_LOOP.ordinal());
                            assignee.setImageUrl(pic);
                            assignee.setName(firstName + " " + lastName);
                            assignees.add(assignee);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    private void parseAttachments(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    JSONArray items = data.optJSONArray("data");
                    if (items != null && items.length() > 0) {
                        // The list is made only when the array has entries, so no attachments
                        // gives null.
                        attachments = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject obj = items.optJSONObject(i);
                            // Null array entries are skipped.
                            if (obj != null) {
                                FileInfo attachment = new FileInfo();
                                String fullPath = obj.optString("fullpath");
                                String name = obj.optString("name");
                                String username = obj.optString("userName");
                                attachment.setFullPath(fullPath);
                                attachment.setName(name);
                                attachment.setAddedBy(username);
                                // Each attachment is tagged with the AI_ATTACHMENT item type's
                                // ordinal for the mixed list.
                                attachment.setPriority(ListItem.ItemType.AI_ATTACHMENT.ordinal());
                                attachments.add(attachment);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    private void parseHistory(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    // History also sits under data inside data; the inner object must exist for a
                    // model to be built.
                    JSONObject historyData = data.optJSONObject("data");
                    if (historyData != null) {
                        String description = historyData.optString("description");
                        // The model is made with the description before the rows are read, so a
                        // reply with no history rows still gives a model with no history items
                        // set.
                        actionItemHistory = new AIHistoryModel(description);
                        JSONArray history = historyData.optJSONArray("history");
                        if (history != null && history.length() > 0) {
                            ArrayList<ListItem> items = new ArrayList<>();
                            for (int i = 0; i < history.length(); i++) {
                                JSONObject obj = history.optJSONObject(i);
                                // Null history entries are skipped; each row keeps user name, text
                                // and creation time, tagged as AI_HISTORY.
                                if (obj != null) {
                                    String updatedBy = obj.optString("user_name");
                                    String text = obj.optString("text");
                                    String createdTime = obj.optString("created_at");
                                    AIHistoryData item = new AIHistoryData(updatedBy, text, createdTime);
                                    item.setPriority(ListItem.ItemType.AI_HISTORY.ordinal());
                                    items.add(item);
                                }
                            }
                            // The parsed page is only placed in the model; it is not added to the
                            // list set through setHistoryItems.
                            actionItemHistory.setHistoryItems(items);
                        }
                    } else {
                        // A missing inner object clears the model and reads the message from a
                        // lowercase "error" field, unlike the "Error" field the other parsers
                        // read.
                        actionItemHistory = null;
                        String error = data.optString("error");
                        errorMessage = error;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseNewActionItemId(String jsonResponse) {
        try {
            if (!TextUtils.isEmpty(jsonResponse)) {
                JSONObject root = new JSONObject(jsonResponse);
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    // optString gives "" when the id is missing, which matches the reset value set
                    // before this call.
                    newActionItemId = data.optString("id");
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }
}
