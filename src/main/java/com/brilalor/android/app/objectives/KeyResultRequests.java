/*
 * Builds and sends the network requests for key result sources and metric pings. Each uses a
 * request object made by DataFactory and is given a CompositeKey naming the service, a parameter
 * map and the listener to notify. The sources request is kept in a field so its parsed results can
 * be read after it finishes; the ping request is not kept.
 */
package com.brilalor.android.app.objectives;

import java.util.HashMap;
import java.util.List;

import app.callback.ResponseListener;
import app.list.ListItem;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.service.DataFactory;

class KeyResultRequests {

    /**
     * Replaced on every requestKeyResultSources call and null until the first one, so getSources
     * and getNextPage throw NullPointerException if called earlier.
     */
    private KrSourceRequest sourcesRequest;

    void requestKeyResultSources(String metricId, int krType, ResponseListener listener) {
        // The service method depends on the key result type
        String requestType = null;
        // Types 3 and 23 share one service, as do 12 and 13. Any type not listed keeps requestType
        // null, and the key is then built with a null second part.
        switch (krType) {
            case 2:
                requestType = "fetch_ws_kr_source";
                break;
            case 3:
            case 23:
                requestType = "fetch_cascade_kr_source";
                break;
            case 12:
            case 13:
                requestType = "fetch_mit_kr_source";
                break;
            case 5:
                requestType = "fetch_group_kr_source";
                break;
        }
        sourcesRequest = (KrSourceRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT_SOURCES);
        final CompositeKey key = new CompositeKey("key_result_sources", requestType);
        final HashMap<String, Object> params = new HashMap<>();
        // Only the metric id is sent; krType chooses the service but is not itself a parameter.
        params.put("metric_id", metricId);
        sourcesRequest.setParams(params);
        sourcesRequest.setKey(key);
        sourcesRequest.setListener(listener);
        sourcesRequest.execute(true);
    }

    List<ListItem> getSources() {
        return sourcesRequest.getSources();
    }

    String getNextPage() {
        // Returns the request's pending owner names as the "next page" value.
        return sourcesRequest.getPendingOwnerNames();
    }

    void pingMetric(String metricId, String userId, ResponseListener listener) {
        final BaseRequest request = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
        final CompositeKey key = new CompositeKey("metric", "ping_metric");
        final HashMap<String, Object> params = new HashMap<>();
        params.put("metric_id", metricId);
        params.put("user_id",userId);
        request.setParams(params);
        request.setKey(key);
        request.setListener(listener);
        request.execute(true);
    }

}
