/*
 * Objectives and key results of the server stand-in (see StubServer): goals, their key results
 * (KRs) with the values entered for them, goal and KR comments, reactions, KR sources, search,
 * a goal's work streams and the work-stream view preference. Seeded from the "objectives" key of
 * stubs/data.json; changes live in memory. Progress is worked out from the values entered.
 */
package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubServer.Call;
import stubs.StubServer.Reply;

final class ObjectiveEndpoints {

    private static final String V2 = "/wb/api/v2/";
    private static final long DAY = 86400;

    private final StubServer server;
    private final JSONArray goals;
    private final JSONArray krs;
    private final JSONArray comments;
    private final JSONArray managers;
    private final JSONArray viewPreferences;
    private final JSONObject plan;
    /** user id -> saved OKR filter / KR filter */
    private final Map<Integer, Integer> okrFilters = new HashMap<>();
    private final Map<Integer, Integer> krFilters = new HashMap<>();
    /** "type:id" -> emoji id -> user ids */
    private final Map<String, Map<Integer, List<Integer>>> reactions = new HashMap<>();
    private int nextId = 1000;

    private ObjectiveEndpoints(StubServer server) throws JSONException {
        this.server = server;
        JSONObject seed = server.data.getJSONObject("objectives");
        goals = seed.getJSONArray("goals");
        krs = seed.getJSONArray("key_results");
        comments = seed.getJSONArray("comments");
        managers = seed.getJSONArray("team_managers");
        viewPreferences = seed.getJSONArray("view_preferences");
        plan = seed.getJSONObject("subscription");
    }

    static void register(StubServer server) throws JSONException {
        ObjectiveEndpoints e = new ObjectiveEndpoints(server);
        server.route("GET", V2 + "goal/objectives", true, e::myObjectives);
        server.route("GET", V2 + "goal/objectives/(\\d+)", true, e::userObjectives);
        server.route("GET", V2 + "goal/orgTeamOKRList", true, e::orgObjectives);
        server.route("POST", V2 + "goal/saveMyOKRFilter", true, c -> e.saveFilter(c, e.okrFilters));
        server.route("POST", V2 + "goal/saveMyKRFilter", true, c -> e.saveFilter(c, e.krFilters));
        server.route("GET", V2 + "goal/mykeyresults", true, e::myKeyResults);
        server.route("GET", V2 + "goal/(\\d+)", true, e::goalDetail);
        server.route("GET", V2 + "goal/team/(\\d+)", true, e::teamObjectives);
        server.route("GET", V2 + "goal/search", true, e::search);
        server.route("GET", V2 + "goal/ws/(\\d+)", true, e::goalWorkstreams);
        server.route("POST", V2 + "activity/workstream", true, e::addWorkstream);
        server.route("GET", V2 + "board/ws_view_preference", true, e::viewPreference);
        server.route("GET", V2 + "goal/comment/(\\d+)", true, e::goalComments);
        server.route("POST", V2 + "goal/comment", true, e::saveComment);
        server.route("DELETE", V2 + "goal/comment", true, e::deleteComment);
        server.route("GET", V2 + "activity/orgUserList", true, e::orgUsers);
        server.route("GET", V2 + "goal/metric/(\\d+)", true, e::metric);
        server.route("GET", V2 + "goal/krcomment/(\\d+)", true, e::metricComments);
        server.route("GET", V2 + "goal/metrickeyresults/(\\d+)", true, e::metricUpdates);
        server.route("POST", V2 + "goal/metrickeyresults/(\\d+)", true, e::saveMetricUpdate);
        server.route("GET", V2 + "goal/updatekeyresults", true, e::dueKeyResults);
        server.route("POST", V2 + "goal/updatekeyresults", true, e::saveDueKeyResults);
        server.route("GET", V2 + "goal/pingmetric/(\\d+)", true, e::ping);
        server.route("POST", V2 + "user/reactions", true, e::react);
        server.route("GET", V2 + "goal/sourcedetails/(\\d+)", true, e::sources);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Objective lists                                                                           */
    /* ---------------------------------------------------------------------------------------- */

    /**
     * Filter 1 teams I manage, 2 teams I manage or co-manage, 3 goals of my managers, 4 teams I
     * am on; 0 or none means the filter I saved (4 when none is saved).
     */
    private Reply myObjectives(Call call) throws JSONException {
        int me = me(call);
        int filter = intParam(call, "filter", 0);
        if (filter < 1 || filter > 4) {
            filter = okrFilters.getOrDefault(me, 4);
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject goal : each(goals)) {
            int team = goal.getInt("team_id");
            boolean keep;
            switch (filter) {
                case 1:
                case 2:
                    keep = isManager(me, team);
                    break;
                case 3:
                    keep = isMember(me, team) && goal.getInt("owner") != me && isManager(goal.getInt("owner"), team);
                    break;
                default:
                    keep = isMember(me, team);
            }
            if (keep) {
                list.add(goal);
            }
        }
        return objectiveList(call, call.user, list, filter);
    }

    private Reply userObjectives(Call call) throws JSONException {
        JSONObject user = server.findUserById(Integer.parseInt(call.path.group(1)));
        if (user == null) {
            return Reply.json(200, new JSONObject().put("error", "No such user."));
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject goal : each(goals)) {
            if (goal.getInt("owner") == user.getInt("id")) {
                list.add(goal);
            }
        }
        return objectiveList(call, user, list, okrFilters.getOrDefault(me(call), 4));
    }

    /**
     * The member's own objectives and KRs as the member profile reads them (MiscEndpoints'
     * memberDetails), worked out from the store as the objective screens do; "progress" is the mean
     * progress of the member's KRs.
     */
    static JSONObject memberResults(StubServer server, int user) throws JSONException {
        ObjectiveEndpoints store = new ObjectiveEndpoints(server);
        JSONArray krRows = new JSONArray();
        int sum = 0;
        for (JSONObject kr : each(store.krs)) {
            if (kr.getInt("owner") == user) {
                int progress = krProgress(kr);
                sum += progress;
                krRows.put(new JSONObject().put("id", kr.getInt("id")).put("name", kr.getString("name"))
                        .put("achieved_target", lastValue(kr)).put("target", kr.getInt("target"))
                        .put("progress_color", color(progress)));
            }
        }
        JSONArray goalRows = new JSONArray();
        for (JSONObject goal : each(store.goals)) {
            if (goal.getInt("owner") == user) {
                JSONObject row = store.goalRow(goal);
                goalRows.put(new JSONObject().put("id", goal.getInt("id")).put("goal", goal.getString("goal"))
                        .put("progress", String.valueOf(row.getInt("goal_percentage")))
                        .put("progress_color", row.getString("goal_percentage_color"))
                        .put("days_left", String.valueOf(row.getLong("days_left"))));
            }
        }
        int progress = krRows.length() == 0 ? 0 : sum / krRows.length();
        return new JSONObject().put("key_results", krRows).put("objectives", goalRows)
                .put("progress", String.valueOf(progress)).put("color", color(progress));
    }

    /** One page of goals, grouped by team in the order met. */
    private Reply objectiveList(Call call, JSONObject user, List<JSONObject> list, int filter) throws JSONException {
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject goal : page(call, list)) {
            int team = goal.getInt("team_id");
            if (!groups.containsKey(team)) {
                groups.put(team, new JSONObject().put("name", team(team).getString("name"))
                        .put("team_id", team).put("goals", new JSONArray()));
            }
            groups.get(team).getJSONArray("goals").put(goalRow(goal));
        }
        JSONObject data = subscription()
                .put("currentUser", new JSONObject().put("user_id", user.getInt("id"))
                        .put("name", fullName(user)).put("picture", user.opt("picture")))
                .put("metricUpdateCount", due(me(call)).size())
                .put("filter", filter)
                .put("goalList", new JSONArray(groups.values()));
        return Reply.json(200, new JSONObject().put("data", data));
    }

