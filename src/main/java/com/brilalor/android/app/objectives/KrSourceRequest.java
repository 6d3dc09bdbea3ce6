/*
 * Fetches the source details of one key result, named by the metric_id param, for five source
 * kinds picked by the second part of a CompositeKey. All five share one URL and method code and
 * differ only in how the reply is parsed. handleResponse reads the kind from the request's own key
 * field, and parseSources builds one KeyResultItem per source object through a mapper for that
 * kind. For the cascade kind it also joins the pending owner names into one string, and callers
 * read sources and pendingOwnerNames after the response is handled.
 */
package com.brilalor.android.app.objectives;

import android.text.TextUtils;
import android.util.Log;

import app.callback.ResponseData;
import app.list.ListItem;
import app.list.ListItem.ItemType;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request adapter for key-result source metadata.
 *
 * <p>Maps different KR source payload shapes (ws/group/cascade/mit/rollup) to {@link KeyResultItem} rows.
 */
public class KrSourceRequest extends BrilaLorRequest {
  /**
   * Log tag used when a response fails to parse.
   */
  private static final String TAG = "r0";
  /**
   * Null until the first parsed response that has a data object.
   */
  private List<ListItem> sources;
  private String pendingOwnerNames;

  /**
   * Shared by the cascade and mit kinds: both get the CASCADE_KR_SOURCE priority and differ only
   * in rank, 3 for cascade and 12 for mit. JSON keys land in setters with other names, such as
   * kr_name in ownerName and metric_id in dueDate, so readers must use the same pairing.
   */
  private void parseCascadeSource(KeyResultItem item, JSONObject json, String type) {
    item.setPriority(ItemType.CASCADE_KR_SOURCE.ordinal());
    item.setOwnerName(json.optString("kr_name"));
    item.setComment(json.optString("source_name"));
    item.setUnit(json.optString("owner_id"));
    item.setTargetValue(json.optString("last_updated"));
    item.setPeriod(json.optString("duration"));
    item.setDueDate(json.optString("metric_id"));
    item.setOwner(json.optString("achieve_text"));
    item.setColorCode(json.optString("progress_color"));
    item.setParentId(json.optString("target_text"));
    item.setCompletedAt(json.optString("kr_owner_name"));
    item.setLastModifiedBy(json.optString("team_name"));
    item.setStatus(json.optString("team_owner"));
    // Only target_display 1 sets archived; a missing or other value gives false.
    item.setArchived(json.optInt("target_display") == 1);

    switch (type) {
      case "fetch_cascade_kr_source":
        item.setRank(3);
        break;
      case "fetch_mit_kr_source":
        item.setRank(12);
        break;
    }
  }

  private void parseGroupSource(KeyResultItem item, JSONObject json) {
    item.setPriority(ItemType.GROUP_KR_SOURCE.ordinal());
    item.setImageUrl(json.optString("picture_url"));
    item.setDescription(json.optString("owner_name"));
    item.setUnit(json.optString("owner_id"));
    item.setTargetValue(json.optString("last_updated"));
    // can_update sets editable, while can_ping sets canUpdate; each is true only for the value 1.
    item.setEditable(json.optInt("can_update") == 1);
    item.setCanUpdate(json.optInt("can_ping") == 1);
  }

  private void parseWsSource(KeyResultItem item, JSONObject json) {
    item.setPriority(ItemType.WS_KR_SOURCE.ordinal());
    item.setSubtitle(json.optString("ws_id"));
    item.setTitle(json.optString("ws_name"));
    item.setImageUrl(json.optString("column_name"));
    item.setNameAlias(json.optString("team_name"));
    item.setDescription(json.optString("owner_name"));
  }

  private void parseRollUpSource(KeyResultItem item, JSONObject json) {
    item.setPriority(ItemType.ROLL_UP_OKR_SOURCE.ordinal());
    item.setCreatedAt(json.optString("goal_name"));
    item.setUpdatedAt(json.optString("goal_id"));
    item.setLastModifiedBy(json.optString("team_name"));
    item.setDescription(json.optString("owner_name"));
    // The suffix is always added: days_left 5 gives "5 days left", and a missing value gives "
    // days left".
    item.setCurrentValue(json.optString("days_left") + " days left");
    item.setColorCode(json.optString("progress_color"));
    item.setCompletionPercent(json.optInt("percentage_completed"));
    item.setPeriod(json.optString("period"));
    item.setHasComments(json.optInt("canView") == 1);
  }

