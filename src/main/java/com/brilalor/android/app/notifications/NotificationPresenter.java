/*
 * Sits between a screen's DataListener and NotificationDataSource. Each request method passes this
 * presenter as the ResponseListener, and the callbacks are forwarded to the delegate: success as
 * onResult, errors as onFailure, cancel as onCancel and retry as onFinish, while onStart and
 * onComplete are ignored. The getters read results from the data source's most recent request, so
 * they are meaningful after onResult fires.
 */
package com.brilalor.android.app.notifications;

import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.list.ListItem;
import app.model.TaskDetails;
import app.service.DataListener;

import java.util.List;

public class NotificationPresenter implements ResponseListener {

    private final DataListener delegate;
    private final NotificationDataSource dataSource;

    /**
     * Each presenter owns its own data source, so results are never shared between presenters.
     */
    NotificationPresenter(DataListener listener) {
        delegate = listener;
        dataSource = new NotificationDataSource();
    }

    @Override
    public void onSuccess(Object data) {

        delegate.onResult(data);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCancel() {
        delegate.onCancel();
    }

    @Override
    public void onError(ErrorInfo errorInfo, Object data) {
        delegate.onFailure(errorInfo, data);
    }

    @Override
    public void onComplete() {
    }

    List<ListItem> getAssignedNotifications() {
        return dataSource.getAssignedNotifications();
    }

    List<ListItem> getAllNotifications() {
        return dataSource.getAllNotifications();
    }

    int getUnseenCount() {
        return dataSource.getUnseenCount();
    }

    /**
     * A retry is reported to the delegate as onFinish, not as a new request.
     */
    @Override
    public void onRetry() {
        delegate.onFinish();
    }

    List<Integer> getEmojiIds() {
        return dataSource.getEmojiIds();
    }

    String getErrorMessage() {
        return dataSource.getErrorMessage();
    }

    void requestResetUnseenCount() {
        dataSource.resetUnseenCount(this);
    }

    void requestNotifications(String action, List<ListItem> items) {
        dataSource.fetchNotifications(action, items, this);
    }

    void requestReaction(TaskDetails taskDetails, int action, int emojiId) {
        dataSource.sendReaction(taskDetails, action, emojiId, this);
    }

    void updateDeviceToken(String token) {
        dataSource.updateDeviceToken(token, this);
    }

    void requestUnseenCount() {
        dataSource.fetchUnseenCount(this);
    }

}
