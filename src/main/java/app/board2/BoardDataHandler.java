/*
 * Builds requests for board actions and turns the server's board replies into list models for the
 * UI. The superclass asks getMethod, getUrl, getBody and getCacheKey about each action, chosen by
 * the second part of a CompositeKey, and then passes the reply to handleResponse. Only
 * "board_list" and "board_details" replies are parsed: the first fills boardMenu and allBoards
 * through parseBoardList and its helpers, the second fills boardDetails through parseBoardDetails.
 * Callers read the results through the three getters once a response has been handled; until then
 * each getter returns null.
 */
package app.board2;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.board.TaskGroup;
import app.callback.ResponseData;
import app.list.ListItem;
import app.request.CompositeKey;
import app.service.BrilaLorRequest;
import app.util.ServerConfig;

public class BoardDataHandler extends BrilaLorRequest {

    /**
     * Set only by parseBoardList, and only when the reply has a non-empty "boardGroups" array;
     * after a board-list reply without one it stays null.
     */
    private BoardDataSource boardMenu = null;
    /**
     * Replaced by each board-details reply that reaches data.data and never cleared, so a reply
     * that can't be parsed leaves the previous board's details in place.
     */
    private BoardDetails boardDetails = null;
    /**
     * Flat list of every visual board and every team board from the last board list; default
     * boards from group type 1 are kept only in boardMenu. parseTeamGroup appends to it, so it
     * must exist before any team group is parsed.
     */
    private ArrayList<ListItem> allBoards;

