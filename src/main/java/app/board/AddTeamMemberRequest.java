/*
 * Describes one server call chosen by the second part of a CompositeKey. For "add_team_member" it
 * gives method code 1 and a URL made of the configured base URL plus a fixed path. Its body is the
 * URL-encoded name=value pairs of the "key_add_team_list" param, joined by '&'. Any other key gets
 * -1, an empty URL and an empty body. handleResponse defers to AuthRequest and then reports true,
 * and onFailure does nothing.
 */
package app.board;

import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

import app.callback.ResponseData;
import app.request.CompositeKey;
import app.service.AuthRequest;
import app.util.CommonUtils;
import app.util.ServerConfig;

/**
 * Add Team Member Request
 */
public class AddTeamMemberRequest extends AuthRequest {

    @Override
    public void onFailure(String result) {

    }

    /**
     * Builds the request body to be posted to server
     */
    @Override
    public Object getBody(CompositeKey key){
        StringBuilder requestString = new StringBuilder();
        if ("add_team_member".equals(key.getSecond())) {

            // The list comes from the inherited params map with an unchecked cast. If the entry is
            // missing or the list is empty, the body stays "".
            List<NameValuePair> teamList = (List<NameValuePair>) params.get("key_add_team_list");
            if (teamList != null && teamList.size() > 0) {
                for (NameValuePair obj : teamList) {
                    String name = CommonUtils.urlEncode(obj.getName(), "UTF-8");
                    // A null value is sent as an empty value. For example, pairs (a, "1") and (b,
                    // null) give "a=1&b=".
                    String value = obj.getValue() != null ? CommonUtils.urlEncode(obj.getValue(), "UTF-8") : "";
                    // The separator goes only before the second and later pairs, so the body never
                    // starts or ends with '&'.
                    if (requestString.length() > 0) {
                        requestString.append("&");
                    }
                    requestString.append(name);
                    requestString.append("=");
                    requestString.append(value);
                }
            }
        }

        return requestString.toString();
    }

    /**
     * Handles the response returned from The server after the asynchronous call
     */
    @Override
    public boolean handleResponse(ResponseData responseData) throws JSONException {
        super.handleResponse(responseData);

        return true;
    }

    @Override
    public int getMethod(CompositeKey compositeKey) {
        if ("add_team_member".equals(compositeKey.getSecond()))
            return 1;
        return -1;
    }

    @Override
    public String getUrl(CompositeKey compositeKey) {
        String url = "";
        if (compositeKey != null) {
            if ("add_team_member".equals(compositeKey.getSecond()))
                url = "/wb/index.php/api/team";

            // The base URL is prefixed only when a path was chosen, so an unknown key returns ""
            // rather than the bare base URL.
            if (!TextUtils.isEmpty(url)) {
                url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), url);

            }
        }
        return url;
    }

}
