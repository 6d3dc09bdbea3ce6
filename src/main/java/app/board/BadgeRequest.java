/*
 * Handles two server actions, chosen by the second part of a CompositeKey: fetching the badge list
 * and looking up users by a name term. getMethod and getUrl turn an action into a request kind and
 * a full address, with the ServerConfig base URL prepended. handleResponse sends the response text
 * to the matching parser, which stores either the badges or the users list for callers to read
 * through the getters afterwards. Only the badge fetch gets a cache key.
 */
package app.board;

import android.net.Uri;
import android.text.TextUtils;

import app.callback.ResponseData;
import app.model.CacheKey;
import app.model.Tag;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.JsonParser;
import app.util.ServerConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeRequest extends BrilaLorRequest {

    /**
     * Stays null until a badge response parses; an empty or unparseable response leaves the
     * previous value in place.
     */
    private List<Tag> badges = null;
    /**
     * Filled only by a fetch_badge_user response; like badges, it keeps its old value when the
     * response is empty or is not valid JSON.
     */
    private List<CacheKey> users = null;

    private void parseUsers(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                this.users = JsonParser.parseUserBriefs(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseBadges(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);
                this.badges = JsonParser.parseBadges(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CacheKey> getUsers() {
        return users;
    }

    public List<Tag> getBadges() {
        return badges;
    }

    @Override
    public String getCacheKey() {
        // getMethod also returns 0 for fetch_badge_user, so the action check below is what keeps
        // the user search out of the cache; every other case yields "".
        if (key != null && getMethod(key) == 0) {
            String key2 = key.getSecond();
            if ("fetch_badge".equals(key2)) {
                return "badges";
            }
        }
        return "";
    }

    @Override
    public Object getBody(CompositeKey compositeKey) {
        // No action here builds a request body.
        return null;
    }

    // Request kind for the action; -1 when the action is not handled here.
    @Override
    public int getMethod(CompositeKey key) {
        String action = key.getSecond();

        switch (action) {
            case "fetch_badge_user":
            case "fetch_badge":
                return 0;
            default:
                return -1;
        }
    }

    @Override
    public String getUrl(CompositeKey key) {
        String url = "";

        // A null key or an unknown action returns "" without the base URL, because the prefix is
        // added only to a non-empty path.
        if (key != null) {
            switch (key.getSecond()) {
                case "fetch_badge":
                    url = "/wb/index.php/api/badge";
                    break;
                case "fetch_badge_user":
                    // user_name goes into the query percent-encoded; a missing value formats as
                    // "term=null".
                    String userName = (String) params.get("user_name");
                    url = String.format("/wb/api/v1/team/orgUserList?term=%s", Uri.encode(userName));
                    break;
            }

            if (!TextUtils.isEmpty(url)) {
                url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), url);
            }
        }

        return url;
    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public boolean handleResponse(ResponseData responseData) throws JSONException {
        // The base class sees the response first; parsing then depends only on the action carried
        // in the payload key, and the method returns true whether parsing succeeded or not.
        super.handleResponse(responseData);

        CompositeKey key = (CompositeKey) responseData.getPayload();
        String result = responseData.getData();

        if ("fetch_badge".equals(key.getSecond())) {
            this.parseBadges(result);
        } else if ("fetch_badge_user".equals(key.getSecond())) {
            this.parseUsers(result);
        }
        return true;
    }
}
