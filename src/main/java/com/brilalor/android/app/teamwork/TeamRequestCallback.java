/*
 * Passes a request's ResponseListener events on to a DataListener: success, cancel, error and
 * retry are forwarded, while start and complete do nothing. It also passes itself as the listener
 * for the TeamRequestHelper calls it wraps.
 */
package com.brilalor.android.app.teamwork;

import app.model.ItemGroup;

import java.util.List;
import java.util.Map;

import app.service.DataListener;

import app.callback.ErrorInfo;
import app.callback.ResponseListener;

public class TeamRequestCallback implements ResponseListener {

    private final DataListener listener;
    private final TeamRequestHelper helper;

    TeamRequestCallback(DataListener listener) {
        this.listener = listener;
        this.helper = new TeamRequestHelper();
    }

    @Override
    public void onSuccess(Object data) {
        this.listener.onResult(data);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCancel() {
        this.listener.onCancel();
    }

    @Override
    public void onError(ErrorInfo info, Object data) {
        this.listener.onFailure(info, data);
    }

    @Override
    public void onComplete() {

    }

    void addMembers(Map<String, String> singleValues, Map<String, List<String>> multipleValues) {
        this.helper.addMembers(singleValues, multipleValues, this);
    }

    void fetchTeamList() {
        this.helper.fetchTeamList(this);
    }

    /**
     * Reads the result of the last fetchTeamList call. Before that call the helper has no request,
     * so this throws.
     */
    ItemGroup getTeamList() {
        return this.helper.getTeamList();
    }

    @Override
    public void onRetry() {
        // A retry reaches the DataListener as onFinish.
        this.listener.onFinish();
    }
}