  /**
   * A data object always replaces sources with a new list, even when the sources array is missing;
   * entries that are not objects are skipped.
   */
  private void parseSources(String response, String secondKey) {
    try {
      if (!TextUtils.isEmpty(response)) {
        JSONObject json = new JSONObject(response);
        JSONObject objJson = json.optJSONObject("data");
        if (objJson != null) {
          JSONArray array = objJson.optJSONArray("sources");
          sources = new ArrayList<>();
          if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
              JSONObject data = array.optJSONObject(i);
              KeyResultItem item = new KeyResultItem();

              if (data != null) {
                int type;
                switch (secondKey) {
                  case "fetch_ws_kr_source":
                    type = 0;
                    break;
                  case "fetch_group_kr_source":
                    type = 1;
                    break;
                  case "fetch_cascade_kr_source":
                    type = 2;
                    break;
                  case "fetch_mit_kr_source":
                    type = 3;
                    break;
                  case "fetch_roll_up_okr_source":
                    type = 4;
                    break;
                  default:
                    type = -1;
                }

                switch (type) {
                  case 0:
                    parseWsSource(item, data);
                    break;
                  case 1:
                    parseGroupSource(item, data);
                    break;
                  case 2:
                  case 3:
                    parseCascadeSource(item, data, secondKey);
                    break;
                  case 4:
                    parseRollUpSource(item, data);
                    break;
                }
                sources.add(item);
              }
            }
          }

          // Names are joined with a leading space and commas, so ["A", "B"] becomes " A, B" and an
          // empty array gives an empty string. If the array is missing, the previous
          // pendingOwnerNames stays.
          if ("fetch_cascade_kr_source".equalsIgnoreCase(secondKey)) {
            JSONArray pendingKrs = objJson.optJSONArray(
                "pending_key_results_owner_names");
            if (pendingKrs != null) {
              StringBuilder builder = new StringBuilder();
              for (int i = 0; i < pendingKrs.length(); i++) {
                if (!TextUtils.isEmpty(builder)) {
                  builder.append(",");
                }
                builder.append(" ");
                builder.append(pendingKrs.getString(i));
              }
              pendingOwnerNames = builder.toString();
            }
          }
        }
      }
    } catch (JSONException e) {
      // A parse error is only logged; if it comes from the pending names, sources has already been
      // replaced.
      Log.e(TAG, e.toString());
    }
  }

  List<ListItem> getSources() {
    return sources;
  }

  String getPendingOwnerNames() {
    return pendingOwnerNames;
  }

  @Override
  public Object getBody(CompositeKey key) {
    // No source request sends a body.
    return null;
  }

  @Override
  public int getMethod(CompositeKey key) {
    String secondKey = key.getSecond();
    int type = -1;
    switch (secondKey) {
      case "fetch_ws_kr_source":
      case "fetch_group_kr_source":
      case "fetch_cascade_kr_source":
      case "fetch_mit_kr_source":
      case "fetch_roll_up_okr_source":
        type = 0;
        break;
    }
    return type;
  }

  @Override
  public String getUrl(CompositeKey key) {
    String url = "";
    if (key != null) {
      String secondKey = key.getSecond();
      switch (secondKey) {
        case "fetch_ws_kr_source":
        case "fetch_group_kr_source":
        case "fetch_cascade_kr_source":
        case "fetch_mit_kr_source":
        case "fetch_roll_up_okr_source":
          // The same path serves every kind, so the kind affects only which mapper parses the
          // reply.
          String metricId = (String) this.params.get("metric_id");
          url = String.format("/wb/api/v2/goal/sourcedetails/%s", metricId);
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
    super.handleResponse(responseData);
    // Uses key instead of the response payload, so key must still be the key of the
    // request this response belongs to.
    String secondKey = this.key.getSecond();

    switch (secondKey) {
      case "fetch_ws_kr_source":
      case "fetch_group_kr_source":
      case "fetch_cascade_kr_source":
      case "fetch_mit_kr_source":
      case "fetch_roll_up_okr_source":
        String response = responseData.getData();
        parseSources(response, secondKey);
        break;
    }
    return true;
  }

  @Override
  public void onFailure(String url) {

  }
}
