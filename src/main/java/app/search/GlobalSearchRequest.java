/*
 * Builds a search URL from the key's scope and the encoded search text, then parses the reply's
 * "data" array into SearchItems held in results. getFilter is the single mapping that getUrl,
 * getMethod and handleResponse all use, so an unknown scope gives an empty URL, method -1 and no
 * parsing. results is replaced only when a parse finishes.
 */
package app.search;

import android.text.TextUtils;

import app.callback.ResponseData;
import app.list.ListItem;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.ServerConfig;

import globalsearch.SearchItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global search (SearchActivity). The key's second part picks the scope: "fetch_global_search"
 * searches everything, "objective_search" goals, "meeting_search" meetings and "ai_search" action
 * items. The text is the "search_str" param. Each hit becomes a SearchItem.
 */
public class GlobalSearchRequest extends BrilaLorRequest {

    /**
     * Starts empty, so a caller reading it before any successful response gets an empty list, not
     * null.
     */
    private ArrayList<ListItem> results = new ArrayList<>();

    public ArrayList<ListItem> getResults() {
        return results;
    }

    /**
     * Returns the query suffix for a scope: "" for the unfiltered search, "&f=..." for a filtered
     * one, and null for any other action, which callers treat as unsupported.
     */
    private static String getFilter(String action) {
        switch (action) {
            case "fetch_global_search":
                return "";
            case "objective_search":
                return "&f=goal";
            case "meeting_search":
                return "&f=meeting";
            case "ai_search":
                return "&f=activity";
            default:
                return null;
        }
    }

    @Override
    public String getUrl(CompositeKey key) {
        // A null key or an unknown scope gives an empty URL instead of a search address.
        String filter = key != null ? getFilter(key.getSecond()) : null;
        if (filter == null) {
            return "";
        }
        // The param is cast to String, so "search_str" must hold text.
        String searchText = (String) params.get("search_str");
        try {
            // Encoding turns spaces into "+" and "&" into "%26", so "a&b" becomes "a%26b" and
            // stays inside the t parameter.
            searchText = URLEncoder.encode(searchText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not reached in practice; if it were, the
            // unencoded text would be used.
            e.printStackTrace();
        }
        // For "meeting_search" and text "x y" this gives base +
        // "/wb/api/v2/search?t=x+y&f=meeting".
        return String.format("%s/wb/api/v2/search?t=%s%s", ServerConfig.getInstance().getBaseUrl(), searchText, filter);
    }

    @Override
    public int getMethod(CompositeKey key) {
        // In Volley, 0 is Request.Method.GET and -1 is DEPRECATED_GET_OR_POST.
        return getFilter(key.getSecond()) != null ? 0 : -1;
    }

    @Override
    public Object getBody(CompositeKey key) {
        return null;
    }

    @Override
    public boolean handleResponse(ResponseData responseData) throws JSONException {
        super.handleResponse(responseData);
        // The payload is read back as the CompositeKey the request was sent with, so the scope
        // check matches the one used to build the URL.
        CompositeKey key = (CompositeKey) responseData.getPayload();
        if (getFilter(key.getSecond()) == null) {
            // An unknown scope leaves results untouched, so the earlier list remains.
            return true;
        }
        ArrayList<ListItem> items = new ArrayList<>();
        String data = responseData.getData();
        if (!TextUtils.isEmpty(data)) {
            // Non-JSON data makes the JSONObject constructor throw a JSONException out of this
            // method; a missing "data" array gives an empty list.
            JSONArray array = new JSONObject(data).optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Entries in the array that are not objects are skipped instead of failing the
                    // whole parse.
                    if (object == null) {
                        continue;
                    }
                    SearchItem item = new SearchItem();
                    item.setId(object.optString("id"));
                    // The id doubles as the item key. optString returns "" for any absent field,
                    // so no field is left null.
                    item.setKey(object.optString("id"));
                    item.setType(object.optString("type"));
                    item.setSubtype(object.optString("subtype"));
                    item.setMetricId(object.optString("metric_id"));
                    item.setMeetingType(object.optString("meeting_type"));
                    item.setTitle(object.optString("title"));
                    item.setDescription(object.optString("description"));
                    // Every hit gets the GLOBAL_SEARCH ordinal as its priority, so all results
                    // share one item type.
                    item.setPriority(ListItem.ItemType.GLOBAL_SEARCH.ordinal());
                    items.add(item);
                }
            }
        }
        // results is swapped only after the whole array is parsed, so a failed parse leaves the
        // previous results in place.
        results = items;
        return true;
    }

    @Override
    public void onFailure(String errorResponse) {

    }
}
