/*
 * Connects the key result requests to a DataListener. Fetch and ping calls go out through
 * KeyResultRequests with this object as their ResponseListener, and each callback is relayed to
 * the listener. getSources and getNextPage read the results of the last fetch, so they mean
 * something only after onResult has fired for that fetch.
 */
package com.brilalor.android.app.objectives;

import java.util.List;

import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.list.ListItem;
import app.service.DataListener;

public class KeyResultController implements ResponseListener {

    private final DataListener listener;
    private final KeyResultRequests requests;

    KeyResultController(DataListener listener) {
        this.listener = listener;
        requests = new KeyResultRequests();
    }

    @Override
    public void onSuccess(Object taskKey) {
        listener.onResult(taskKey);
    }

    /**
     * Start and completion are not relayed; only success, cancel, error and retry reach the
     * listener.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

    @Override
    public void onError(ErrorInfo errorInfo, Object taskKey) {
        listener.onFailure(errorInfo, taskKey);
    }

    @Override
    public void onComplete() {

    }

    void fetchKeyResultSources(String metricId, int krType) {
        requests.requestKeyResultSources(metricId, krType, this);
    }

    List<ListItem> getSources() {
        return requests.getSources();
    }

    String getNextPage() {
        return requests.getNextPage();
    }

    /**
     * A retry is reported to the listener as onFinish.
     */
    @Override
    public void onRetry() {
        listener.onFinish();
    }

    /**
     * ownerIds is sent as the request's user_id parameter.
     */
    void pingMetric(String metricId, String ownerIds) {
        requests.pingMetric(metricId, ownerIds, this);
    }

}
