/*
 * Fetches pages of key results and saves a chosen filter, with each operation picked by the second
 * part of a CompositeKey. The caller sets filter, existingKeyResults and ignoreCache before the
 * request is built, because getUrl takes the page offset from the rows already held and
 * getCacheKey depends on filter and ignoreCache. handleResponse parses only fetch responses into
 * subscriptionSettings. That object holds the subscription flags and a flat list in which each
 * section's header row comes before its key-result rows, and callers read it through
 * getSubscriptionSettings.
 */
package com.brilalor.android.app.objectives;

import android.text.TextUtils;

import app.callback.ResponseData;
import app.list.ListItem;
import app.list.ListItem.ItemType;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.JsonParser;
import app.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for "My Key Results" fetch and save-filter operations.
 *
 * <p>Response is normalized into a list where sections are represented as header {@link ListItem} entries.
 */
public class KeyResultsRequest extends BrilaLorRequest {

    /**
     * Read by both getUrl and getCacheKey, so it must be set before either is called.
     */
    private int filter;
    /**
     * The rows the caller already holds; a fetch URL needs this to be non-null, and parsing checks
     * it to avoid repeating section headers.
     */
    private ArrayList<ListItem> existingKeyResults;
    private boolean ignoreCache;
    private ObjectiveListData subscriptionSettings;

    /**
     * Counts the rows whose priority marks them as section headers, so that getUrl can leave them
     * out of the offset.
     */
    private int countHeaders(List<ListItem> items) {
        int count = 0;
        for (ListItem item : items) {
            if (item.getPriority() == ItemType.HEADER.ordinal()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Sets subscriptionSettings to null when the data object is missing or the JSON fails to
     * parse; an empty response leaves the previous value.
     */
    private void parseKeyResults(String response) {

        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                JSONObject objJson = json.optJSONObject("data");

                if (objJson != null) {
                    subscriptionSettings = new ObjectiveListData();
                    // Server fields go into ObjectiveListData slots with other names:
                    // currentUserSubscription into completed, goalSubscription into hasMore and the
                    // saved filter into totalCount; metricUpdateCount is kept as a string. Readers
                    // must use the same pairing.
                    subscriptionSettings.setCompleted(
                            objJson.optBoolean("currentUserSubscription"));
                    // teamSubscription likewise goes into the starred slot.
                    subscriptionSettings.setStarred(
                            objJson.optBoolean("teamSubscription"));
                    subscriptionSettings.setHasMore(objJson.optBoolean("goalSubscription"));
                    subscriptionSettings.setMetricUpdateCount(String.valueOf(
                            objJson.optInt("metricUpdateCount")));
                    subscriptionSettings.setTotalCount(objJson.optInt("filter"));
                    JSONArray array = objJson.optJSONArray("krList");
                    ArrayList<ListItem> items = new ArrayList<>();

                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.optJSONObject(i);
                            // Entries with a missing or empty name are skipped together with their
                            // krs.
                            if (data != null && !data.optString("name").isEmpty()) {
                                // Section header row
                                ListItem header = new ListItem();
                                header.setKey(data.optString("name"));
                                header.setRank(data.optInt("id"));
                                header.setPriority(ItemType.HEADER.ordinal());

                                // A header is added only when existingKeyResults is set and holds
                                // no equal header, as ListItem.equals decides, so a section that
                                // continues from an earlier page keeps a single header. When
                                // existingKeyResults is null, no headers are added but the rows
                                // still are.
                                if (existingKeyResults != null && !existingKeyResults.contains(
                                        header)) {
                                    items.add(header);
                                }
                                // Nested key-result rows
                                JSONArray items_ = data.optJSONArray("krs");
                                if (items_ != null && items_.length() > 0) {
                                    for (int j = 0; j < items_.length(); j++) {
                                        JSONObject data_ = items_.optJSONObject(j);
                                        // Each entry is parsed by JsonParser.parseMetric as a
                                        // MY_KEY_RESULTS row and appended after its section
                                        // header, in server order.
                                        ListItem krItem = JsonParser.parseMetric(data_,
                                            ItemType.MY_KEY_RESULTS.ordinal());
                                        items.add(krItem);
                                    }
                                }
                            }
                        }
                    }
                    // The list passed here is never null; it is empty when krList is missing or
                    // has no named sections.
                    subscriptionSettings.setSubObjectives(items);

                } else {
                    subscriptionSettings = null;
                }
            }
        } catch (
            JSONException e
        ) {
            e.printStackTrace();
            subscriptionSettings = null;
        }
    }

    ObjectiveListData getSubscriptionSettings() {
        return subscriptionSettings;
    }

    void setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    void setExistingKeyResults(ArrayList<ListItem> existingKeyResults) {
        this.existingKeyResults = existingKeyResults;
    }

    void setFilter(int filter) {
        this.filter = filter;
    }

    @Override
    public Object getBody(CompositeKey key) {
        JSONObject json = null;
        try {
            if ("save_kr_filter".equals(key.getSecond())) {
                json = new JSONObject();
                // selected_filter must be an Integer in params. The body is {"filter": n}, and
                // every other key gets a null body.
                json.put("filter", ((Integer) this.params.get("selected_filter")).intValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getCacheKey() {
        String key = "";
        if (this.key != null) {
            String secondKey = this.key.getSecond();
            if ("fetch_key_results".equals(secondKey)
                && !this.ignoreCache && this.getMethod(this.key) == 0) {
                // we have many filters so key = <filter_key_based_on_filter_value>
                if (this.filter == 1 || this.filter == 2 || this.filter == 3) {
                    key = "my_key_results" + this.filter;
                }
            }
        }
        return key;
    }

    @Override
    public int getMethod(CompositeKey key) {
        String secondKey = key.getSecond();
        int type = -1;
        if ("fetch_key_results".equals(secondKey)) {
            type = 0;
        } else if ("save_kr_filter".equals(secondKey)) {
            type = 1;
        }

        return type;
    }

    @Override
    public String getUrl(CompositeKey key) {
        String url = "";
        if (key != null) {
            String secondKey = key.getSecond();
            switch (secondKey) {
                case "fetch_key_results":
                    // The offset counts only the key-result rows already held, not the headers: 23
                    // rows of which 3 are headers give offset 20, which requests the next page of
                    // 20.
                    url = String.format("/wb/api/v2/goal/mykeyresults?filter=%s&offset=%s&limit=20",
                            filter,
                            existingKeyResults.size() - countHeaders(existingKeyResults));
                    break;
                case "save_kr_filter":
                    url = "/wb/api/v2/goal/saveMyKRFilter";
                    break;
            }
            if (!TextUtils.isEmpty(url)) {
                url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),url);
            }
        }
        return url;
    }

    @Override
    public boolean handleResponse(ResponseData responseData) throws JSONException {
        // Only fetch responses are parsed; a save_kr_filter response changes nothing here.
        super.handleResponse(responseData);
        CompositeKey compositeKey = (CompositeKey) responseData.getPayload();
        if ("fetch_key_results".equals(compositeKey.getSecond())) {
            String response = responseData.getData();
            parseKeyResults(response);
        }
        return true;
    }

    @Override
    public void onFailure(String url) {

    }
}
