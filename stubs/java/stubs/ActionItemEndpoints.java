/*
 * The action-item endpoints of the server stand-in (see StubServer): items, their comments,
 * sub-actions (checklist), people in the loop, attachments and history, kept in memory. The items
 * are the ones Today, My Work and the boards show (BoardEndpoints, "boards"/"actionItems" of
 * stubs/data.json), seeded there with their parts. A sub-action is an item of its own whose
 * "parent" is the item's id; its done state is its tick. Answers use the shapes ActionItemRequest,
 * JsonParser and the upload request read; a refusal is {"Error": message}, the field
 * ActionItemRequest.onFailure reads.
 */
package stubs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubServer.Call;
import stubs.StubServer.Reply;

class ActionItemEndpoints {

    private static final String V1 = "/wb/api/v1/activity/";
    private static final String V2 = "/wb/api/v2/activity/";

    private final StubServer server;
    private final JSONArray items;
    /** Comments and attachments share one id sequence. */
    private int nextPartId = 1;

    private ActionItemEndpoints(StubServer server) throws JSONException {
        this.server = server;
        // one store with Today, My Work and the boards (BoardEndpoints): their seed's items
        items = server.data.getJSONObject("boards").getJSONArray("actionItems");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            for (String name : new String[] {"comments", "attachments"}) {
                JSONArray rows = part(item, name);
                for (int r = 0; r < rows.length(); r++) {
                    nextPartId = Math.max(nextPartId, rows.getJSONObject(r).getInt("id") + 1);
                }
            }
        }
    }

    static void register(StubServer server) throws JSONException {
        ActionItemEndpoints ai = new ActionItemEndpoints(server);
        server.route("GET", StubServer.API + "getAllAIByWs/(\\d+)", true, ai::listByWorkStream);
        server.route("GET", "/wb/api/v2/activityBasic/(\\d+)", true, ai::getItem);
        server.route("POST", V2 + "add", true, ai::createItem);
        server.route("PUT", V2 + "(\\d+)", true, ai::updateItem);
        // deleteai and ai_update_state: BoardEndpoints (the same items)
        server.route("POST", StubServer.API + "ai_ping", true, ai::ping);
        server.route("GET", V2 + "history", true, ai::getHistory);
        server.route("GET", V2 + "aiComments/(\\d+)", true, ai::getComments);
        server.route("POST", V1 + "addcomment", true, ai::addComment);
        server.route("POST", V1 + "editcomment", true, ai::editComment);
        server.route("DELETE", StubServer.API + "comment_delete", true, ai::deleteComments);
        server.route("GET", V2 + "orgUserList", true, ai::mentionUsers);
        server.route("GET", V1 + "searchOrgUserList", true, call -> ai.orgUsers(call.param("s")));
        server.route("GET", V1 + "OrganizatinUserList", true, call -> ai.orgUsers(call.param("term")));
        server.route("GET", V2 + "allmyworkstreams", true, ai::myWorkStreams);
        server.route("GET", V2 + "loopmembers/(\\d+)", true, ai::getLoopMembers);
        server.route("POST", V2 + "addLoopMember", true, ai::addLoopMember);
        server.route("DELETE", V2 + "deleteLoopMember", true, ai::deleteLoopMember);
        server.route("GET", V2 + "checklists/(\\d+)", true, ai::getChecklist);
        server.route("POST", V2 + "checklists", true, ai::addChecklist);
        server.route("PUT", V2 + "checklists", true, ai::updateChecklist);
        server.route("DELETE", V2 + "checklists", true, ai::deleteChecklist);
        server.route("GET", V2 + "attachments/(\\d+)", true, ai::getAttachments);
        server.route("POST", V2 + "uploadfile", true, ai::upload);
        server.route("GET", "/wb/uploads/(\\d+)", false, ai::download);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Items                                                                                     */
    /* ---------------------------------------------------------------------------------------- */

    /** The items (no sub-actions) of one work stream whose state is in the comma-separated state list. */
    private Reply listByWorkStream(Call call) throws JSONException {
        JSONObject ws = workStream(Integer.parseInt(call.path.group(1)));
        if (ws == null) {
            return refuse(404, "Work stream not found.");
        }
        String states = "," + (call.param("state") != null ? call.param("state") : "0,1,2,4") + ",";
        JSONObject team = team(ws.getInt("team_id"));
        JSONArray list = new JSONArray();
        int red = 0;
        int count = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getInt("ws") != ws.getInt("id") || item.optInt("parent") != 0) {
                continue;
            }
            count++;
            red += item.getInt("rag") == 2 ? 1 : 0;
            if (!states.contains("," + item.getInt("state") + ",")) {
                continue;
            }
            JSONObject owner = server.findUserById(item.getInt("owner"));
            boolean edit = canEdit(call.user, item);
            list.put(new JSONObject()
                    .put("activityId", item.getInt("id"))
                    .put("description", item.getString("description"))
                    .put("state", item.getInt("state"))
                    .put("rag", item.getInt("rag"))
                    .put("priority", item.getInt("priority"))
                    .put("owner", item.getInt("owner"))
                    .put("userId", item.getInt("owner"))
                    .put("firstname", owner.getString("firstname"))
                    .put("lastName", owner.getString("lastname"))
                    .put("userName", fullName(owner))
                    .put("teamId", team.getInt("id"))
                    .put("teamName", team.getString("name"))
                    .put("totalComments", part(item, "comments").length())
                    .put("totalAttachments", part(item, "attachments").length())
                    .put("canDelete", edit ? 1 : 0)
                    .put("canPush", item.getInt("owner") != call.user.getInt("id") ? 1 : 0)
                    .put("actDueDate", item.optLong("due_date"))
                    .put("activityDueDate", item.optLong("due_date") == 0 ? "" : dueText(item.getLong("due_date"))));
        }
        JSONObject data = new JSONObject()
                .put("wsId", ws.getInt("id"))
                .put("wsName", ws.getString("name"))
                .put("wsGoal", ws.getString("goal"))
                .put("wsTeamId", team.getInt("id"))
                .put("wsTeamName", team.getString("name"))
                .put("tname", team.getString("name"))
                .put("totalAiCount", count)
                .put("totalRedRagCount", red)
                .put("allAiList", list);
        return Reply.json(200, new JSONObject().put("data", data));
    }

    private Reply getItem(Call call) throws JSONException {
        JSONObject item = item(call.path.group(1));
        if (item == null) {
            return notFound();
        }
        JSONObject owner = server.findUserById(item.getInt("owner"));
        JSONObject ws = workStream(item.getInt("ws"));
        JSONObject team = team(ws.getInt("team_id"));
        JSONArray checklist = subActions(item);
        JSONObject data = new JSONObject()
                .put("id", String.valueOf(item.getInt("id")))
                .put("description", item.getString("description"))
                .put("state", String.valueOf(item.getInt("state")))
                .put("rag", String.valueOf(item.getInt("rag")))
                .put("priority", String.valueOf(item.getInt("priority")))
                .put("effort", String.valueOf(item.optInt("effort")))
                .put("note", item.optString("note"))
                .put("due_date", item.optLong("due_date") == 0 ? "" : String.valueOf(item.getLong("due_date")))
                .put("parent", item.optInt("parent") == 0 ? "" : String.valueOf(item.getInt("parent")))
                .put("canEditAI", canEdit(call.user, item) ? "1" : "0")
                .put("owner", new JSONObject()
                        .put("id", String.valueOf(owner.getInt("id")))
                        .put("fullName", fullName(owner))
                        .put("timezone", "UTC"))
                .put("ws", new JSONObject()
                        .put("id", String.valueOf(ws.getInt("id")))
                        .put("name", ws.getString("name"))
                        .put("team_id", String.valueOf(team.getInt("id")))
                        .put("team_name", team.getString("name"))
                        .put("column_id", column(item).getInt("id"))
                        .put("column_name", column(item).getString("title")))
                .put("checklist", new JSONObject()
                        .put("completedChecklistCount", checkedCount(checklist))
                        .put("checklistCount", checklist.length()))
                .put("comments_count", part(item, "comments").length())
                .put("loop_members_count", part(item, "loop").length())
                .put("attachments_count", part(item, "attachments").length());
        return Reply.json(200, new JSONObject().put("data", data));
    }

    /**
     * A new item with the fields of the form, its sub-actions, comments and people in the loop
     * ("loopAddedMembers", user ids joined by "~").
     */
    private Reply createItem(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        if (body.optString("description").trim().isEmpty()) {
            return refuse(400, "Please enter a description.");
        }
        JSONObject item = new JSONObject()
                .put("id", server.nextItemId())
                .put("created_by", call.user.getInt("id"))
                .put("create_at", System.currentTimeMillis() / 1000)
                .put("loop", new JSONArray())
                .put("comments", new JSONArray())
                .put("attachments", new JSONArray())
                .put("history", new JSONArray());
        Reply refused = applyFields(item, body, call.user);
        if (refused != null) {
            return refused;
        }
        for (String member : body.optString("loopAddedMembers").split("~")) {
            if (!member.isEmpty() && server.findUserById(Integer.parseInt(member)) != null) {
                part(item, "loop").put(Integer.parseInt(member));
            }
        }
        items.put(item);
        JSONArray checklist = body.optJSONArray("checklist");
        for (int i = 0; checklist != null && i < checklist.length(); i++) {
            JSONObject sub = checklist.getJSONObject(i);
            newSubAction(item, sub.optString("subTaskDesc"), sub.optBoolean("isChecked"), call.user);
        }
        JSONArray comments = body.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            part(item, "comments").put(newComment(call.user, decoded(comment.optString("commentDesc")), 0)
                    .put("tagged", comment.has("taggedUserIds") ? comment.getJSONArray("taggedUserIds") : new JSONArray()));
        }
        log(item, call.user, "created the action item");
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("id", String.valueOf(item.getInt("id")))));
    }

    private Reply updateItem(Call call) throws JSONException {
        JSONObject item = item(call.path.group(1));
        if (item == null) {
            return notFound();
        }
        if (!canEdit(call.user, item)) {
            return refuse(403, "You cannot edit this action item.");
        }
        JSONObject body = new JSONObject(call.body);
        if (body.has("description") && body.optString("description").trim().isEmpty()) {
            return refuse(400, "Please enter a description.");
        }
        Reply refused = applyFields(item, body, call.user);
        if (refused != null) {
            return refused;
        }
        log(item, call.user, "updated the action item");
        return success();
    }

    /** Reminds the owner (the item counts its pings): actId comes as JSON (ActionItemRequest) or as a form field (ActivityActionTask). */
    private Reply ping(Call call) throws JSONException {
        String actId = call.param("actId");
        if (actId == null && call.body.trim().startsWith("{")) {
            actId = new JSONObject(call.body).optString("actId", null);
        }
        JSONObject item = item(actId);
        if (item == null) {
            return notFound();
        }
        item.put("pings", item.optInt("pings") + 1);
        log(item, call.user, "pinged " + fullName(server.findUserById(item.getInt("owner"))));
        return success();
    }

    /** Newest first, "limit" rows from "offset". */
    private Reply getHistory(Call call) throws JSONException {
        JSONObject item = item(call.param("actId"));
        if (item == null) {
            return notFound();
        }
        int offset = parseInt(call.param("offset"), 0);
        int limit = parseInt(call.param("limit"), 20);
        JSONArray history = part(item, "history");
        JSONArray page = new JSONArray();
        for (int i = history.length() - 1 - offset; i >= 0 && page.length() < limit; i--) {
            JSONObject row = history.getJSONObject(i);
            page.put(new JSONObject()
                    .put("user_name", fullName(server.findUserById(row.getInt("user"))))
                    .put("text", row.getString("text"))
                    .put("created_at", timeText(row.getLong("created_at"))));
        }
        JSONObject data = new JSONObject().put("description", item.getString("description")).put("history", page);
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", data)));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Comments                                                                                  */
    /* ---------------------------------------------------------------------------------------- */

    /** Top-level comments, each with its replies under "child". */
    private Reply getComments(Call call) throws JSONException {
        JSONObject item = item(call.path.group(1));
        if (item == null) {
            return notFound();
        }
        JSONArray comments = part(item, "comments");
        JSONArray list = new JSONArray();
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            if (comment.getInt("parent") != 0) {
                continue;
            }
            JSONArray children = new JSONArray();
            for (int c = 0; c < comments.length(); c++) {
                if (comments.getJSONObject(c).getInt("parent") == comment.getInt("id")) {
                    children.put(commentJson(comments.getJSONObject(c), call.user));
                }
            }
            list.put(commentJson(comment, call.user).put("child", children));
        }
        return Reply.json(200, new JSONObject().put("data", list));
    }

    /** A comment ("parentId" "0") or a reply to a top-level comment of the same item. */
    private Reply addComment(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        JSONObject item = item(body.optString("aid"));
        if (item == null) {
            return notFound();
        }
        String text = decoded(body.optString("comment"));
        if (text.trim().isEmpty()) {
            return refuse(400, "Please enter a comment.");
        }
        int parent = parseInt(body.optString("parentId"), 0);
        JSONArray comments = part(item, "comments");
        if (parent != 0 && (indexOf(comments, parent) < 0 || comments.getJSONObject(indexOf(comments, parent)).getInt("parent") != 0)) {
            return refuse(404, "The comment to reply to was not found.");
        }
        JSONObject comment = newComment(call.user, text, parent);
        JSONArray tagged = body.optJSONArray("taggedUserIds");
        comment.put("tagged", tagged != null ? tagged : new JSONArray());
        comments.put(comment);
        log(item, call.user, parent == 0 ? "added a comment" : "replied to a comment");
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("id", String.valueOf(comment.getInt("id")))));
    }

    private Reply editComment(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        JSONObject comment = findComment(parseInt(body.optString("cid"), -1));
        if (comment == null) {
            return refuse(404, "Comment not found.");
        }
        if (comment.getInt("user") != call.user.getInt("id")) {
            return refuse(403, "You can edit only your own comments.");
        }
        String text = decoded(body.optString("comment"));
        if (text.trim().isEmpty()) {
            return refuse(400, "Please enter a comment.");
        }
        comment.put("comment", text);
        for (int i = 0; i < items.length(); i++) {
            if (indexOf(part(items.getJSONObject(i), "comments"), comment.getInt("id")) >= 0) {
                log(items.getJSONObject(i), call.user, "edited a comment");
            }
        }
        return success();
    }

    /** "cids" is the text of a JSON array of comment ids, from the JSON body or a form field. */
    private Reply deleteComments(Call call) throws JSONException {
        String cids = call.param("cids");
        if (cids == null && call.body.trim().startsWith("{")) {
            cids = new JSONObject(call.body).optString("cids", null);
        }
        if (cids == null) {
            return refuse(400, "No comment given.");
        }
        JSONArray ids = new JSONArray(cids);
        for (int i = 0; i < ids.length(); i++) {
            JSONObject comment = findComment(ids.getInt(i));
            if (comment == null) {
                return refuse(404, "Comment not found.");
            }
            if (comment.getInt("user") != call.user.getInt("id")) {
                return refuse(403, "You can delete only your own comments.");
            }
        }
        for (int i = 0; i < items.length(); i++) {
            JSONArray comments = part(items.getJSONObject(i), "comments");
            for (int c = comments.length() - 1; c >= 0; c--) {
                JSONObject comment = comments.getJSONObject(c);
                if (contains(ids, comment.getInt("id")) || contains(ids, comment.getInt("parent"))) {
                    comments.remove(c);
                }
                if (contains(ids, comment.getInt("id"))) {
                    log(items.getJSONObject(i), call.user, "deleted a comment");
                }
            }
        }
        return success();
    }

    /* ---------------------------------------------------------------------------------------- */
    /* People                                                                                    */
    /* ---------------------------------------------------------------------------------------- */

    /** The users whose name contains the term, for @-mentions. */
    private Reply mentionUsers(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject user : usersMatching(call.param("term"))) {
            list.put(new JSONObject()
                    .put("userId", String.valueOf(user.getInt("id")))
                    .put("name", fullName(user))
                    .put("picURL", user.opt("picture")));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", list)));
    }

    /** The users whose name contains the term, for the assignee and the loop searches. */
    private Reply orgUsers(String term) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject user : usersMatching(term)) {
            list.put(userRow(user));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", list)));
    }

    /**
     * My work streams and the members of my teams, as the workstream_member endpoint gives them,
     * with my default work stream: the first one of my teams.
     */
    private Reply myWorkStreams(Call call) throws JSONException {
        int me = call.user.getInt("id");
        JSONArray ws = new JSONArray();
        JSONArray mems = new JSONArray();
        for (int t = 0; t < server.teams.length(); t++) {
            JSONObject team = server.teams.getJSONObject(t);
            if (!contains(team.getJSONArray("members"), me)) {
                continue;
            }
            for (int w = 0; w < server.workstreams.length(); w++) {
                JSONObject stream = server.workstreams.getJSONObject(w);
                if (stream.getInt("team_id") == team.getInt("id")) {
                    ws.put(new JSONObject().put("id", stream.getInt("id")).put("name", stream.getString("name"))
                            .put("goal", stream.getString("goal")).put("type", stream.getInt("type"))
                            .put("tid", team.getInt("id")).put("tname", team.getString("name"))
                            .put("status", stream.getInt("status")));
                }
            }
            JSONArray members = team.getJSONArray("members");
            for (int m = 0; m < members.length(); m++) {
                JSONObject member = server.findUserById(members.getInt(m));
                mems.put(new JSONObject().put("id", member.getInt("id")).put("name", member.getString("firstname"))
                        .put("lastName", member.getString("lastname")).put("self", member.getInt("id") == me ? 1 : 0)
                        .put("tid", team.getInt("id")).put("tname", team.getString("name"))
                        .put("imageurl", member.opt("picture")));
            }
        }
        JSONObject data = new JSONObject().put("ws", ws).put("mems", mems)
                .put("default_personal_ws_id", ws.length() > 0 ? String.valueOf(ws.getJSONObject(0).getInt("id")) : "");
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", data)));
    }

    private Reply getLoopMembers(Call call) throws JSONException {
        JSONObject item = item(call.path.group(1));
        if (item == null) {
            return notFound();
        }
        JSONArray loop = part(item, "loop");
        JSONArray list = new JSONArray();
        for (int i = 0; i < loop.length(); i++) {
            JSONObject user = server.findUserById(loop.getInt(i));
            list.put(new JSONObject().put("id", String.valueOf(user.getInt("id")))
                    .put("firstname", user.getString("firstname")).put("lastname", user.getString("lastname"))
                    .put("picture", user.opt("picture")));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("loopMembers", list)));
    }

    private Reply addLoopMember(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        JSONObject item = item(body.optString("aid"));
        if (item == null) {
            return notFound();
        }
        int memberId = parseInt(body.optString("memId"), -1);
        if (server.findUserById(memberId) == null) {
            return refuse(404, "User not found.");
        }
        if (contains(part(item, "loop"), memberId)) {
            return refuse(409, "This user is already in the loop.");
        }
        part(item, "loop").put(memberId);
        log(item, call.user, "added " + fullName(server.findUserById(memberId)) + " to the loop");
        return success();
    }

    private Reply deleteLoopMember(Call call) throws JSONException {
        JSONObject item = item(call.param("aid"));
        if (item == null) {
            return notFound();
        }
        JSONArray loop = part(item, "loop");
        int memberId = parseInt(call.param("memId"), -1);
        for (int i = 0; i < loop.length(); i++) {
            if (loop.getInt(i) == memberId) {
                loop.remove(i);
                log(item, call.user, "removed " + fullName(server.findUserById(memberId)) + " from the loop");
                return success();
            }
        }
        return refuse(404, "This user is not in the loop.");
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Sub-actions                                                                               */
    /* ---------------------------------------------------------------------------------------- */

    private Reply getChecklist(Call call) throws JSONException {
        JSONObject item = item(call.path.group(1));
        if (item == null) {
            return notFound();
        }
        JSONArray checklist = subActions(item);
        JSONArray details = new JSONArray();
        for (int i = 0; i < checklist.length(); i++) {
            JSONObject sub = checklist.getJSONObject(i);
            details.put(new JSONObject().put("id", String.valueOf(sub.getInt("id")))
                    .put("parent", String.valueOf(item.getInt("id")))
                    .put("desc", sub.getString("description")).put("checked", sub.getInt("state") == 0));
        }
        JSONObject data = new JSONObject().put("completedChecklistCount", checkedCount(checklist))
                .put("checklistCount", checklist.length()).put("checklistDetails", details);
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("checklist", data)));
    }

    /** {"checklist": [{aid, isChecked, checklistDesc}]}: the new sub-actions, items of their own. */
    private Reply addChecklist(Call call) throws JSONException {
        JSONArray rows = new JSONObject(call.body).optJSONArray("checklist");
        if (rows == null || rows.length() == 0) {
            return refuse(400, "No sub-action given.");
        }
        JSONArray ids = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject item = item(row.optString("aid"));
            if (item == null) {
                return notFound();
            }
            if (row.optString("checklistDesc").trim().isEmpty()) {
                return refuse(400, "Please enter a sub-action.");
            }
            JSONObject sub = newSubAction(item, row.getString("checklistDesc"), row.optBoolean("isChecked"), call.user);
            log(item, call.user, "added the sub-action " + sub.getString("description"));
            ids.put(String.valueOf(sub.getInt("id")));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("ids", ids)));
    }

    private Reply updateChecklist(Call call) throws JSONException {
        JSONObject body = new JSONObject(call.body);
        JSONObject item = item(body.optString("aid"));
        if (item == null) {
            return notFound();
        }
        JSONObject sub = subAction(item, body.optString("subTaskId"));
        if (sub == null) {
            return refuse(404, "Sub-action not found.");
        }
        if (body.optBoolean("isChecked") != (sub.getInt("state") == 0)) {
            sub.put("state", body.optBoolean("isChecked") ? 0 : 2);
        }
        if (!body.optString("checklistDesc").trim().isEmpty()) {
            sub.put("description", body.getString("checklistDesc"));
        }
        log(item, call.user, "updated the sub-action " + sub.getString("description"));
        return success();
    }

    private Reply deleteChecklist(Call call) throws JSONException {
        JSONObject item = item(call.param("aid"));
        if (item == null) {
            return notFound();
        }
        JSONObject sub = subAction(item, call.param("subTaskId"));
        if (sub == null) {
            return refuse(404, "Sub-action not found.");
        }
        log(item, call.user, "deleted the sub-action " + sub.getString("description"));
        items.remove(indexOf(items, sub.getInt("id")));
        return success();
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Attachments                                                                               */
    /* ---------------------------------------------------------------------------------------- */

    private Reply getAttachments(Call call) throws JSONException {
        JSONObject item = item(call.path.group(1));
        if (item == null) {
            return notFound();
        }
        JSONArray attachments = part(item, "attachments");
        JSONArray list = new JSONArray();
        for (int i = 0; i < attachments.length(); i++) {
            JSONObject file = attachments.getJSONObject(i);
            list.put(new JSONObject().put("id", String.valueOf(file.getInt("id")))
                    .put("name", file.getString("name"))
                    .put("fullpath", server.getBaseUrl() + "/wb/uploads/" + file.getInt("id"))
                    .put("userName", fullName(server.findUserById(file.getInt("user")))));
        }
        return Reply.json(200, new JSONObject().put("data", new JSONObject().put("data", list)));
    }

    /** multipart/form-data: the field act_id and one part per file. */
    private Reply upload(Call call) throws JSONException {
        String delimiter = call.body.split("\r\n", 2)[0];
        String actId = null;
        JSONArray files = new JSONArray();
        for (String part : call.body.split(Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            if (fileName != null) {
                files.put(new JSONObject().put("name", fileName).put("content", content));
            } else if ("act_id".equals(name)) {
                actId = content;
            }
        }
        JSONObject item = item(actId);
        if (item == null) {
            return notFound();
        }
        if (files.length() == 0) {
            return refuse(400, "No file given.");
        }
        for (int i = 0; i < files.length(); i++) {
            part(item, "attachments").put(files.getJSONObject(i)
                    .put("id", nextPartId++).put("user", call.user.getInt("id")));
            log(item, call.user, "attached " + files.getJSONObject(i).getString("name"));
        }
        return success();
    }

    private Reply download(Call call) throws JSONException {
        int id = Integer.parseInt(call.path.group(1));
        for (int i = 0; i < items.length(); i++) {
            JSONArray attachments = part(items.getJSONObject(i), "attachments");
            int index = indexOf(attachments, id);
            if (index >= 0) {
                return new Reply(200, "application/octet-stream", attachments.getJSONObject(index).getString("content"));
            }
        }
        return refuse(404, "File not found.");
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Helpers                                                                                   */
    /* ---------------------------------------------------------------------------------------- */

    /** The form fields of create and update; a field that is absent keeps its value. */
    private Reply applyFields(JSONObject item, JSONObject body, JSONObject user) throws JSONException {
        int owner = parseInt(body.optString("assign"), item.optInt("owner", user.getInt("id")));
        if (owner <= 0) {
            owner = user.getInt("id");
        }
        if (server.findUserById(owner) == null) {
            return refuse(404, "The assignee was not found.");
        }
        int ws = parseInt(body.optString("workstream"), item.optInt("ws", -1));
        if (workStream(ws) == null) {
            return refuse(404, "Work stream not found.");
        }
        item.put("owner", owner).put("ws", ws);
        if (body.has("description")) {
            item.put("description", body.getString("description"));
        }
        if (body.has("note")) {
            item.put("note", body.isNull("note") ? "" : body.getString("note"));
        }
        for (String field : new String[] {"state", "rag", "priority", "effort"}) {
            item.put(field, parseInt(body.optString(field), item.optInt(field, 0)));
        }
        if (body.has("columnId") && !BoardEndpoints.toColumn(customBoards(), item, parseInt(body.optString("columnId"), 0), false)) {
            return refuse(400, "No such column.");
        }
        if (body.has("due_date") || !item.has("due_date")) {
            String due = body.optString("due_date", "");
            if (due.isEmpty() || body.isNull("due_date")) {
                item.put("due_date", 0);
            } else {
                try {
                    item.put("due_date", dueFormat().parse(due).getTime() / 1000);
                } catch (ParseException e) {
                    return refuse(400, "The due date is not valid.");
                }
            }
        }
        return null;
    }

    /** Members of the team whose work stream holds the item may edit it. */
    private boolean canEdit(JSONObject user, JSONObject item) throws JSONException {
        JSONObject team = team(workStream(item.getInt("ws")).getInt("team_id"));
        return team != null && contains(team.getJSONArray("members"), user.getInt("id"));
    }

    /** The board column that holds the item, as the board shows it (on a progress board: its state's); id 0 and "" in none. */
    private JSONObject column(JSONObject item) throws JSONException {
        JSONObject column = BoardEndpoints.columnOf(customBoards(), item);
        return column != null ? column : new JSONObject().put("id", 0).put("title", "");
    }

    private JSONArray customBoards() throws JSONException {
        return server.data.getJSONObject("boards").getJSONArray("customBoards");
    }

    private JSONObject commentJson(JSONObject comment, JSONObject me) throws JSONException {
        JSONObject user = server.findUserById(comment.getInt("user"));
        boolean mine = user.getInt("id") == me.getInt("id");
        return new JSONObject()
                .put("id", String.valueOf(comment.getInt("id")))
                .put("comment", comment.getString("comment"))
                .put("oid", String.valueOf(user.getInt("id")))
                .put("commenter", fullName(user))
                .put("date", String.valueOf(comment.getLong("created_at")))
                .put("dateString", timeText(comment.getLong("created_at")))
                .put("parent", String.valueOf(comment.getInt("parent")))
                .put("canedit", mine ? 1 : 0)
                .put("candelete", mine ? 1 : 0)
                .put("picture", user.opt("picture"));
    }

    private JSONObject newComment(JSONObject user, String text, int parent) throws JSONException {
        return new JSONObject().put("id", nextPartId++).put("user", user.getInt("id")).put("comment", text)
                .put("parent", parent).put("created_at", System.currentTimeMillis() / 1000);
    }

    private JSONObject findComment(int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONArray comments = part(items.getJSONObject(i), "comments");
            int index = indexOf(comments, id);
            if (index >= 0) {
                return comments.getJSONObject(index);
            }
        }
        return null;
    }

    /** A new sub-action of the item: an item of the same owner and work stream, next (2) or done (0). */
    private JSONObject newSubAction(JSONObject parent, String text, boolean checked, JSONObject user) throws JSONException {
        JSONObject sub = new JSONObject().put("id", server.nextItemId()).put("parent", parent.getInt("id"))
                .put("description", text).put("owner", parent.getInt("owner")).put("ws", parent.getInt("ws"))
                .put("state", checked ? 0 : 2).put("rag", 0).put("priority", 3).put("effort", 1).put("due_date", 0)
                .put("created_by", user.getInt("id")).put("create_at", System.currentTimeMillis() / 1000);
        log(sub, user, "created the action item");
        items.put(sub);
        return sub;
    }

    /** The item's sub-actions: the items whose parent it is, in the order they were added. */
    private JSONArray subActions(JSONObject item) throws JSONException {
        JSONArray subs = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optInt("parent") == item.getInt("id")) {
                subs.put(items.getJSONObject(i));
            }
        }
        return subs;
    }

    private JSONObject subAction(JSONObject item, String id) throws JSONException {
        JSONObject sub = item(id);
        return sub != null && sub.optInt("parent") == item.getInt("id") ? sub : null;
    }

    private void log(JSONObject item, JSONObject user, String text) throws JSONException {
        part(item, "history").put(new JSONObject().put("user", user.getInt("id")).put("text", text)
                .put("created_at", System.currentTimeMillis() / 1000));
    }

    private List<JSONObject> usersMatching(String term) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String needle = term == null ? "" : term.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < server.users.length(); i++) {
            JSONObject user = server.users.getJSONObject(i);
            if (fullName(user).toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(user);
            }
        }
        return found;
    }

    private static JSONObject userRow(JSONObject user) throws JSONException {
        return new JSONObject().put("id", String.valueOf(user.getInt("id")))
                .put("firstName", user.getString("firstname")).put("lastName", user.getString("lastname"))
                .put("userPic", user.opt("picture"));
    }

    /** An item's comments, loop, attachments or history; none yet is an empty list. */
    static JSONArray part(JSONObject item, String name) throws JSONException {
        if (!item.has(name)) {
            item.put(name, new JSONArray());
        }
        return item.getJSONArray(name);
    }

    private JSONObject item(String id) throws JSONException {
        int index = indexOf(items, parseInt(id, -1));
        return index < 0 ? null : items.getJSONObject(index);
    }

    private JSONObject workStream(int id) throws JSONException {
        int index = indexOf(server.workstreams, id);
        return index < 0 ? null : server.workstreams.getJSONObject(index);
    }

    private JSONObject team(int id) throws JSONException {
        int index = indexOf(server.teams, id);
        return index < 0 ? null : server.teams.getJSONObject(index);
    }

    private static int indexOf(JSONArray rows, int id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("id") == id) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static int checkedCount(JSONArray checklist) throws JSONException {
        int checked = 0;
        for (int i = 0; i < checklist.length(); i++) {
            checked += checklist.getJSONObject(i).getInt("state") == 0 ? 1 : 0;
        }
        return checked;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The comment screens send their text URL-encoded (UTF-8). */
    private static String decoded(String text) {
        return java.net.URLDecoder.decode(text, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String headerValue(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String fullName(JSONObject user) throws JSONException {
        return user.getString("firstname") + " " + user.getString("lastname");
    }

    /** The app sends due dates as "Jan 5, 2030". */
    private static SimpleDateFormat dueFormat() {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String dueText(long seconds) {
        return dueFormat().format(new Date(seconds * 1000));
    }

    private static String timeText(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    private static Reply notFound() {
        return refuse(404, "Action item not found.");
    }

    private static Reply success() throws JSONException {
        return Reply.json(200, new JSONObject().put("success", true));
    }

    private static Reply refuse(int status, String message) {
        try {
            return Reply.json(status, new JSONObject().put("Error", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
