/*
 * The server stand-in's endpoints for notifications, reactions, badges, invitations, member
 * profiles and the global search (part of StubServer, a replacement for the app's server in tests
 * and local runs). The data lives in memory, seeded from the "misc" part of stubs/data.json.
 */
package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MiscEndpoints {

    private final StubServer server;
    private final JSONArray emojiIds;
    private final JSONArray notifications;
    private final JSONArray reactions;
    private final JSONArray badges;
    private final JSONArray givenBadges;
    private final JSONArray profiles;
    private final JSONArray invited = new JSONArray();
    /** user id -> the bytes of the profile photo last uploaded. */
    private final Map<Integer, byte[]> photos = new HashMap<>();

    private MiscEndpoints(StubServer server) {
        this.server = server;
        JSONObject misc = server.data.optJSONObject("misc");
        emojiIds = misc.optJSONArray("emoji_ids");
        notifications = misc.optJSONArray("notifications");
        reactions = misc.optJSONArray("reactions");
        badges = misc.optJSONArray("badges");
        givenBadges = misc.optJSONArray("given_badges");
        profiles = misc.optJSONArray("profiles");
    }

    static void register(StubServer server) {
        MiscEndpoints misc = new MiscEndpoints(server);
        String api = StubServer.API;
        server.route("GET", "/wb/api/v2/user/notifications", true, misc::listNotifications);
        server.route("POST", "/wb/api/v2/user/reactions", true, misc::react);
        server.route("DELETE", "/wb/api/v2/activity/delete_notification", true, misc::deleteNotifications);
        server.route("POST", api + "unseen_notification_cnt", true, misc::unseenCount);
        server.route("POST", api + "reset_unseen_notification_cnt", true, misc::resetUnseenCount);
        server.route("POST", api + "update_devicetoken", true, misc::updateDeviceToken);
        server.route("GET", api + "badge", true, misc::listBadgesOrReceivers);
        server.route("POST", api + "badge", true, misc::giveBadge);
        server.route("GET", "/wb/api/v1/team/orgUserList", true, misc::findOrgUsers);
        server.route("POST", api + "brilalor_invite", true, misc::invite);
        server.route("GET", "/wb/api/v2/user/memberDetails/(\\d+)(/objectives|/results)?", true, misc::memberDetails);
        server.route("GET", "/wb/api/v2/search", true, misc::search);
        server.route("POST", api + "updateProfile", true, misc::updateProfileWithPhoto);
        server.route("GET", "/wb/uploads/profile/(\\d+)\\.png", false, misc::photo);
        server.route("GET", "/app/guru/intro.html", false, call -> new StubServer.Reply(200, "text/html; charset=utf-8",
                "<html><head><title>User resources</title></head><body><h1>User resources</h1>"
                        + "<p>Today, My Work, boards, teams, objectives, meetings and badges are in the side menu.</p></body></html>"));
    }

    /* Notifications ------------------------------------------------------------------------- */

    /** A page of my notifications, newest first; f=1 assigned and @mentions, f=2 OKRs. */
    private StubServer.Reply listNotifications(StubServer.Call call) throws JSONException {
        int offset = intParam(call, "offset", 0);
        int limit = intParam(call, "limit", 20);
        int filter = intParam(call, "f", 0);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject n : myNotifications(call)) {
            if (filter == 0 || n.optInt("filter") == filter) {
                mine.add(n);
            }
        }
        mine.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray page = new JSONArray();
        for (int i = offset; i < mine.size() && i < offset + limit; i++) {
            page.put(notificationJson(mine.get(i)));
        }
        JSONObject inner = new JSONObject().put("data", page).put("emoji_ids", emojiIds);
        return StubServer.Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", inner)));
    }

    /** The notification in the shape JsonParser.parseNotification reads. */
    private JSONObject notificationJson(JSONObject n) throws JSONException {
        JSONObject from = server.findUserById(n.getInt("from"));
        JSONObject json = new JSONObject()
                .put("id", n.getInt("id"))
                .put("userId", from.getInt("id"))
                .put("userName", from.getString("firstname"))
                .put("userLast", from.getString("lastname"))
                .put("userPic", from.opt("picture"))
                .put("type", n.getString("type"))
                .put("actionType", n.getString("actionType"))
                .put("text", n.getString("text"))
                .put("activityId", n.optInt("activityId"))
                .put("activityTitle", n.optString("activityTitle"))
                .put("teamId", n.optInt("teamId"))
                .put("ownerId", n.getInt("from"))
                .put("goalId", n.optString("goalId", null))
                .put("metricId", n.optString("metricId", null))
                .put("meetingId", n.optString("meetingId", null))
                .put("meetingType", n.optString("meetingType", null))
                .put("time", n.getLong("time"))
                .put("showEmoji", n.has("obj_id"));
        if (n.has("obj_id")) {
            JSONObject params = new JSONObject().put("obj_id", n.getString("obj_id")).put("obj_type", n.getString("obj_type"));
            JSONArray emojis = new JSONArray();
            for (int e = 0; e < emojiIds.length(); e++) {
                int emojiId = Integer.parseInt(emojiIds.getString(e));
                JSONArray users = reactionUsers(n.getString("obj_type"), n.getString("obj_id"), emojiId);
                if (users.length() > 0) {
                    emojis.put(new JSONObject().put("id", emojiId).put("users", users));
                }
            }
            json.put("emojiData", new JSONObject().put("params", params).put("emojis", emojis));
        }
        return json;
    }

    /** action 1 adds my reaction to the object, 2 takes it back; answers the emoji's users. */
    private StubServer.Reply react(StubServer.Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        String objType = body.optString("obj_type");
        String objId = body.optString("obj_id");
        int emojiId = body.optInt("emoji_id");
        int action = body.optInt("action");
        if (!isEmoji(emojiId) || (action != 1 && action != 2)) {
            return StubServer.Reply.json(200, new JSONObject().put("success", false).put("Error", "Unknown reaction."));
        }
        if (!hasReactionTarget(call, objType, objId)) {
            // not a notification's item: the key-result reactions (ObjectiveEndpoints) serve it
            return null;
        }
        int me = call.user.getInt("id");
        JSONObject entry = null;
        for (int i = 0; i < reactions.length(); i++) {
            JSONObject r = reactions.getJSONObject(i);
            if (r.getString("obj_type").equals(objType) && r.getString("obj_id").equals(objId) && r.getInt("emoji_id") == emojiId) {
                entry = r;
            }
        }
        if (entry == null) {
            entry = new JSONObject().put("obj_type", objType).put("obj_id", objId).put("emoji_id", emojiId).put("users", new JSONArray());
            reactions.put(entry);
        }
        JSONArray users = entry.getJSONArray("users");
        int at = indexOf(users, me);
        if (action == 1 && at < 0) {
            users.put(me);
        } else if (action == 2 && at >= 0) {
            users.remove(at);
        }
        JSONObject data = new JSONObject().put("id", emojiId).put("users", reactionUsers(objType, objId, emojiId));
        return StubServer.Reply.json(200, new JSONObject().put("success", true).put("data", data));
    }

    /** Deletes the given notifications of mine; an id that is not one of mine is refused. */
    private StubServer.Reply deleteNotifications(StubServer.Call call) throws JSONException {
        JSONArray ids = call.body.isEmpty() ? null : new JSONObject(call.body).optJSONArray("ids");
        if (ids == null || ids.length() == 0) {
            return StubServer.Reply.error(400, "No notifications given.");
        }
        List<JSONObject> mine = myNotifications(call);
        List<JSONObject> doomed = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject found = null;
            for (JSONObject n : mine) {
                if (String.valueOf(n.getInt("id")).equals(ids.getString(i))) {
                    found = n;
                }
            }
            if (found == null) {
                return StubServer.Reply.error(404, "No such notification: " + ids.getString(i));
            }
            doomed.add(found);
        }
        for (int i = notifications.length() - 1; i >= 0; i--) {
            if (doomed.contains(notifications.getJSONObject(i))) {
                notifications.remove(i);
            }
        }
        return StubServer.Reply.json(200, new JSONObject().put("success", true));
    }

    private StubServer.Reply unseenCount(StubServer.Call call) throws JSONException {
        int count = 0;
        for (JSONObject n : myNotifications(call)) {
            if (!n.optBoolean("seen")) {
                count++;
            }
        }
        return StubServer.Reply.json(200, new JSONObject().put("count", count));
    }

    private StubServer.Reply resetUnseenCount(StubServer.Call call) throws JSONException {
        for (JSONObject n : myNotifications(call)) {
            n.put("seen", true);
        }
        return StubServer.Reply.json(200, new JSONObject().put("success", true));
    }

    private StubServer.Reply updateDeviceToken(StubServer.Call call) throws JSONException {
        JSONObject body = call.body.isEmpty() ? new JSONObject() : new JSONObject(call.body);
        String token = body.optString("deviceToken");
        if (token.isEmpty()) {
            return StubServer.Reply.error(400, "No device token given.");
        }
        call.user.put("device_token", token).put("device_type", body.optString("deviceType"));
        return StubServer.Reply.json(200, new JSONObject().put("success", true));
    }

    /* Badges and invitations ------------------------------------------------------------------ */

    /** badge: the badges one can give; badge?users: the members of my teams, me left out. */
    private StubServer.Reply listBadgesOrReceivers(StubServer.Call call) throws JSONException {
        JSONArray list = new JSONArray();
        if (call.param("users") == null) {
            for (int i = 0; i < badges.length(); i++) {
                list.put(badges.getJSONObject(i));
            }
            return StubServer.Reply.json(200, new JSONObject().put("data", list));
        }
        int me = call.user.getInt("id");
        for (int i = 0; i < server.users.length(); i++) {
            JSONObject user = server.users.getJSONObject(i);
            if (user.getInt("id") != me && sharedTeams(me, user.getInt("id")) > 0) {
                list.put(new JSONObject()
                        .put("userId", user.getInt("id"))
                        .put("firstName", user.getString("firstname"))
                        .put("lastName", user.getString("lastname"))
                        .put("role", user.getString("title"))
                        .put("userPic", user.opt("picture")));
            }
        }
        return StubServer.Reply.json(200, new JSONObject().put("data", list));
    }

    /** Gives the badge "rank" to member_id, with a comment; it then shows in the member's profile. */
    private StubServer.Reply giveBadge(StubServer.Call call) throws JSONException {
        int memberId = intParam(call, "member_id", 0);
        int badgeId = intParam(call, "rank", 0);
        if (server.findUserById(memberId) == null || memberId == call.user.getInt("id")) {
            return StubServer.Reply.error(400, "Badges go to another member.");
        }
        if (findBadge(badgeId) == null) {
            return StubServer.Reply.error(400, "No such badge.");
        }
        givenBadges.put(new JSONObject()
                .put("badgeId", badgeId)
                .put("to", memberId)
                .put("from", call.user.getInt("id"))
                .put("comment", call.param("comment") == null ? "" : call.param("comment"))
                .put("team_id", intParam(call, "team_id", 0))
                .put("act_id", intParam(call, "act_id", 0))
                .put("time", System.currentTimeMillis() / 1000));
        return StubServer.Reply.json(200, new JSONObject().put("success", true));
    }

    /** Users of the organisation whose name holds the term; those who report to me also in directReportee. */
    private StubServer.Reply findOrgUsers(StubServer.Call call) throws JSONException {
        String term = call.param("term") == null ? "" : call.param("term").toLowerCase(Locale.ROOT);
        JSONArray userList = new JSONArray();
        JSONArray reportees = new JSONArray();
        int me = call.user.getInt("id");
        for (int i = 0; i < server.users.length(); i++) {
            JSONObject user = server.users.getJSONObject(i);
            String name = user.getString("firstname") + " " + user.getString("lastname");
            if (term.isEmpty() || !name.toLowerCase(Locale.ROOT).contains(term)) {
                continue;
            }
            userList.put(userBrief(user));
            JSONObject profile = findProfile(user.getInt("id"));
            if (profile != null && profile.optInt("manager") == me) {
                reportees.put(userBrief(user));
            }
        }
        JSONObject inner = new JSONObject().put("userList", userList).put("directReportee", reportees);
        return StubServer.Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", inner)));
    }

    /**
     * Invites each inviteeEmailIds[]; when one is already a user or already invited, nothing is
     * sent and the answer (400) names those addresses.
     */
    private StubServer.Reply invite(StubServer.Call call) throws JSONException {
        List<String> emails = new ArrayList<>();
        for (String pair : call.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("inviteeEmailIds[]")) {
                emails.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
            }
        }
        if (emails.isEmpty()) {
            return StubServer.Reply.json(400, new JSONObject());
        }
        JSONArray taken = new JSONArray();
        for (String email : emails) {
            if (server.findUserByEmail(email) != null || indexOf(invited, email) >= 0) {
                taken.put(email);
            }
        }
        if (taken.length() > 0) {
            return StubServer.Reply.json(400, new JSONObject().put("existing", taken));
        }
        for (String email : emails) {
            invited.put(email);
        }
        return StubServer.Reply.json(200, new JSONObject().put("success", true).put("invited", emails.size()));
    }

    /* Member profile -------------------------------------------------------------------------- */

    /** memberDetails/{id}: the whole profile; /objectives and /results: that part alone. */
    private StubServer.Reply memberDetails(StubServer.Call call) throws JSONException {
        int id = Integer.parseInt(call.path.group(1));
        JSONObject user = server.findUserById(id);
        if (user == null) {
            return StubServer.Reply.json(404, new JSONObject().put("data", new JSONObject().put("error", "No such member.")));
        }
        JSONObject seed = findProfile(id);
        JSONObject okrs = ObjectiveEndpoints.memberResults(server, id);
        JSONObject people = new JSONObject();
        String part = call.path.group(2);
        if (part == null || part.equals("/results")) {
            people.put("key_results", okrs.getJSONArray("key_results"));
        }
        if (part == null || part.equals("/objectives")) {
            people.put("objectives", okrs.getJSONArray("objectives"));
        }
        if (part == null) {
            fillProfile(people, user, seed, okrs);
        }
        return StubServer.Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", new JSONObject().put("people", people))));
    }

    private void fillProfile(JSONObject people, JSONObject user, JSONObject seed, JSONObject okrs) throws JSONException {
        int id = user.getInt("id");
        JSONObject info = new JSONObject()
                .put("user_id", String.valueOf(id))
                .put("first_name", user.getString("firstname"))
                .put("last_name", user.getString("lastname"))
                .put("picture", user.opt("picture"))
                .put("cover_image", new JSONObject().put("cover_image", seed == null ? "" : seed.optString("cover_image")))
                .put("about_me", new JSONObject().put("about_me", seed == null ? "" : seed.optString("about_me")));
        JSONObject manager = seed == null ? null : server.findUserById(seed.optInt("manager"));
        if (manager != null) {
            info.put("manager", new JSONArray().put(new JSONObject()
                    .put("user_id", String.valueOf(manager.getInt("id")))
                    .put("first_name", manager.getString("firstname"))
                    .put("last_name", manager.getString("lastname"))));
        }
        people.put("info", info);

        JSONArray team = new JSONArray();
        for (int i = 0; i < server.users.length(); i++) {
            JSONObject other = server.users.getJSONObject(i);
            int shared = sharedTeams(id, other.getInt("id"));
            if (other.getInt("id") != id && shared > 0) {
                team.put(new JSONObject().put("user_id", other.getInt("id")).put("name", other.getString("firstname")).put("count", shared));
            }
        }
        people.put("engagement", new JSONObject().put("team", team));

        JSONArray badgeList = new JSONArray();
        int given = 0;
        for (int i = givenBadges.length() - 1; i >= 0; i--) {
            JSONObject g = givenBadges.getJSONObject(i);
            if (g.getInt("from") == id) {
                given++;
            }
            if (g.getInt("to") == id) {
                JSONObject badge = findBadge(g.getInt("badgeId"));
                JSONObject by = server.findUserById(g.getInt("from"));
                badgeList.put(new JSONObject()
                        .put("name", badge.getString("badgeName"))
                        .put("img_uri", badge.getString("badgeImage"))
                        .put("date", new JSONObject().put("display_time", dateText(g.getLong("time"))))
                        .put("comment", new JSONObject().put("text", g.getString("comment"))
                                .put("by", by.getString("firstname") + " " + by.getString("lastname"))));
            }
        }
        JSONArray recent = new JSONArray();
        for (int w = 0; w < server.workstreams.length(); w++) {
            JSONObject stream = server.workstreams.getJSONObject(w);
            if (isTeamMember(stream.getInt("team_id"), id)) {
                recent.put(new JSONObject().put("ws_id", String.valueOf(stream.getInt("id"))).put("ws_name", stream.getString("name")));
            }
        }
        people.put("momentum", new JSONObject().put("badges", badgeList).put("recent_ws", recent));

        int keyResults = people.getJSONArray("key_results").length();
        int[] items = server.counts(0, id);
        people.put("impact", new JSONObject()
                .put("key_results", String.valueOf(keyResults))
                .put("ai", String.valueOf(items[0]))
                .put("badges_received", String.valueOf(badgeList.length()))
                .put("comment_and_badges_given", String.valueOf(given))
                .put("results_achieved", new JSONObject()
                        .put("progress", okrs.getString("progress"))
                        .put("color", okrs.getString("color"))));
        people.put("velocity", new JSONObject().put("execution", new JSONObject().put("count", new JSONObject()
                .put("1", String.valueOf(items[4]))
                .put("0", String.valueOf(items[0] - items[4])))));
    }

    /* Profile photo ---------------------------------------------------------------------------- */

    /** multipart/form-data: the profile fields (a taken email refused) and the photo in part "file"; the photo is stored as my picture. */
    private StubServer.Reply updateProfileWithPhoto(StubServer.Call call) throws JSONException {
        String body = new String(call.raw, StandardCharsets.ISO_8859_1);
        String delimiter = body.split("\r\n", 2)[0];
        byte[] photo = null;
        JSONObject fields = new JSONObject();
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if ("file".equals(name.group(1))) {
                photo = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (photo == null || photo.length == 0) {
            return StubServer.Reply.error(400, "No photo given.");
        }
        JSONObject me = call.user;
        JSONObject owner = server.findUserByEmail(fields.optString("email"));
        if (owner != null && owner != me) {
            return StubServer.Reply.error(409, "This email address is already in use.");
        }
        for (String field : new String[] {"email", "firstname", "lastname", "title", "company", "password"}) {
            if (!fields.optString(field).isEmpty()) {
                me.put(field, fields.getString(field));
            }
        }
        me.put("picture", "/wb/uploads/profile/" + me.getInt("id") + ".png");
        photos.put(me.getInt("id"), photo);
        return StubServer.Reply.json(200, new JSONObject().put("success", true));
    }

    /** The photo stored at the user's picture path. */
    private StubServer.Reply photo(StubServer.Call call) {
        byte[] photo = photos.get(Integer.parseInt(call.path.group(1)));
        if (photo == null) {
            return StubServer.Reply.error(404, "No such photo.");
        }
        StubServer.Reply reply = new StubServer.Reply(200, "image/png", "");
        reply.data = photo;
        return reply;
    }

    /* Search ---------------------------------------------------------------------------------- */

    /**
     * What holds every word of the text t in its title or description: objectives and key results
     * (goal), action items (activity), my meetings with an agenda and members; f=goal|meeting|activity
     * keeps one kind.
     */
    private StubServer.Reply search(StubServer.Call call) throws JSONException {
        String text = call.param("t") == null ? "" : call.param("t").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return StubServer.Reply.error(400, "Please enter a term to search.");
        }
        String kind = call.param("f");
        List<JSONObject> items = new ArrayList<>();
        JSONObject okrs = server.data.getJSONObject("objectives");
        for (int i = 0; i < okrs.getJSONArray("goals").length(); i++) {
            JSONObject o = okrs.getJSONArray("goals").getJSONObject(i);
            items.add(new JSONObject().put("id", String.valueOf(o.getInt("id"))).put("type", "goal")
                    .put("subtype", "objective").put("title", o.getString("goal")));
        }
        for (int i = 0; i < okrs.getJSONArray("key_results").length(); i++) {
            JSONObject k = okrs.getJSONArray("key_results").getJSONObject(i);
            items.add(new JSONObject().put("id", String.valueOf(k.getInt("id"))).put("type", "goal")
                    .put("subtype", "metric").put("metric_id", String.valueOf(k.getInt("id"))).put("title", k.getString("name")));
        }
        for (int i = 0; i < server.actionItems().length(); i++) {
            JSONObject ai = server.actionItems().getJSONObject(i);
            items.add(new JSONObject().put("id", String.valueOf(ai.getInt("id"))).put("type", "activity")
                    .put("title", ai.getString("description")));
        }
        JSONArray meetings = server.data.getJSONObject("meetings").getJSONArray("items");
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject m = meetings.getJSONObject(i);
            if (!m.isNull("id") && indexOf(m.getJSONArray("attendees"), call.user.getInt("id")) >= 0) {
                items.add(new JSONObject().put("id", m.getString("id")).put("type", "meeting")
                        .put("meeting_type", String.valueOf(m.getInt("type"))).put("title", m.optString("name"))
                        .put("description", m.optString("objective", m.optString("description"))));
            }
        }
        for (int i = 0; i < server.users.length(); i++) {
            JSONObject user = server.users.getJSONObject(i);
            items.add(new JSONObject().put("id", String.valueOf(user.getInt("id"))).put("type", "member")
                    .put("title", user.getString("firstname") + " " + user.getString("lastname"))
                    .put("description", user.getString("title")));
        }
        JSONArray hits = new JSONArray();
        for (JSONObject item : items) {
            String haystack = (item.optString("title") + " " + item.optString("description")).toLowerCase(Locale.ROOT);
            if ((kind == null || kind.equals(item.getString("type"))) && Arrays.stream(text.split("\\s+")).allMatch(haystack::contains)) {
                hits.put(item);
            }
        }
        return StubServer.Reply.json(200, new JSONObject().put("data", hits));
    }

    /* Helpers --------------------------------------------------------------------------------- */

    private List<JSONObject> myNotifications(StubServer.Call call) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject n = notifications.getJSONObject(i);
            if (n.getInt("to") == call.user.getInt("id")) {
                mine.add(n);
            }
        }
        return mine;
    }

    /** One can react to an object that one of one's notifications shows. */
    private boolean hasReactionTarget(StubServer.Call call, String objType, String objId) throws JSONException {
        for (JSONObject n : myNotifications(call)) {
            if (objType.equals(n.optString("obj_type")) && objId.equals(n.optString("obj_id"))) {
                return true;
            }
        }
        return false;
    }

    private JSONArray reactionUsers(String objType, String objId, int emojiId) throws JSONException {
        JSONArray users = new JSONArray();
        for (int i = 0; i < reactions.length(); i++) {
            JSONObject r = reactions.getJSONObject(i);
            if (r.getString("obj_type").equals(objType) && r.getString("obj_id").equals(objId) && r.getInt("emoji_id") == emojiId) {
                JSONArray ids = r.getJSONArray("users");
                for (int u = 0; u < ids.length(); u++) {
                    JSONObject user = server.findUserById(ids.getInt(u));
                    users.put(new JSONObject().put("id", user.getInt("id"))
                            .put("name", user.getString("firstname") + " " + user.getString("lastname"))
                            .put("picture", user.opt("picture")));
                }
            }
        }
        return users;
    }

    private boolean isEmoji(int emojiId) throws JSONException {
        for (int i = 0; i < emojiIds.length(); i++) {
            if (emojiIds.getString(i).equals(String.valueOf(emojiId))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject findBadge(int badgeId) throws JSONException {
        for (int i = 0; i < badges.length(); i++) {
            if (badges.getJSONObject(i).getInt("badgeId") == badgeId) {
                return badges.getJSONObject(i);
            }
        }
        return null;
    }

    /** A date as the app shows it, "Dec 14, 2025". */
    private static String dateText(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    private JSONObject findProfile(int userId) throws JSONException {
        for (int i = 0; i < profiles.length(); i++) {
            if (profiles.getJSONObject(i).getInt("user_id") == userId) {
                return profiles.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject userBrief(JSONObject user) throws JSONException {
        return new JSONObject()
                .put("userId", user.getInt("id"))
                .put("firstName", user.getString("firstname"))
                .put("lastName", user.getString("lastname"))
                .put("picSrc", user.opt("picture"));
    }

    private boolean isTeamMember(int teamId, int userId) throws JSONException {
        for (int i = 0; i < server.teams.length(); i++) {
            JSONObject team = server.teams.getJSONObject(i);
            if (team.getInt("id") == teamId && indexOf(team.getJSONArray("members"), userId) >= 0) {
                return true;
            }
        }
        return false;
    }

    private int sharedTeams(int a, int b) throws JSONException {
        int shared = 0;
        for (int i = 0; i < server.teams.length(); i++) {
            JSONArray members = server.teams.getJSONObject(i).getJSONArray("members");
            if (indexOf(members, a) >= 0 && indexOf(members, b) >= 0) {
                shared++;
            }
        }
        return shared;
    }

    private static int indexOf(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) {
                return i;
            }
        }
        return -1;
    }

    private static int intParam(StubServer.Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
