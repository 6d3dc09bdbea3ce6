/*
 * Builds and runs MY_KEY_RESULTS requests from DataFactory, keyed by a CompositeKey naming either
 * the fetch or the filter save. The last request built is kept so getObjectives can read its
 * result.
 */
package com.brilalor.android.app.objectives;

import java.util.ArrayList;
import java.util.HashMap;

import app.service.DataFactory;

import app.request.CompositeKey;

import app.list.ListItem;

import app.callback.ResponseListener;

class KeyResultsRequestHelper {

    /**
     * Replaced by each fetch or save call and null until one of them runs, so getObjectives must
     * come after one.
     */
    private KeyResultsRequest request;

    void fetchKeyResults(int filter, boolean ignoreCache, ArrayList<ListItem> goalItems, boolean showDialog, ResponseListener listener) {
        request = (KeyResultsRequest) DataFactory.getInstance(DataFactory.DataType.MY_KEY_RESULTS);
        CompositeKey key = new CompositeKey("key_results", "fetch_key_results");
        // The fetch sends an empty params map; its inputs go through the dedicated setters
        // instead.
        HashMap<String, Object> bundle = new HashMap<>();
        request.setParams(bundle);
        request.setKey(key);
        request.setExistingKeyResults(goalItems);
        request.setIgnoreCache(ignoreCache);
        request.setListener(listener);
        request.setFilter(filter);
        request.execute(showDialog);
    }

    ObjectiveListData getObjectives() {
        return request.getSubscriptionSettings();
    }

    void saveFilter(int selectedFilter, ResponseListener listener) {
        request = (KeyResultsRequest) DataFactory.getInstance(DataFactory.DataType.MY_KEY_RESULTS);
        CompositeKey key = new CompositeKey("key_results", "save_kr_filter");
        HashMap<String, Object> bundle = new HashMap<>();
        // The filter travels only in params under selected_filter. The save sets no cache, filter
        // or existing-item values and passes true to execute whatever the caller wants.
        bundle.put("selected_filter", selectedFilter);
        request.setParams(bundle);
        request.setKey(key);
        request.setListener(listener);
        request.execute(true);
    }
}
