/*
 * Wraps the app's notification endpoints behind one method per operation. Every call gets a new
 * NotificationRequest from DataFactory, attaches the caller's listener, keys it as ("default",
 * action), sets the parameters and executes it. Results are then read back through the getters,
 * which delegate to whichever request was started last. A getter called before any request has
 * been started finds request still null.
 */
package com.brilalor.android.app.notifications;

import app.callback.ResponseListener;
import app.list.ListItem;
import app.model.TaskDetails;
import app.request.CompositeKey;
import app.service.DataFactory;

import java.util.HashMap;
import java.util.List;

class NotificationDataSource {

    /**
     * Replaced at the start of every call, so after overlapping calls the getters report only the
     * request started last.
     */
    private NotificationRequest request;

    List<ListItem> getAssignedNotifications() {
        return request.getAssignedNotifications();
    }

    List<ListItem> getAllNotifications() {
        return request.getAllNotifications();
    }

    int getUnseenCount() {
        return request.getUnseenCount();
    }

    List<Integer> getEmojiIds() {
        return request.getEmojiIds();
    }

    String getErrorMessage() {
        return request.getErrorMessage();
    }

    public void resetUnseenCount(ResponseListener listener) {

        request = (NotificationRequest) DataFactory.getInstance(DataFactory.DataType.NOTIFICATIONS);
        request.setListener(listener);

        CompositeKey key = new CompositeKey("default", "reset_unseen_notification_count");
        request.setKey(key);

        request.setParams(new HashMap<>());
        request.execute(true);
    }

    void fetchNotifications(String action, List<ListItem> items, ResponseListener listener) {

        request = (NotificationRequest) DataFactory.getInstance(DataFactory.DataType.NOTIFICATIONS);
        request.setListener(listener);

        CompositeKey key = new CompositeKey("default", action);
        request.setKey(key);

        HashMap<String, Object> payload = new HashMap<>();


        // The three list actions are the paged fetches. items are the notifications already shown,
        // and NotificationRequest uses their count as the page offset.
        if ("show_all_notifications".equalsIgnoreCase(action) ||
                "assignee_notifications".equalsIgnoreCase(action) ||
                "okr_notifications".equalsIgnoreCase(action)) {

            request.setParams(payload);
            request.setLoadedNotifications(items);
            request.execute(true);

        } else if ("delete_all".equalsIgnoreCase(action) || "delete".equalsIgnoreCase(action)) {

            // A null or empty list sends nothing and the listener gets no callback. An action that
            // matches none of these branches is likewise never executed.
            if (items != null && !items.isEmpty()) {

                payload.put("notification_list", items);
                request.setParams(payload);
                request.execute(true);
            }
        }
    }

    void sendReaction(TaskDetails taskDetails, int action, int emojiId, ResponseListener listener) {

        request = (NotificationRequest) DataFactory.getInstance(DataFactory.DataType.NOTIFICATIONS);
        request.setListener(listener);

        CompositeKey key = new CompositeKey("default", "notifications_reactions");
        request.setKey(key);

        HashMap<String, Object> payload = new HashMap<>();
        // The reaction targets the item's object id as obj_id and its object type as obj_type, and
        // action (1 adds, 2 removes) is sent as "action".
        payload.put("obj_id", taskDetails.getObjectId());
        payload.put("obj_type", taskDetails.getObjectType());
        payload.put("emoji_id", emojiId);
        payload.put("action", action);

        request.setParams(payload);
        // The details object is handed to the request so that a successful reply can store the
        // reacting users in its groups map.
        request.setNotification(taskDetails);
        request.execute(true);
    }

    /**
     * Sends the token under the update_device_token key, and the request body adds the device
     * type.
     */
    public void updateDeviceToken(String token, ResponseListener listener) {

        request = (NotificationRequest) DataFactory.getInstance(DataFactory.DataType.NOTIFICATIONS);
        request.setListener(listener);

        CompositeKey key = new CompositeKey("default", "update_device_token");
        request.setKey(key);

        HashMap<String, Object> payload = new HashMap<>();
        payload.put("deviceToken", token);
        request.setParams(payload);
        request.execute(true);

    }

    /**
     * The count is read back later through getUnseenCount once the listener reports success.
     */
    public void fetchUnseenCount(ResponseListener listener) {

        request = (NotificationRequest) DataFactory.getInstance(DataFactory.DataType.NOTIFICATIONS);
        request.setListener(listener);

        CompositeKey key = new CompositeKey("default", "unseen_notification_count");
        request.setKey(key);

        request.setParams(new HashMap<>());
        request.execute(true);
    }

}
