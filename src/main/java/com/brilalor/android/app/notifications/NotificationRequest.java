/*
 * Describes every notification call to the server and parses its reply. The key's second part, the
 * action, picks the HTTP method in getMethod, the path in getUrl and the JSON body in getBody, and
 * handleResponse routes the reply to a parser by the same action. Parsed results are kept in
 * fields that NotificationDataSource reads back: notification pages, emoji ids, the unseen count
 * and the reaction error message. setLoadedNotifications must be called before a paged fetch
 * builds its URL, and setNotification before a reaction reply is parsed.
 */
package com.brilalor.android.app.notifications;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;

import app.callback.ResponseData;
import app.list.ListItem;
import app.model.TaskDetails;
import app.model.TaskItem;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.JsonParser;
import app.util.Logger;
import app.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRequest extends BrilaLorRequest {

    /**
     * Holds the latest page from show_all_notifications. assignedNotifications holds the latest
     * page for either the assignee or the okr action.
     */
    private List<ListItem> allNotifications;
    private List<ListItem> assignedNotifications;
    /**
     * Only its size is used, as the offset of the next page.
     */
    private List<ListItem> loadedNotifications;
    private List<Integer> emojiIds;
    /**
     * The item a reaction was sent for. A successful reply writes the reacting users into its
     * groups map.
     */
    private TaskDetails notification;
    private String errorMessage;
    private int unseenCount;


    private void parseAssignedNotifications(String data) {
        try {

            // Reset first so that empty data or a JSON error yields an empty page rather than the
            // previous one.
            assignedNotifications = new ArrayList<>();

            if (!TextUtils.isEmpty(data)) {

                JSONObject jsonObject = new JSONObject(data);
                assignedNotifications = JsonParser.parseNotifications(jsonObject);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseAllNotifications(String data) {
        try {

            allNotifications = new ArrayList<>();
            if (!TextUtils.isEmpty(data)) {

                // emojiIds is only replaced when data is non-empty. Otherwise it keeps the
                // value from an earlier response.
                emojiIds = JsonParser.parseEmojiIds(new JSONObject(data));
                allNotifications = JsonParser.parseNotifications(new JSONObject(data));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseUnseenCount(String data) {

        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                // optInt yields 0 when count is absent or not a number, so {"count":5} gives 5 and
                // {} gives 0. Empty data or any exception also sets 0.
                unseenCount = jsonObject.optInt("count");
            } else {
                unseenCount = 0;
            }
        } catch (Exception e) {
            unseenCount = 0;
            Logger.d(Log.getStackTraceString(e));
        }

    }

    private void parseReactionResponse(String data) {
        try {

            if (!TextUtils.isEmpty(data)) {

                JSONObject jsonObject = new JSONObject(data);
                boolean isSuccess = jsonObject.optBoolean("success");

                // A missing success key reads as false and takes the error branch, where a missing
                // Error key leaves errorMessage empty. Empty data changes neither field.
                if (isSuccess) {
                    errorMessage = "";

                    JSONObject dataObj = jsonObject.optJSONObject("data");

                    if (dataObj != null) {
                        int emojiId = dataObj.optInt("id");

                        JSONArray users = dataObj.optJSONArray("users");

                        List<TaskItem> groupsList = new ArrayList<>();

                        // Each user object becomes a TaskItem with id, name and picture. Missing
                        // fields come back as 0 or empty strings, and null entries are skipped.
                        if (users != null && users.length() > 0) {

                            for (int i = 0; i < users.length(); i++) {
                                JSONObject userJson = users.optJSONObject(i);

                                if (userJson != null) {
                                    TaskItem taskItem = new TaskItem();

                                    taskItem.setUserId(userJson.optInt("id"));
                                    taskItem.setUserName(userJson.optString("name"));

                                    taskItem.setPicture(userJson.optString("picture"));
                                    groupsList.add(taskItem);
                                }
                            }
                        }

                        // put replaces the whole list for that emoji. For example,
                        // {"id":3,"users":[{"id":7}]} sets groups[3] to one item for user 7, and
                        // an empty or absent users array sets it to an empty list.
                        notification.getGroups().put(emojiId, groupsList);

                    }


                } else {
                    errorMessage = jsonObject.optString("Error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    List<ListItem> getAssignedNotifications() {
        return assignedNotifications;
    }

    List<ListItem> getAllNotifications() {
        return allNotifications;
    }

    public int getUnseenCount() {
        return unseenCount;
    }

    List<Integer> getEmojiIds() {
        return emojiIds;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    void setLoadedNotifications(List<ListItem> loadedNotifications) {
        this.loadedNotifications = loadedNotifications;
    }

    void setNotification(TaskDetails notification) {
        this.notification = notification;
    }

    @Override
    public Object getBody(CompositeKey key) {

        JSONObject jsonObject = null;
        // Delete bodies list each item's id in order, so items with ids 4 and 9 give
        // {"ids":[4,9]}. A missing list gives {"ids":[]}.
        if ("delete_all".equals(key.getSecond()) || "delete".equals(key.getSecond())) {
            jsonObject = new JSONObject();

            try {
                JSONArray jsonArray = new JSONArray();

                @SuppressWarnings("unchecked")
                List<TaskDetails> notifications = (List<TaskDetails>) params.get("notification_list");

                if (notifications != null) {

                    for (int index = 0; index < notifications.size(); index++) {

                        TaskDetails taskDetails = notifications.get(index);
                        jsonArray.put(taskDetails.getId());
                    }
                }

                jsonObject.put("ids", jsonArray);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        } else if ("notifications_reactions".equals(key.getSecond())) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("obj_id", params.get("obj_id"));
                jsonObject.put("obj_type", params.get("obj_type"));
                jsonObject.put("emoji_id", params.get("emoji_id"));
                jsonObject.put("action", params.get("action"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("update_device_token".equals(key.getSecond())) {
            // Besides the token, the body carries the fixed device type "android".
            jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceToken", params.get("deviceToken"));
                jsonObject.put("deviceType", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Actions with no branch here, such as the paged fetches and the unseen-count calls, get a
        // null body.
        return jsonObject;
    }

    @Override
    public int getMethod(CompositeKey key) {
        String second = key.getSecond();

        // The unseen-count read and reset are sent as POST even though they carry no body.
        switch (second) {
            case "show_all_notifications":
            case "assignee_notifications":
            case "okr_notifications":
                return Request.Method.GET;

            case "notifications_reactions":
            case "update_device_token":
            case "unseen_notification_count":
            case "reset_unseen_notification_count":
                return Request.Method.POST;

            case "delete":
            case "delete_all":
                return Request.Method.DELETE;

            // Any action not listed returns -1 instead of a Volley method constant.
            default:
                return -1;
        }
    }

    @Override
    public String getUrl(CompositeKey key) {

        String url = "";

        if (key != null) {
            String second = key.getSecond();
            switch (second) {
                case "show_all_notifications":
                    // The offset is the number of items already loaded, so with 40 loaded the next
                    // page asks for items 40 to 59 (offset=40&limit=20).
                    url = String.format("/wb/api/v2/user/notifications?offset=%s&limit=20", loadedNotifications.size());
                    break;

                case "assignee_notifications":
                    url = String.format("/wb/api/v2/user/notifications?offset=%s&limit=20&f=1", loadedNotifications.size());
                    break;

                case "okr_notifications":
                    url = String.format("/wb/api/v2/user/notifications?offset=%s&limit=20&f=2", loadedNotifications.size());
                    break;

                case "notifications_reactions":
                    url = "/wb/api/v2/user/reactions";
                    break;

                case "delete_all":
                case "delete":
                    url = "/wb/api/v2/activity/delete_notification";
                    break;

                case "update_device_token":
                    url = "/wb/index.php/api/update_devicetoken";
                    break;

                case "unseen_notification_count":
                    url = "/wb/index.php/api/unseen_notification_cnt";
                    break;

                case "reset_unseen_notification_count":
                    url = "/wb/index.php/api/reset_unseen_notification_cnt";
                    break;
            }

            // The base URL is prepended only for a known action. An unknown action or a null key
            // returns an empty string.
            if (!TextUtils.isEmpty(url))
                return String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), url);
        }

        return url;
    }

    @Override
    public boolean handleResponse(ResponseData data) throws JSONException {
        super.handleResponse(data);

        // The payload is cast to CompositeKey, so the response must carry the key this request was
        // sent with.
        String second = ((CompositeKey) data.getPayload()).getSecond();

        // Replies to delete, delete_all, update_device_token and reset_unseen_notification_count
        // are not parsed, and the method returns true in every case.
        switch (second) {
            case "show_all_notifications":
                parseAllNotifications(data.getData());
                break;

            case "assignee_notifications":
            case "okr_notifications":
                parseAssignedNotifications(data.getData());
                break;

            case "notifications_reactions":
                parseReactionResponse(data.getData());
                break;

            case "unseen_notification_count":
                parseUnseenCount(data.getData());
                break;

        }

        return true;
    }

    @Override
    public void onFailure(String msg) {

    }
}