    /**
     * Expects the reply shaped as data.data holding a "board" object and a "columns" array; a
     * missing level or an empty string leaves boardDetails unchanged. Errors are caught and
     * printed, and because boardDetails is assigned before the columns are read, a failure partway
     * through leaves a new BoardDetails whose columns are null.
     */
    private void parseBoardDetails(String mBoardDetails) {
        try {
            if (!TextUtils.isEmpty(mBoardDetails)) {
                JSONObject jsonData = new JSONObject(mBoardDetails);
                JSONObject obj = jsonData.optJSONObject("data");
                if (obj != null) {

                    JSONObject columnObj = obj.optJSONObject("data");
                    if (columnObj != null) {
                        boardDetails = new BoardDetails();

                        JSONObject boardObj = columnObj.optJSONObject("board");
                        if (boardObj != null) {
                            boardDetails.setBoard(parseBoard(boardObj));
                        }

                        JSONArray columnsArray = columnObj.optJSONArray("columns");
                        ArrayList<ListItem> columns = null;

                        // An absent or empty columns array leaves columns null rather than an
                        // empty list, so callers of getColumns must handle null.
                        if (columnsArray != null && columnsArray.length() > 0) {
                            columns = new ArrayList<>();
                            for (int i = 0; i < columnsArray.length(); i++) {

                                // Each column becomes one TaskGroup whose children are the cards
                                // in that column's "data" array.
                                TaskGroup taskGroup = new TaskGroup();
                                JSONObject itemObj = columnsArray.optJSONObject(i);

                                String id = itemObj.optString("id");
                                String objectId = itemObj.optString("object_id");
                                String columnName = itemObj.optString("c_name");
                                String createAt = itemObj.optString("create_at");
                                String color = itemObj.optString("color");
                                String objectType = itemObj.optString("object_type");
                                boolean automationExists = itemObj.optBoolean("isAutomationExist");
                                String title = itemObj.optString("title");

                                JSONArray data = itemObj.optJSONArray("data");
                                ArrayList<ListItem> subtasks = null;

                                // Same rule as for columns: a column with no cards gets null
                                // children, not an empty list.
                                if (data != null && data.length() > 0) {

                                    subtasks = new ArrayList<>();
                                    for (int j = 0; j < data.length(); j++) {

                                        JSONObject childObj = data.optJSONObject(j);
                                        String chId = childObj.optString("id");
                                        String chDescription = childObj.optString("description");
                                        String chOwner = childObj.optString("owner");
                                        String chStatus = childObj.optString("status");
                                        String chCreateAt = childObj.optString("create_at");
                                        String chModifiedAt = childObj.optString("modified_at");
                                        String chUserId = childObj.optString("userId");
                                        String chOwnerFirstName = childObj.optString("owner_firstname");
                                        String chOwnerEmail = childObj.optString("owner_email");
                                        String chBoardColumn = childObj.optString("board_column");

                                        BoardItem boardItem = new BoardItem();
                                        boardItem.setId(chId);
                                        boardItem.setDescription(chDescription);
                                        boardItem.setOwner(chOwner);
                                        boardItem.setStatus(chStatus);
                                        boardItem.setCreateAt(chCreateAt);
                                        boardItem.setModifiedAt(chModifiedAt);
                                        boardItem.setUserId(chUserId);
                                        boardItem.setOwnerFirstName(chOwnerFirstName);
                                        boardItem.setOwnerEmail(chOwnerEmail);
                                        boardItem.setBoardColumn(chBoardColumn);
                                        subtasks.add(boardItem);
                                    }
                                }

                                // The column's values go into TaskGroup setters whose names differ
                                // from the JSON keys: object_id becomes createdBy, c_name
                                // assignedTo, create_at assignedBy, color owner, object_type
                                // priority, isAutomationExist done and title the group name. Code
                                // that reads a column back must use the matching getters.
                                taskGroup.setId(id);
                                taskGroup.setCreatedBy(objectId);
                                taskGroup.setAssignedTo(columnName);
                                taskGroup.setAssignedBy(createAt);
                                taskGroup.setOwner(color);
                                taskGroup.setPriority(objectType);
                                taskGroup.setDone(automationExists);
                                taskGroup.setGroupName(title);
                                taskGroup.setChildren(subtasks);
                                columns.add(taskGroup);
                            }
                        }
                        boardDetails.setColumns(columns);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts each entry of data.boardGroups by boardInfo.group_type: 1 gives default boards, 2
     * gives visual boards, and any other value, including a missing one that optInt reads as 0,
     * gives a team. Entries without boardGroup or boardInfo are skipped. Errors are caught and
     * printed, which can leave boardMenu partly filled.
     */
    private void parseBoardList(String mBoardList) {
        try {
            if (!TextUtils.isEmpty(mBoardList)) {
                JSONObject jsonData = new JSONObject(mBoardList);
                JSONObject obj = jsonData.optJSONObject("data");

                if (obj != null) {

                    JSONArray objItems = obj.optJSONArray("boardGroups");
                    if (objItems != null && objItems.length() > 0) {

                        // Both containers are created before the loop because parseTeamGroup,
                        // called inside it, appends to allBoards.
                        boardMenu = new BoardDataSource();
                        allBoards = new ArrayList<>();
                        ArrayList<ListItem> teams = new ArrayList<ListItem>();
                        for (int i = 0; i < objItems.length(); i++) {

                            JSONObject subItem = objItems.optJSONObject(i);
                            JSONObject boardGroupJson = subItem.optJSONObject("boardGroup");
                            if (boardGroupJson != null) {
                                JSONObject boardInfo = boardGroupJson.optJSONObject("boardInfo");

                                if (boardInfo != null) {
                                    int type = boardInfo.optInt("group_type");

                                    // If several groups have type 1, each one replaces the default
                                    // boards and colour set by the one before, so the last one
                                    // wins.
                                    if (type == 1) { // defaultboards
                                        String color = boardInfo.optString("color");
                                        ArrayList<ListItem> boards = this.parseBoards(boardGroupJson);

                                        boardMenu.setBoards(boards);
                                        boardMenu.setBoardsColor(color);

                                    } else if (type == 2) { // visual boards
                                        String color = boardInfo.optString("color");
                                        ArrayList<ListItem> visualBoards = parseVisualBoards(boardGroupJson);

                                        // Visual boards go into both allBoards and the menu. With
                                        // two type-2 groups the menu keeps only the second group's
                                        // boards, while allBoards holds both.
                                        allBoards.addAll(visualBoards);
                                        boardMenu.setVisualBoards(visualBoards);
                                        boardMenu.setVisualBoardsColor(color);

                                    } else { // teams
                                        // Teams accumulate in the local list, but the colour is
                                        // overwritten for each team group, so the menu ends up
                                        // with the last team's colour.
                                        String color = boardInfo.optString("color");
                                        BoardGroup boardGroup = parseTeamGroup(boardGroupJson);
                                        teams.add(boardGroup);
                                        boardMenu.setTeamsColor(color);
                                    }
                                }
                            }
                        }
                        // Set only after the loop finishes, so an exception partway through leaves
                        // the menu without any teams.
                        boardMenu.setTeams(teams);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the board object's fields into a Board. Keys that are missing give default values
     * instead of errors.
     */
    private Board parseBoard(JSONObject item) {

        Board board = new Board();

        String id = item.optString("id");
        String name = item.optString("name");
        String description = item.optString("description");
        String owner = item.optString("owner");
        String type = item.optString("type");
        String createAt = item.optString("create_at");
        String modifiedAt = item.optString("modified_at");
        String shareType = item.optString("share_type");
        String orgid = item.optString("org_id");
        String status = item.optString("status");
        String preference = item.optString("preferences");
        String firstname = item.optString("firstname");
        String lastname = item.optString("lastname");
        String fullName = item.optString("fullName");
        String canEdit = item.optString("canEditBoard");

        board.setId(id);
        board.setName(name);
        board.setDescription(description);
        board.setOwner(owner);
        board.setType(type);
        board.setCreateAt(createAt);
        board.setModifiedAt(modifiedAt);
        board.setShareType(shareType);
        board.setOrgId(orgid);
        board.setStatus(status);
        board.setPreferences(preference);
        board.setFirstname(firstname);
        board.setLastname(lastname);
        board.setFullName(fullName);
        // Editable is false only when canEditBoard reads exactly "0"; "1", any other text or a
        // missing key all give true.
        board.setEditable(!canEdit.equals("0"));

        return board;
    }

    /**
     * Turns a default group's boards array into list items by board_type: "1" becomes a
     * WorkstreamItem, "4" becomes an ExtendedBoardItem, and any other type is dropped. Returns an
     * empty list, never null, when the array is absent or empty.
     */
    private ArrayList<ListItem> parseBoards(JSONObject obj) { // parsing default Boards

        ArrayList<ListItem> result = new ArrayList<>();
        JSONArray boards = obj.optJSONArray("boards");
        if (boards != null && boards.length() > 0) {

            for (int i = 0; i < boards.length(); i++) {
                JSONObject boardItem = boards.optJSONObject(i);
                String boardType = boardItem.optString("board_type");

                if (boardType.equals("1")) { // default boards
                    WorkstreamItem workstreamItem = new WorkstreamItem();
                    String id = boardItem.optString("id");
                    String name = boardItem.optString("name");
                    String fullName = boardItem.optString("fullName");
                    String ownerName = boardItem.optString("ownerName");

                    JSONObject wsInfo = boardItem.optJSONObject("wsInfo");
                    // A workstream board without a wsInfo object is dropped completely rather than
                    // added with blank counts.
                    if (wsInfo != null) {
                        String lateCount = wsInfo.optString("late_count");
                        String doingCount = wsInfo.optString("doing_count");
                        String riskCount = wsInfo.optString("risk_count");
                        String pace = wsInfo.optString("pace");
                        String priority = wsInfo.optString("priority");
                        String startDate = wsInfo.optString("start_date");


                        workstreamItem.setId(id);
                        workstreamItem.setName(name);
                        workstreamItem.setFullName(fullName);
                        workstreamItem.setOwnerName(ownerName);
                        workstreamItem.setLateCount(lateCount);
                        workstreamItem.setDoingCount(doingCount);
                        workstreamItem.setRiskCount(riskCount);
                        workstreamItem.setPace(pace);
                        workstreamItem.setPriorityText(priority);
                        workstreamItem.setStartDate(startDate);
                        // The item type's ordinal is stored as priority. BoardTextViewHolder reads
                        // it to decide how to cast the item and which title to show.
                        workstreamItem.setPriority(ListItem.ItemType.BOARD_WORKSTREAM.ordinal());

                        result.add(workstreamItem);
                    }

                } else if (boardType.equals("4")) {  // visual boards
                    String id = boardItem.optString("id");
                    String name = boardItem.optString("name");
                    String fullName = boardItem.optString("fullName");
                    String ownerName = boardItem.optString("ownerName");

                    // In this path fullName goes into description and ownerName into html, whereas
                    // parseVisualBoards puts fullName into html.
                    ExtendedBoardItem visualBoardItem = new ExtendedBoardItem();
                    visualBoardItem.setId(id);
                    visualBoardItem.setTitle(name);
                    visualBoardItem.setPriority(ListItem.ItemType.VISUAL_BOARD.ordinal());
                    visualBoardItem.setDescription(fullName);
                    visualBoardItem.setHtml(ownerName);

                    result.add(visualBoardItem);
                }
            }
        }

        return result;
    }

    /**
     * Builds one team entry from boardInfo (id, name, member_count) and the group's boards; with
     * no boardInfo those three stay as the initial empty strings. Every board is read as a
     * workstream whatever its board_type, tagged with the team id, and added both to the group and
     * to allBoards, which must already exist.
     */
    private BoardGroup parseTeamGroup(JSONObject obj) {
        BoardGroup boardGroup = new BoardGroup();

        JSONArray boards = obj.optJSONArray("boards");
        String id = "";
        String name = "";
        String memberCount = "";

        JSONObject subObj = obj.optJSONObject("boardInfo");
        if (subObj != null) {
            id = subObj.optString("id");
            name = subObj.optString("name");
            memberCount = subObj.optString("member_count");
        }

        if (boards != null && boards.length() > 0) {
            ArrayList<ListItem> boardList = new ArrayList<>();

            for (int i = 0; i < boards.length(); i++) {
                JSONObject boardItem = boards.optJSONObject(i);

                WorkstreamItem workstreamItem = new WorkstreamItem();
                String boardId = boardItem.optString("id");
                String boardName = boardItem.optString("name");
                String fullName = boardItem.optString("fullName");

                JSONObject wsInfo = boardItem.optJSONObject("wsInfo");
                // As in parseBoards, a board lacking wsInfo is skipped. start_date and ownerName
                // are not read in this path.
                if (wsInfo != null) {
                    String lateCount = wsInfo.optString("late_count");
                    String doingCount = wsInfo.optString("doing_count");
                    String riskCount = wsInfo.optString("risk_count");
                    String pace = wsInfo.optString("pace");
                    String priority = wsInfo.optString("priority");

                    workstreamItem.setId(boardId);
                    workstreamItem.setName(boardName);
                    workstreamItem.setFullName(fullName);
                    workstreamItem.setLateCount(lateCount);
                    workstreamItem.setDoingCount(doingCount);
                    workstreamItem.setRiskCount(riskCount);
                    workstreamItem.setPace(pace);
                    workstreamItem.setPriorityText(priority);
                    workstreamItem.setTeamId(id);
                    workstreamItem.setPriority(ListItem.ItemType.BOARD_WORKSTREAM.ordinal());

                    boardList.add(workstreamItem);
                }
            }

            // With no boards, setBoards is never called and the group's boards are left unset;
            // allBoards gets nothing from this team.
            boardGroup.setBoards(boardList);
            allBoards.addAll(boardList);
        }

        boardGroup.setPriority(ListItem.ItemType.BOARD_TEAM.ordinal());
        boardGroup.setName(name);
        boardGroup.setMemberCount(memberCount);
        boardGroup.setId(id);

        return boardGroup;
    }

    /**
     * Every entry becomes a ExtendedBoardItem regardless of its board_type. fullName is stored as
     * the html field.
     */
    private ArrayList<ListItem> parseVisualBoards(JSONObject obj) {

        // Returns an empty list rather than null when boards is absent or empty. Only id, name and
        // fullName are read from each entry.
        ArrayList<ListItem> result = new ArrayList<>();
        JSONArray boards = obj.optJSONArray("boards");
        if (boards != null && boards.length() > 0) {

            for (int i = 0; i < boards.length(); i++) {
                JSONObject boardItem = boards.optJSONObject(i);

                String id = boardItem.optString("id");
                String title = boardItem.optString("name");
                String fullName = boardItem.optString("fullName");

                ExtendedBoardItem visualBoardItem = new ExtendedBoardItem();
                visualBoardItem.setId(id);
                visualBoardItem.setTitle(title);
                visualBoardItem.setPriority(ListItem.ItemType.VISUAL_BOARD.ordinal());
                visualBoardItem.setHtml(fullName);

                result.add(visualBoardItem);
            }
        }

        return result;
    }

    public BoardDataSource getBoardMenu() {
        return boardMenu;
    }

    /**
     * Returns the field itself, not a copy; the next board-list reply replaces it with a new list
     * or null.
     */
    public ArrayList<ListItem> getAllBoards() {
        return this.allBoards;
    }

    public BoardDetails getBoardDetails() {
        return this.boardDetails;
    }

    @Override
    public String getCacheKey() {
        // Only GET actions get a cache key: the board list uses a fixed key and details use a key
        // per board. For example, board id "42" gives "board_details42", and a null id gives
        // "board_detailsnull" through string concatenation. Every other action returns an empty
        // string.
        if (key != null) {
            if (getMethod(key) == 0) {
                if ("board_list".equals(key.getSecond())) {
                    return "zboard_list";
                } else if ("board_details".equals(key.getSecond())) {
                    return "board_details" + (String) params.get("key_board_Id");
                }
            }
        }
        return "";
    }

    @Override
    public Object getBody(CompositeKey request) {
        // Builds the JSON body for POST actions from values the caller put in params; every other
        // action, including GETs and deletes, gets null. A JSONException skips only the remaining
        // puts, and the partly filled object is still returned.
        JSONObject jsonObject = null;
        if ("sort_board_favorites".equals(request.getSecond())) {
            jsonObject = new JSONObject();
            try {
                ArrayList<Object> list = (ArrayList<Object>) params.get("fav_board_list");
                // A null or empty favourites list gives an object without "ids", not one with an
                // empty array.
                if (list != null && !list.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        jsonArray.put(list.get(i));
                    }
                    jsonObject.put("ids", jsonArray);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("filter_save_board_info".equals(request.getSecond())) {
            jsonObject = new JSONObject();
            try {
                String id = (String) params.get("key_board_Id");
                String name = (String) params.get("board_name");
                String description = (String) params.get("board_info");

                // JSONObject.put with a null value removes the key, so any of these params that is
                // missing is left out of the body instead of being sent as null.
                jsonObject.put("id", id);
                jsonObject.put("name", name);
                jsonObject.put("description", description);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("save_column".equals(request.getSecond()) || "update_column".equals(request.getSecond())) {
            jsonObject = new JSONObject();
            try {
                String boardId = (String) params.get("key_board_Id");
                String columnId = (String) params.get("column_id");
                String cName = (String) params.get("column_name");

                jsonObject.put("board_id", boardId);
                jsonObject.put("c_name", cName);
                // The column id is added only when it is non-empty. save_column and update_column
                // share this builder, and their bodies differ only in whether params carried a
                // column id.
                if (!TextUtils.isEmpty(columnId)) {
                    jsonObject.put("id", columnId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("change_column".equals(request.getSecond())) {
            jsonObject = new JSONObject();
            try {
                String boardId = (String) params.get("key_board_Id");
                String itemId = (String) params.get("item_id");
                String columnId = (String) params.get("column_id");
                String newColumnId = (String) params.get("new_column_id");

                ArrayList<Object> list = (ArrayList<Object>) params.get("id_list");

                // The sorting array is always present in the body and is empty when id_list is
                // absent; its elements are copied as they are.
                JSONArray jsonArray = new JSONArray();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        jsonArray.put(list.get(i));
                    }
                }

                jsonObject.put("board_id", boardId);
                jsonObject.put("item_id", itemId);
                jsonObject.put("column_id", columnId);
                jsonObject.put("new_column_id", newColumnId);
                jsonObject.put("sorting_items", jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("sort_column".equals(request.getSecond())) {
            jsonObject = new JSONObject();
            try {
                String boardId = (String) params.get("key_board_Id");
                String columnId = (String) params.get("column_id");
                // Unlike change_column, id_list here holds ListItem objects, and only their ids
                // are sent, in list order.
                ArrayList<ListItem> list = (ArrayList<ListItem>) params.get("id_list");

                JSONArray jsonArray = new JSONArray();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        jsonArray.put(list.get(i).getId());
                    }
                }
                jsonObject.put("board_id", boardId);
                jsonObject.put("column_id", columnId);
                jsonObject.put("items", jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("save_free_text".equals(request.getSecond())) {
            jsonObject = new JSONObject();
            try {
                String columnId = (String) params.get("column_id");
                String itemId = (String) params.get("item_id");
                String description = (String) params.get("description");

                jsonObject.put("column_id", columnId);
                jsonObject.put("description", description);

                // As with columns, the item id is included only when params carries a non-empty
                // one.
                if (!TextUtils.isEmpty(itemId)) {
                    jsonObject.put("id", itemId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    // 0 = GET, 1 = POST, 3 = DELETE, -1 = unknown action
    @Override
    public int getMethod(CompositeKey request) {
        // Any action not listed keeps -1. A switch on a null String throws NullPointerException,
        // so the action name must not be null.
        int result = -1;

        switch (request.getSecond()) {

            case "board_list":
            case "board_details":
                result = 0;
                break;

            case "save_free_text":
            case "change_column":
            case "save_column":
            case "update_column":
            case "sort_column":
            case "sort_board_favorites":
            case "filter_save_board_info":
                result = 1;
                break;

            case "delete_board_item":
            case "delete_column":
                result = 3;
                break;
        }
        return result;
    }

    @Override
    public String getUrl(CompositeKey request) {
        // Returns a full URL made by putting the server base URL in front of the action's path;
        // unknown actions and a null request give an empty string.
        String url = "";

        if (request != null) {

            switch (request.getSecond()) {
                case "save_free_text":
                    url = "/wb/api/v2/sharedBoard/save_free_text";
                    break;

                // Creating and updating a column share one endpoint and one body builder.
                case "update_column":
                case "save_column":
                    url = "/wb/api/v2/sharedBoard/save_column";
                    break;

                case "delete_column":
                    // String.valueOf turns a missing param into the text "null", which then
                    // appears in the path.
                    String columnId = String.valueOf(params.get("column_id"));
                    String boardId0 = String.valueOf(params.get("key_board_Id"));
                    url = String.format("/wb/api/v2/sharedBoard/%s/columns/%s", boardId0, columnId);
                    break;

                case "sort_board_favorites":
                    url = "/wb/api/v2/sharedBoard/save_favorites_order";
                    break;

                case "sort_column":
                    url = "/wb/api/v2/sharedBoard/sort_column";
                    break;

                case "change_column":
                    url = "/wb/api/v2/sharedBoard/change_column";
                    break;

                case "delete_board_item":
                    String boardId = String.valueOf(params.get("key_board_Id"));
                    String itemId = String.valueOf(params.get("item_id"));
                    url = String.format("/wb/api/v2/sharedBoard/%s/deletecard/%s", boardId, itemId);
                    break;

                case "board_details":
                    String boardId2 = String.valueOf(params.get("key_board_Id"));
                    String width = String.valueOf(params.get("column_width"));
                    // Example: board id "42" and column_width 300 give
                    // "/wb/api/v2/sharedBoard/42?width=300" before the base URL is added.
                    url = String.format("/wb/api/v2/sharedBoard/%s?width=%s", boardId2, width);
                    break;

                case "filter_save_board_info":
                    url = "/wb/api/v2/board/save_board_info";
                    break;

                case "board_list":
                    url = "/wb/api/v2/board/board_menu_data";
                    break;
            }

            if (!TextUtils.isEmpty(url)) {
                url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), url);
            }
        }
        return url;
    }

    @Override
    public boolean handleResponse(ResponseData response) throws JSONException {
        // The superclass handles the response first. The action is then read from the payload,
        // which must be the request's CompositeKey.
        super.handleResponse(response);

        CompositeKey key = (CompositeKey) response.getPayload();
        String data = response.getData();

        if ("board_list".equals(key.getSecond())) {
            // Clearing both first means a board-list reply that fails to parse or has no groups
            // leaves the getters returning null instead of the previous menu. Board details are
            // not cleared this way.
            boardMenu = null;
            allBoards = null;
            parseBoardList(data);
        } else if ("board_details".equals(key.getSecond())) {
            parseBoardDetails(data);
        }

        // Returns true for every response, whatever the action or the outcome of parsing.
        return true;
    }

    @Override
    public void onFailure(String response) {

    }
}
