/*
 * Server stand-in endpoints of boards, teams, work streams, my work and today (part of StubServer,
 * a replacement for the app's server in tests and local runs). Action items, the columns of custom
 * boards, shared boards, team managers and team functions live in memory, seeded from the "boards"
 * key of stubs/data.json; users, teams and work streams are the stand-in's own. Images put on
 * shared boards' cards are kept in memory and served under /wb/uploads/board/. Progress boards
 * ("1") have one column per state, whose id is the state code; custom boards ("2") keep their own
 * columns. Work stream -11 is the user's personal one.
 */
package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubServer.Call;
import stubs.StubServer.Reply;

final class BoardEndpoints {

    private static final String API = StubServer.API;
    private static final String V2 = "/wb/api/v2/";
    private static final int PERSONAL_WS = -11;
    /** The states in board order, with their column titles: next, doing, pause, done. */
    private static final int[] STATES = {2, 1, 4, 0};
    private static final String[] STATE_TITLES = {"Next", "Doing", "Pause", "Done"};

    private final StubServer server;
    private final JSONObject seed;
    private final JSONArray items;
    private final JSONArray managers;
    private final JSONArray customBoards;
    private final JSONArray sharedBoards;
    /** user id -> "board" / "mywork" -> filters; user id -> column id -> my work title. */
    private final Map<Integer, Map<String, JSONObject>> filters = new HashMap<>();
    private final Map<Integer, Map<String, String>> myWorkTitles = new HashMap<>();
    /** work stream id -> board preferences (pause_visible, next_visible). */
    private final Map<Integer, JSONObject> boardPreferences = new HashMap<>();
    /** image id -> the bytes of an image put on a shared board's card. */
    private final Map<Integer, byte[]> images = new HashMap<>();
    /** user id -> "streams" / "streams_{team}" / "favorites" -> ids in the user's order. */
    private final Map<Integer, Map<String, List<String>>> orders = new HashMap<>();
    private int nextId = 1000;

    private BoardEndpoints(StubServer server) {
        this.server = server;
        seed = server.data.optJSONObject("boards");
        items = seed.optJSONArray("actionItems");
        managers = seed.optJSONArray("managers");
        customBoards = seed.optJSONArray("customBoards");
        sharedBoards = seed.optJSONArray("sharedBoards");
    }

    static void register(StubServer server) {
        BoardEndpoints b = new BoardEndpoints(server);
        // today and my work
        server.route("GET", API + "today_ai", true, b::today);
        server.route("PUT", API + "ai_update_state/(-?\\d+)", true, b::updateState);
        server.route("POST", V2 + "activity/updateAiDueDate", true, b::updateDueDate);
        server.route("POST", V2 + "activity/updateAiRemindMe", true, b::updateRemindMe);
        server.route("DELETE", V2 + "activity/deleteai/(-?\\d+)", true, b::deleteItem);
        server.route("GET", "/wb/api/get_cache_time", true, call -> Reply.json(200,
                new JSONObject().put("data", b.seed.getJSONObject("cacheMinutes"))));
        server.route("GET", API + "my_ais/None/priority", true, b::myItems);
        // work stream boards and the my work board
        server.route("GET", API + "usr_myWsMems", true, b::workStreamList);
        server.route("GET", V2 + "board/boardview/(-?\\d+)", true, b::boardView);
        server.route("GET", V2 + "activity/mywork_boardview", true, b::myWorkBoard);
        server.route("POST", V2 + "board/change_column", true, b::changeColumn);
        server.route("POST", V2 + "activity/save_mywork_change_column_ai", true, b::changeMyWorkColumn);
        server.route("POST", V2 + "board/sort_column_ai", true, b::sortColumn);
        server.route("POST", V2 + "activity/save_mywork_sorting_column_ai", true, b::sortColumn);
        server.route("POST", V2 + "board/(-?\\d+)/column", true, b::saveColumn);
        server.route("DELETE", V2 + "board/column/(-?\\d+)", true, b::deleteColumn);
        server.route("POST", API + "ai_newai", true, b::addItem);
        server.route("POST", V2 + "board/save_board_filters", true, call -> b.saveFilters(call, "board"));
        server.route("POST", V2 + "activity/save_mywork_board_filters", true, call -> b.saveFilters(call, "mywork"));
        server.route("POST", V2 + "board/save_board_preference", true, b::saveBoardPreference);
        server.route("POST", V2 + "activity/save_mywork_column_header", true, b::saveMyWorkTitle);
        // shared boards
        server.route("GET", V2 + "board/board_menu_data", true, b::boardMenu);
        server.route("POST", V2 + "sharedBoard/save_favorites_order", true, b::saveBoardOrder);
        server.route("POST", V2 + "board/save_board_info", true, b::saveBoardInfo);
        server.route("GET", V2 + "sharedBoard/(-?\\d+)", true, b::sharedBoard);
        server.route("POST", V2 + "sharedBoard/change_column", true, b::moveCard);
        server.route("POST", V2 + "sharedBoard/sort_column", true, b::sortCards);
        server.route("POST", V2 + "sharedBoard/save_column", true, b::saveSharedColumn);
        server.route("DELETE", V2 + "sharedBoard/(-?\\d+)/columns/(-?\\d+)", true, b::deleteSharedColumn);
        server.route("POST", V2 + "sharedBoard/save_free_text", true, b::saveCard);
        server.route("DELETE", V2 + "sharedBoard/(-?\\d+)/deletecard/(-?\\d+)", true, b::deleteCard);
        server.route("POST", V2 + "sharedBoard/save_free_text_image", true, b::saveImageCard);
        server.route("GET", "/wb/uploads/board/(\\d+)", false, b::image);
        // teams
        server.route("GET", API + "team_wslist", true, b::teamWorkList);
        server.route("GET", API + "teams", true, b::teamList);
        server.route("GET", API + "team/(-?\\d+)", true, b::teamDetail);
        server.route("PUT", API + "team/(-?\\d+)", true, b::renameTeam);
        server.route("POST", API + "team", true, b::createTeam);
        server.route("POST", API + "team_ws_sorting_order", true, b::saveTeamOrder);
        server.route("GET", API + "team_member/(-?\\d+)/(-?\\d+)", true, b::memberItems);
        server.route("GET", API + "team_functions", true, call -> new Reply(200,
                "application/json; charset=utf-8", b.seed.getJSONArray("teamFunctions").toString()));
        server.route("POST", API + "team_invite", true, b::invite);
        server.route("PUT", API + "workstream/(-?\\d+)", true, b::updateWorkStream);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Today and my work                                                                         */
    /* ---------------------------------------------------------------------------------------- */

    /**
     * My items due on the given day (yyyy-MM-dd, UTC) that are not done, and my meetings (with an
     * agenda) of that day; "newMeetings" (seed) tells the app whether it shows the meetings from
     * /wb/restapi/meetings instead. Sub-actions are left out: Today has no parent check.
     */
    private Reply today(Call call) throws Exception {
        SimpleDateFormat day = dayFormat("yyyy-MM-dd");
        String date = call.param("date");
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Reply.error(400, "Invalid date.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject ai : sorted(mine(call), "id")) {
            long due = ai.optLong("due_date");
            if (due > 0 && ai.getInt("state") != 0 && ai.optInt("parent") == 0 && date.equals(day.format(new Date(due * 1000)))) {
                JSONObject owner = server.findUserById(ai.getInt("owner"));
                list.put(itemJson(ai, "priority", "rag", "state", "create_at")
                        .put("due_date", due)
                        .put("totalAttachments", ActionItemEndpoints.part(ai, "attachments").length())
                        .put("totalComments", ActionItemEndpoints.part(ai, "comments").length())
                        .put("teamName", teamName(ai.getInt("ws")))
                        .put("ws", new JSONObject().put("id", ai.getInt("ws")).put("name", wsName(ai.getInt("ws")))
                                .put("email", owner.getString("email")).put("profile", profile(owner))));
            }
        }
        JSONArray meetings = new JSONArray();
        for (JSONObject m : sorted(list(server.data.getJSONObject("meetings").getJSONArray("items")), "start")) {
            if (!m.isNull("id") && contains(m.getJSONArray("attendees"), call.user.getInt("id"))
                    && date.equals(day.format(new Date(m.getLong("start") * 1000)))) {
                meetings.put(new JSONObject().put("id", m.getString("id")).put("type", String.valueOf(m.getInt("type")))
                        .put("interval", m.optString("interval", "0")).put("name", m.optString("name"))
                        .put("location", m.optString("location"))
                        .put("meeting_datetime", dayFormat("MMM dd, yyyy h:mm a").format(new Date(m.getLong("start") * 1000))));
            }
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject()
                .put("isNewMeetingsEnabled", seed.optBoolean("newMeetings")).put("actionItem", list)
                .put("meetings", meetings)));
    }

