/*
 * The meetings part of the server stand-in (StubServer): group meetings, 1-on-1s and the newer
 * custom meetings and calendar events, with their topics, takeaways, attendees and EPA ratings,
 * kept in memory from the "meetings" seed of stubs/data.json. Serves the paths
 * MeetingServiceHandler and DashboardFilter call: /wb/restapi/meetings..., the
 * /wb/index.php/api/meeting?action=... actions and /wb/api/v2/meeting/....
 * Meeting types: 1 = 1-on-1, 2 = group meeting, 3 = custom meeting or calendar event; a calendar
 * event without an agenda has no id yet.
 */
package stubs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubServer.Call;
import stubs.StubServer.Reply;

class MeetingEndpoints {

    private static final String REST = "/wb/restapi/meetings";
    private static final String V2 = "/wb/api/v2/meeting/";

    private final StubServer server;
    private final JSONArray meetings;
    private int nextId;

    private MeetingEndpoints(StubServer server) throws JSONException {
        this.server = server;
        JSONObject seed = server.data.getJSONObject("meetings");
        meetings = seed.getJSONArray("items");
        nextId = seed.getInt("next_id");
    }

    static void register(StubServer server) throws JSONException {
        MeetingEndpoints m = new MeetingEndpoints(server);
        server.route("GET", REST, true, m::listMeetings);
        server.route("POST", REST, true, m::createMeeting);
        server.route("PUT", REST + "/([^/]+)", true, m::updateMeeting);
        server.route("DELETE", REST + "/([^/]+)", true, m::deleteMeeting);
        server.route("GET", REST + "/([^/]+)/summary", true, m::sendSummary);
        server.route("GET", StubServer.API + "meeting", true, m::legacyGet);
        server.route("POST", StubServer.API + "meeting", true, m::legacyPost);
        server.route("GET", V2 + "viewmeeting/([^/]+)", true, m::viewMeetingV2);
        server.route("GET", V2 + "topic/([^/]+)", true, m::viewTopic);
        server.route("GET", V2 + "teams/search", true, m::searchTeams);
        server.route("POST", V2 + "savetopictakeaway", true, m::saveTopicTakeaway);
        server.route("POST", V2 + "convertai", true, m::convertToActionItem);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* /wb/restapi/meetings                                                                      */
    /* ---------------------------------------------------------------------------------------- */

    /** The caller's meetings and events starting in [startTime, endTime]; type and agenda filter. */
    private Reply listMeetings(Call call) throws JSONException {
        long from = Long.parseLong(call.param("startTime"));
        long to = Long.parseLong(call.param("endTime"));
        String type = call.param("type");
        boolean agendaOnly = "true".equals(call.param("agenda"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject m = meetings.getJSONObject(i);
            long start = m.getLong("start");
            if (start < from || start > to || !visible(m, call)
                    || (type != null && !type.equals(String.valueOf(m.getInt("type"))))
                    || (agendaOnly && m.isNull("id"))) {
                continue;
            }
            found.add(m);
        }
        found.sort((a, b) -> Long.compare(a.optLong("start"), b.optLong("start")));
        JSONArray data = new JSONArray();
        for (JSONObject m : found) {
            data.put(customJson(m));
        }
        return Reply.json(200, new JSONObject().put("data", data));
    }

    /**
     * Either an agenda for a calendar event (userEventId, type) or a new custom meeting (name,
     * description, location, startTime, endTime, type, attendees). Answers the id and name.
     */
    private Reply createMeeting(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        JSONObject meeting;
        if (body.has("userEventId")) {
            meeting = findByEvent(body.getString("userEventId"), call);
            if (meeting == null) {
                return Reply.error(404, "No such calendar event.");
            }
            if (!meeting.isNull("id")) {
                return Reply.error(409, "This event already has an agenda.");
            }
            meeting.put("id", newId());
            meeting.put("type", body.optInt("type", meeting.getInt("type")));
        } else {
            meeting = new JSONObject()
                    .put("id", newId())
                    .put("owner", me(call))
                    .put("team_id", 0)
                    .put("interval", "0")
                    .put("status", "0")
                    .put("eventId", "evt-" + nextId)
                    .put("topics", new JSONArray())
                    .put("takeaways", new JSONArray())
                    .put("epa", new JSONArray());
            String refused = storeCustomFields(meeting, body, call);
            if (refused != null) {
                return Reply.error(400, refused);
            }
            meetings.put(meeting);
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject()
                .put("id", meeting.getString("id")).put("name", meeting.optString("name"))));
    }

    private Reply updateMeeting(Call call) throws JSONException {
        JSONObject meeting = findById(call.path.group(1), call);
        if (meeting == null) {
            return Reply.error(404, "No such meeting.");
        }
        String refused = storeCustomFields(meeting, new JSONObject(call.body), call);
        if (refused != null) {
            return Reply.error(400, refused);
        }
        return Reply.json(200, new JSONObject().put("data", customJson(meeting)));
    }

    private Reply deleteMeeting(Call call) throws JSONException {
        JSONObject meeting = findById(call.path.group(1), call);
        if (meeting == null) {
            return Reply.error(404, "No such meeting.");
        }
        remove(meetings, meeting);
        return Reply.json(200, new JSONObject().put("success", true));
    }

    /** Mails the summary (to the standard output); the app reads an error from status "error". */
    private Reply sendSummary(Call call) throws JSONException {
        JSONObject meeting = findById(call.path.group(1), call);
        if (meeting == null || !"send".equals(call.param("action"))) {
            return Reply.json(200, new JSONObject().put("status", "error").put("data", "No such meeting."));
        }
        System.out.println("Mail to the attendees of meeting " + meeting.getString("id") + ": its summary");
        return Reply.json(200, new JSONObject().put("status", "success").put("data", "The summary was sent."));
    }

    /** Stores the fields the body holds; the attendees are user ids, the caller always among them. */
    private String storeCustomFields(JSONObject meeting, JSONObject body, Call call) throws JSONException {
        for (String field : new String[] {"name", "description", "location"}) {
            if (body.has(field)) {
                meeting.put(field, body.getString(field));
            }
        }
        long start = body.optLong("startTime", meeting.optLong("start"));
        long end = body.optLong("endTime", meeting.optLong("end"));
        if (end < start) {
            return "The meeting must end after it starts.";
        }
        meeting.put("start", start).put("end", end);
        meeting.put("type", body.optInt("type", meeting.optInt("type", 3)));
        JSONArray sent = body.optJSONArray("attendees");
        if (sent != null) {
            JSONArray ids = new JSONArray().put(me(call));
            for (int i = 0; i < sent.length(); i++) {
                JSONObject entry = sent.optJSONObject(i);
                int id = entry != null ? entry.optInt("id") : sent.optInt(i);
                if (server.findUserById(id) == null) {
                    return "No such user: " + (entry != null ? entry.opt("id") : sent.opt(i));
                }
                if (!contains(ids, id)) {
                    ids.put(id);
                }
            }
            meeting.put("attendees", ids);
        }
        return null;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* /wb/index.php/api/meeting?action=...                                                      */
    /* ---------------------------------------------------------------------------------------- */

    private Reply legacyGet(Call call) throws JSONException {
        String action = String.valueOf(call.param("action"));
        switch (action) {
            case "allmeetings":
                return allMeetings(call);
            case "viewmeeting": {
                JSONObject meeting = findById(call.param("id"), call);
                return meeting == null ? Reply.error(404, "No such meeting.")
                        : Reply.json(200, new JSONObject().put("data", meetingJson(meeting, me(call))));
            }
            case "teamuserlists":
                return teamUserLists(call);
            case "1on1userlists":
                return oneOnOneUsers(call);
            case "closemeeting":
                return closeMeeting(call);
            case "deletemeeting": {
                JSONObject meeting = findById(call.param("id"), call);
                if (meeting == null) {
                    return Reply.error(404, "No such meeting.");
                }
                remove(meetings, meeting);
                return ok();
            }
            case "deletetopic":
                return deleteItem(call.param("id"), true, call);
            case "deletetake":
                return deleteItem(call.param("id"), false, call);
            default:
                return Reply.error(404, "No such action: " + action);
        }
    }

    private Reply legacyPost(Call call) throws JSONException {
        String action = String.valueOf(call.param("action"));
        JSONObject body = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
        switch (action) {
            case "savemeeting":
                return saveMeeting(body, call, false);
            case "save1on1":
                return saveMeeting(body, call, true);
            case "savemeetingagenda":
                return addToAgenda(body, call);
            case "savetopic":
                return saveItem(body, call, true);
            case "savetakeaway":
                return saveItem(body, call, false);
            case "updateMeetnigEpa":
                return updateEpa(body, call);
            default:
                return Reply.error(404, "No such action: " + action);
        }
    }

    /** The caller's meetings that have an agenda, by start, with both subscription flags. */
    private Reply allMeetings(Call call) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject m = meetings.getJSONObject(i);
            if (!m.isNull("id") && visible(m, call)) {
                found.add(m);
            }
        }
        found.sort((a, b) -> Long.compare(a.optLong("start"), b.optLong("start")));
        JSONArray list = new JSONArray();
        for (JSONObject m : found) {
            list.put(meetingJson(m, me(call)));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject()
                .put("meetings", list)
                .put("currentUserSubscription", true)
                .put("isMyManagerSubscriped", false)));
    }

    /** Users and teams of the caller's teams; with term, only the users whose name holds it. */
    private Reply teamUserLists(Call call) throws JSONException {
        String term = call.param("term");
        int limit = call.param("limit") != null ? Integer.parseInt(call.param("limit")) : Integer.MAX_VALUE;
        JSONArray users = new JSONArray();
        JSONArray teamLists = new JSONArray();
        for (int t = 0; t < server.teams.length(); t++) {
            JSONObject team = server.teams.getJSONObject(t);
            if (!contains(team.getJSONArray("members"), me(call))) {
                continue;
            }
            JSONArray teamUsers = new JSONArray();
            JSONArray members = team.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                JSONObject user = server.findUserById(members.getInt(i));
                JSONObject row = userRow(user, team);
                teamUsers.put(row);
                String name = user.getString("firstname") + " " + user.getString("lastname");
                if ((term == null || name.toLowerCase(Locale.US).contains(term.toLowerCase(Locale.US)))
                        && users.length() < limit && !listed(users, user.getInt("id"))) {
                    users.put(row);
                }
            }
            teamLists.put(new JSONObject().put("teamId", String.valueOf(team.getInt("id")))
                    .put("teamName", team.getString("name")).put("userLists", teamUsers));
        }
        JSONObject data = new JSONObject().put("userLists", users);
        if (term == null) {
            data.put("teamLists", teamLists);
        }
        return Reply.json(200, new JSONObject().put("data", data));
    }

    /** The people the caller can meet 1-on-1: the other members of the caller's teams. */
    private Reply oneOnOneUsers(Call call) throws JSONException {
        JSONArray users = new JSONArray();
        for (int t = 0; t < server.teams.length(); t++) {
            JSONObject team = server.teams.getJSONObject(t);
            JSONArray members = team.getJSONArray("members");
            if (!contains(members, me(call))) {
                continue;
            }
            for (int i = 0; i < members.length(); i++) {
                int id = members.getInt(i);
                if (id != me(call) && !listed(users, id)) {
                    users.put(userRow(server.findUserById(id), team));
                }
            }
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("userLists", users)));
    }

    /** Closes an open meeting ("ok"); a closed or unknown one answers Error and popup texts. */
    private Reply closeMeeting(Call call) throws JSONException {
        JSONObject meeting = findById(call.param("id"), call);
        if (meeting == null || "1".equals(meeting.optString("status"))) {
            return Reply.json(200, new JSONObject()
                    .put("Error", meeting == null ? "No such meeting." : "This meeting is already closed.")
                    .put("popup", "1"));
        }
        meeting.put("status", "1").put("closed_at", now());
        return ok();
    }

    /** A group meeting (savemeeting) or a 1-on-1 (save1on1); an empty id makes a new one, on no calendar. */
    private Reply saveMeeting(JSONObject body, Call call, boolean oneOnOne) throws JSONException {
        String id = body.optString("id");
        JSONObject meeting;
        if (id.isEmpty()) {
            meeting = new JSONObject().put("id", newId()).put("owner", me(call))
                    .put("type", oneOnOne ? 1 : 2).put("team_id", 0).put("status", "0")
                    .put("start", 0).put("end", 0).put("attendees", new JSONArray().put(me(call)))
                    .put("topics", new JSONArray())
                    .put("takeaways", new JSONArray()).put("epa", new JSONArray());
            meetings.put(meeting);
        } else {
            meeting = findById(id, call);
            if (meeting == null) {
                return Reply.error(404, "No such meeting.");
            }
        }
        if (body.has("location")) {
            meeting.put("location", body.getString("location"));
        }
        String until = body.optString(oneOnOne ? "repeat_end" : "meetingEndDate", null);
        if (until != null) {
            meeting.put("repeat_end", parseDay(until));
        }
        JSONArray ids = new JSONArray().put(meeting.getInt("owner"));
        if (oneOnOne) {
            meeting.put("interval", body.optString("interval", meeting.optString("interval", "0")));
            String date = body.optString("sched_at");
            if (!date.isEmpty()) {
                meeting.put("start", parseDay(date)).put("end", parseDay(date) + 1800);
            }
            int other = body.optInt("user_id", 0);
            if (server.findUserById(other) == null) {
                return Reply.error(400, "No such user: " + body.opt("user_id"));
            }
            ids.put(other);
        } else {
            meeting.put("name", body.optString("name", meeting.optString("name")));
            meeting.put("objective", body.optString("objective", meeting.optString("objective")));
            meeting.put("interval", body.optString("meeting_end", meeting.optString("interval", "0")));
            String date = body.optString("meetingSetupDateTime");
            if (!date.isEmpty()) {
                meeting.put("start", parseDay(date)).put("end", parseDay(date) + 3600);
            }
            JSONArray selected = body.optJSONArray("meetingSelectedUser");
            for (int i = 0; selected != null && i < selected.length(); i++) {
                int user = selected.getJSONObject(i).optInt("userId");
                if (server.findUserById(user) != null && !contains(ids, user)) {
                    ids.put(user);
                }
            }
        }
        meeting.put("attendees", ids);
        return Reply.json(200, new JSONObject().put("data", meetingJson(meeting, me(call))));
    }

    /** Puts an action item (under its description), objective or key result on a meeting's agenda. */
    private Reply addToAgenda(JSONObject body, Call call) throws JSONException {
        JSONObject meeting = findById(body.optString("meeting_id"), call);
        if (meeting == null) {
            return Reply.error(404, "No such meeting.");
        }
        String[][] kinds = {{"act_id", "ai"}, {"goal_id", "objective"}, {"kr_id", "key_result"}};
        for (String[] kind : kinds) {
            if (body.has(kind[0])) {
                JSONObject linked = linked(kind[1], body.getString(kind[0]));
                if (linked == null) {
                    return Reply.error(404, "No such " + kind[1].replace('_', ' ') + ".");
                }
                meeting.getJSONArray("topics").put(new JSONObject().put("id", newId())
                        .put("description", linked.optString("description", linked.optString("goal", linked.optString("name"))))
                        .put("added_by", me(call)).put("tag", "topic")
                        .put("wobo_type", kind[1]).put("wobo_id", body.getString(kind[0]))
                        .put("takeaways", new JSONArray()));
                return ok();
            }
        }
        return Reply.error(400, "Nothing to add.");
    }

    /** A topic or a meeting takeaway: id "0" or empty adds one, another id edits it. */
    private Reply saveItem(JSONObject body, Call call, boolean topic) throws JSONException {
        JSONObject meeting = findById(body.optString("meeting_id"), call);
        if (meeting == null) {
            return Reply.error(404, "No such meeting.");
        }
        return storeItem(meeting, meeting.getJSONArray(topic ? "topics" : "takeaways"), body, call, topic);
    }

    private Reply storeItem(JSONObject meeting, JSONArray into, JSONObject body, Call call, boolean topic)
            throws JSONException {
        String id = body.optString("id");
        JSONObject item;
        if (id.isEmpty() || "0".equals(id)) {
            item = new JSONObject().put("id", newId()).put("added_by", me(call));
            if (topic) {
                item.put("takeaways", new JSONArray());
            }
            into.put(item);
        } else {
            item = find(into, id);
            if (item == null) {
                return Reply.error(404, "No such item.");
            }
        }
        item.put("description", body.optString("description")).put("tag", body.optString("tag"));
        return Reply.json(200, new JSONObject().put("data", itemJson(meeting, item, topic)));
    }

    private Reply deleteItem(String id, boolean topic, Call call) throws JSONException {
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject meeting = meetings.getJSONObject(i);
            if (!visible(meeting, call)) {
                continue;
            }
            List<JSONArray> lists = new ArrayList<>();
            JSONArray topics = meeting.getJSONArray("topics");
            if (topic) {
                lists.add(topics);
            } else {
                lists.add(meeting.getJSONArray("takeaways"));
                for (int t = 0; t < topics.length(); t++) {
                    lists.add(topics.getJSONObject(t).getJSONArray("takeaways"));
                }
            }
            for (JSONArray list : lists) {
                JSONObject item = find(list, id);
                if (item != null) {
                    remove(list, item);
                    return ok();
                }
            }
        }
        return Reply.error(404, "No such item.");
    }

    /** Stores the caller's four ratings of a 1-on-1. */
    private Reply updateEpa(JSONObject body, Call call) throws JSONException {
        JSONObject meeting = findById(body.optString("meeting_id"), call);
        if (meeting == null || meeting.getInt("type") != 1) {
            return Reply.error(404, "No such 1-on-1 meeting.");
        }
        JSONArray epa = meeting.getJSONArray("epa");
        JSONObject row = null;
        for (int i = 0; i < epa.length(); i++) {
            if (epa.getJSONObject(i).getInt("owner") == me(call)) {
                row = epa.getJSONObject(i);
            }
        }
        if (row == null) {
            row = new JSONObject().put("id", newId()).put("owner", me(call));
            epa.put(row);
        }
        for (String scale : new String[] {"align", "perform", "engage", "comp"}) {
            row.put(scale, body.optString(scale, row.optString(scale)));
        }
        return ok();
    }

    /* ---------------------------------------------------------------------------------------- */
    /* /wb/api/v2/meeting/...                                                                    */
    /* ---------------------------------------------------------------------------------------- */

    /** An unknown meeting is told in data.error, which the detail screens show. */
    private Reply viewMeetingV2(Call call) throws JSONException {
        JSONObject meeting = findById(call.path.group(1), call);
        JSONObject data = meeting == null ? new JSONObject().put("error", "No such meeting.")
                : new JSONObject().put("data", meetingJson(meeting, me(call)));
        return Reply.json(200, new JSONObject().put("data", data));
    }

    private Reply viewTopic(Call call) throws JSONException {
        JSONObject[] found = findTopic(call.path.group(1), call);
        if (found == null) {
            return Reply.error(404, "No such topic.");
        }
        return Reply.json(200, new JSONObject().put("data",
                new JSONObject().put("data", itemJson(found[0], found[1], true))));
    }

    private Reply searchTeams(Call call) throws JSONException {
        String s = String.valueOf(call.param("s")).toLowerCase(Locale.US);
        JSONArray teamLists = new JSONArray();
        for (int t = 0; t < server.teams.length(); t++) {
            JSONObject team = server.teams.getJSONObject(t);
            if (!team.getString("name").toLowerCase(Locale.US).contains(s)) {
                continue;
            }
            JSONArray teamUsers = new JSONArray();
            JSONArray members = team.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                teamUsers.put(userRow(server.findUserById(members.getInt(i)), team));
            }
            teamLists.put(new JSONObject().put("teamId", String.valueOf(team.getInt("id")))
                    .put("teamName", team.getString("name")).put("userLists", teamUsers));
        }
        return Reply.json(200, new JSONObject().put("data",
                new JSONObject().put("data", new JSONObject().put("teamLists", teamLists))));
    }

    private Reply saveTopicTakeaway(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        JSONObject[] found = findTopic(body.optString("topic_id"), call);
        if (found == null || !found[0].getString("id").equals(body.optString("meeting_id"))) {
            return Reply.error(404, "No such topic.");
        }
        return storeItem(found[0], found[1].getJSONArray("takeaways"), body, call, false);
    }

    /**
     * Makes a topic ("topic") or a takeaway ("take") an action item, a new item of mine in the
     * first work stream of the meeting's team (else of one of my teams); data.error tells a refusal.
     */
    private Reply convertToActionItem(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        JSONObject meeting = findById(body.optString("meeting_id"), call);
        JSONObject item = null;
        if (meeting != null && "topic".equals(body.optString("type"))) {
            item = find(meeting.getJSONArray("topics"), body.optString("id"));
        } else if (meeting != null && "take".equals(body.optString("type"))) {
            item = find(meeting.getJSONArray("takeaways"), body.optString("id"));
            JSONArray topics = meeting.getJSONArray("topics");
            for (int t = 0; item == null && t < topics.length(); t++) {
                item = find(topics.getJSONObject(t).getJSONArray("takeaways"), body.optString("id"));
            }
        }
        JSONObject data = new JSONObject();
        if (item == null) {
            data.put("error", "No such topic or takeaway.");
        } else if ("ai".equals(item.optString("wobo_type"))) {
            data.put("error", "This is already an action item.");
        } else {
            JSONObject ai = new JSONObject().put("id", server.nextItemId())
                    .put("description", item.optString("description").replaceAll("<[^>]*>", "").trim())
                    .put("owner", me(call)).put("ws", workStreamFor(meeting, call)).put("state", 2).put("rag", 0)
                    .put("priority", 3).put("effort", 1).put("due_date", 0).put("create_at", System.currentTimeMillis() / 1000);
            server.actionItems().put(ai);
            item.put("wobo_type", "ai").put("wobo_id", String.valueOf(ai.getInt("id")));
            data.put("ai_id", item.getString("wobo_id"));
        }
        return Reply.json(200, new JSONObject().put("data", data));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Shapes                                                                                    */
    /* ---------------------------------------------------------------------------------------- */

    /** A meeting as the /wb/restapi/meetings list gives it (MeetingServiceHandler.addMeetingToBucket). */
    private JSONObject customJson(JSONObject m) throws JSONException {
        JSONArray attendees = new JSONArray();
        JSONArray ids = m.getJSONArray("attendees");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject user = server.findUserById(ids.getInt(i));
            attendees.put(new JSONObject().put("id", user.getInt("id"))
                    .put("firstName", user.getString("firstname")).put("lastName", user.getString("lastname"))
                    .put("isOrganizer", user.getInt("id") == m.getInt("owner") ? 1 : 0));
        }
        return new JSONObject()
                .put("id", m.isNull("id") ? JSONObject.NULL : m.getString("id"))
                .put("eventId", m.optString("eventId"))
                .put("name", m.optString("name"))
                .put("description", m.optString("description"))
                .put("location", m.optString("location"))
                .put("startTime", m.getLong("start"))
                .put("endTime", m.getLong("end"))
                .put("type", m.getInt("type"))
                .put("topicCount", m.getJSONArray("topics").length())
                .put("attendees", attendees)
                .put("seriesMasterId", m.isNull("seriesMasterId") ? JSONObject.NULL : m.get("seriesMasterId"))
                .put("allDay", false);
    }

    /** A meeting as the legacy and v2 endpoints give it (MeetingServiceHandler.parseMeetings). */
    private JSONObject meetingJson(JSONObject m, int me) throws JSONException {
        JSONObject owner = server.findUserById(m.getInt("owner"));
        long start = m.getLong("start");
        JSONArray invitees = new JSONArray();
        JSONArray ids = m.getJSONArray("attendees");
        int other = m.getInt("owner");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject user = server.findUserById(ids.getInt(i));
            invitees.put(new JSONObject().put("user_id", String.valueOf(user.getInt("id")))
                    .put("user_name", user.getString("firstname") + " " + user.getString("lastname"))
                    .put("team_id", String.valueOf(m.optInt("team_id")))
                    .put("access", user.getInt("id") == m.getInt("owner") ? "2" : "1")
                    .put("picture", user.opt("picture")));
            if (user.getInt("id") != m.getInt("owner")) {
                other = user.getInt("id");
            }
        }
        JSONObject person = server.findUserById(other);
        JSONArray topics = new JSONArray();
        JSONArray takeaways = new JSONArray();
        for (int i = 0; i < m.getJSONArray("topics").length(); i++) {
            topics.put(itemJson(m, m.getJSONArray("topics").getJSONObject(i), true));
        }
        for (int i = 0; i < m.getJSONArray("takeaways").length(); i++) {
            takeaways.put(itemJson(m, m.getJSONArray("takeaways").getJSONObject(i), false));
        }
        JSONArray epa = new JSONArray();
        for (int i = 0; i < m.getJSONArray("epa").length(); i++) {
            JSONObject row = m.getJSONArray("epa").getJSONObject(i);
            epa.put(new JSONObject(row.toString()).put("meeting_id", m.getString("id"))
                    .put("owner", String.valueOf(row.getInt("owner"))));
        }
        JSONArray prior = new JSONArray();
        List<JSONObject> series = new ArrayList<>();
        for (int i = 0; i < meetings.length() && !m.isNull("seriesMasterId"); i++) {
            JSONObject before = meetings.getJSONObject(i);
            if (m.get("seriesMasterId").equals(before.opt("seriesMasterId")) && before.getLong("start") < start) {
                prior.put(new JSONObject().put("id", before.getString("id")).put("sched_at", String.valueOf(before.getLong("start"))));
                series.add(before);
            }
        }
        series.add(m);
        boolean mine = m.getInt("owner") == me;
        return new JSONObject()
                .put("id", m.getString("id"))
                .put("parent", m.isNull("seriesMasterId") ? "0" : m.getString("seriesMasterId"))
                .put("owner", String.valueOf(m.getInt("owner")))
                .put("user_id", String.valueOf(other))
                .put("team_id", String.valueOf(m.optInt("team_id")))
                .put("type", String.valueOf(m.getInt("type")))
                .put("status", m.optString("status", "0"))
                .put("interval", m.optString("interval", "0"))
                .put("name", m.optString("name"))
                .put("sched_at", String.valueOf(start))
                .put("sched_until", m.getLong("end"))
                .put("repeat_end", String.valueOf(m.optLong("repeat_end")))
                .put("closed_at", m.optString("closed_at"))
                .put("location", m.optString("location"))
                .put("objective", m.optString("objective", m.optString("description")))
                .put("meetingday", day(start, "yyyy-MM-dd"))
                .put("meeting_day", day(start, "EEEE"))
                .put("meeting_date", day(start, "MMM dd, yyyy"))
                .put("meeting_datetime", day(start, "MMM dd, yyyy h:mm a"))
                .put("mdatetime", day(start, "hh:mma").toLowerCase(Locale.US))
                .put("firstname", person.getString("firstname"))
                .put("lastname", person.getString("lastname"))
                .put("fullName", person.getString("firstname") + " " + person.getString("lastname"))
                .put("organiserName", owner.getString("firstname") + " " + owner.getString("lastname"))
                .put("user_picture", person.opt("picture"))
                .put("topic_count", String.valueOf(topics.length()))
                .put("ai_count", countActionItems(m))
                .put("canEdit", mine)
                .put("canDelete", mine)
                .put("canClose", mine && !"1".equals(m.optString("status")))
                .put("show_meeting_trends", m.getInt("type") == 1)
                .put("provider_event_id", m.optString("eventId"))
                .put("prior_meetings", prior)
                .put("meeting_topics", topics)
                .put("meeting_takeaways", takeaways)
                .put("meeting_epa", epa)
                .put("meeting_invitees", invitees)
                .put("meeting_trends", m.getInt("type") == 1 ? trends(series, m, me) : JSONObject.NULL);
    }

    /**
     * A 1-on-1's PACE trend (EpaWebHolder's graph): the dates of the series' meetings on x, and per
     * scale each rater's ratings over them.
     */
    private static JSONObject trends(List<JSONObject> series, JSONObject m, int me) throws JSONException {
        String[][] scales = {{"Engagement", "engage"}, {"Performance", "perform"}, {"Alignment", "align"}, {"Competence", "comp"}};
        JSONObject lines = new JSONObject();
        JSONArray x = new JSONArray();
        for (JSONObject meeting : series) {
            x.put(day(meeting.getLong("start"), "MMM dd"));
            JSONArray epa = meeting.getJSONArray("epa");
            for (String[] scale : scales) {
                JSONObject byRater = lines.has(scale[0]) ? lines.getJSONObject(scale[0]) : new JSONObject();
                lines.put(scale[0], byRater);
                for (int i = 0; i < epa.length(); i++) {
                    String rater = String.valueOf(epa.getJSONObject(i).getInt("owner"));
                    byRater.put(rater, (byRater.has(rater) ? byRater.getJSONArray(rater) : new JSONArray())
                            .put(epa.getJSONObject(i).optString(scale[1])));
                }
            }
        }
        return new JSONObject().put("x", x).put("series", lines)
                .put("owner", String.valueOf(m.getInt("owner"))).put("user_id", String.valueOf(me));
    }

    /**
     * A topic (with its takeaways in topic_take) or a takeaway (MeetingServiceHandler
     * .parseMeetingItems). An item on the agenda from elsewhere carries wobo_type and wobo_data.
     */
    private JSONObject itemJson(JSONObject meeting, JSONObject item, boolean topic) throws JSONException {
        JSONObject author = server.findUserById(item.getInt("added_by"));
        JSONObject json = new JSONObject()
                .put("id", item.getString("id"))
                .put("meeting_id", meeting.getString("id"))
                .put("description", item.optString("description"))
                .put("added_by", String.valueOf(item.getInt("added_by")))
                .put("tag", item.optString("tag"))
                .put("firstname", author.getString("firstname"))
                .put("lastname", author.getString("lastname"))
                .put("user_picture", author.opt("picture"))
                .put("meetingType", String.valueOf(meeting.getInt("type")))
                .put("meetingStatus", meeting.optString("status", "0"))
                .put("teamId", String.valueOf(meeting.optInt("team_id")))
                .put("canEdit", true)
                .put("canDelete", true)
                .put("wobo_type", item.optString("wobo_type", topic ? "topic" : ""));
        if (item.has("wobo_id")) {
            json.put("ai_id", "ai".equals(item.getString("wobo_type")) ? item.getString("wobo_id") : JSONObject.NULL);
            json.put("wobo_data", woboData(item, author));
        }
        if (topic) {
            JSONArray takes = new JSONArray();
            JSONArray list = item.getJSONArray("takeaways");
            for (int i = 0; i < list.length(); i++) {
                takes.put(itemJson(meeting, list.getJSONObject(i), false));
            }
            json.put("topic_take", takes);
        }
        return json;
    }

    /** The linked item's data in the shape its agenda row reads (objective, key result or action item). */
    private JSONObject woboData(JSONObject item, JSONObject author) throws JSONException {
        String type = item.getString("wobo_type");
        JSONObject linked = linked(type, item.getString("wobo_id"));
        JSONObject data = new JSONObject().put("id", item.getString("wobo_id"));
        if (linked != null && !"ai".equals(type)) {
            JSONObject owner = server.findUserById(linked.getInt("owner"));
            data.put("ownerName", owner.getString("firstname") + " " + owner.getString("lastname"));
        }
        if (linked != null && "objective".equals(type)) {
            int sum = 0;
            int count = 0;
            JSONArray krs = server.data.getJSONObject("objectives").getJSONArray("key_results");
            for (int i = 0; i < krs.length(); i++) {
                if (krs.getJSONObject(i).getInt("goal_id") == linked.getInt("id")) {
                    sum += ObjectiveEndpoints.krProgress(krs.getJSONObject(i));
                    count++;
                }
            }
            int progress = count == 0 ? 0 : sum / count;
            return data.put("goal", linked.getString("goal")).put("format_acheive_by", linked.optString("achieve_by"))
                    .put("goal_percentage", new JSONObject().put("percentage", String.valueOf(progress))
                            .put("color", ObjectiveEndpoints.color(progress)));
        }
        if (linked != null && "key_result".equals(type)) {
            return data.put("metric_id", item.getString("wobo_id")).put("name", linked.getString("name"))
                    .put("achieve_target_text", ObjectiveEndpoints.achieved(linked))
                    .put("total_target_text", linked.getInt("target") + " " + linked.getString("unit"))
                    .put("progress_color", ObjectiveEndpoints.color(ObjectiveEndpoints.krProgress(linked)));
        }
        return data.put("description", item.optString("description")).put("state", "0")
                .put("ownerName", author.getString("firstname") + " " + author.getString("lastname"));
    }

    private static JSONObject userRow(JSONObject user, JSONObject team) throws JSONException {
        return new JSONObject()
                .put("label", user.getString("firstname") + " " + user.getString("lastname"))
                .put("value", user.getString("email"))
                .put("userId", String.valueOf(user.getInt("id")))
                .put("teamId", String.valueOf(team.getInt("id")))
                .put("teamName", team.getString("name"))
                .put("userPic", user.opt("picture"))
                .put("firstName", user.getString("firstname"))
                .put("lastName", user.getString("lastname"))
                .put("role", String.valueOf(user.getInt("role_id")));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Data helpers                                                                              */
    /* ---------------------------------------------------------------------------------------- */

    private static int me(Call call) throws JSONException {
        return call.user.getInt("id");
    }

    private static boolean visible(JSONObject meeting, Call call) throws JSONException {
        return contains(meeting.getJSONArray("attendees"), me(call));
    }

    private JSONObject findById(String id, Call call) throws JSONException {
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject m = meetings.getJSONObject(i);
            if (!m.isNull("id") && m.getString("id").equals(id) && visible(m, call)) {
                return m;
            }
        }
        return null;
    }

    /** The stored action item with the id, or null. */
    private JSONObject actionItem(String id) throws JSONException {
        for (int i = 0; i < server.actionItems().length(); i++) {
            if (String.valueOf(server.actionItems().getJSONObject(i).getInt("id")).equals(id)) {
                return server.actionItems().getJSONObject(i);
            }
        }
        return null;
    }

    /** The stored action item ("ai"), objective or key result with the id, or null. */
    private JSONObject linked(String type, String id) throws JSONException {
        if ("ai".equals(type)) {
            return actionItem(id);
        }
        JSONArray rows = server.data.getJSONObject("objectives").getJSONArray("objective".equals(type) ? "goals" : "key_results");
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).getInt("id")).equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The first work stream of the meeting's team, else the first of a team of mine. */
    private int workStreamFor(JSONObject meeting, Call call) throws JSONException {
        int mine = -1;
        for (int w = server.workstreams.length() - 1; w >= 0; w--) {
            JSONObject ws = server.workstreams.getJSONObject(w);
            for (int t = 0; t < server.teams.length(); t++) {
                JSONObject team = server.teams.getJSONObject(t);
                if (team.getInt("id") == ws.getInt("team_id") && contains(team.getJSONArray("members"), me(call))) {
                    mine = ws.getInt("id");
                }
            }
        }
        for (int w = 0; w < server.workstreams.length(); w++) {
            if (server.workstreams.getJSONObject(w).getInt("team_id") == meeting.optInt("team_id")) {
                return server.workstreams.getJSONObject(w).getInt("id");
            }
        }
        return mine;
    }

    private JSONObject findByEvent(String eventId, Call call) throws JSONException {
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject m = meetings.getJSONObject(i);
            if (m.optString("eventId").equals(eventId) && visible(m, call)) {
                return m;
            }
        }
        return null;
    }

    /** The meeting and the topic of a topic id, or null. */
    private JSONObject[] findTopic(String id, Call call) throws JSONException {
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject m = meetings.getJSONObject(i);
            JSONObject topic = visible(m, call) ? find(m.getJSONArray("topics"), id) : null;
            if (topic != null) {
                return new JSONObject[] {m, topic};
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static void remove(JSONArray items, JSONObject item) {
        for (int i = 0; i < items.length(); i++) {
            if (items.opt(i) == item) {
                items.remove(i);
                return;
            }
        }
    }

    private static boolean contains(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean listed(JSONArray rows, int userId) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("userId").equals(String.valueOf(userId))) {
                return true;
            }
        }
        return false;
    }

    private static int countActionItems(JSONObject meeting) throws JSONException {
        int count = 0;
        JSONArray topics = meeting.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            count += "ai".equals(topics.getJSONObject(i).optString("wobo_type")) ? 1 : 0;
        }
        return count;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String day(long seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    /**
     * A "MMM dd, yyyy hh:mma" date and time text (UTC), or a "MMM dd, yyyy" day at 09:00 UTC, in
     * seconds (0 when unreadable).
     */
    private static long parseDay(String text) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mma", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime() / 1000;
        } catch (ParseException noTime) {
            format.applyPattern("MMM dd, yyyy");
            try {
                return format.parse(text).getTime() / 1000 + 9 * 3600;
            } catch (ParseException e) {
                return 0;
            }
        }
    }

    private static Reply ok() throws JSONException {
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("success", "ok")));
    }
}
