/*
 * Connects the key-results requests to a DataListener. fetchKeyResults and saveFilter pass the
 * work to a KeyResultsRequestHelper with this presenter as the ResponseListener, and the callbacks
 * forward success, cancel and error to the listener unchanged.
 */
package com.brilalor.android.app.objectives;

import java.util.ArrayList;

import app.service.DataListener;

import app.list.ListItem;

import app.callback.ErrorInfo;
import app.callback.ResponseListener;

public class KeyResultsPresenter implements ResponseListener {

    private final DataListener listener;
    private final KeyResultsRequestHelper requestHelper;

    KeyResultsPresenter(DataListener listener) {
        this.listener = listener;
        this.requestHelper = new KeyResultsRequestHelper();
    }

    @Override
    public void onSuccess(Object result) {
        listener.onResult(result);
    }

    @Override
    public void onStart() {
        //Empty Implementation
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

    @Override
    public void onError(ErrorInfo code, Object data) {
        listener.onFailure(code, data);
    }

    @Override
    public void onComplete() {
        // Empty implementation
    }

    /**
     * This presenter is the callback, so the request's outcome comes back through the overridden
     * methods in this class.
     */
    void fetchKeyResults(int filter, boolean ignoreCache, ArrayList<ListItem> goalItems, boolean showDialog) {
        requestHelper.fetchKeyResults(filter, ignoreCache, goalItems, showDialog, this);
    }

    /**
     * Reads from the request the helper built last, so after saveFilter it no longer reads the
     * fetch request.
     */
    ObjectiveListData getObjectives() {
        return requestHelper.getObjectives();
    }

    void saveFilter(int selectedFilter) {
        requestHelper.saveFilter(selectedFilter, this);
    }

    /**
     * A retry is reported to the listener as finished, not as a new start.
     */
    @Override
    public void onRetry() {
        listener.onFinish();
    }
}