    /** The state comes as a JSON number (DashboardFilter) or as text (UpdateStateTask). */
    private Reply updateState(Call call) throws Exception {
        JSONObject ai = visibleItem(call, Integer.parseInt(call.path.group(1)));
        if (ai == null) {
            return Reply.error(404, "No such action item.");
        }
        int state = body(call).optInt("state", -1);
        if (!isState(state)) {
            return Reply.error(400, "Invalid state.");
        }
        ai.put("state", state);
        return Reply.json(200, new JSONObject().put("success", true).put("data", itemJson(ai, "state")));
    }

    private Reply updateDueDate(Call call) throws Exception {
        JSONObject body = body(call);
        JSONObject ai = visibleItem(call, body.optInt("aid", -1));
        long due = body.optLong("dueDate", -1);
        if (ai == null) {
            return Reply.error(404, "No such action item.");
        } else if (due < 0) {
            return Reply.error(400, "Invalid due date.");
        }
        ai.put("due_date", due);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private Reply updateRemindMe(Call call) throws Exception {
        JSONObject body = body(call);
        JSONObject ai = visibleItem(call, body.optInt("aid", -1));
        if (ai == null) {
            return Reply.error(404, "No such action item.");
        } else if (body.optString("dateAndTime").isEmpty()) {
            return Reply.error(400, "Invalid reminder time.");
        }
        ai.put("remind_me", body.getString("dateAndTime"));
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private Reply deleteItem(Call call) throws Exception {
        JSONObject ai = visibleItem(call, Integer.parseInt(call.path.group(1)));
        if (ai == null) {
            return Reply.error(404, "No such action item.");
        }
        remove(items, ai);
        for (JSONObject sub : list(items)) {
            if (sub.optInt("parent") == ai.getInt("id")) {
                remove(items, sub); // its sub-actions go with it
            }
        }
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /** My items by priority, with the my work filters. */
    private Reply myItems(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject ai : sorted(mine(call), "priority")) {
            JSONObject owner = server.findUserById(ai.getInt("owner"));
            list.put(itemJson(ai, "create_at", "due_date", "state", "rag", "priority")
                    .put("totalAttachments", ActionItemEndpoints.part(ai, "attachments").length())
                    .put("totalComments", ActionItemEndpoints.part(ai, "comments").length())
                    .put("parent", ai.opt("parent") == null ? JSONObject.NULL : ai.opt("parent"))
                    .put("owner", new JSONObject().put("id", owner.getInt("id")).put("email", owner.getString("email"))
                            .put("profile", profile(owner)))
                    .put("ws", new JSONObject().put("id", ai.getInt("ws")).put("name", wsName(ai.getInt("ws")))));
        }
        return Reply.json(200, new JSONObject().put("boardFilters", filters(call, "mywork")).put("data", list));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Work stream boards and the my work board                                                  */
    /* ---------------------------------------------------------------------------------------- */

    /** My work streams with their columns, and the members of my teams. */
    private Reply workStreamList(Call call) throws Exception {
        int me = call.user.getInt("id");
        JSONArray ws = new JSONArray();
        JSONArray mems = new JSONArray();
        for (JSONObject team : myTeams(me)) {
            for (JSONObject stream : teamStreams(team.getInt("id"))) {
                JSONArray columns = new JSONArray();
                for (JSONObject column : columns(stream.getInt("id"))) {
                    columns.put(new JSONObject().put("id", column.get("id")).put("c_name", column.get("title"))
                            .put("title", column.get("title")).put("status", column.get("id")).put("create_at", ""));
                }
                ws.put(new JSONObject().put("id", stream.getInt("id")).put("name", stream.getString("name"))
                        .put("goal", stream.getString("goal")).put("type", boardType(stream.getInt("id")))
                        .put("tid", team.getInt("id")).put("tname", team.getString("name"))
                        .put("status", stream.getInt("status")).put("columns", columns));
            }
            for (JSONObject member : members(team)) {
                mems.put(new JSONObject().put("id", member.getInt("id")).put("name", member.getString("firstname"))
                        .put("lastName", member.getString("lastname")).put("self", member.getInt("id") == me ? 1 : 0)
                        .put("tid", team.getInt("id")).put("tname", team.getString("name"))
                        .put("imageurl", member.opt("picture")));
            }
        }
        return Reply.json(200, new JSONObject().put("ws", ws).put("mems", mems));
    }

    private Reply boardView(Call call) throws Exception {
        int me = call.user.getInt("id");
        int wsId = Integer.parseInt(call.path.group(1));
        JSONObject stream = find(server.workstreams, "id", wsId);
        if (stream == null) {
            return Reply.error(404, "No such work stream.");
        }
        JSONObject team = find(server.teams, "id", stream.getInt("team_id"));
        if (!isMember(team, me)) {
            return Reply.error(403, "You are not a member of this team.");
        }
        boolean custom = boardType(wsId) == 2;
        JSONObject prefs = boardPreferences.get(wsId);
        JSONArray columns = new JSONArray();
        for (JSONObject column : columns(wsId)) {
            String hidden = column.getInt("id") == 4 ? "pause_visible" : column.getInt("id") == 2 ? "next_visible" : null;
            if (custom || hidden == null || prefs == null || !"on".equals(prefs.optString(hidden))) {
                List<JSONObject> cards = new ArrayList<>();
                for (JSONObject ai : list(items)) {
                    if (ai.getInt("ws") == wsId && column.getInt("id") == (custom ? ai.optInt("board_column") : ai.getInt("state"))) {
                        cards.add(ai);
                    }
                }
                columns.put(columnJson(column, cards, stream.getString("name")));
            }
        }
        JSONObject roles = find(managers, "team", team.getInt("id"));
        JSONObject permissions = new JSONObject()
                .put("is_manager", roles.getInt("manager") == me ? 1 : 0)
                .put("is_co_manager", contains(roles.getJSONArray("coManagers"), me) ? 1 : 0)
                .put("is_team_admin", call.user.getInt("role_id") == 1 ? 1 : 0);
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", new JSONObject()
                .put("boardType", custom ? "2" : "1").put("tagId", String.valueOf(wsId))
                .put("tagName", stream.getString("name")).put("teamId", String.valueOf(team.getInt("id")))
                .put("teamName", team.getString("name")).put("columns", columns)
                .put("boardFilters", filters(call, "board")).put("wsPermissions", permissions))));
    }

