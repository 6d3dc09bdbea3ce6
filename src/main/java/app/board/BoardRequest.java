/*
 * Builds and parses the requests for a task board: three reads (the workstream list, one
 * workstream's board, and the "my work" board) and a set of writes that move, sort, add and rename
 * items and columns or save filters and preferences. getMethod gives each action its kind, getUrl
 * builds the address from params, and getBody turns params into a JSON payload. handleResponse
 * parses only the three reads, into workstreams or board. parseBoard reads the board-wide filters
 * and permissions first and then walks each column's aiList through parseItems and parseItem,
 * which use those filters to drop or mark items.
 */
package app.board;

import android.text.TextUtils;

import com.brilalor.android.app.BrilaLorApplication;

import app.callback.ResponseData;
import app.list.ListItem;
import app.model.Chapter;
import app.model.Library;
import app.model.TaskStatus;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.CommonUtils;
import app.util.JsonParser;
import app.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardRequest extends BrilaLorRequest {

    /**
     * Replaced only when a workstream_list response yields a non-null Library; otherwise the
     * previous list stays.
     */
    private List<Chapter> workstreams;
    private Board board = null;

    /**
     * isMyWork is true only for the my_work_board_view response; it uppercases column titles and
     * is copied onto each item as its visible flag.
     */
    private void parseBoard(String result, boolean isMyWork) {
        JSONArray columns, ai;
        JSONObject object;

        try {
            if (!TextUtils.isEmpty(result)) {
                object = new JSONObject(result);

                // The new Board replaces the old one as soon as the text parses as JSON, so a
                // failure later in this method leaves a partly filled board rather than the
                // previous one.
                this.board = new Board();
                columns = null;
                ai = null;

                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    JSONObject data_ = data.optJSONObject("data");
                    if (data_ != null) {
                        String boardType = data_.optString("boardType");
                        String tagName = data_.optString("tagName");
                        String teamId = data_.optString("teamId");
                        String teamName = data_.optString("teamName");
                        String tagId = data_.optString("tagId");
                        columns = data_.optJSONArray("columns");
                        String subaction = "";
                        // Defaults used when boardFilters is absent: an empty highlight flag
                        // leaves each item's enabled state untouched, and "0" turns off the
                        // done-item hiding in parseItem.
                        String doneItems = "0";
                        String highlightedMyItems = "";

                        JSONObject filters = data_.optJSONObject("boardFilters");
                        if (filters != null) {
                            subaction = filters.optString("subaction");
                            highlightedMyItems = filters.optString("highlighted_my_items");
                            // optString gives "" for a missing key and, on Android, "null" for a
                            // JSON null; only the empty case is replaced below, so parseItem
                            // checks for "null" before parsing the number.
                            doneItems = filters.optString("done_items");

                            this.board.setColor(subaction);
                            this.board.setHighlightedMyItems(highlightedMyItems);
                            // doneItems is passed to Integer.parseInt in parseItem, so an empty value
                            // becomes "0".
                            if (TextUtils.isEmpty(doneItems)) {
                                doneItems = "0";
                            }
                            this.board.setStatus(doneItems);
                        }

                        int count = 0;
                        int page = 0;
                        int total = 0;

                        // The three permission flags are read with optInt, which gives 0 when
                        // missing, and are stored in taskCount, pageIndex and totalTasks in that
                        // order; without wsPermissions the board keeps its defaults.
                        JSONObject json = data_.optJSONObject("wsPermissions");
                        if (json != null) {
                            count = json.optInt("is_manager");
                            page = json.optInt("is_co_manager");
                            total = json.optInt("is_team_admin");

                            this.board.setTaskCount(count);
                            this.board.setPageIndex(page);
                            this.board.setTotalTasks(total);
                        }

                        // Stays null when columns is missing or empty, so the board's children are
                        // then null rather than an empty list.
                        ArrayList<ListItem> items = null;

                        if (columns != null && columns.length() > 0) {
                            items = new ArrayList<>();
                            for (int i = 0; i < columns.length(); i++) {
                                Column item = new Column();

                                object = columns.optJSONObject(i);
                                String statusCode = object.optString("status");
                                String columnId = object.optString("id");

                                // On a board of type "1", a column whose id equals the PAUSE or
                                // NEXT status code sets the starred or archived flag. Ids that are
                                // empty or "null" are skipped; a non-numeric id throws, and the
                                // outer catch ends the whole parse.
                                if (boardType.equals("1")) {
                                    if (!TextUtils.isEmpty(columnId) && !columnId.equals("null")) {
                                        if (Integer.parseInt(columnId) == TaskStatus.PAUSE.getCode()) {
                                            this.board.setStarred(true);
                                        }
                                        if (Integer.parseInt(columnId) == TaskStatus.NEXT.getCode()) {
                                            this.board.setArchived(true);
                                        }
                                    }
                                }

                                String name = object.optString("title");

                                ai = object.optJSONArray("aiList");
                                ArrayList<ListItem> tasks = null;
                                // A column with no aiList, or an empty one, gets null children
                                // instead of an empty list.
                                if (ai != null && ai.length() > 0) {
                                    tasks = parseItems(ai, highlightedMyItems, subaction, doneItems, isMyWork);
                                }

                                item.setId(columnId);
                                item.setStatusCode(statusCode);

                                // For example "In progress" becomes "IN PROGRESS" on a type "1"
                                // board or on the my-work board; other boards keep the title as
                                // sent.
                                if (boardType.equals("1") || isMyWork) {
                                    name = name.toUpperCase();
                                }
                                item.setGroupName(name);
                                item.setChildren(tasks);

                                items.add(item);
                            }
                        }

                        // These board-wide values are set only after every column has parsed; when
                        // data.data is missing, the board stays a fresh empty Board.
                        this.board.setBoardType(boardType);
                        this.board.setDescription(tagName);
                        this.board.setParentName(tagId);
                        this.board.setDueDate(teamId);
                        this.board.setNotes(teamName);
                        this.board.setChildren(items);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one WorkItem from an aiList entry, or returns null when the board filters hide it.
     * subaction is the subaction filter, doneItems is the done_items value as a decimal string,
     * and highlightedMyItems is the highlighted_my_items flag.
     */
    private WorkItem parseItem(JSONObject json, String highlightedMyItems, String subaction, String doneItems, boolean isMyWork) {
        // null is returned only for a null entry or for an item that one of the filters below
        // hides.
        WorkItem item = null;

        if (json != null) {
            item = new WorkItem();

            String id = json.optString("id");
            String description = json.optString("description");
            String dueDate = json.optString("due_date");
            String dueDateTextFormatted = json.optString("dueDateTextFormatted");
            String firstname = json.optString("owner_firstname");
            String lastname = json.optString("owner_lastname");
            String parent = json.optString("parent");
            // Child items are skipped when the subaction filter is "1"
            if (!TextUtils.isEmpty(parent) && !parent.equals("null")) {
                if (subaction.equals("1")) {
                    return null;
                }
            }

            String owner = json.optString("owner");
            String state = json.optString("state");
            String tagName = json.optString("tagName");

            // An item whose formatted due date reads "No Date" in any letter case is dropped when
            // it is in the DONE state and done_items is a positive number; a done_items of "null"
            // short-circuits before Integer.parseInt.
            if (!TextUtils.isEmpty("dueDateTextFormatted") && "No Date".equalsIgnoreCase(dueDateTextFormatted)) {
                if (!doneItems.equals("null") && Integer.parseInt(doneItems) > 0) {
                    if (!TextUtils.isEmpty(state) && Integer.parseInt(state) == TaskStatus.DONE.getCode()) {
                        return null;
                    }
                }
            }

            // A done item with a due date is hidden once CommonUtils.daysBetween(now, due) exceeds
            // done_items. due_date is in seconds, so 1700000000 becomes 1700000000000 ms before
            // the comparison. An empty or JSON null due_date skips this check.
            if (!TextUtils.isEmpty(state) && Integer.parseInt(state) == TaskStatus.DONE.getCode()) {
                if (!TextUtils.isEmpty(dueDate) && !dueDate.equals("null") && Long.parseLong(dueDate) > 0) {
                    if (!TextUtils.isEmpty(doneItems)) {
                        if (!doneItems.equals("null") && Integer.parseInt(doneItems) > 0) {
                            long due = Long.parseLong(dueDate);
                            due *= 1000L;
                            long current = System.currentTimeMillis();

                            long days = CommonUtils.daysBetween(current, due);
                            // With done_items "7", an item 8 days from its due date is hidden and
                            // one 7 days away is kept.
                            if (days > Integer.parseInt(doneItems)) {
                                return null;
                            }
                        }
                    }
                }
            }

            String rag = json.optString("rag");

            // An empty flag leaves enabled at the WorkItem default. "1" enables only items whose
            // owner equals the current user's code; for example, code 42 enables owner "42". Any
            // other value disables every item.
            if (!TextUtils.isEmpty(highlightedMyItems)) {
                boolean highlighted = highlightedMyItems.equals("1");
                if (highlighted) {
                    String userId = String.valueOf(BrilaLorApplication.getInstance().getUserInfo().getCode());
                    boolean isMyItem = false;
                    if (!TextUtils.isEmpty(owner)) {
                        isMyItem = userId.equals(owner);
                    }
                    item.setEnabled(isMyItem);
                } else {
                    item.setEnabled(false);
                }
            }

            // rag and priority are stored as ints in pageIndex and pageSize and skipped when empty
            // or "null"; a non-numeric value throws up to parseBoard's catch.
            if (!TextUtils.isEmpty(rag) && !rag.equals("null")) {
                item.setPageIndex(Integer.parseInt(rag));
            }

            String priority = json.optString("priority");

            if (!TextUtils.isEmpty(priority) && !priority.equals("null")) {
                item.setPageSize(Integer.parseInt(priority));
            }

            item.setDescription(description);
            item.setId(id);
            item.setSubHeading(firstname);
            item.setFooter(lastname);
            item.setSummary(firstname + " " + lastname);
            item.setOwnerId(owner);
            // heading keeps the raw due_date seconds string, while code keeps the server's
            // formatted text.
            item.setHeading(dueDate);
            item.setCode(dueDateTextFormatted);
            item.setHint(tagName);
            item.setUrl(parent);
            item.setStatus(state);
            item.setVisible(isMyWork);
        }

        return item;
    }

    /**
     * Keeps the aiList order and leaves out the entries parseItem returns as null, so the result
     * is never null but may be empty.
     */
    private ArrayList<ListItem> parseItems(JSONArray array, String highlightedMyItems, String subaction, String doneItems, boolean isMyWork) {
        ArrayList<ListItem> items = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            WorkItem item = parseItem(json, highlightedMyItems, subaction, doneItems, isMyWork);
            if (item != null) {
                items.add(item);
            }
        }

        return items;
    }

    private void parseWorkstreams(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = new JSONObject(result);

                Library model = JsonParser.parseWorkspaceData(object);
                if (model != null) {
                    this.workstreams = model.getWorkstreams();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Board getBoard() {
        return board;
    }

    public List<Chapter> getWorkstreams() {
        return workstreams;
    }

    @Override
    public Object getBody(CompositeKey key) {
        JSONObject payload = null;
        if ("change_column".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String act_id = (String) params.get("act_id");
                String column_id = (String) params.get("column_id");
                String new_column_id = (String) params.get("new_column_id");
                // The workstream id is read from team_work_id but sent as ws_id.
                String ws_id = (String) params.get("team_work_id");

                payload.put("act_id", act_id);
                payload.put("column_id", column_id);
                payload.put("new_column_id", new_column_id);
                payload.put("ws_id", ws_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("change_my_work_ai_column".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String act_id = (String) params.get("act_id");
                String new_column_id = (String) params.get("new_column_id");

                payload.put("act_id", act_id);
                payload.put("new_column_id", new_column_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("save_column".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String c_name = (String) params.get("column_name");

                payload.put("c_name", c_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("update_column".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String c_name = (String) params.get("column_name");
                String id = (String) params.get("column_id");

                payload.put("c_name", c_name);
                payload.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("update_my_work_column".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String c_name = (String) params.get("column_name");
                String id = (String) params.get("column_id");

                // The my-work rename sends title and column_id, where update_column sends c_name
                // and id.
                payload.put("title", c_name);
                payload.put("column_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("add_ai".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String board_type = (String) params.get("board_type");
                String workStreamId = (String) params.get("team_work_id");
                String columnId = (String) params.get("column_id");
                String assign = (String) params.get("self_id");
                String description = (String) params.get("description");

                // A type "1" board sends the target column id as the state; other boards send
                // state "1" and put the column in boardColumn.
                if (board_type != null && board_type.equals("1")) {
                    payload.put("state", columnId);
                } else {
                    payload.put("state", "1");
                    payload.put("boardColumn", columnId);

                }
                payload.put("assign", assign);
                payload.put("description", description);
                payload.put("workstream", workStreamId);
                // org.json's put with a null value removes the mapping, so the payload ends up
                // without a due_date key.
                payload.put("due_date", null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("board_filters".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String subaction = (String) params.get("sub_actions");
                String highlighted_my_items = (String) params.get("highlight_my_items");
                // done_items must be stored in params as an Integer; the cast unboxes it.
                int done_items = (int) params.get("done_items");

                payload.put("subaction", subaction);
                payload.put("highlighted_my_items", highlighted_my_items);
                payload.put("done_items", done_items);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("my_work_board_filters".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String subaction = (String) params.get("sub_actions");
                int done_items = (int) params.get("done_items");

                payload.put("subaction", subaction);
                // The my-work filters always send "0" for highlighted_my_items and
                // hide_done_items; only subaction and done_items come from params.
                payload.put("highlighted_my_items", "0");
                payload.put("done_items", done_items);
                payload.put("hide_done_items", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("board_preferences".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String tagId = (String) params.get("tag_id");
                String teamId = (String) params.get("team_id");
                String pause_visible = (String) params.get("pause_visible");
                String next_visible = (String) params.get("next_visible");

                payload.put("tagId", tagId);
                payload.put("teamId", teamId);
                payload.put("pause_visible", pause_visible);
                payload.put("next_visible", next_visible);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("sort_column".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String ws_id = (String) params.get("team_work_id");
                String column_id = (String) params.get("column_id");

                // The ids are sent in list order as ints, so ListItems with ids "12" and "5" give
                // [12,5]. Each id must parse as an integer, and a null or empty list sends an
                // empty array.
                ArrayList<ListItem> itemList = (ArrayList<ListItem>) params.get("id_list");
                JSONArray list = new JSONArray();
                if (itemList != null && !itemList.isEmpty()) {
                    for (int i = 0; i < itemList.size(); i++) {
                        list.put(i, Integer.parseInt(itemList.get(i).getId()));
                    }
                }

                payload.put("ws_id", ws_id);
                payload.put("column_id", column_id);
                payload.put("ids", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("sort_my_work_column".equals(key.getSecond())) {
            payload = new JSONObject();
            try {
                String column_id = (String) params.get("column_id");

                ArrayList<ListItem> itemList = (ArrayList<ListItem>) params.get("id_list");
                JSONArray list = new JSONArray();
                // Unlike sort_column, there is no null check here, so id_list must be present for
                // this action.
                for (int i = 0; i < itemList.size(); i++) {
                    list.put(i, Integer.parseInt(itemList.get(i).getId()));
                }

                payload.put("column_id", column_id);
                payload.put("ids", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return payload;
    }

    // Request kind for the action; -1 when the action is not handled here.
    @Override
    public int getMethod(CompositeKey key) {
        int kind = -1;

        switch (key.getSecond()) {
            case "workstream_list":
            case "ai_board":
            case "my_work_board_view":
                kind = 0;
                break;
            case "change_column":
            case "add_ai":
            case "sort_column":
            case "board_filters":
            case "my_work_board_filters":
            case "sort_my_work_column":
            case "change_my_work_ai_column":
            case "save_column":
            case "update_column":
            case "update_my_work_column":
            case "board_preferences":
                kind = 1;
                break;
            // delete_column is the only action of kind 3; getBody builds no payload for it.
            case "delete_column":
                kind = 3;
                break;
        }

        return kind;

    }

    @Override
    public String getUrl(CompositeKey key) {
        String url = "";

        if (key != null) {
            switch (key.getSecond()) {
                case "workstream_list":
                    url = "/wb/index.php/api/usr_myWsMems";
                    break;
                case "ai_board":
                    // String.valueOf turns a missing team_work_id into "null", giving a path such
                    // as /wb/api/v2/board/boardview/null.
                    String board_id = String.valueOf(params.get("team_work_id"));
                    url = String.format("/wb/api/v2/board/boardview/%s", board_id);
                    break;
                case "my_work_board_view":
                    url = "/wb/api/v2/activity/mywork_boardview";
                    break;
                case "update_column":
                    board_id = String.valueOf(params.get("team_work_id"));
                    url = String.format("/wb/api/v2/board/%s/column", board_id);
                    break;
                case "update_my_work_column":
                    url = "/wb/api/v2/activity/save_mywork_column_header";
                    break;
                // save_column and update_column share the same path and differ only in their
                // payloads.
                case "save_column":
                    board_id = String.valueOf(params.get("team_work_id"));
                    url = String.format("/wb/api/v2/board/%s/column", board_id);
                    break;
                case "delete_column":
                    String column_id = String.valueOf(params.get("column_id"));
                    url = String.format("/wb/api/v2/board/column/%s", column_id);
                    break;
                case "change_column":
                    url = "/wb/api/v2/board/change_column";
                    break;
                case "change_my_work_ai_column":
                    url = "/wb/api/v2/activity/save_mywork_change_column_ai";
                    break;
                case "board_preferences":
                    url = "/wb/api/v2/board/save_board_preference";
                    break;
                case "sort_column":
                    url = "/wb/api/v2/board/sort_column_ai";
                    break;
                case "sort_my_work_column":
                    url = "/wb/api/v2/activity/save_mywork_sorting_column_ai";
                    break;
                case "board_filters":
                    url = "/wb/api/v2/board/save_board_filters";
                    break;
                case "my_work_board_filters":
                    url = "/wb/api/v2/activity/save_mywork_board_filters";
                    break;
                case "add_ai":
                    url = "/wb/index.php/api/ai_newai";
                    break;
            }

            // An unknown action or a null key returns "" without the base URL.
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
        // The base class handles the response first. Only the three read actions are parsed here,
        // and true is returned for every action.
        super.handleResponse(responseData);

        CompositeKey key = (CompositeKey) responseData.getPayload();
        String result = responseData.getData();

        switch (key.getSecond()) {
            case "workstream_list":
                this.parseWorkstreams(result);
                break;
            case "ai_board":
                this.parseBoard(result, false);
                break;
            case "my_work_board_view":
                this.parseBoard(result, true);
                break;
        }
        return true;
    }
}
