/*
 * Builds and runs the team requests that DataFactory supplies, with the caller's listener
 * receiving the responses. addMembers creates a fresh request on each call and does not keep it.
 * fetchTeamList stores its request in the field, so getTeamList can read the result from it.
 * getTeamList therefore needs fetchTeamList to have run first; otherwise the field is null and the
 * call throws.
 */
package com.brilalor.android.app.teamwork;

import app.model.ItemGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import app.service.DataFactory;

import app.board.AddTeamMemberRequest;

import app.request.BaseRequest;
import app.request.CompositeKey;

import app.callback.ResponseListener;

class TeamRequestHelper {

    /**
     * Set only by fetchTeamList. The local with the same name in addMembers does not touch it.
     */
    private TeamWorkRequest request;

    // Flattens single- and multi-valued fields into one list of name/value pairs.
    void addMembers(Map<String, String> singleValues, Map<String, List<String>> multipleValues, ResponseListener listener) {
        // The cast fails if the factory returns any type other than AddTeamMemberRequest for TEAM.
        BaseRequest request = (AddTeamMemberRequest) DataFactory.getInstance(DataFactory.DataType.TEAM);
        request.setListener(listener);
        request.setKey(new CompositeKey("team", "add_team_member"));

        HashMap<String, Object> params = new HashMap<>();
        List<BasicNameValuePair> itemList = new ArrayList<>();
        // A null or empty map adds nothing. Each single entry becomes one pair.
        if (singleValues != null && singleValues.size() > 0) {
            for(Map.Entry<String, String> item : singleValues.entrySet()) {
                itemList.add(new BasicNameValuePair(item.getKey(), item.getValue()));
            }
        }
        if (multipleValues != null && multipleValues.size() > 0) {
            for (Map.Entry<String, List<String>> item : multipleValues.entrySet()) {
                List<String> values  = item.getValue();
                // Each value becomes its own pair under the same name. Example: "ids" with "3" and
                // "4" adds ids=3 and ids=4. A null or empty list adds nothing.
                if (values != null && values.size() > 0) {
                    for(String value : values) {
                        itemList.add(new BasicNameValuePair(item.getKey(), value));
                    }
                }
            }
        }

        // The key is added only when at least one pair exists. Otherwise the request is sent with
        // an empty params map.
        if (itemList.size() > 0) {
            params.put("key_add_team_list", itemList);
        }
        request.setParams(params);
        request.execute(true);
    }

    void fetchTeamList(ResponseListener listener) {
        // Replaces any earlier request, so getTeamList always reads the latest fetch.
        this.request = (TeamWorkRequest)DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);
        this.request.setListener(listener);
        CompositeKey key = new CompositeKey("team_work", "fetch_team_list");
        this.request.setKey(key);
        HashMap<String, Object> params = new HashMap<>();
        this.request.setParams(params);
        request.execute(true);
    }

    ItemGroup getTeamList() {
        return this.request.getTeamListResult();
    }
}