    /** My items in one column per state; the column titles are mine to rename. */
    private Reply myWorkBoard(Call call) throws Exception {
        Map<String, String> titles = myWorkTitles.getOrDefault(call.user.getInt("id"), new HashMap<>());
        JSONArray columns = new JSONArray();
        for (JSONObject column : columns(PERSONAL_WS)) {
            List<JSONObject> cards = new ArrayList<>();
            for (JSONObject ai : mine(call)) {
                if (ai.getInt("state") == column.getInt("id")) {
                    cards.add(ai);
                }
            }
            String title = titles.get(String.valueOf(column.getInt("id")));
            columns.put(columnJson(title == null ? column : new JSONObject(column.toString()).put("title", title), cards, null));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", new JSONObject()
                .put("boardType", "1").put("tagId", String.valueOf(PERSONAL_WS)).put("tagName", "My Work")
                .put("teamId", "").put("teamName", "").put("columns", columns)
                .put("boardFilters", filters(call, "mywork")))));
    }

    /** Moves an item of a work stream board to another column (on a progress board: another state). */
    private Reply changeColumn(Call call) throws Exception {
        JSONObject body = body(call);
        int wsId = body.optInt("ws_id", Integer.MIN_VALUE);
        JSONObject ai = visibleItem(call, body.optInt("act_id", -1));
        if (ai == null || ai.getInt("ws") != wsId) {
            return Reply.error(404, "No such action item on this board.");
        }
        return moveItem(ai, body.optInt("new_column_id", -1), false);
    }

    private Reply changeMyWorkColumn(Call call) throws Exception {
        JSONObject body = body(call);
        JSONObject ai = find(items, "id", body.optInt("act_id", -1));
        if (ai == null || ai.getInt("owner") != call.user.getInt("id")) {
            return Reply.error(404, "No such action item in your work.");
        }
        return moveItem(ai, body.optInt("new_column_id", -1), true);
    }

    private Reply moveItem(JSONObject ai, int column, boolean myWork) throws JSONException {
        if (!toColumn(customBoards, ai, column, myWork)) {
            return Reply.error(400, "No such column.");
        }
        ai.put("sort", nextId++);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /**
     * Puts an item in a column of its work stream's board (of my work with myWork): a custom board's
     * own column, or a progress board's, which is the item's state; false when there is no such column.
     * An item saved with a column (ActionItemEndpoints) goes through here too.
     */
    static boolean toColumn(JSONArray customBoards, JSONObject ai, int column, boolean myWork) throws JSONException {
        boolean custom = !myWork && find(customBoards, "ws", ai.getInt("ws")) != null;
        if (custom ? find(columns(customBoards, ai.getInt("ws")), "id", column) == null : !isState(column)) {
            return false;
        }
        ai.put(custom ? "board_column" : "state", column);
        return true;
    }

    /** The column of its work stream's board that holds an item (on a progress board: its state's), or null. */
    static JSONObject columnOf(JSONArray customBoards, JSONObject ai) throws JSONException {
        boolean custom = find(customBoards, "ws", ai.getInt("ws")) != null;
        return find(columns(customBoards, ai.getInt("ws")), "id", custom ? ai.optInt("board_column") : ai.getInt("state"));
    }

    /** The ids of one column in their new order (a work stream board's, or my work's without ws_id). */
    private Reply sortColumn(Call call) throws Exception {
        JSONObject body = body(call);
        JSONArray ids = body.optJSONArray("ids");
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject ai = visibleItem(call, ids.optInt(i, -1));
            boolean inBoard = ai != null && (body.has("ws_id") ? ai.getInt("ws") == body.optInt("ws_id")
                    : ai.getInt("owner") == call.user.getInt("id"));
            if (!inBoard) {
                return Reply.error(400, "Item " + ids.opt(i) + " is not on this board.");
            }
            sorted.add(ai);
        }
        for (int i = 0; i < sorted.size(); i++) {
            sorted.get(i).put("sort", i);
        }
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /** Adds a column to a custom board, or renames one when the body names its id. */
    private Reply saveColumn(Call call) throws Exception {
        JSONObject body = body(call);
        int wsId = Integer.parseInt(call.path.group(1));
        JSONObject board = find(customBoards, "ws", wsId);
        if (find(server.workstreams, "id", wsId) == null) {
            return Reply.error(404, "No such work stream.");
        } else if (board == null) {
            return Reply.error(400, "The columns of a progress board are fixed.");
        } else if (body.optString("c_name").trim().isEmpty()) {
            return Reply.error(400, "Please enter a column name.");
        }
        JSONObject column = savedRow(board.getJSONArray("columns"), body, new JSONObject());
        if (column == null) {
            return Reply.error(404, "No such column.");
        }
        column.put("title", body.getString("c_name").trim());
        return Reply.json(200, new JSONObject().put("success", true).put("data", column));
    }

    private Reply deleteColumn(Call call) throws Exception {
        int columnId = Integer.parseInt(call.path.group(1));
        for (JSONObject board : list(customBoards)) {
            JSONObject column = find(board.getJSONArray("columns"), "id", columnId);
            if (column != null) {
                for (JSONObject ai : list(items)) {
                    if (ai.getInt("ws") == board.getInt("ws") && ai.optInt("board_column") == columnId) {
                        return Reply.error(400, "Move the column's action items first.");
                    }
                }
                remove(board.getJSONArray("columns"), column);
                return Reply.json(200, new JSONObject().put("success", true));
            }
        }
        return Reply.error(404, "No such column.");
    }

    /** A new action item: progress boards send the state, custom boards the column (boardColumn). */
    private Reply addItem(Call call) throws Exception {
        JSONObject body = body(call);
        int me = call.user.getInt("id");
        int wsId = body.optInt("workstream", PERSONAL_WS);
        if (body.optString("description").trim().isEmpty()) {
            return Reply.error(400, "Please enter a description.");
        }
        if (wsId != PERSONAL_WS) {
            JSONObject stream = find(server.workstreams, "id", wsId);
            if (stream == null || !isMember(find(server.teams, "id", stream.getInt("team_id")), me)) {
                return Reply.error(404, "No such work stream.");
            }
        }
        boolean custom = boardType(wsId) == 2;
        int state = body.optInt("state", -1);
        int column = body.optInt("boardColumn", -1);
        if (!isState(state) || (custom && find(columns(wsId), "id", column) == null)) {
            return Reply.error(400, "No such column.");
        }
        JSONObject ai = new JSONObject().put("id", server.nextItemId()).put("description", body.getString("description").trim())
                .put("owner", body.optInt("assign", me)).put("ws", wsId).put("state", state)
                .put("due_date", body.optLong("due_date")).put("priority", 3).put("rag", 0)
                .put("create_at", System.currentTimeMillis() / 1000);
        if (custom) {
            ai.put("board_column", column);
        }
        items.put(ai);
        return Reply.json(200, new JSONObject().put("success", true).put("data", new JSONObject().put("id", ai.getInt("id"))));
    }

    private Reply saveFilters(Call call, String board) throws Exception {
        JSONObject body = body(call);
        JSONObject saved = filters(call, board);
        for (String name : new String[] {"subaction", "highlighted_my_items", "done_items"}) {
            if (body.has(name)) {
                saved.put(name, body.optString(name));
            }
        }
        return Reply.json(200, new JSONObject().put("success", true).put("data", saved));
    }

    private Reply saveBoardPreference(Call call) throws Exception {
        JSONObject body = body(call);
        int wsId = body.optInt("tagId", Integer.MIN_VALUE);
        if (find(server.workstreams, "id", wsId) == null) {
            return Reply.error(404, "No such work stream.");
        }
        boardPreferences.put(wsId, new JSONObject().put("pause_visible", body.optString("pause_visible", "1"))
                .put("next_visible", body.optString("next_visible", "1")));
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private Reply saveMyWorkTitle(Call call) throws Exception {
        JSONObject body = body(call);
        if (!isState(body.optInt("column_id", -1))) {
            return Reply.error(404, "No such column.");
        } else if (body.optString("title").trim().isEmpty()) {
            return Reply.error(400, "Please enter a column name.");
        }
        myWorkTitles.computeIfAbsent(call.user.getInt("id"), k -> new HashMap<>())
                .put(String.valueOf(body.getInt("column_id")), body.getString("title").trim());
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Shared boards                                                                             */
    /* ---------------------------------------------------------------------------------------- */

    /** Favourites, shared boards (in my order) and the work streams of each of my teams. */
    private Reply boardMenu(Call call) throws Exception {
        int me = call.user.getInt("id");
        JSONArray groups = new JSONArray();
        groups.put(group(new JSONObject().put("group_type", 1).put("color", "#FFA000"),
                new JSONArray(ordered(favorites(me), order(me, "favorites")))));
        JSONArray boards = new JSONArray();
        for (JSONObject board : list(sharedBoards)) {
            boards.put(boardMenuJson(board));
        }
        groups.put(group(new JSONObject().put("group_type", 2).put("color", "#7B1FA2"), boards));
        for (JSONObject team : ordered(myTeams(me), order(me, "streams"))) {
            JSONArray streams = new JSONArray();
            for (JSONObject stream : teamStreams(team.getInt("id"))) {
                streams.put(streamMenuJson(stream));
            }
            groups.put(group(new JSONObject().put("group_type", 3).put("color", "#0288D1").put("id", team.getInt("id"))
                    .put("name", team.getString("name")).put("member_count", team.getJSONArray("members").length()), streams));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("boardGroups", groups)));
    }

    /** My favourites: work streams (board_type 1), then shared boards (4). */
    private List<JSONObject> favorites(int me) throws JSONException {
        List<JSONObject> favorites = new ArrayList<>();
        JSONObject mine = find(seed.getJSONArray("favorites"), "user", me);
        for (int i = 0; mine != null && i < mine.getJSONArray("ws").length(); i++) {
            JSONObject stream = find(server.workstreams, "id", mine.getJSONArray("ws").getInt(i));
            favorites.add(streamMenuJson(stream).put("board_type", "1")
                    .put("ownerName", fullName(server.findUserById(find(managers, "team", stream.getInt("team_id")).getInt("manager")))));
        }
        for (int i = 0; mine != null && i < mine.getJSONArray("boards").length(); i++) {
            favorites.add(boardMenuJson(find(sharedBoards, "id", mine.getJSONArray("boards").getInt(i))).put("board_type", "4"));
        }
        return favorites;
    }

    /** The ids of my favourites in their new order. */
    private Reply saveBoardOrder(Call call) throws Exception {
        return saveOrder(call, "favorites", body(call).optJSONArray("ids"), favorites(call.user.getInt("id")));
    }

    private Reply saveBoardInfo(Call call) throws Exception {
        JSONObject body = body(call);
        JSONObject board = find(sharedBoards, "id", body.optInt("id", -1));
        if (board == null) {
            return Reply.error(404, "No such board.");
        } else if (board.getInt("owner") != call.user.getInt("id")) {
            return Reply.error(403, "Only the board's owner can edit it.");
        } else if (body.optString("name").trim().isEmpty()) {
            return Reply.error(400, "Please enter a board name.");
        }
        board.put("name", body.getString("name").trim()).put("description", body.optString("description"));
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private Reply sharedBoard(Call call) throws Exception {
        JSONObject board = find(sharedBoards, "id", Integer.parseInt(call.path.group(1)));
        if (board == null) {
            return Reply.error(404, "No such board.");
        }
        JSONObject owner = server.findUserById(board.getInt("owner"));
        JSONObject header = new JSONObject().put("id", board.getInt("id")).put("name", board.getString("name"))
                .put("description", board.getString("description")).put("owner", owner.getInt("id")).put("type", "4")
                .put("create_at", "").put("modified_at", "").put("share_type", "1").put("org_id", "1").put("status", "1")
                .put("preferences", "").put("firstname", owner.getString("firstname"))
                .put("lastname", owner.getString("lastname")).put("fullName", fullName(owner))
                .put("canEditBoard", owner.getInt("id") == call.user.getInt("id") ? "1" : "0");
        JSONArray columns = new JSONArray();
        for (JSONObject column : list(board.getJSONArray("columns"))) {
            JSONArray cards = new JSONArray();
            for (JSONObject card : list(column.getJSONArray("cards"))) {
                JSONObject cardOwner = server.findUserById(card.getInt("owner"));
                cards.put(new JSONObject().put("id", card.getInt("id")).put("description", card.getString("description"))
                        .put("owner", cardOwner.getInt("id")).put("userId", cardOwner.getInt("id")).put("status", "1")
                        .put("create_at", "").put("modified_at", "")
                        .put("owner_firstname", cardOwner.getString("firstname"))
                        .put("owner_email", cardOwner.getString("email")).put("board_column", column.getInt("id")));
            }
            columns.put(new JSONObject().put("id", column.getInt("id")).put("object_id", board.getInt("id"))
                    .put("c_name", column.getString("title")).put("title", column.getString("title"))
                    .put("color", column.optString("color")).put("object_type", "board").put("create_at", "")
                    .put("isAutomationExist", false).put("data", cards));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data",
                new JSONObject().put("board", header).put("columns", columns))));
    }

    /** Moves a card to another column of its board, which then holds sorting_items' order. */
    private Reply moveCard(Call call) throws Exception {
        JSONObject body = body(call);
        JSONObject board = find(sharedBoards, "id", body.optInt("board_id", -1));
        JSONObject from = board == null ? null : find(board.getJSONArray("columns"), "id", body.optInt("column_id", -1));
        JSONObject card = from == null ? null : find(from.getJSONArray("cards"), "id", body.optInt("item_id", -1));
        JSONObject to = board == null ? null : find(board.getJSONArray("columns"), "id", body.optInt("new_column_id", -1));
        if (card == null) {
            return Reply.error(404, "No such card in this column.");
        } else if (to == null) {
            return Reply.error(400, "No such column.");
        }
        remove(from.getJSONArray("cards"), card);
        to.getJSONArray("cards").put(card);
        return reorderCards(to, body.optJSONArray("sorting_items"));
    }

    private Reply sortCards(Call call) throws Exception {
        JSONObject body = body(call);
        JSONObject board = find(sharedBoards, "id", body.optInt("board_id", -1));
        JSONObject column = board == null ? null : find(board.getJSONArray("columns"), "id", body.optInt("column_id", -1));
        if (column == null) {
            return Reply.error(404, "No such column.");
        }
        return reorderCards(column, body.optJSONArray("items"));
    }

    /** The listed cards first, in the listed order; cards the list leaves out keep their place after them. */
    private Reply reorderCards(JSONObject column, JSONArray ids) throws JSONException {
        List<JSONObject> cards = list(column.getJSONArray("cards"));
        JSONArray result = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject card = find(column.getJSONArray("cards"), "id", ids.optInt(i, -1));
            if (card != null && cards.remove(card)) {
                result.put(card);
            }
        }
        for (JSONObject card : cards) {
            result.put(card);
        }
        column.put("cards", result);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private Reply saveSharedColumn(Call call) throws Exception {
        JSONObject body = body(call);
        JSONObject board = find(sharedBoards, "id", body.optInt("board_id", -1));
        if (board == null) {
            return Reply.error(404, "No such board.");
        } else if (body.optString("c_name").trim().isEmpty()) {
            return Reply.error(400, "Please enter a column name.");
        }
        JSONObject column = savedRow(board.getJSONArray("columns"), body,
                new JSONObject().put("color", "#607D8B").put("cards", new JSONArray()));
        if (column == null) {
            return Reply.error(404, "No such column.");
        }
        column.put("title", body.getString("c_name").trim());
        return Reply.json(200, new JSONObject().put("success", true).put("data", new JSONObject().put("id", column.getInt("id"))));
    }

    private Reply deleteSharedColumn(Call call) throws Exception {
        JSONObject board = find(sharedBoards, "id", Integer.parseInt(call.path.group(1)));
        JSONObject column = board == null ? null : find(board.getJSONArray("columns"), "id", Integer.parseInt(call.path.group(2)));
        if (column == null) {
            return Reply.error(404, "No such column.");
        }
        remove(board.getJSONArray("columns"), column);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /** A new text card in the column, or new text for the card the body names. */
    private Reply saveCard(Call call) throws Exception {
        JSONObject body = body(call);
        JSONObject column = null;
        for (JSONObject board : list(sharedBoards)) {
            column = column != null ? column : find(board.getJSONArray("columns"), "id", body.optInt("column_id", -1));
        }
        if (column == null) {
            return Reply.error(404, "No such column.");
        } else if (body.optString("description").trim().isEmpty()) {
            return Reply.error(400, "Please enter a text.");
        }
        JSONObject card = savedRow(column.getJSONArray("cards"), body, new JSONObject().put("owner", call.user.getInt("id")));
        if (card == null) {
            return Reply.error(404, "No such card.");
        }
        card.put("description", body.getString("description").trim());
        return Reply.json(200, new JSONObject().put("success", true).put("data", new JSONObject().put("id", card.getInt("id"))));
    }

    /**
     * multipart/form-data: description, column_id, id (the card; none for a new card) and the
     * image in part "file". The image is stored and shown on the card: its text gets the image.
     */
    private Reply saveImageCard(Call call) throws Exception {
        String body = new String(call.raw, StandardCharsets.ISO_8859_1);
        String delimiter = body.split("\r\n", 2)[0];
        Map<String, String> fields = new HashMap<>();
        byte[] image = null;
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if ("file".equals(name.group(1))) {
                image = content;
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        JSONObject column = null;
        for (JSONObject board : list(sharedBoards)) {
            column = column != null ? column : find(board.getJSONArray("columns"), "id", parseInt(fields.get("column_id")));
        }
        if (column == null) {
            return Reply.error(404, "No such column.");
        } else if (image == null || image.length == 0) {
            return Reply.error(400, "No image given.");
        }
        JSONObject card;
        if (fields.containsKey("id")) {
            card = find(column.getJSONArray("cards"), "id", parseInt(fields.get("id")));
            if (card == null) {
                return Reply.error(404, "No such card.");
            }
        } else {
            card = new JSONObject().put("id", nextId++).put("owner", call.user.getInt("id"));
            column.getJSONArray("cards").put(card);
        }
        int imageId = nextId++;
        images.put(imageId, image);
        String text = fields.get("description") == null || "null".equals(fields.get("description")) ? "" : fields.get("description").trim();
        card.put("description", text + "<img src=\"" + server.getBaseUrl() + "/wb/uploads/board/" + imageId + "\">");
        return Reply.json(200, new JSONObject().put("success", true).put("data", new JSONObject().put("id", card.getInt("id"))));
    }

    private Reply image(Call call) {
        byte[] image = images.get(Integer.parseInt(call.path.group(1)));
        if (image == null) {
            return Reply.error(404, "No such image.");
        }
        Reply reply = new Reply(200, "application/octet-stream", "");
        reply.data = image;
        return reply;
    }

    private Reply deleteCard(Call call) throws Exception {
        JSONObject board = find(sharedBoards, "id", Integer.parseInt(call.path.group(1)));
        for (int i = 0; board != null && i < board.getJSONArray("columns").length(); i++) {
            JSONArray cards = board.getJSONArray("columns").getJSONObject(i).getJSONArray("cards");
            JSONObject card = find(cards, "id", Integer.parseInt(call.path.group(2)));
            if (card != null) {
                remove(cards, card);
                return Reply.json(200, new JSONObject().put("success", true));
            }
        }
        return Reply.error(404, "No such card.");
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Teams                                                                                     */
    /* ---------------------------------------------------------------------------------------- */

    /** My teams (in my order) with their work streams (in my order for each team) and counts. */
    private Reply teamWorkList(Call call) throws Exception {
        int me = call.user.getInt("id");
        JSONArray teams = new JSONArray();
        for (JSONObject team : ordered(myTeams(me), order(me, "streams"))) {
            JSONObject roles = find(managers, "team", team.getInt("id"));
            JSONArray ws = new JSONArray();
            for (JSONObject stream : ordered(teamStreams(team.getInt("id")), order(me, "streams_" + team.getInt("id")))) {
                int[] counts = server.counts(stream.getInt("id"), -1);
                ws.put(new JSONObject().put("id", stream.getInt("id")).put("name", stream.getString("name"))
                        .put("goal", stream.getString("goal")).put("type", boardType(stream.getInt("id")))
                        .put("board_type", String.valueOf(boardType(stream.getInt("id"))))
                        .put("tid", team.getInt("id")).put("tname", team.getString("name"))
                        .put("status", stream.getInt("status")).put("owner", roles.getInt("manager"))
                        .put("user_id", roles.getInt("manager")).put("progress", "").put("completion_date", "")
                        .put("value", "").put("priority", "").put("total_action_item", counts[0]).put("red", counts[1])
                        .put("doing", counts[2]).put("next", counts[3]).put("done", counts[4]).put("late", counts[5]));
            }
            teams.put(new JSONObject().put("id", team.getInt("id")).put("name", team.getString("name"))
                    .put("owner", String.valueOf(roles.getInt("manager")))
                    .put("isComanager", contains(roles.getJSONArray("coManagers"), me))
                    .put("isAdmin", roles.getInt("manager") == me)
                    .put("memberCount", String.valueOf(team.getJSONArray("members").length())).put("ws", ws));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("teams", teams)));
    }

    /** The teams I manage (myTeams) and the others I belong to, each keyed by team id. */
    private Reply teamList(Call call) throws Exception {
        int me = call.user.getInt("id");
        JSONObject managed = new JSONObject();
        JSONObject belong = new JSONObject();
        for (JSONObject team : myTeams(me)) {
            JSONObject roles = find(managers, "team", team.getInt("id"));
            JSONObject owner = server.findUserById(roles.getInt("manager"));
            (owner.getInt("id") == me ? managed : belong).put(String.valueOf(team.getInt("id")), new JSONObject()
                    .put("id", team.getInt("id")).put("name", team.getString("name")).put("owner", owner.getInt("id"))
                    .put("member_count", team.getJSONArray("members").length()).put("ownerFullName", fullName(owner))
                    .put("org_id", team.optInt("function")).put("state", "1"));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("myTeams", managed).put("belongTeams", belong)));
    }

    private Reply teamDetail(Call call) throws Exception {
        int me = call.user.getInt("id");
        JSONObject team = find(server.teams, "id", Integer.parseInt(call.path.group(1)));
        if (team == null) {
            return Reply.error(404, "No such team.");
        } else if (!isMember(team, me)) {
            return Reply.error(403, "You are not a member of this team.");
        }
        int teamId = team.getInt("id");
        JSONObject roles = find(managers, "team", teamId);
        JSONObject owner = server.findUserById(roles.getInt("manager"));
        JSONArray ws = new JSONArray();
        for (JSONObject stream : ordered(teamStreams(teamId), order(me, "streams_" + teamId))) {
            int[] counts = server.counts(stream.getInt("id"), -1);
            ws.put(new JSONObject().put("id", stream.getInt("id")).put("name", stream.getString("name"))
                    .put("description", stream.getString("goal")).put("status", stream.getInt("status"))
                    .put("priority", "").put("start_date", "").put("target_date", "").put("completion_date", "")
                    .put("pace", "").put("progress", "").put("weight", 0).put("next_count", counts[3])
                    .put("priority_count", counts[6]).put("risk_count", counts[1]).put("doing_effort_count", counts[7])
                    .put("doing_count", counts[2]).put("late_count", counts[5]));
        }
        JSONArray users = new JSONArray();
        for (JSONObject member : members(team)) {
            int[] counts = server.counts(-teamId, member.getInt("id"));
            boolean manager = member.getInt("id") == owner.getInt("id");
            users.put(new JSONObject().put("id", member.getInt("id")).put("user_id", member.getInt("id"))
                    .put("team_id", teamId).put("role", manager ? 1 : 2).put("user_name", fullName(member))
                    .put("title", member.getString("title")).put("picSrc", member.opt("picture"))
                    .put("email", member.getString("email")).put("isManager", manager)
                    .put("roleName", manager ? "Manager" : contains(roles.getJSONArray("coManagers"), member.getInt("id")) ? "Co-manager" : "Member")
                    .put("aiCounList", countJson(counts)));
        }
        JSONArray invitees = new JSONArray();
        JSONArray invited = team.optJSONArray("invitees");
        for (int i = 0; invited != null && i < invited.length(); i++) {
            invitees.put(new JSONObject().put("id", i + 1).put("receiver", invited.getString(i)));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("id", teamId)
                .put("team_id", String.valueOf(teamId)).put("canDelete", owner.getInt("id") == me)
                .put("team", new JSONObject().put("id", teamId).put("name", team.getString("name"))
                        .put("owner", owner.getInt("id")).put("member_count", team.getJSONArray("members").length())
                        .put("ownerFullName", fullName(owner)).put("org_id", team.optInt("function")))
                .put("ws", ws).put("users", users).put("invitee_list", invitees).put("reporting_interval", "")
                .put("aiCounList", countJson(server.counts(-teamId, -1)))));
    }

    private Reply renameTeam(Call call) throws Exception {
        JSONObject team = find(server.teams, "id", Integer.parseInt(call.path.group(1)));
        String name = call.param("teamName") == null ? "" : call.param("teamName").trim();
        if (team == null) {
            return Reply.error(404, "No such team.");
        } else if (find(managers, "team", team.getInt("id")).getInt("manager") != call.user.getInt("id")) {
            return Reply.error(403, "Only the team's manager can rename it.");
        } else if (name.isEmpty() || (!name.equalsIgnoreCase(team.getString("name")) && teamNamed(name) != null)) {
            return Reply.error(400, "This team name is empty or taken.");
        }
        team.put("name", name);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /** A work stream's new name and goal (wsName, obj), by its team's manager. */
    private Reply updateWorkStream(Call call) throws Exception {
        JSONObject stream = find(server.workstreams, "id", Integer.parseInt(call.path.group(1)));
        String name = call.param("wsName") == null ? "" : call.param("wsName").trim();
        if (stream == null) {
            return Reply.error(404, "No such work stream.");
        } else if (find(managers, "team", stream.getInt("team_id")).getInt("manager") != call.user.getInt("id")) {
            return Reply.error(403, "Only the team's manager can edit its work streams.");
        } else if (name.isEmpty()) {
            return Reply.error(400, "The work stream needs a name.");
        }
        stream.put("name", name).put("goal", call.param("obj") == null ? "" : call.param("obj"));
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /**
     * A new team managed by me, with the function's predefined work streams I picked (wsIds[], of
     * default_board_type), my own work streams (wsNames[] with board_type[]) and the invitees:
     * known users join, others stay invited.
     */
    private Reply createTeam(Call call) throws Exception {
        Map<String, List<String>> form = form(call.body);
        String name = first(form, "name").trim();
        JSONObject function = find(seed.getJSONArray("teamFunctions"), "id", parseInt(first(form, "orgId")));
        if (name.length() <= 2 || teamNamed(name) != null) {
            return Reply.error(400, "This team name is too short or taken.");
        } else if (function == null) {
            return Reply.error(400, "Please pick the team's function.");
        }
        int teamId = nextId++;
        JSONObject team = new JSONObject().put("id", teamId).put("name", name).put("function", function.getInt("id"))
                .put("members", new JSONArray().put(call.user.getInt("id"))).put("invitees", new JSONArray());
        List<String> types = form.getOrDefault("board_type[]", new ArrayList<>());
        List<String> names = form.getOrDefault("wsNames[]", new ArrayList<>());
        for (String wsId : form.getOrDefault("wsIds[]", new ArrayList<>())) {
            JSONObject template = find(function.getJSONArray("workstreams"), "ws_id", parseInt(wsId));
            if (template == null) {
                return Reply.error(400, "No such predefined work stream: " + wsId);
            }
            addStream(teamId, template.getString("ws_name"), template.getString("goal"), first(form, "default_board_type"));
        }
        for (int i = 0; i < names.size(); i++) {
            addStream(teamId, names.get(i), "", i < types.size() ? types.get(i) : "1");
        }
        server.teams.put(team);
        managers.put(new JSONObject().put("team", teamId).put("manager", call.user.getInt("id")).put("coManagers", new JSONArray()));
        List<String> refused = addInvitees(team, form.getOrDefault("inviteeEmailIds[]", new ArrayList<>()));
        return Reply.json(200, new JSONObject().put("success", true).put("data", new JSONObject().put("id", teamId))
                .put("refused", new JSONArray(refused)));
    }

    /** Invites to an existing team: nothing changes when any address is refused (400 lists why). */
    private Reply invite(Call call) throws Exception {
        Map<String, List<String>> form = form(call.body);
        JSONObject team = find(server.teams, "id", parseInt(first(form, "id")));
        if (team == null) {
            return Reply.error(404, "No such team.");
        } else if (!isMember(team, call.user.getInt("id"))) {
            return Reply.error(403, "You are not a member of this team.");
        }
        List<String> emails = form.getOrDefault("inviteeEmailIds[]", new ArrayList<>());
        List<String> refused = addInvitees(new JSONObject(team.toString()), emails);
        if (emails.isEmpty() || !refused.isEmpty()) {
            return Reply.json(400, new JSONObject().put("emails", new JSONArray(refused)));
        }
        addInvitees(team, emails);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private Reply saveTeamOrder(Call call) throws Exception {
        JSONObject body = body(call);
        String type = body.optString("type");
        int me = call.user.getInt("id");
        List<JSONObject> allowed = type.equals("streams") ? myTeams(me)
                : type.startsWith("streams_") ? teamStreams(parseInt(type.substring(8))) : null;
        if (allowed == null || (!type.equals("streams")
                && !isMember(find(server.teams, "id", parseInt(type.substring(8))), me))) {
            return Reply.error(400, "Unknown order type.");
        }
        return saveOrder(call, type, body.optJSONArray("items"), allowed);
    }

    /** One member's action items (no sub-actions) in the team's work streams. */
    private Reply memberItems(Call call) throws Exception {
        JSONObject team = find(server.teams, "id", Integer.parseInt(call.path.group(1)));
        int memberId = Integer.parseInt(call.path.group(2));
        if (team == null || !isMember(team, memberId)) {
            return Reply.error(404, "No such team member.");
        } else if (!isMember(team, call.user.getInt("id"))) {
            return Reply.error(403, "You are not a member of this team.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject ai : sorted(list(items), "id")) {
            JSONObject stream = find(server.workstreams, "id", ai.getInt("ws"));
            if (ai.getInt("owner") == memberId && ai.optInt("parent") == 0 && stream != null && stream.getInt("team_id") == team.getInt("id")) {
                JSONObject owner = server.findUserById(memberId);
                list.put(itemJson(ai, "owner", "create_at", "state", "due_date", "rag", "priority")
                        .put("type", 1).put("note", "").put("last_mod", ai.getLong("create_at")).put("created_by", memberId)
                        .put("repeat", 0).put("repeat_id", 0).put("repeat_occurrence", "")
                        .put("AttachCount", ActionItemEndpoints.part(ai, "attachments").length())
                        .put("comments", ActionItemEndpoints.part(ai, "comments").length()).put("boardId", stream.getInt("id")).put("board", stream.getString("name"))
                        .put("owner_firstname", owner.getString("firstname")).put("owner_lastname", owner.getString("lastname"))
                        .put("teamName", team.getString("name")));
            }
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("aiList", new JSONObject().put("dataList", list))));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Helpers                                                                                   */
    /* ---------------------------------------------------------------------------------------- */

    private JSONObject itemJson(JSONObject ai, String... fields) throws JSONException {
        JSONObject json = new JSONObject().put("id", ai.getInt("id")).put("description", ai.getString("description"));
        for (String field : fields) {
            json.put(field, ai.opt(field));
        }
        return json;
    }

    /** A board column with its action items in board order (the stored order, else by id). */
    private JSONObject columnJson(JSONObject column, List<JSONObject> cards, String wsName) throws JSONException {
        JSONArray aiList = new JSONArray();
        cards.sort(Comparator.comparingLong((JSONObject ai) -> ai.optLong("sort", ai.optInt("id"))).thenComparingInt(ai -> ai.optInt("id")));
        for (JSONObject ai : cards) {
            JSONObject owner = server.findUserById(ai.getInt("owner"));
            long due = ai.optLong("due_date");
            aiList.put(itemJson(ai, "owner", "state", "rag", "priority")
                    .put("due_date", due > 0 ? (Object) due : JSONObject.NULL)
                    .put("dueDateTextFormatted", due > 0 ? dayFormat("MMM d").format(new Date(due * 1000)) : "No Date")
                    .put("owner_firstname", owner.getString("firstname")).put("owner_lastname", owner.getString("lastname"))
                    .put("parent", ai.opt("parent") == null ? JSONObject.NULL : ai.opt("parent"))
                    .put("tagName", wsName == null ? wsName(ai.getInt("ws")) : wsName));
        }
        return new JSONObject().put("id", String.valueOf(column.getInt("id"))).put("status", String.valueOf(column.getInt("id")))
                .put("title", column.getString("title")).put("aiList", aiList);
    }

    private List<JSONObject> columns(int wsId) throws JSONException {
        return columns(customBoards, wsId);
    }

    /** The custom columns of a custom board, or one column per state. */
    private static List<JSONObject> columns(JSONArray customBoards, int wsId) throws JSONException {
        JSONObject board = find(customBoards, "ws", wsId);
        if (board != null) {
            return list(board.getJSONArray("columns"));
        }
        List<JSONObject> columns = new ArrayList<>();
        for (int i = 0; i < STATES.length; i++) {
            columns.add(new JSONObject().put("id", STATES[i]).put("title", STATE_TITLES[i]));
        }
        return columns;
    }

    private int boardType(int wsId) throws JSONException {
        return find(customBoards, "ws", wsId) != null ? 2 : 1;
    }

    private void addStream(int teamId, String name, String goal, String boardType) throws JSONException {
        int wsId = nextId++;
        server.workstreams.put(new JSONObject().put("id", wsId).put("name", name).put("goal", goal)
                .put("type", parseInt(boardType)).put("team_id", teamId).put("status", 1));
        if ("2".equals(boardType)) {
            customBoards.put(new JSONObject().put("ws", wsId).put("columns", new JSONArray()
                    .put(new JSONObject().put("id", nextId++).put("title", "To do"))
                    .put(new JSONObject().put("id", nextId++).put("title", "Done"))));
        }
    }

    /** Known users join the team, other valid addresses are invited; returns why any were refused. */
    private List<String> addInvitees(JSONObject team, List<String> emails) throws JSONException {
        List<String> refused = new ArrayList<>();
        if (!team.has("invitees")) {
            team.put("invitees", new JSONArray());
        }
        for (String email : emails) {
            JSONObject user = server.findUserByEmail(email);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                refused.add(email + " is not a valid email address.");
            } else if ((user != null && isMember(team, user.getInt("id"))) || contains(team.getJSONArray("invitees"), email)) {
                refused.add(email + " is already in this team.");
            } else if (user != null) {
                team.getJSONArray("members").put(user.getInt("id"));
            } else {
                team.getJSONArray("invitees").put(email);
            }
        }
        return refused;
    }

    private static JSONObject countJson(int[] counts) throws JSONException {
        return new JSONObject().put("priority", counts[6]).put("red", counts[1]).put("doing", counts[2])
                .put("pending", counts[0] - counts[4]).put("next", counts[3]).put("done", counts[4])
                .put("late", counts[5]).put("people", 0);
    }

    private JSONObject streamMenuJson(JSONObject stream) throws JSONException {
        int[] counts = server.counts(stream.getInt("id"), -1);
        return new JSONObject().put("id", stream.getInt("id")).put("name", stream.getString("name"))
                .put("fullName", stream.getString("goal")).put("wsInfo", new JSONObject().put("late_count", counts[5])
                        .put("doing_count", counts[2]).put("risk_count", counts[1]).put("pace", "").put("priority", "")
                        .put("start_date", ""));
    }

    private JSONObject boardMenuJson(JSONObject board) throws JSONException {
        String owner = fullName(server.findUserById(board.getInt("owner")));
        return new JSONObject().put("id", board.getInt("id")).put("name", board.getString("name"))
                .put("fullName", owner).put("ownerName", owner);
    }

    private static JSONObject group(JSONObject info, JSONArray boards) throws JSONException {
        return new JSONObject().put("boardGroup", new JSONObject().put("boardInfo", info).put("boards", boards));
    }

    /** Stores the user's order of the given things; every id must be one of them. */
    private Reply saveOrder(Call call, String type, JSONArray ids, List<JSONObject> allowed) throws JSONException {
        List<String> order = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (find(allowed, "id", parseInt(ids.optString(i))) == null) {
                return Reply.error(400, "Unknown id " + ids.opt(i) + ".");
            }
            order.add(ids.optString(i));
        }
        orders.computeIfAbsent(call.user.getInt("id"), k -> new HashMap<>()).put(type, order);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private List<String> order(int user, String type) {
        return orders.getOrDefault(user, new HashMap<>()).getOrDefault(type, new ArrayList<>());
    }

    /** The things in the stored order first, the rest after them as they are. */
    private static List<JSONObject> ordered(List<JSONObject> things, List<String> order) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (String id : order) {
            JSONObject thing = find(things, "id", parseInt(id));
            if (thing != null) {
                result.add(thing);
            }
        }
        for (JSONObject thing : things) {
            if (!result.contains(thing)) {
                result.add(thing);
            }
        }
        return result;
    }

    private JSONObject filters(Call call, String board) throws JSONException {
        return filters.computeIfAbsent(call.user.getInt("id"), k -> new HashMap<>()).computeIfAbsent(board, k -> {
            try {
                return new JSONObject().put("subaction", "0").put("highlighted_my_items", "0").put("done_items", "0");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The action item, when it is mine or in a work stream of one of my teams. */
    private JSONObject visibleItem(Call call, int id) throws JSONException {
        JSONObject ai = find(items, "id", id);
        if (ai == null || ai.getInt("owner") == call.user.getInt("id")) {
            return ai;
        }
        JSONObject stream = find(server.workstreams, "id", ai.getInt("ws"));
        return stream != null && isMember(find(server.teams, "id", stream.getInt("team_id")), call.user.getInt("id")) ? ai : null;
    }

    private List<JSONObject> mine(Call call) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject ai : list(items)) {
            if (ai.getInt("owner") == call.user.getInt("id")) {
                mine.add(ai);
            }
        }
        return mine;
    }

    private List<JSONObject> myTeams(int user) throws JSONException {
        List<JSONObject> teams = new ArrayList<>();
        for (JSONObject team : list(server.teams)) {
            if (isMember(team, user)) {
                teams.add(team);
            }
        }
        return teams;
    }

    private List<JSONObject> teamStreams(int teamId) throws JSONException {
        List<JSONObject> streams = new ArrayList<>();
        for (JSONObject stream : list(server.workstreams)) {
            if (stream.getInt("team_id") == teamId) {
                streams.add(stream);
            }
        }
        return streams;
    }

    private List<JSONObject> members(JSONObject team) throws JSONException {
        List<JSONObject> members = new ArrayList<>();
        for (int i = 0; i < team.getJSONArray("members").length(); i++) {
            members.add(server.findUserById(team.getJSONArray("members").getInt(i)));
        }
        return members;
    }

    private JSONObject teamNamed(String name) throws JSONException {
        for (JSONObject team : list(server.teams)) {
            if (team.getString("name").equalsIgnoreCase(name)) {
                return team;
            }
        }
        return null;
    }

    private String wsName(int wsId) throws JSONException {
        JSONObject stream = find(server.workstreams, "id", wsId);
        return stream == null ? "Personal" : stream.getString("name");
    }

    private String teamName(int wsId) throws JSONException {
        JSONObject stream = find(server.workstreams, "id", wsId);
        return stream == null ? "" : find(server.teams, "id", stream.getInt("team_id")).getString("name");
    }

    private static JSONObject profile(JSONObject user) throws JSONException {
        return new JSONObject().put("first_name", user.getString("firstname")).put("last_name", user.getString("lastname"));
    }

    private static String fullName(JSONObject user) throws JSONException {
        return user.getString("firstname") + " " + user.getString("lastname");
    }

    private static boolean isMember(JSONObject team, int user) throws JSONException {
        return team != null && contains(team.getJSONArray("members"), user);
    }

    private static boolean isState(int state) {
        return state == 0 || state == 1 || state == 2 || state == 4;
    }

    private static boolean contains(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    /** The row of rows with the body's "id"; without an id, fresh with the next id, added to rows. Null for an unknown id. */
    private JSONObject savedRow(JSONArray rows, JSONObject body, JSONObject fresh) throws JSONException {
        if (body.has("id")) {
            return find(rows, "id", body.optInt("id", -1));
        }
        rows.put(fresh.put("id", nextId++));
        return fresh;
    }

    private static JSONObject find(JSONArray array, String field, int value) throws JSONException {
        return find(list(array), field, value);
    }

    private static JSONObject find(List<JSONObject> things, String field, int value) {
        for (JSONObject thing : things) {
            if (thing.has(field) && thing.optInt(field, Integer.MIN_VALUE) == value) {
                return thing;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<JSONObject> sorted(List<JSONObject> things, String field) {
        things.sort(Comparator.comparingInt((JSONObject t) -> t.optInt(field)).thenComparingInt(t -> t.optInt("id")));
        return things;
    }

    private static void remove(JSONArray array, Object thing) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == thing) {
                array.remove(i);
                return;
            }
        }
    }

    private static JSONObject body(Call call) throws JSONException {
        return call.body == null || call.body.trim().isEmpty() ? new JSONObject() : new JSONObject(call.body);
    }

    /** A form body whose names may repeat ("wsIds[]=1&wsIds[]=2"). */
    private static Map<String, List<String>> form(String body) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body == null || body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            form.computeIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static SimpleDateFormat dayFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
