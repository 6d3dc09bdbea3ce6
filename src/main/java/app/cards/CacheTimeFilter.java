/*
 * Fetches cache-time counts for keys whose second part is "filter_cache_time" and keeps the result
 * as a Stats object. getUrl, getMethod and getBody describe the request for such a key.
 * handleResponse passes the reply text to parseCounts, which fills counts. getCounts returns it,
 * and it stays null until a reply with a "data" object has been parsed.
 */
package app.cards;

import android.text.TextUtils;

import app.callback.ResponseData;
import app.model.Stats;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheTimeFilter extends BrilaLorRequest {

    /**
     * A new Stats replaces this on each reply that has a "data" object; an empty, malformed or
     * data-less reply leaves the previous value in place.
     */
    private Stats counts = null;

    private void parseCounts(final String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                JSONObject dataObj = object.optJSONObject("data");
                if (dataObj != null) {
                    counts = new Stats();
                    // optLong gives 0 for a missing or non-numeric key, so absent fields become
                    // zero counts.
                    long total = dataObj.optLong("actionitem");
                    long misses = dataObj.optLong("teams");
                    long hits =  dataObj.optLong("objectives");
                    long evictions = dataObj.optLong("meetings");
                    long errors = dataObj.optLong("badge");
                    long size = dataObj.optLong("notification");
                    counts.setTotal(total);
                    counts.setHits(total);
                    counts.setMisses(total);
                    counts.setEvictions(misses);
                    counts.setSize(hits);
                    counts.setBytes(evictions);
                    counts.setPeak(errors);
                    counts.setErrors(size);
                }
            }
        } catch (Exception e) {
                // A malformed body throws at the JSONObject constructor, before counts is
                // reassigned, so the old value survives.
                e.printStackTrace();
            }
        }

    public Stats getCounts() {
        return counts;
    }

    @Override
    public String getUrl(CompositeKey key) {
        String url = "";
        // Any other key, or a null key, gives an empty URL.
        if (key != null && "filter_cache_time".equals(key.getSecond())) {
            url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
                    "/wb/api/get_cache_time");
        }
        return url;
    }

    @Override
    public Object getBody(CompositeKey key) {
        return null;
    }

    @Override
    public int getMethod(CompositeKey key) {
        if (!"filter_cache_time".equals(key.getSecond())) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean handleResponse(final ResponseData result) throws JSONException {
        // The base class sees the result first. True is returned even when the key is not
        // "filter_cache_time" and nothing is parsed.
        super.handleResponse(result);
        CompositeKey payloadObject = (CompositeKey) result.getPayload();
        final String resp = result.getData();
        if ("filter_cache_time".equals(payloadObject.getSecond())) {
            parseCounts(resp);
        }
        return true;
    }

    @Override
    public void onFailure(String response) {
    }
}