    /** Each team with goals: its progress and its manager. */
    private Reply orgObjectives(Call call) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject team : each(server.teams)) {
            List<JSONObject> teamGoals = goalsOfTeam(team.getInt("id"));
            if (teamGoals.isEmpty()) {
                continue;
            }
            int progress = teamProgress(team.getInt("id"));
            JSONObject manager = server.findUserById(managerOf(team.getInt("id")));
            rows.add(new JSONObject().put("id", team.getInt("id")).put("label", team.getString("name"))
                    .put("value", teamGoals.size() + " objectives").put("userPic", manager.opt("picture"))
                    .put("owner", fullName(manager)).put("user_id", manager.getInt("id"))
                    .put("progress", progress).put("color", color(progress)));
        }
        return Reply.json(200, new JSONObject().put("data",
                new JSONObject().put("team", new JSONArray(page(call, rows)))));
    }

    private Reply saveFilter(Call call, Map<Integer, Integer> filters) throws JSONException {
        int filter = new JSONObject(call.body).optInt("filter");
        if (filter < 1 || filter > 4 || (filters == krFilters && filter > 3)) {
            return Reply.error(400, "Unknown filter.");
        }
        filters.put(me(call), filter);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private Reply teamObjectives(Call call) throws JSONException {
        JSONObject team = team(Integer.parseInt(call.path.group(1)));
        if (team == null) {
            return Reply.error(404, "No such team.");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject goal : page(call, goalsOfTeam(team.getInt("id")))) {
            JSONObject owner = server.findUserById(goal.getInt("owner"));
            rows.put(goalRow(goal).put("team_id", team.getInt("id")).put("owner", owner.getInt("id"))
                    .put("user_id", owner.getInt("id")).put("type", 1).put("status", 1)
                    .put("start_date", goal.getLong("start")).put("target_date", goal.getLong("target"))
                    .put("achieve_by", goal.getString("achieve_by"))
                    .put("ownerFullName", fullName(owner)).put("ownerFullNameWithLast", fullName(owner))
                    .put("ownerTitile", owner.getString("title")));
        }
        JSONArray data = new JSONArray().put(new JSONObject().put("team_id", team.getInt("id"))
                .put("team_name", team.getString("name")).put("goals", rows));
        return Reply.json(200, new JSONObject().put("data", data));
    }

    private Reply goalDetail(Call call) throws JSONException {
        JSONObject goal = goal(Integer.parseInt(call.path.group(1)));
        if (goal == null) {
            return Reply.json(200, new JSONObject().put("Error", "No such objective."));
        }
        JSONArray metrics = new JSONArray();
        for (JSONObject kr : each(krs)) {
            if (kr.getInt("goal_id") == goal.getInt("id")) {
                metrics.put(krRow(kr));
            }
        }
        int commentCount = 0;
        for (JSONObject comment : each(comments)) {
            if (comment.getInt("goal_id") == goal.getInt("id") && comment.optInt("metric_id") == 0) {
                commentCount++;
            }
        }
        JSONObject data = goalRow(goal).put("achieve_by", goal.getString("achieve_by"))
                .put("goal_metrics", metrics).put("goal_comment_count", commentCount)
                .put("goal_ws_count", goal.getJSONArray("workstreams").length());
        return Reply.json(200, new JSONObject().put("data", data));
    }

    /** Users, teams and goals whose name holds the text, in that order, one page of them. */
    private Reply search(Call call) throws JSONException {
        String text = call.param("t") == null ? "" : call.param("t");
        String term = text.toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : each(server.users)) {
            if (fullName(user).toLowerCase().contains(term)) {
                rows.add(new JSONObject().put("kind", "user").put("id", user.getInt("id"))
                        .put("label", fullName(user)).put("value", user.getString("title"))
                        .put("userPic", user.opt("picture")).put("user_id", user.getInt("id")).put("type", "user"));
            }
        }
        for (JSONObject team : each(server.teams)) {
            if (team.getString("name").toLowerCase().contains(term)) {
                JSONObject manager = server.findUserById(managerOf(team.getInt("id")));
                int progress = teamProgress(team.getInt("id"));
                rows.add(new JSONObject().put("kind", "team").put("id", team.getInt("id"))
                        .put("label", team.getString("name")).put("owner", fullName(manager))
                        .put("user_id", manager.getInt("id")).put("type", "team")
                        .put("progress", progress).put("color", color(progress)));
            }
        }
        for (JSONObject goal : each(goals)) {
            if (goal.getString("goal").toLowerCase().contains(term)) {
                int progress = goalProgress(goal);
                JSONObject owner = server.findUserById(goal.getInt("owner"));
                rows.add(new JSONObject().put("kind", "goal").put("id", goal.getInt("id"))
                        .put("label", goal.getString("goal")).put("owner", fullName(owner))
                        .put("userPic", owner.opt("picture")).put("user_id", owner.getInt("id"))
                        .put("team", team(goal.getInt("team_id")).getString("name")).put("type", "goal")
                        .put("progress", progress).put("color", color(progress)));
            }
        }
        JSONObject data = new JSONObject().put("search_text", text);
        for (String kind : new String[] {"user", "team", "goal"}) {
            data.put(kind, new JSONArray());
        }
        for (JSONObject row : page(call, rows)) {
            data.getJSONArray((String) row.remove("kind")).put(row);
        }
        return Reply.json(200, new JSONObject().put("data", data));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Work streams                                                                              */
    /* ---------------------------------------------------------------------------------------- */

    private Reply goalWorkstreams(Call call) throws JSONException {
        JSONObject goal = goal(Integer.parseInt(call.path.group(1)));
        if (goal == null) {
            return Reply.error(404, "No such objective.");
        }
        JSONArray rows = new JSONArray();
        JSONArray ids = goal.getJSONArray("workstreams");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject ws = workstream(ids.getInt(i));
            JSONObject team = team(ws.getInt("team_id"));
            int[] counts = server.counts(ws.getInt("id"), -1);
            rows.put(new JSONObject().put("goal_id", goal.getInt("id")).put("ws_id", ws.getInt("id"))
                    .put("tag_id", ws.getInt("id")).put("tag_name", ws.getString("name"))
                    .put("tagTeamId", team.getInt("id")).put("teamName", team.getString("name"))
                    .put("tagType", ws.getInt("type")).put("progress", counts[0] == 0 ? 0 : counts[4] * 100 / counts[0])
                    .put("done", counts[4]).put("redRag", counts[1])
                    .put("is_view", isMember(me(call), team.getInt("id"))));
        }
        return Reply.json(200, new JSONObject().put("data", rows));
    }

    /** A new work stream of a team I am on; it joins the work streams the login chain lists. */
    private Reply addWorkstream(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        String name = body.optString("wsName").trim();
        int teamId = body.has("teamId") ? Integer.parseInt(body.getString("teamId")) : 0;
        if (name.isEmpty()) {
            return Reply.error(400, "Please enter a work stream name.");
        }
        if (team(teamId) == null || !isMember(me(call), teamId)) {
            return Reply.error(403, "You are not on this team.");
        }
        int id = 1;
        for (JSONObject ws : each(server.workstreams)) {
            id = Math.max(id, ws.getInt("id") + 1);
        }
        server.workstreams.put(new JSONObject().put("id", id).put("name", name).put("goal", body.optString("obj"))
                .put("type", body.has("board_type") ? Integer.parseInt(body.getString("board_type")) : 1)
                .put("team_id", teamId).put("status", 1));
        if ("2".equals(body.optString("board_type"))) {
            // a custom board, whose columns the user adds
            server.data.getJSONObject("boards").getJSONArray("customBoards")
                    .put(new JSONObject().put("ws", id).put("columns", new JSONArray()));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("wsId", String.valueOf(id))));
    }

    private Reply viewPreference(Call call) throws JSONException {
        JSONObject preference = new JSONObject().put("view", "list").put("default_personal_ws_id", "");
        for (JSONObject row : each(viewPreferences)) {
            if (row.getInt("user_id") == me(call)) {
                preference = new JSONObject().put("view", row.getString("view"))
                        .put("default_personal_ws_id", String.valueOf(row.get("default_personal_ws_id")));
            }
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", preference)));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Comments and people                                                                       */
    /* ---------------------------------------------------------------------------------------- */

    private Reply goalComments(Call call) throws JSONException {
        JSONObject goal = goal(Integer.parseInt(call.path.group(1)));
        if (goal == null) {
            return Reply.error(404, "No such objective.");
        }
        int me = me(call);
        JSONArray rows = new JSONArray();
        for (JSONObject comment : each(comments)) {
            if (comment.getInt("goal_id") != goal.getInt("id") || comment.optInt("metric_id") != 0) {
                continue;
            }
            JSONObject author = server.findUserById(comment.getInt("user_id"));
            boolean mine = author.getInt("id") == me;
            rows.put(new JSONObject().put("id", comment.getInt("id")).put("goal_id", goal.getInt("id"))
                    .put("comment", comment.getString("comment")).put("owner", author.getInt("id"))
                    .put("status", 1).put("create_at", comment.getLong("on")).put("last_mod", comment.getLong("on"))
                    .put("userId", author.getInt("id")).put("firstname", author.getString("firstname"))
                    .put("lastname", author.getString("lastname")).put("fullName", fullName(author))
                    .put("team_id", goal.getInt("team_id")).put("picture", author.opt("picture"))
                    .put("date", ago(comment.getLong("on"))).put("formattedDate", date(comment.getLong("on")))
                    .put("canEdit", mine).put("canDelete", mine || goal.getInt("owner") == me).put("isOwner", mine));
        }
        JSONObject data = new JSONObject().put("goalId", String.valueOf(goal.getInt("id"))).put("comments", rows)
                .put("currentUser", new JSONObject().put("picture", call.user.opt("picture")));
        return Reply.json(200, new JSONObject().put("data", data));
    }

    /**
     * Adds a goal comment (goal_id), a KR comment (metric_id, on the KR's latest value), or, with
     * an id, edits one of my comments. The app sends the text URL-encoded.
     */
    private Reply saveComment(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        String text = URLDecoder.decode(body.optString("comment"), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return Reply.error(400, "Please enter a comment.");
        }
        if (body.has("id")) {
            JSONObject comment = find(comments, body.getInt("id"));
            if (comment == null) {
                return Reply.error(404, "No such comment.");
            }
            if (comment.getInt("user_id") != me(call)) {
                return Reply.error(403, "Only the author can edit a comment.");
            }
            comment.put("comment", text);
            return Reply.json(200, new JSONObject().put("success", true)
                    .put("data", new JSONObject().put("id", comment.getInt("id"))));
        }
        JSONObject kr = body.has("metric_id") ? find(krs, body.getInt("metric_id")) : null;
        JSONObject goal = goal(kr != null ? kr.getInt("goal_id") : body.optInt("goal_id"));
        if (goal == null || (body.has("metric_id") && kr == null)) {
            return Reply.error(404, "No such objective or key result.");
        }
        JSONObject comment = new JSONObject().put("id", nextId++).put("goal_id", goal.getInt("id"))
                .put("user_id", me(call)).put("comment", text).put("on", now());
        if (kr != null) {
            JSONArray values = kr.getJSONArray("values");
            comment.put("metric_id", kr.getInt("id"))
                    .put("metric_data_id", values.length() == 0 ? 0 : values.getJSONObject(values.length() - 1).getInt("id"));
        }
        comments.put(comment);
        return Reply.json(200, new JSONObject().put("success", true)
                .put("data", new JSONObject().put("id", comment.getInt("id"))));
    }

    /** The author or the goal's owner may delete a comment, given as gc_id in the body. */
    private Reply deleteComment(Call call) throws JSONException {
        JSONObject body = call.body.isEmpty() ? new JSONObject() : new JSONObject(call.body);
        JSONObject comment = body.has("gc_id") ? find(comments, body.getInt("gc_id")) : null;
        if (comment == null) {
            return Reply.json(200, new JSONObject().put("success", false).put("Error", "No such comment."));
        }
        int me = me(call);
        if (comment.getInt("user_id") != me && goal(comment.getInt("goal_id")).getInt("owner") != me) {
            return Reply.json(200, new JSONObject().put("success", false)
                    .put("Error", "You cannot delete this comment."));
        }
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i) == comment) {
                comments.remove(i);
            }
        }
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /** People whose name starts with the term (any word of it), for @mentions. */
    private Reply orgUsers(Call call) throws JSONException {
        String term = call.param("term") == null ? "" : call.param("term").toLowerCase();
        JSONArray rows = new JSONArray();
        for (JSONObject user : each(server.users)) {
            String name = fullName(user).toLowerCase();
            if (name.startsWith(term) || name.contains(" " + term)) {
                rows.put(new JSONObject().put("userId", String.valueOf(user.getInt("id")))
                        .put("name", fullName(user)).put("picURL", user.opt("picture")));
            }
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", rows)));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Key results                                                                               */
    /* ---------------------------------------------------------------------------------------- */

    /** Filter 1 KRs I update, 2 KRs I own, 3 either; grouped by objective. */
    private Reply myKeyResults(Call call) throws JSONException {
        int me = me(call);
        int filter = intParam(call, "filter", 0);
        if (filter < 1 || filter > 3) {
            filter = krFilters.getOrDefault(me, 3);
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject kr : each(krs)) {
            boolean updates = isUpdater(me, kr);
            boolean owns = kr.getInt("owner") == me;
            if (filter == 1 ? updates : filter == 2 ? owns : updates || owns) {
                list.add(kr);
            }
        }
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject kr : page(call, list)) {
            JSONObject goal = goal(kr.getInt("goal_id"));
            if (!groups.containsKey(goal.getInt("id"))) {
                groups.put(goal.getInt("id"), new JSONObject().put("id", goal.getInt("id"))
                        .put("name", goal.getString("goal")).put("krs", new JSONArray()));
            }
            groups.get(goal.getInt("id")).getJSONArray("krs").put(krRow(kr));
        }
        JSONObject data = subscription().put("metricUpdateCount", due(me).size()).put("filter", filter)
                .put("krList", new JSONArray(groups.values()));
        return Reply.json(200, new JSONObject().put("data", data));
    }

    private Reply metric(Call call) throws JSONException {
        JSONObject kr = find(krs, Integer.parseInt(call.path.group(1)));
        if (kr == null) {
            return Reply.json(200, new JSONObject().put("Error", "No such key result."));
        }
        int me = me(call);
        JSONObject goal = goal(kr.getInt("goal_id"));
        JSONObject owner = server.findUserById(kr.getInt("owner"));
        JSONArray values = kr.getJSONArray("values");
        JSONArray labels = new JSONArray();
        JSONArray points = new JSONArray();
        for (JSONObject value : each(values)) {
            labels.put(date(value.getLong("on")));
            points.put(value.getDouble("value"));
        }
        List<JSONObject> krComments = krComments(kr, me);
        JSONObject data = krRow(kr).put("interval", period(kr))
                .put("goalStartDate", goal.getLong("start")).put("goalTargetDate", goal.getLong("target"))
                .put("chart_data", new JSONObject().put("labels", labels).put("values", points))
                .put("fullName", fullName(owner)).put("user_id", owner.getInt("id"))
                .put("user_picture", owner.opt("picture")).put("goal_id", goal.getInt("id"))
                .put("days_left", daysLeft(goal))
                .put("owner_details", new JSONObject().put("is_data_provider", 0).put("owner_id", owner.getInt("id"))
                        .put("owner_name", fullName(owner)).put("picture_url", owner.opt("picture"))
                        .put("can_ping", owner.getInt("id") != me ? 1 : 0))
                .put("source_details", sourceDetails(kr, me))
                .put("metricDataCommentsCount", krComments.size())
                .put("metricDataComments", new JSONArray(krComments.subList(0, Math.min(10, krComments.size()))))
                .put("emoji_ids", new JSONArray().put("1").put("2").put("3"))
                .put("emoji_data", emojiData("kr", kr.getInt("id"), me));
        return Reply.json(200, new JSONObject().put("data", data));
    }

    private Reply metricComments(Call call) throws JSONException {
        JSONObject kr = find(krs, Integer.parseInt(call.path.group(1)));
        if (kr == null) {
            return Reply.error(404, "No such key result.");
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject()
                .put("metricDataComments", new JSONArray(page(call, krComments(kr, me(call)))))));
    }

    /**
     * The KR and its values, newest first; the first row is my update of the current period,
     * with metric_data_id 0 while there is none.
     */
    private Reply metricUpdates(Call call) throws JSONException {
        JSONObject kr = find(krs, Integer.parseInt(call.path.group(1)));
        if (kr == null) {
            return Reply.error(404, "No such key result.");
        }
        int progress = krProgress(kr);
        JSONObject metric = new JSONObject().put("id", kr.getInt("id")).put("name", kr.getString("name"))
                .put("metric", kr.getInt("id")).put("target", kr.getInt("target")).put("counting", kr.getInt("counting"))
                .put("owner", kr.getInt("owner")).put("interval", kr.getInt("interval"))
                .put("goal_id", kr.getInt("goal_id")).put("permission", isUpdater(me(call), kr) ? 1 : 0)
                .put("progress", progress).put("progress_color", color(progress)).put("repeat_id", 0)
                .put("source", 0).put("status", 1).put("progress_type", 1)
                .put("lower_limit", kr.optString("lower_limit")).put("upper_limit", kr.optString("upper_limit"))
                .put("create_at", goal(kr.getInt("goal_id")).getLong("start")).put("last_mod", lastUpdate(kr))
                .put("next_run", lastUpdate(kr) + kr.getInt("interval") * DAY)
                .put("progress_type_text", kr.getString("unit"))
                .put("target_text", kr.getInt("target") + " " + kr.getString("unit"))
                .put("achieve_target_text", achieved(kr));
        JSONArray rows = new JSONArray();
        List<JSONObject> values = each(kr.getJSONArray("values"));
        Collections.reverse(values);
        if (values.isEmpty() || isDue(kr)) {
            rows.put(new JSONObject().put("metric_data_id", 0).put("metric_data_text", "This period")
                    .put("metric_data_comment", ""));
        }
        for (JSONObject value : values) {
            rows.put(valueRow(value));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("metric", metric).put("metricData", rows)));
    }

    private Reply saveMetricUpdate(Call call) throws JSONException {
        JSONObject kr = find(krs, Integer.parseInt(call.path.group(1)));
        if (kr == null) {
            return Reply.error(404, "No such key result.");
        }
        JSONArray rows = new JSONObject(call.body).getJSONArray("data");
        if (!numbers(rows)) {
            return Reply.error(400, "The value must be a number.");
        }
        for (JSONObject row : each(rows)) {
            Reply refused = storeValue(call, kr, row.optInt("id"), row);
            if (refused != null) {
                return refused;
            }
        }
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /** The KRs I update that have no value for the current period. */
    private Reply dueKeyResults(Call call) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject kr : due(me(call))) {
            JSONArray values = kr.getJSONArray("values");
            JSONObject last = values.length() == 0 ? null : values.getJSONObject(values.length() - 1);
            int progress = krProgress(kr);
            rows.put(new JSONObject().put("id", kr.getInt("id")).put("name", kr.getString("name"))
                    .put("metric", kr.getInt("id")).put("source", 0).put("status", 1)
                    .put("counting", kr.getInt("counting")).put("interval", kr.getInt("interval"))
                    .put("interval_text", interval(kr)).put("goal_id", kr.getInt("goal_id"))
                    .put("metric_format", kr.getString("unit")).put("metric_progress_color", color(progress))
                    .put("total_target", String.valueOf(kr.getInt("target"))).put("achieve_target", achieved(kr))
                    .put("progress_type", 1).put("progress_type_text", kr.getString("unit"))
                    .put("metric_data_id", 0)
                    .put("metric_data_value", last == null ? JSONObject.NULL : last.get("value"))
                    .put("metric_data_text", "This period").put("metric_data_comment", ""));
        }
        return Reply.json(200, new JSONObject().put("data", rows));
    }

    private Reply saveDueKeyResults(Call call) throws JSONException {
        JSONArray rows = new JSONObject(call.body).getJSONArray("data");
        if (!numbers(rows)) {
            return Reply.error(400, "The value must be a number.");
        }
        for (JSONObject row : each(rows)) {
            JSONObject kr = find(krs, row.optInt("metric_id"));
            if (kr == null) {
                return Reply.error(404, "No such key result.");
            }
            Reply refused = storeValue(call, kr, row.optInt("metric_data_id"), row);
            if (refused != null) {
                return refused;
            }
        }
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /** Adds a value (dataId 0) or edits the value dataId of the KR; only its updaters may. */
    private Reply storeValue(Call call, JSONObject kr, int dataId, JSONObject row) throws JSONException {
        int me = me(call);
        if (!isUpdater(me, kr)) {
            return Reply.error(403, "You do not update this key result.");
        }
        JSONObject value = dataId == 0 ? null : find(kr.getJSONArray("values"), dataId);
        if (dataId != 0 && value == null) {
            return Reply.error(404, "No such update.");
        }
        if (value == null) {
            value = new JSONObject().put("id", nextId++).put("user_id", me).put("on", now());
            kr.getJSONArray("values").put(value);
        }
        String number = row.optString("value");
        if (!number.isEmpty()) {
            value.put("value", Double.parseDouble(number));
        } else if (!value.has("value")) {
            value.put("value", lastValue(kr));
        }
        value.put("comment", row.optString("comment"));
        if (!row.optString("comment").isEmpty()) {
            comments.put(new JSONObject().put("id", nextId++).put("goal_id", kr.getInt("goal_id"))
                    .put("metric_id", kr.getInt("id")).put("metric_data_id", value.getInt("id"))
                    .put("user_id", me).put("comment", row.optString("comment")).put("on", now()));
        }
        return null;
    }

    /** Every value the rows give is a number; checked before any row is stored. */
    private static boolean numbers(JSONArray rows) throws JSONException {
        try {
            for (JSONObject row : each(rows)) {
                if (!row.optString("value").isEmpty() && !Double.isFinite(Double.parseDouble(row.optString("value")))) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** "Mails" a reminder to update the KR to the user; the KR's owner sends it. */
    private Reply ping(Call call) throws JSONException {
        JSONObject kr = find(krs, Integer.parseInt(call.path.group(1)));
        JSONObject user = server.findUserById(intParam(call, "user_id", 0));
        if (kr == null || user == null) {
            return Reply.error(404, "No such key result or user.");
        }
        // No mail is sent here: the reminder is only printed to standard output, and the request
        // still reports success.
        System.out.println("Mail to " + user.getString("email") + ": " + fullName(call.user)
                + " asks you to update \"" + kr.getString("name") + "\".");
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /** action 1 adds my reaction, 2 takes it back; answers who reacted with that emoji. */
    private Reply react(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        int emoji = body.optInt("emoji_id");
        int action = body.optInt("action");
        String object = body.optString("obj_type") + ":" + body.optString("obj_id");
        if (emoji < 1 || emoji > 3 || (action != 1 && action != 2)) {
            return Reply.json(200, new JSONObject().put("success", false).put("Error", "Unknown reaction."));
        }
        List<Integer> users = reactions.computeIfAbsent(object, k -> new HashMap<>())
                .computeIfAbsent(emoji, k -> new ArrayList<>());
        Integer me = me(call);
        users.remove(me);
        if (action == 1) {
            users.add(me);
        }
        return Reply.json(200, new JSONObject().put("success", true)
                .put("data", new JSONObject().put("id", emoji).put("users", people(users))));
    }

    /** The rows of what feeds the KR (see sourceKind), in the shape of that kind. */
    private Reply sources(Call call) throws JSONException {
        JSONObject kr = find(krs, Integer.parseInt(call.path.group(1)));
        if (kr == null) {
            return Reply.error(404, "No such key result.");
        }
        int me = me(call);
        JSONArray rows = new JSONArray();
        String kind = sourceKind(kr);
        for (JSONObject goal : each(goals)) {
            if ("roll_up".equals(kind) && goal.optInt("parent_metric_id") == kr.getInt("id")) {
                JSONObject owner = server.findUserById(goal.getInt("owner"));
                int progress = goalProgress(goal);
                rows.put(new JSONObject().put("goal_id", goal.getInt("id")).put("goal_name", goal.getString("goal"))
                        .put("team_name", team(goal.getInt("team_id")).getString("name"))
                        .put("owner_name", fullName(owner)).put("days_left", daysLeft(goal))
                        .put("progress_color", color(progress)).put("percentage_completed", progress)
                        .put("period", goal.getString("achieve_by"))
                        .put("canView", isMember(me, goal.getInt("team_id")) ? 1 : 0));
            }
        }
        for (JSONObject child : each(krs)) {
            if ("cascade".equals(kind) && child.optInt("parent_metric_id") == kr.getInt("id")) {
                JSONObject owner = server.findUserById(child.getInt("owner"));
                JSONObject goal = goal(child.getInt("goal_id"));
                JSONObject team = team(goal.getInt("team_id"));
                rows.put(new JSONObject().put("metric_id", child.getInt("id")).put("kr_name", child.getString("name"))
                        .put("source_name", goal.getString("goal")).put("owner_id", owner.getInt("id"))
                        .put("kr_owner_name", fullName(owner)).put("last_updated", lastUpdated(child))
                        .put("duration", interval(child)).put("achieve_text", achieved(child))
                        .put("target_text", child.getInt("target") + " " + child.getString("unit"))
                        .put("progress_color", color(krProgress(child))).put("team_name", team.getString("name"))
                        .put("team_owner", fullName(server.findUserById(managerOf(team.getInt("id")))))
                        .put("target_display", 1));
            }
        }
        if ("ws".equals(kind)) {
            JSONObject ws = workstream(kr.getInt("ws_id"));
            JSONObject team = team(ws.getInt("team_id"));
            rows.put(new JSONObject().put("ws_id", ws.getInt("id")).put("ws_name", ws.getString("name"))
                    .put("column_name", "Done").put("team_name", team.getString("name"))
                    .put("owner_name", fullName(server.findUserById(managerOf(team.getInt("id"))))));
        }
        if ("group".equals(kind)) {
            JSONArray updaters = kr.getJSONArray("updaters");
            for (int i = 0; i < updaters.length(); i++) {
                JSONObject user = server.findUserById(updaters.getInt(i));
                rows.put(new JSONObject().put("owner_id", user.getInt("id")).put("owner_name", fullName(user))
                        .put("picture_url", user.opt("picture")).put("last_updated", lastUpdatedBy(kr, user.getInt("id")))
                        .put("can_update", user.getInt("id") == me ? 1 : 0)
                        .put("can_ping", user.getInt("id") != me && kr.getInt("owner") == me ? 1 : 0));
            }
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("sources", rows)
                .put("pending_key_results_owner_names", pendingOwners(kr))));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Rows and helpers                                                                          */
    /* ---------------------------------------------------------------------------------------- */

    private JSONObject goalRow(JSONObject goal) throws JSONException {
        JSONObject owner = server.findUserById(goal.getInt("owner"));
        int progress = goalProgress(goal);
        return new JSONObject().put("id", goal.getInt("id")).put("goal", goal.getString("goal"))
                .put("days_left", daysLeft(goal)).put("teamName", team(goal.getInt("team_id")).getString("name"))
                .put("ownerName", fullName(owner)).put("ownerPic", owner.opt("picture"))
                .put("goal_percentage", progress).put("goal_percentage_color", color(progress));
    }

    /** A KR in the shape JsonParser.parseMetric reads. */
    private JSONObject krRow(JSONObject kr) throws JSONException {
        String kind = sourceKind(kr);
        return new JSONObject().put("id", kr.getInt("id")).put("name", kr.getString("name"))
                .put("ownerName", fullName(server.findUserById(kr.getInt("owner"))))
                .put("metric_progress_color", color(krProgress(kr))).put("achieve_target_text", achieved(kr))
                .put("target_text", kr.getInt("target") + " " + kr.getString("unit"))
                .put("data_source_name", kr.getJSONArray("updaters").length() > 1 ? "Group" : "Manual")
                .put("show_target", kr.getInt("counting") != 5).put("type", sourceType(kind))
                .put("source", "cascade".equals(kind) ? 2 : 1).put("sub_source", kr.has("parent_metric_id") ? 100 : 0)
                .put("is_kr_excluded_from_okr_calc", 0);
    }

    /**
     * What feeds a KR: the objectives that roll up into it, else its child KRs (cascade), else its
     * work stream, else the people who update it (group).
     */
    private String sourceKind(JSONObject kr) throws JSONException {
        for (JSONObject goal : each(goals)) {
            if (goal.optInt("parent_metric_id") == kr.getInt("id")) {
                return "roll_up";
            }
        }
        for (JSONObject child : each(krs)) {
            if (child.optInt("parent_metric_id") == kr.getInt("id")) {
                return "cascade";
            }
        }
        return kr.has("ws_id") ? "ws" : "group";
    }

    /** type 2 ws, 3 cascade, 5 group, 7 roll-up (KeyResultActivity's reading); sub_source 700 (a mirror) is never sent. */
    private JSONObject sourceDetails(JSONObject kr, int me) throws JSONException {
        String kind = sourceKind(kr);
        JSONObject owner = server.findUserById(kr.getInt("owner"));
        return new JSONObject().put("type", sourceType(kind)).put("source", "cascade".equals(kind) ? 2 : 1)
                .put("sub_source", 0).put("metric_id", String.valueOf(kr.getInt("id")))
                .put("text", kind.replace('_', '-') + " source").put("owner_id", owner.getInt("id"))
                .put("owner_name", fullName(owner)).put("picture_url", owner.opt("picture"))
                .put("last_updated", lastUpdated(kr)).put("can_update", isUpdater(me, kr) ? 1 : 0)
                .put("can_ping", owner.getInt("id") == me ? 1 : 0).put("pending", pendingOwners(kr).length());
    }

    /** The owners of the KRs cascaded from this one that have no value yet. */
    private JSONArray pendingOwners(JSONObject kr) throws JSONException {
        JSONArray names = new JSONArray();
        for (JSONObject child : each(krs)) {
            if (child.optInt("parent_metric_id") == kr.getInt("id") && child.getJSONArray("values").length() == 0) {
                names.put(fullName(server.findUserById(child.getInt("owner"))));
            }
        }
        return names;
    }

    /** What feeds a KR as a type code, in the KR rows and on its page. */
    private static int sourceType(String kind) {
        return "ws".equals(kind) ? 2 : "cascade".equals(kind) ? 3 : "group".equals(kind) ? 5 : 7;
    }

    /** The comments on a KR's values, newest first, in the shape ObjectiveRequest reads. */
    private List<JSONObject> krComments(JSONObject kr, int me) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : each(comments)) {
            if (comment.optInt("metric_id") != kr.getInt("id")) {
                continue;
            }
            JSONObject author = server.findUserById(comment.getInt("user_id"));
            JSONObject value = find(kr.getJSONArray("values"), comment.optInt("metric_data_id"));
            boolean mine = author.getInt("id") == me;
            rows.add(0, new JSONObject().put("metric_comment_id", comment.getInt("id"))
                    .put("metric_data_id", comment.optInt("metric_data_id"))
                    .put("metric_data_value_to", value == null ? "" : String.valueOf(value.get("value")))
                    .put("metric_comment_on", ago(comment.getLong("on")))
                    .put("metric_data_comment", comment.getString("comment"))
                    .put("metric_comment_user_id", author.getInt("id")).put("metric_comment_author", fullName(author))
                    .put("metric_comment_picture", author.opt("picture")).put("metric_interval_text", interval(kr))
                    .put("canDelete", mine || kr.getInt("owner") == me ? 1 : 0).put("canEdit", mine ? 1 : 0)
                    .put("show_emoji", true).put("emoji_data", emojiData("kr_comment", comment.getInt("id"), me)));
        }
        return rows;
    }

    private JSONObject emojiData(String type, int id, int me) throws JSONException {
        Map<Integer, List<Integer>> byEmoji = reactions.getOrDefault(type + ":" + id, new HashMap<>());
        JSONArray emojis = new JSONArray();
        int total = 0;
        boolean mine = false;
        for (Map.Entry<Integer, List<Integer>> entry : byEmoji.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                emojis.put(new JSONObject().put("id", entry.getKey()).put("users", people(entry.getValue())));
                total += entry.getValue().size();
                mine |= entry.getValue().contains(me);
            }
        }
        return new JSONObject().put("params", new JSONObject().put("obj_id", String.valueOf(id)).put("obj_type", type))
                .put("total_count_cheers", total).put("is_loggedin_user_cheered", mine ? 1 : 0).put("emojis", emojis);
    }

    private JSONArray people(List<Integer> ids) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int id : ids) {
            JSONObject user = server.findUserById(id);
            rows.put(new JSONObject().put("id", id).put("name", fullName(user)).put("picture", user.opt("picture")));
        }
        return rows;
    }

    private JSONObject valueRow(JSONObject value) throws JSONException {
        return new JSONObject().put("metric_data_id", value.getInt("id")).put("metric_data_value", value.get("value"))
                .put("metric_data_text", date(value.getLong("on")) + " by "
                        + fullName(server.findUserById(value.getInt("user_id"))))
                .put("metric_data_comment", value.optString("comment"));
    }

    private JSONObject subscription() throws JSONException {
        return new JSONObject().put("currentUserSubscription", plan.getBoolean("user"))
                .put("teamSubscription", plan.getBoolean("team")).put("goalSubscription", plan.getBoolean("goal"));
    }

    private List<JSONObject> due(int me) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject kr : each(krs)) {
            if (isUpdater(me, kr) && isDue(kr)) {
                list.add(kr);
            }
        }
        return list;
    }

    /** No value within the KR's interval (in days). */
    private static boolean isDue(JSONObject kr) throws JSONException {
        return now() - lastUpdate(kr) >= kr.getInt("interval") * DAY;
    }

    private static long lastUpdate(JSONObject kr) throws JSONException {
        long last = 0;
        for (JSONObject value : each(kr.getJSONArray("values"))) {
            last = Math.max(last, value.getLong("on"));
        }
        return last;
    }

    private static double lastValue(JSONObject kr) throws JSONException {
        JSONArray values = kr.getJSONArray("values");
        return values.length() == 0 ? 0 : values.getJSONObject(values.length() - 1).getDouble("value");
    }

    private static String lastUpdated(JSONObject kr) throws JSONException {
        return kr.getJSONArray("values").length() == 0 ? "Not updated yet" : ago(lastUpdate(kr));
    }

    private static String lastUpdatedBy(JSONObject kr, int user) throws JSONException {
        long last = 0;
        for (JSONObject value : each(kr.getJSONArray("values"))) {
            if (value.getInt("user_id") == user) {
                last = Math.max(last, value.getLong("on"));
            }
        }
        return last == 0 ? "Not updated yet" : ago(last);
    }

    /** Latest value against the target, 0 to 100; yes/no KRs (counting 5) are 0 or 100. */
    static int krProgress(JSONObject kr) throws JSONException {
        double value = lastValue(kr);
        double target = kr.getInt("counting") == 5 ? 1 : kr.getInt("target");
        return target <= 0 ? 0 : (int) Math.max(0, Math.min(100, Math.round(value * 100 / target)));
    }

    private int goalProgress(JSONObject goal) throws JSONException {
        int sum = 0;
        int count = 0;
        for (JSONObject kr : each(krs)) {
            if (kr.getInt("goal_id") == goal.getInt("id")) {
                sum += krProgress(kr);
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    /** The mean progress of the team's goals (0 without goals). */
    private int teamProgress(int teamId) throws JSONException {
        List<JSONObject> teamGoals = goalsOfTeam(teamId);
        int progress = 0;
        for (JSONObject goal : teamGoals) {
            progress += goalProgress(goal);
        }
        return teamGoals.isEmpty() ? 0 : progress / teamGoals.size();
    }

    static String achieved(JSONObject kr) throws JSONException {
        double value = lastValue(kr);
        String number = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        return number + " " + kr.getString("unit");
    }

    static String color(int progress) {
        return progress >= 70 ? "#2E7D32" : progress >= 40 ? "#F9A825" : "#C62828";
    }

    private static String interval(JSONObject kr) throws JSONException {
        int days = kr.getInt("interval");
        return days == 1 ? "Daily" : days == 7 ? "Weekly" : days == 30 ? "Monthly" : "Every " + days + " days";
    }

    /** The KR's period as the app's code: 1 daily, 2 weekly, 3 monthly, 4 quarterly. */
    private static int period(JSONObject kr) throws JSONException {
        int days = kr.getInt("interval");
        return days < 7 ? 1 : days < 30 ? 2 : days < 90 ? 3 : 4;
    }

    private static long daysLeft(JSONObject goal) throws JSONException {
        return Math.max(0, (goal.getLong("target") - now()) / DAY);
    }

    private static String ago(long seconds) {
        long days = (now() - seconds) / DAY;
        return days == 0 ? "Today" : days == 1 ? "1 day ago" : days + " days ago";
    }

    private static String date(long seconds) {
        return java.time.LocalDate.ofEpochDay(seconds / DAY).toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The offset/limit page of a list (limit 20 unless given). */
    private static List<JSONObject> page(Call call, List<JSONObject> list) {
        int offset = Math.max(0, intParam(call, "offset", 0));
        int limit = Math.max(0, intParam(call, "limit", 20));
        return list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
    }

    private static int intParam(Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int me(Call call) throws JSONException {
        return call.user.getInt("id");
    }

    private static String fullName(JSONObject user) throws JSONException {
        return user.getString("firstname") + " " + user.getString("lastname");
    }

    private static boolean isUpdater(int user, JSONObject kr) throws JSONException {
        for (int id : ints(kr.getJSONArray("updaters"))) {
            if (id == user) {
                return true;
            }
        }
        return false;
    }

    private boolean isMember(int user, int teamId) throws JSONException {
        JSONObject team = team(teamId);
        return team != null && ints(team.getJSONArray("members")).contains(user);
    }

    private boolean isManager(int user, int teamId) throws JSONException {
        for (JSONObject row : each(managers)) {
            if (row.getInt("team_id") == teamId && ints(row.getJSONArray("user_ids")).contains(user)) {
                return true;
            }
        }
        return false;
    }

    private int managerOf(int teamId) throws JSONException {
        for (JSONObject row : each(managers)) {
            if (row.getInt("team_id") == teamId) {
                return row.getJSONArray("user_ids").getInt(0);
            }
        }
        return team(teamId).getJSONArray("members").getInt(0);
    }

    private List<JSONObject> goalsOfTeam(int teamId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject goal : each(goals)) {
            if (goal.getInt("team_id") == teamId) {
                list.add(goal);
            }
        }
        return list;
    }

    private JSONObject goal(int id) throws JSONException {
        return find(goals, id);
    }

    private JSONObject team(int id) throws JSONException {
        return find(server.teams, id);
    }

    private JSONObject workstream(int id) throws JSONException {
        return find(server.workstreams, id);
    }

    private static JSONObject find(JSONArray rows, int id) throws JSONException {
        for (JSONObject row : each(rows)) {
            if (row.getInt("id") == id) {
                return row;
            }
        }
        return null;
    }

    private static List<JSONObject> each(JSONArray rows) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    private static List<Integer> ints(JSONArray ids) throws JSONException {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            list.add(ids.getInt(i));
        }
        return list;
    }
}
