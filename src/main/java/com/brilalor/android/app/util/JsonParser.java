/*
 * Turns JSON responses from the app's server into model objects: login sessions and profiles, work
 * streams, action items with their comments, attachments and history, notifications, teams, badges
 * and error lists. Every public method takes an already parsed JSONObject or JSONArray and builds
 * its result through private per-element helpers, so nested data flows downward, such as an action
 * item calling parseProfile for its owner and for each comment's owner. Most methods catch any
 * exception, log its stack trace and return null or the list built so far instead of throwing, so
 * callers must allow for null results and null list entries. String fields of objects are read
 * through the local optString, which keeps missing keys as null rather than empty strings.
 */
package com.brilalor.android.app.util;

import android.util.Log;

import com.brilalor.android.app.model.ActionItem;
import com.brilalor.android.app.model.ActionItemUpdateResponse;
import com.brilalor.android.app.model.ActionItemWSListInfo;
import com.brilalor.android.app.model.ActionItemWSListInfoData;
import com.brilalor.android.app.model.Attachment;
import com.brilalor.android.app.model.Badge;
import com.brilalor.android.app.model.BadgeMember;
import com.brilalor.android.app.model.Comment;
import com.brilalor.android.app.model.FunctionWorkStream;
import com.brilalor.android.app.model.Login;
import com.brilalor.android.app.model.Member;
import com.brilalor.android.app.model.MemberActionItem;
import com.brilalor.android.app.model.MiniProfile;
import com.brilalor.android.app.model.MyActionItem;
import com.brilalor.android.app.model.MyWorkStream;
import com.brilalor.android.app.model.Notification;
import com.brilalor.android.app.model.Owner;
import com.brilalor.android.app.model.OwnerProfile;
import com.brilalor.android.app.model.Profile;
import com.brilalor.android.app.model.Rag;
import com.brilalor.android.app.model.State;
import com.brilalor.android.app.model.Team;
import com.brilalor.android.app.model.TeamData;
import com.brilalor.android.app.model.TeamFunction;
import com.brilalor.android.app.model.TeamInfo;
import com.brilalor.android.app.model.TeamMember;
import com.brilalor.android.app.model.TeamWorkStream;
import com.brilalor.android.app.model.WorkStream;
import com.brilalor.android.app.model.WorkStreamMemberData;
import app.model.WorkStreamType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and share no mutable state, so the parsers need no instance or setup
 * before use.
 */
public class JsonParser {

    /**
     * Tag under which every failure caught in this class is logged, whether through AppLog or Log.
     */
    private static final String TAG = JsonParser.class.getSimpleName();

    /**
     * Reads the four token fields as strings, so a numeric expires_in such as 3600 arrives as
     * "3600". A null argument, or any other exception, makes the whole login null.
     */
    public static Login parseLogin(JSONObject resultJsonObject) {
        Login login = null;
        try {
            String accessToken = optString(resultJsonObject, "access_token");
            String expiresIn = optString(resultJsonObject, "expires_in");
            String refreshToken = optString(resultJsonObject, "refresh_token");
            String tokenType = optString(resultJsonObject, "token_type");
            login = new Login(accessToken, expiresIn, refreshToken, tokenType);
            JSONObject profileJson = resultJsonObject.optJSONObject("user");
            // The user object is optional; when present, its parsed profile is attached even if
            // parseProfile failed and returned null.
            if (profileJson != null) {
                Profile profile = parseProfile(profileJson);
                login.setProfile(profile);
            }
        } catch (Exception e) {
            login = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return login;
    }

    /**
     * Builds a Profile from flat user fields plus a required nested profile object. getJSONObject
     * throws when profile is missing or not an object, so such input yields null rather than a
     * partly filled Profile. The nested names, title and company are written into the MiniProfile
     * the new Profile already holds, so this relies on that object existing.
     */
    public static Profile parseProfile(JSONObject resultJsonObject) {
        Profile profile = null;
        try {
            profile = new Profile();
            // optInt returns 0 when id is absent or not a number, and also accepts numeric
            // strings, so "42" becomes 42.
            profile.setId(resultJsonObject.optInt("id"));
            profile.setUserName(optString(resultJsonObject, "username"));
            profile.setEmail(optString(resultJsonObject, "email"));
            profile.setFirstName(optString(resultJsonObject, "firstname"));
            profile.setLastName(optString(resultJsonObject, "lastname"));
            profile.setWbEmail(optString(resultJsonObject, "wb_email"));
            // Timestamps are read as longs and default to 0 when absent or not numeric.
            profile.setCreatedAt(resultJsonObject.optLong("create_at"));
            profile.setLastVisitedAt(resultJsonObject.optLong("lastvisit_at"));
            profile.setPicture(optString(resultJsonObject, "picture"));
            if (profile.getPicture() != null && !profile.getPicture().toLowerCase().startsWith("http")) {
                profile.setPicture("https://www.taskhub.example" + profile.getPicture());
            }

            profile.setTimezone(optString(resultJsonObject, "timezone"));
            profile.setData(optString(resultJsonObject, "data"));
            profile.setTheme(optString(resultJsonObject, "theme"));
            profile.setUnseenNotificationCount(resultJsonObject.optInt("unseen_notification_count"));
            JSONObject miniProfileJsonObject = resultJsonObject.getJSONObject("profile");
            MiniProfile miniProfile = profile.getMiniProfile();
            miniProfile.setFirstName(optString(miniProfileJsonObject, "first_name"));
            miniProfile.setLastName(optString(miniProfileJsonObject, "last_name"));
            miniProfile.setTitle(optString(miniProfileJsonObject, "title"));
            miniProfile.setCompany(optString(miniProfileJsonObject, "company"));
            profile.setRoleId(resultJsonObject.optInt("role_id"));

        } catch (Exception e) {
            profile = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return profile;
    }

    /**
     * Requires both the ws and mems arrays; getJSONArray throws when either is missing, and the
     * whole result becomes null. The two lists inside are never null themselves but may hold null
     * entries.
     */
    public static WorkStreamMemberData parseWorkStreamMemberData(JSONObject resultJsonObject) {
        WorkStreamMemberData workStreamMemberData = null;
        try {
            JSONArray workStreamJsonArrayObject = resultJsonObject.getJSONArray("ws");
            JSONArray membersJsonArrayObject = resultJsonObject.getJSONArray("mems");
            workStreamMemberData = new WorkStreamMemberData();
            workStreamMemberData.setWorkStreams(parseWorkStreams(workStreamJsonArrayObject));
            workStreamMemberData.setMembers(parseMembers(membersJsonArrayObject));
        } catch (Exception e) {
            workStreamMemberData = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return workStreamMemberData;
    }

    /**
     * Converts each element in order. A non-object element, or a null array, stops the loop and
     * returns the list built up to that point, so the result is never null but can be shorter than
     * the array.
     */
    private static List<WorkStream> parseWorkStreams(JSONArray resultJsonArray) {
        List<WorkStream> workStreams = new ArrayList<>();
        try {
            for (int i = 0; i < resultJsonArray.length(); i++) {
                JSONObject workStreamJsonObject = resultJsonArray.getJSONObject(i);
                workStreams.add(parseWorkStream(workStreamJsonObject));
            }
        } catch (Exception e) {
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return workStreams;
    }

    /**
     * Numeric keys default to 0 and text keys to null when absent, so a WorkStream with id 0 means
     * the id key was missing or not numeric.
     */
    private static WorkStream parseWorkStream(JSONObject workStreamJsonObject) {
        WorkStream workStream = null;
        try {
            workStream = new WorkStream();
            workStream.setId(workStreamJsonObject.optInt("id"));
            workStream.setName(optString(workStreamJsonObject, "name"));
            workStream.setGoal(optString(workStreamJsonObject, "goal"));
            workStream.setType(workStreamJsonObject.optInt("type"));
            workStream.setTeamId(workStreamJsonObject.optInt("tid"));
            workStream.setTeamName(optString(workStreamJsonObject, "tname"));
            workStream.setStatus(workStreamJsonObject.optInt("status"));
        } catch (Exception e) {
            workStream = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return workStream;
    }

    /**
     * Same contract as parseWorkStreams: in-order conversion that stops at the first non-object
     * element and returns what was built.
     */
    private static List<Member> parseMembers(JSONArray resultJsonArray) {
        List<Member> members = new ArrayList<>();
        try {
            for (int i = 0; i < resultJsonArray.length(); i++) {
                JSONObject memberJsonObject = resultJsonArray.getJSONObject(i);
                members.add(parseMember(memberJsonObject));
            }
        } catch (Exception e) {
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return members;
    }

    /**
     * Keys mix camel case (lastName) with short forms (tid, tname), so they must be kept exactly
     * as written. self is stored as an int flag, 0 when absent.
     */
    private static Member parseMember(JSONObject memberJsonObject) {
        Member member = null;
        try {
            member = new Member();
            member.setId(memberJsonObject.optInt("id"));
            member.setName(optString(memberJsonObject, "name"));
            member.setLastName(optString(memberJsonObject, "lastName"));
            member.setSelf(memberJsonObject.optInt("self"));
            member.setTeamId(memberJsonObject.optInt("tid"));
            member.setTeamName(optString(memberJsonObject, "tname"));
        } catch (Exception e) {
            member = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return member;
    }

    /**
     * A missing data array leaves the list empty, never null. Item parsing has no catch of its
     * own, so an exception in any item ends the loop here and keeps the items before it.
     */
    public static List<MyActionItem> parseNewMyWorkActionItems(JSONObject resultJsonObject) {
        List<MyActionItem> actionItems = new ArrayList<>();
        try {
            JSONArray dataJsonArray = resultJsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {
                actionItems.add(parseMyWorkActionItem(dataJsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return actionItems;
    }

    /**
     * Throws instead of returning null. The owner may be absent, because parseOwner returns null
     * for it, but ws must be an object, since parseMyWorkWorkStream reads from its argument
     * directly.
     */
    private static MyActionItem parseMyWorkActionItem(JSONObject jsonObject) {

        MyActionItem actionItem = new MyActionItem();
        actionItem.setId(jsonObject.optInt("id"));
        actionItem.setDescription(optString(jsonObject, "description"));
        actionItem.setCreatedAt(jsonObject.optLong("create_at"));
        actionItem.setDueDate(jsonObject.optLong("due_date"));
        actionItem.setState(jsonObject.optInt("state"));
        actionItem.setRag(jsonObject.optInt("rag"));
        actionItem.setPriority(jsonObject.optInt("priority"));
        actionItem.setTotalAttachments(jsonObject.optInt("totalAttachments"));
        actionItem.setTotalComments(jsonObject.optInt("totalComments"));
        actionItem.setOwner(parseOwner(jsonObject.optJSONObject("owner")));
        actionItem.setWorkStream(parseMyWorkWorkStream(jsonObject.optJSONObject("ws")));
        return actionItem;
    }

    /**
     * Takes only id and name from the nested work stream; the argument must not be null.
     */
    private static MyWorkStream parseMyWorkWorkStream(JSONObject jsonObject) {
        MyWorkStream stream = new MyWorkStream();
        stream.setId(jsonObject.optInt("id"));
        stream.setName(optString(jsonObject, "name"));
        return stream;
    }

    /**
     * A missing owner gives null. The nested profile is optional in the same way, so callers may
     * see an Owner whose profile is null.
     */
    private static Owner parseOwner(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Owner owner = new Owner();
        owner.setId(jsonObject.optInt("id"));
        owner.setEmail(optString(jsonObject,"email"));
        owner.setOwnerProfile(parseOwnerProfile(jsonObject.optJSONObject("profile")));
        return owner;
    }

    /**
     * Null in gives null out, so a missing profile object does not fail the owner.
     */
    private static OwnerProfile parseOwnerProfile(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        OwnerProfile ownerProfile = new OwnerProfile();
        ownerProfile.setFirstName(optString(jsonObject, "first_name"));
        ownerProfile.setLastName(optString(jsonObject, "last_name"));
        return ownerProfile;
    }

    /**
     * The detail view needs an owner: getJSONObject throws when owner is missing, and the whole
     * action item becomes null. Other parts fall back on their own: comments become an empty list,
     * states and rags null when absent, attachments null when absent or on failure, and ws null
     * when absent.
     */
    public static ActionItem parseActionItem(JSONObject resultJsonObject) {
        ActionItem actionItem = null;
        try {
            actionItem = new ActionItem();
            actionItem.setId(resultJsonObject.optInt("id"));
            actionItem.setDescription(optString(resultJsonObject, "description"));
            actionItem.setCreatedAt(resultJsonObject.optLong("create_at"));
            actionItem.setLastModified(resultJsonObject.optLong("last_mod"));
            actionItem.setState(resultJsonObject.optInt("state"));
            actionItem.setRag(resultJsonObject.optInt("rag"));
            actionItem.setPriority(resultJsonObject.optInt("priority"));
            actionItem.setNote(optString(resultJsonObject, "note"));
            actionItem.setDueDate(resultJsonObject.optLong("due_date"));
            actionItem.setType(resultJsonObject.optInt("type"));

            // If the owner object exists but lacks its own profile object, parseProfile returns
            // null and the item keeps a null owner instead of failing.
            actionItem.setOwner(parseProfile(resultJsonObject.getJSONObject("owner")));

            // comments arrives as an object keyed by comment id rather than as an array, so it
            // goes through parseComments, which walks the key names.
            actionItem.setComments(parseComments(resultJsonObject.optJSONObject("comments")));
            actionItem.setStates(paraseStates(resultJsonObject.optJSONArray("states")));
            actionItem.setRags(paraseRags(resultJsonObject.optJSONArray("rags")));

            actionItem.setAttachments(parseAttachments(resultJsonObject.optJSONArray("attachments")));
            JSONObject wsJsonObject = resultJsonObject.optJSONObject("ws");
            // parseWorkStream expects the id, name and tid keys here, not the wsId-prefixed keys
            // read by parseWorkStreamForAllWS.
            actionItem.setWorkStream(wsJsonObject == null ? null : parseWorkStream(wsJsonObject));
            // The boolean setOwner and setManager calls are separate from the Profile overload
            // above. Only the exact value 1 sets them, so 0, 2, absent or non-numeric values leave
            // the flags unset here.
            int isOwner = resultJsonObject.optInt("isowner");
            if (isOwner == 1) {
                actionItem.setOwner(true);
            }
            int isManager = resultJsonObject.optInt("ismanager");
            if (isManager == 1) {
                actionItem.setManager(true);
            }
            // isPreviousOwner is read as a boolean; optBoolean also accepts the strings "true" and
            // "false", and anything else gives false.
            actionItem.setPreviousOwner(resultJsonObject.optBoolean("isPreviousOwner"));
        } catch (Exception e) {
            actionItem = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return actionItem;
    }

    /**
     * Null in gives null out. A non-object element makes the whole list null rather than keeping a
     * prefix as the state list does.
     */
    private static List<Attachment> parseAttachments(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Attachment> attachments = null;
        try {
            attachments = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                attachments.add(parseAttachment(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            attachments = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return attachments;
    }

    /**
     * The owner is optional here. When it is absent, parseProfile gets null, fails inside its own
     * catch, logs a stack trace and returns null, so the attachment keeps a null owner.
     */
    private static Attachment parseAttachment(JSONObject jsonObject) {
        Attachment attachment = null;
        try {
            attachment = new Attachment();
            attachment.setId(jsonObject.optInt("id"));
            attachment.setOwner((parseProfile(jsonObject.optJSONObject("owner"))));
            attachment.setPath(optString(jsonObject, "path"));
            // Relative paths get the same site prefix as profile pictures, so a stored path like
            // /files/7 becomes an absolute URL; paths already starting with http in any letter
            // case are kept.
            if (attachment.getPath() != null &&
                    !attachment.getPath().toLowerCase().startsWith("http")) {
                attachment.setPath("https://www.taskhub.example" + attachment.getPath());
            }
            attachment.setStatus(jsonObject.optInt("status"));
            attachment.setFileId(jsonObject.optInt("file_id"));
            attachment.setCreatedAt(jsonObject.optLong("create_at"));
            attachment.setOwnerName(optString(jsonObject, "owner_name"));
            // can_delete is read as a boolean here, while comments store the same kind of flag as
            // 0/1 ints.
            attachment.setCanDelete(jsonObject.optBoolean("can_delete"));
            attachment.setFileSize(jsonObject.optInt("file_size"));
            attachment.setFileName(optString(jsonObject, "filename"));
        } catch (Exception e) {
            attachment = null;
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return attachment;
    }

    /**
     * Returns null only when the array is absent. A non-object element stops the loop and keeps
     * the states parsed so far.
     */
    private static List<State> paraseStates(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<State> states = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject stateJsonObject = jsonArray.getJSONObject(i);
                states.add(parseState(stateJsonObject));
            }
        } catch (Exception e) {
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return states;
    }

    /**
     * Uses the strict getLong and getInt, so an entry missing date or state, or holding a
     * non-numeric one, becomes a null list entry rather than a zero-filled State.
     */
    private static State parseState(JSONObject stateJsonObject) {
        State state = null;
        try {
            state = new State();
            state.setDate(stateJsonObject.getLong("date"));
            state.setState(stateJsonObject.getInt("state"));
        } catch (Exception e) {
            state = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return state;
    }

    /**
     * Mirrors paraseStates, except that a failure in the loop makes the whole list null instead of
     * keeping a prefix.
     */
    private static List<Rag> paraseRags(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Rag> rags = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject ragJsonObject = jsonArray.getJSONObject(i);
                rags.add(parseRag(ragJsonObject));
            }
        } catch (Exception e) {
            rags = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return rags;
    }

    /**
     * Strict like parseState: a missing or non-numeric date or rag yields null.
     */
    private static Rag parseRag(JSONObject ragJsonObject) {
        Rag rag = null;
        try {
            rag = new Rag();
            rag.setDate(ragJsonObject.getLong("date"));
            rag.setRag(ragJsonObject.getInt("rag"));
        } catch (Exception e) {
            rag = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return rag;
    }

    /**
     * Absent comments give an empty list, never null. An empty object {} also ends as an empty
     * list, because names() returns null for it and the resulting exception is caught. If one
     * key's value is not an object, the loop stops and keeps the comments already added.
     */
    private static List<Comment> parseComments(JSONObject jsonObject) {
        List<Comment> comments = null;
        if (jsonObject == null) {
            comments = new ArrayList<>();
        } else {
            try {
                comments = new ArrayList<>();
                JSONArray jsonKeyNames = jsonObject.names();
                for (int i = 0; i < jsonKeyNames.length(); i++) {
                    comments.add(parseComment(jsonObject.getJSONObject(jsonKeyNames.getString(i))));
                }
            } catch (Exception e) {
                AppLog.e(TAG, Log.getStackTraceString(e));
            }
        }
        return comments;
    }

    /**
     * The owner object is required, and without it the comment is null. canedit and candelete are
     * stored as ints, 0 when absent.
     */
    private static Comment parseComment(JSONObject jsonObject) {
        Comment comment = null;
        try {
            comment = new Comment();
            comment.setId(jsonObject.optInt("id"));
            comment.setComment(optString(jsonObject, "comment"));
            comment.setOwnerId(jsonObject.optInt("oid"));
            comment.setOwner(parseProfile(jsonObject.getJSONObject("owner")));
            comment.setCommenter(optString(jsonObject, "commenter"));
            comment.setDate(jsonObject.optLong("date"));
            comment.setModified(jsonObject.optLong("modified"));
            comment.setStatus(jsonObject.optInt("status"));
            comment.setCanEdit(jsonObject.optInt("canedit"));
            comment.setCanDelete(jsonObject.optInt("candelete"));
        } catch (Exception e) {
            comment = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return comment;
    }

    /**
     * Needs data with both the activites and personalActivity arrays, spelled exactly so; any
     * missing part makes the result null. Activities are added first, then personal activities,
     * each tagged with its WorkStreamType so the combined list can be split again.
     */
    public static List<WorkStream> parseWorkStreamAllData(JSONObject jsonObject) {
        List<WorkStream> workStreamDatas = null;
        try {
            workStreamDatas = new ArrayList<>();
            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            JSONArray activitiesJsonArray = dataJsonObject.getJSONArray("activites");
            for (int i = 0; i < activitiesJsonArray.length(); i++) {
                WorkStream workStream = parseWorkStreamForAllWS(activitiesJsonArray.
                        getJSONObject(i));
                // parseWorkStreamForAllWS returns null on failure, and this call then throws, so
                // one bad element turns the whole result into null rather than leaving a null
                // entry.
                workStream.setWorkStreamType(WorkStreamType.ACTIVITY);
                workStreamDatas.add(workStream);
            }
            JSONArray personalActivitiesJsonArray = dataJsonObject.getJSONArray("personalActivity");
            for (int i = 0; i < personalActivitiesJsonArray.length(); i++) {
                WorkStream workStream = parseWorkStreamForAllWS(personalActivitiesJsonArray.
                        getJSONObject(i));
                workStream.setWorkStreamType(WorkStreamType.PERSONAL_ACTIVITY);
                workStreamDatas.add(workStream);
            }
        } catch (Exception e) {
            workStreamDatas = null;
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return workStreamDatas;
    }

    /**
     * Reads the ws-prefixed keys of the all-work-streams and action item list responses. The catch
     * does not log, so a failure here shows only as a null result.
     */
    private static WorkStream parseWorkStreamForAllWS(JSONObject jsonObject) {
        WorkStream workStreamData = null;
        try {
            workStreamData = new WorkStream();
            workStreamData.setId(jsonObject.optInt("wsId"));
            workStreamData.setName(optString(jsonObject, "wsName"));
            workStreamData.setGoal(optString(jsonObject, "wsGoal"));
            workStreamData.setTeamId(jsonObject.optInt("wsTeamId"));
            workStreamData.setTeamName(optString(jsonObject, "wsTeamName"));
            workStreamData.setTotalActionItemCount(jsonObject.optInt("totalAiCount"));
            workStreamData.setTotalRedRegCount(jsonObject.optInt("totalRedRagCount"));
            workStreamData.settName(optString(jsonObject, "tname"));
            // Falls back to tname when wsTeamName is absent or null: {"tname":"Ops"} gives team
            // name Ops, while {"wsTeamName":"Sales","tname":"Ops"} keeps Sales. The tname field
            // itself is stored in both cases.
            if(workStreamData.getTeamName() == null){
                workStreamData.setTeamName(workStreamData.gettName());
            }
        } catch (Exception e) {
            workStreamData = null;
        }
        return workStreamData;
    }

    /**
     * The work stream fields sit directly inside data next to allAiList, so the same data object
     * feeds both parseWorkStreamForAllWS and the list. getJSONArray throws when allAiList is
     * missing, and the whole result is then null.
     */
    public static final ActionItemWSListInfoData parseActionItemWSListInfoData(
            JSONObject jsonObject) {
        ActionItemWSListInfoData actionItemWSListInfoData = null;
        try {
            actionItemWSListInfoData = new ActionItemWSListInfoData();
            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            actionItemWSListInfoData.setWorkStream(parseWorkStreamForAllWS(dataJsonObject));
            JSONArray aiListJsonArray = dataJsonObject.getJSONArray("allAiList");
            if (aiListJsonArray != null) {
                actionItemWSListInfoData.setActionItemWSListInfos(parseActionItemWSListInfos(
                        aiListJsonArray));
            }
        } catch (Exception e) {
            actionItemWSListInfoData = null;
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return actionItemWSListInfoData;
    }

    /**
     * A non-object element discards the whole list and returns null.
     */
    private static List<ActionItemWSListInfo> parseActionItemWSListInfos(JSONArray aiListJsonArray) {
        List<ActionItemWSListInfo> actionItemWSListInfos = null;
        try {
            actionItemWSListInfos = new ArrayList<>();
            for (int i = 0; i < aiListJsonArray.length(); i++) {
                actionItemWSListInfos.add(parseActionItemWSListInfo(aiListJsonArray.getJSONObject(
                        i)));
            }
        } catch (Exception e) {
            actionItemWSListInfos = null;
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return actionItemWSListInfos;
    }

    /**
     * Dates come in two forms: actDueDate is read as a long, while activityDueDate,
     * activityCreatedAt and overDue are kept as strings. owner is an int here, not the Profile
     * owner that ActionItem uses.
     */
    private static ActionItemWSListInfo parseActionItemWSListInfo(JSONObject jsonObject) {
        ActionItemWSListInfo actionItemWSListInfo = null;
        try {
            actionItemWSListInfo = new ActionItemWSListInfo();
            actionItemWSListInfo.setTotalAttachments(jsonObject.optInt("totalAttachments"));
            actionItemWSListInfo.setTeamName(optString(jsonObject, "teamName"));
            actionItemWSListInfo.setBoardId(jsonObject.optInt("boardId"));
            actionItemWSListInfo.setTotalComments(jsonObject.optInt("totalComments"));
            actionItemWSListInfo.setCanDelete(jsonObject.optInt("canDelete"));
            actionItemWSListInfo.setActualDueDate(jsonObject.optLong("actDueDate"));
            actionItemWSListInfo.setState(jsonObject.optInt("state"));
            actionItemWSListInfo.setLastName(optString(jsonObject, "lastname"));
            actionItemWSListInfo.setActivityDueDate(optString(jsonObject, "activityDueDate"));
            actionItemWSListInfo.setFirstName(optString(jsonObject, "firstname"));
            actionItemWSListInfo.setCanPush(jsonObject.optInt("canPush"));
            actionItemWSListInfo.setBoard(optString(jsonObject, "board"));
            actionItemWSListInfo.setTeamId(jsonObject.optInt("teamId"));
            actionItemWSListInfo.setActivityId(jsonObject.optInt("activityId"));
            actionItemWSListInfo.setRag(jsonObject.optInt("rag"));
            actionItemWSListInfo.setActivityCreatedAt(optString(jsonObject, "activityCreatedAt"));
            actionItemWSListInfo.setPriority(jsonObject.optInt("priority"));
            actionItemWSListInfo.setDescription(optString(jsonObject, "description"));
            actionItemWSListInfo.setUserId(jsonObject.optInt("userId"));
            actionItemWSListInfo.setOwner(jsonObject.optInt("owner"));
            actionItemWSListInfo.setOverDue(optString(jsonObject, "overDue"));
            actionItemWSListInfo.setUserName(optString(jsonObject, "userName"));
        } catch (Exception e) {
            actionItemWSListInfo = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return actionItemWSListInfo;
    }

    /**
     * Returns 0 when count is absent or not numeric; a null argument is caught and also gives 0.
     */
    public static int parseUnseenNotificationsCount(JSONObject jsonObject) {
        int count = 0;
        try {
            count = jsonObject.optInt("count");
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return count;
    }

    /**
     * A null array, a non-object element or an exception inside parseNotification makes the whole
     * result null, since parseNotification has no catch of its own.
     */
    public static List<Notification> parseUserNotifications(JSONArray jsonArray) {
        List<Notification> notifications = null;
        try {
            notifications = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                notifications.add(parseNotification(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            notifications = null;
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return notifications;
    }

    /**
     * Builds every field without a catch, so exceptions reach parseUserNotifications. created_at
     * is kept as a string while time is a long.
     */
    private static Notification parseNotification(JSONObject jsonObject) {
        Notification notification = new Notification();
        notification.setUserPic(optString(jsonObject, "userPic"));
        // Relative avatar paths get the site prefix, as in parseProfile.
        if (notification.getUserPic() != null && !notification.getUserPic().toLowerCase()
                .startsWith("http")) {
            notification.setUserPic("https://www.taskhub.example" + notification.getUserPic());
        }
        notification.setIcon(optString(jsonObject, "icon"));
        notification.setIconName(optString(jsonObject, "iconName"));
        notification.setUserName(optString(jsonObject, "userName"));
        notification.setUserId(jsonObject.optInt("userId"));
        notification.setText(optString(jsonObject, "text"));
        notification.setActivityId(jsonObject.optInt("activityId"));
        notification.setActivityTitle(optString(jsonObject, "activityTitle"));
        notification.setEndText(optString(jsonObject, "endText"));
        notification.setSubText(optString(jsonObject, "subText"));
        notification.setCreatedAt(optString(jsonObject, "created_at"));
        notification.setTime(jsonObject.optLong("time"));
        notification.setOwnerId(jsonObject.optInt("ownerId"));
        notification.setTeamId(jsonObject.optInt("teamId"));
        return notification;
    }

    /**
     * Returns the new record's id, or 0 when id is absent or not numeric; with nothing caught, a
     * null argument throws to the caller.
     */
    public static int parseCreateAPI(JSONObject jsonObject) {
        return jsonObject.optInt("id");
    }

    /**
     * Same as parseCreateAPI: the id key, 0 when absent.
     */
    public static int parseAddCommentId(JSONObject jsonObject) {
        return jsonObject.optInt("id");
    }

    /**
     * No catch, so a null argument throws to the caller. Unlike parseActionItem, owner and
     * created_by are plain int ids and no nested objects are read.
     */
    public static ActionItemUpdateResponse parseActionItemUpdateResponse(JSONObject jsonObject) {
        ActionItemUpdateResponse actionItemUpdateResponse = new ActionItemUpdateResponse();
        actionItemUpdateResponse.setId(jsonObject.optInt("id"));
        actionItemUpdateResponse.setCreatedAt(jsonObject.optLong("create_at"));
        actionItemUpdateResponse.setLastModified(jsonObject.optLong("last_mod"));
        actionItemUpdateResponse.setDueDate(jsonObject.optLong("due_date"));
        actionItemUpdateResponse.setRag(jsonObject.optInt("rag"));
        actionItemUpdateResponse.setPriority(jsonObject.optInt("priority"));
        actionItemUpdateResponse.setState(jsonObject.optInt("state"));
        actionItemUpdateResponse.setOwner(jsonObject.optInt("owner"));
        actionItemUpdateResponse.setType(jsonObject.optInt("type"));
        actionItemUpdateResponse.setCreatedBy(jsonObject.optInt("created_by"));
        actionItemUpdateResponse.setNote(optString(jsonObject, "note"));
        actionItemUpdateResponse.setDescription(optString(jsonObject, "description"));
        return actionItemUpdateResponse;
    }

    /**
     * A missing data object still yields a TeamData, just with neither team list set. When data
     * exists, myTeams and belongTeams each become an empty list if absent. A null argument is
     * caught without logging and gives null.
     */
    public static TeamData parseTeamData(JSONObject resultJsonObject) {
        TeamData teamData = null;
        try {
            teamData = new TeamData();
            JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");
            if (dataJsonObject != null) {
                JSONObject myTeamJsonObject = dataJsonObject.optJSONObject("myTeams");
                teamData.setMyTeams(parseTeams(myTeamJsonObject));
                JSONObject belongTeamJsonObject = dataJsonObject.optJSONObject("belongTeams");
                teamData.setBelongTeams(parseTeams(belongTeamJsonObject));
            }
        } catch (Exception e) {
            teamData = null;
        }
        return teamData;
    }

    /**
     * Teams come as an object keyed by id and are walked by key name as in parseComments: absent
     * gives an empty list, {} also ends empty since names() returns null, and a non-object value
     * stops the loop while keeping earlier teams.
     */
    private static List<Team> parseTeams(JSONObject jsonObject) {
        List<Team> teams = null;
        if (jsonObject == null) {
            teams = new ArrayList<>();
        } else {
            try {
                teams = new ArrayList<>();
                JSONArray jsonKeyNames = jsonObject.names();
                for (int i = 0; i < jsonKeyNames.length(); i++) {
                    teams.add(parseTeam(jsonObject.getJSONObject(jsonKeyNames.getString(i))));
                }
            } catch (Exception e) {
                AppLog.e(TAG, Log.getStackTraceString(e));
            }
        }
        return teams;
    }

    /**
     * owner is an int id and state is text here. picSrc and ownerFullName fill the owner picture
     * and name, with no site prefix added. A null argument is caught and returns null.
     */
    private static Team parseTeam(JSONObject jsonObject) {
        Team team = null;
        try {
            team = new Team();
            team.setId(jsonObject.optInt("id"));
            team.setName(optString(jsonObject, "name"));
            team.setOwnerId(jsonObject.optInt("owner"));
            team.setAdmin(optString(jsonObject, "admin"));
            team.setParent(optString(jsonObject, "parent"));
            team.setOrgId(jsonObject.optInt("org_id"));
            team.setCompId(jsonObject.optInt("comp_id"));
            team.setDescription(optString(jsonObject, "desc"));
            team.setState(optString(jsonObject, "state"));
            team.setTheme(optString(jsonObject, "theme"));
            team.setLogo(optString(jsonObject, "logo"));
            team.setRepInterval(jsonObject.optInt("rep_interval"));
            team.setRepDay(jsonObject.optInt("rep_day"));
            team.setRepLast(jsonObject.optInt("rep_last"));
            team.setRepNext(jsonObject.optInt("rep_next"));
            team.setRepJobId(jsonObject.optInt("rep_job_id"));
            team.setRepMonth(jsonObject.optInt("rep_month"));
            team.setRepType(jsonObject.optInt("rep_type"));
            team.setRepSummaryJobId(jsonObject.optInt("rep_summary_job_id"));
            team.setMemberCount(jsonObject.optInt("member_count"));
            team.setOwnerPic(optString(jsonObject, "picSrc"));
            team.setOwnerName(optString(jsonObject, "ownerFullName"));
        } catch (Exception e) {
            team = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return team;
    }

    /**
     * data is assumed present: if it is missing, the first read throws and the whole TeamInfo is
     * null. The ws and users arrays are optional and each has its own catch, so a bad element only
     * cuts that list short. The aiCounList object is required in the same way as data.
     */
    public static TeamInfo parseTeamInfo(JSONObject jsonObject) {
        TeamInfo teamInfo = null;
        try {
            teamInfo = new TeamInfo();
            JSONObject object = jsonObject.optJSONObject("data");
            teamInfo.setTeamId(object.optInt("team_id"));
            JSONArray wsJsonArray = object.optJSONArray("ws");

            List<TeamWorkStream> teamWorkStreams = new ArrayList<>();
            if (wsJsonArray != null) {
                try {
                    for (int i = 0; i < wsJsonArray.length(); i++) {
                        teamWorkStreams.add(parseTeamWorkStream(wsJsonArray.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, Log.getStackTraceString(e));
                }
            }
            teamInfo.setWorkStreams(teamWorkStreams);
            JSONArray userJsonArray = object.optJSONArray("users");
            List<TeamMember> teamMembers = new ArrayList<>();
            if (userJsonArray != null) {
                try {
                    for (int i = 0; i < userJsonArray.length(); i++) {
                        teamMembers.add(parseTeamMember(userJsonArray.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, Log.getStackTraceString(e));
                }
            }
            // canDelete must be read before the invitee check. Only then are pending invitees
            // appended to the same teamMembers list after the real members, so the list set below
            // holds members first and invitees last.
            teamInfo.setCanDelete(object.optBoolean("canDelete"));
            if (teamInfo.isCanDelete()) {
                JSONArray userInviteeJsonArray = object.optJSONArray("invitee_list");
                if (userInviteeJsonArray != null) {
                    try {
                        for (int i = 0; i < userInviteeJsonArray.length(); i++) {
                            teamMembers.add(parseInviteeTeamMember(
                                    userInviteeJsonArray.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        AppLog.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
            teamInfo.setTeamMembers(teamMembers);
            teamInfo.setReportingInterval(optString(object, "reporting_interval"));
            teamInfo.setReportingText(optString(object, "reporting_text"));
            // A missing team object gives a null Team, handled inside parseTeam's own catch, so
            // the team info is still built.
            teamInfo.setTeam(parseTeam(object.optJSONObject("team")));
            JSONObject aiCountListJson = object.optJSONObject("aiCounList");
            teamInfo.setPriority(aiCountListJson.optInt("priority"));
            teamInfo.setRed(aiCountListJson.optInt("red"));
            teamInfo.setDoing(aiCountListJson.optInt("doing"));
            teamInfo.setPending(aiCountListJson.optInt("pending"));
            teamInfo.setNext(aiCountListJson.optInt("next"));
            teamInfo.setDone(aiCountListJson.optInt("done"));
            teamInfo.setLate(aiCountListJson.optInt("late"));
            teamInfo.setPeople(aiCountListJson.optInt("people"));
        } catch (Exception e) {
            teamInfo = null;
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return teamInfo;
    }

    /**
     * Logs failures at debug level, while most parsers here use error level.
     */
    private static TeamWorkStream parseTeamWorkStream(JSONObject jsonObject) {
        TeamWorkStream teamWorkStream = null;
        try {
            teamWorkStream = new TeamWorkStream();
            teamWorkStream.setId(jsonObject.optInt("id"));
            teamWorkStream.setName(optString(jsonObject, "name"));
            teamWorkStream.setDescription(optString(jsonObject, "description"));
            teamWorkStream.setStatus(jsonObject.optInt("status"));
        } catch (Exception e) {
            teamWorkStream = null;
            AppLog.d(TAG, Log.getStackTraceString(e));
        }
        return teamWorkStream;
    }

    /**
     * Two inputs are required: picSrc, since a null value makes contains throw, and the aiCounList
     * object. Missing either makes this member null.
     */
    private static TeamMember parseTeamMember(JSONObject jsonObject) {
        TeamMember teamMember = null;
        try {
            teamMember = new TeamMember();
            teamMember.setId(jsonObject.optInt("id"));
            teamMember.setUserId(jsonObject.optInt("user_id"));
            teamMember.setTeamId(jsonObject.optInt("team_id"));
            teamMember.setRole(jsonObject.optInt("role"));
            teamMember.setUserName(optString(jsonObject, "user_name"));
            teamMember.setTitle(optString(jsonObject, "title"));
            teamMember.setUserPic(optString(jsonObject, "picSrc"));
            // Generated letter placeholder images are replaced by an empty string, so a member
            // without a real photo has "" as picture, not null.
            if (teamMember.getUserPic().contains("LetterImages/Letters_")) {
                teamMember.setUserPic("");
            }
            teamMember.setEmail(optString(jsonObject, "email"));
            teamMember.setManager(jsonObject.optBoolean("isManager"));
            teamMember.setCoManager(jsonObject.optBoolean("isCoManager"));
            teamMember.setRoleName(optString(jsonObject, "roleName"));
            JSONObject aiCountListJson = jsonObject.optJSONObject("aiCounList");
            teamMember.setPriority(aiCountListJson.optInt("priority"));
            teamMember.setRed(aiCountListJson.optInt("red"));
            teamMember.setDoing(aiCountListJson.optInt("doing"));
            teamMember.setPending(aiCountListJson.optInt("pending"));
            teamMember.setNext(aiCountListJson.optInt("next"));
            teamMember.setDone(aiCountListJson.optInt("done"));
            teamMember.setLate(aiCountListJson.optInt("late"));
            teamMember.setPeople(aiCountListJson.optInt("people"));
            teamMember.setBadgeCount(jsonObject.optInt("badgeCount"));
        } catch (Exception e) {
            teamMember = null;
            AppLog.d(TAG, Log.getStackTraceString(e));
        }
        return teamMember;
    }

    /**
     * Invitees carry only an id and the receiver as user name. setPending here takes a boolean
     * flag, not the int pending count set in parseTeamMember, and the role name is fixed to
     * Pending.
     */
    private static TeamMember parseInviteeTeamMember(JSONObject jsonObject) {
        TeamMember teamMember = null;
        try {
            teamMember = new TeamMember();
            teamMember.setId(jsonObject.optInt("id"));
            teamMember.setPending(true);
            teamMember.setRoleName("Pending");
            teamMember.setUserName(optString(jsonObject, "receiver"));
        } catch (Exception e) {
            teamMember = null;
            AppLog.d(TAG, Log.getStackTraceString(e));
        }
        return teamMember;
    }

    /**
     * A null array gives an empty list. A non-object element stops the loop and keeps the
     * functions already parsed.
     */
    public static List<TeamFunction> parseTeamFunctions(JSONArray jsonArray) {
        List<TeamFunction> functionWorkStreams = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    functionWorkStreams.add(parseTeamFunction(jsonArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                AppLog.e(TAG, Log.getStackTraceString(e));
            }
        }
        return functionWorkStreams;
    }

    /**
     * The workstreams array is optional and has its own catch, so a bad work stream only shortens
     * that function's list while the function itself is kept.
     */
    private static TeamFunction parseTeamFunction(JSONObject jsonObject) {
        TeamFunction teamFunction = null;
        try {
            teamFunction = new TeamFunction();
            teamFunction.setId(jsonObject.optInt("id"));
            teamFunction.setName(optString(jsonObject, "name"));
            JSONArray jsonArray = jsonObject.optJSONArray("workstreams");
            List<FunctionWorkStream> functionWorkStreams = new ArrayList<>();
            if (jsonArray != null) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        functionWorkStreams.add(parseFunctionWorkStream(jsonArray.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, Log.getStackTraceString(e));
                }
            }
            teamFunction.setWorkStreams(functionWorkStreams);
        } catch (Exception e) {
            teamFunction = null;
            AppLog.d(TAG, Log.getStackTraceString(e));
        }
        return teamFunction;
    }

    /**
     * Uses ws_id and ws_name, not the id and name keys of the other work stream shapes.
     */
    private static FunctionWorkStream parseFunctionWorkStream(JSONObject jsonObject) {
        FunctionWorkStream functionWorkStream = null;
        try {
            functionWorkStream = new FunctionWorkStream();
            functionWorkStream.setId(jsonObject.optInt("ws_id"));
            functionWorkStream.setName(optString(jsonObject, "ws_name"));
            functionWorkStream.setGoal(optString(jsonObject, "goal"));
        } catch (Exception e) {
            functionWorkStream = null;
            AppLog.d(TAG, Log.getStackTraceString(e));
        }
        return functionWorkStream;
    }

    /**
     * Walks data, then aiList, then dataList; a missing level at any depth gives an empty list,
     * never null. A non-object element stops the loop and keeps earlier items.
     */
    public static List<MemberActionItem> parseMemberActionItems(JSONObject jsonObject) {
        List<MemberActionItem> memberActionItems = new ArrayList<>();
        try {
            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            JSONArray jsonArray = null;
            if (dataJsonObject != null) {
                JSONObject aiListJsonObject = dataJsonObject.optJSONObject("aiList");
                if (aiListJsonObject != null) {
                    jsonArray = aiListJsonObject.optJSONArray("dataList");
                }
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    memberActionItems.add(parseMemberActionItem(jsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return memberActionItems;
    }

    /**
     * Here comments holds a count rather than comment objects, and the attachment count key is
     * AttachCount with a capital A; keys must match exactly.
     */
    private static MemberActionItem parseMemberActionItem(JSONObject jsonObject) {
        MemberActionItem memberActionItem = null;
        try {
            memberActionItem = new MemberActionItem();
            memberActionItem.setId(jsonObject.optInt("id"));
            memberActionItem.setOwnerId(jsonObject.optInt("owner"));
            memberActionItem.setDescription(optString(jsonObject, "description"));
            memberActionItem.setCreatedAt(jsonObject.optLong("create_at"));
            memberActionItem.setState(jsonObject.optInt("state"));
            memberActionItem.setDueDate(jsonObject.optLong("due_date"));
            memberActionItem.setType(jsonObject.optInt("type"));
            memberActionItem.setRag(jsonObject.optInt("rag"));
            memberActionItem.setNote(optString(jsonObject, "note"));
            memberActionItem.setPriority(jsonObject.optInt("priority"));
            memberActionItem.setLastModified(jsonObject.optLong("last_mod"));
            memberActionItem.setCreatedBy(jsonObject.optInt("created_by"));
            memberActionItem.setRepeat(jsonObject.optInt("repeat"));
            memberActionItem.setRepeatId(jsonObject.optInt("repeat_id"));
            memberActionItem.setRepeatOccurrence(optString(jsonObject, "repeat_occurrence"));
            memberActionItem.setAttachmentCount(jsonObject.optInt("AttachCount"));
            memberActionItem.setTagCount(jsonObject.optInt("tagCount"));
            memberActionItem.setCommentsCount(jsonObject.optInt("comments"));
            memberActionItem.setBoardId(jsonObject.optInt("boardId"));
            memberActionItem.setBoard(optString(jsonObject, "board"));
            memberActionItem.setOwnerFirstName(optString(jsonObject, "owner_firstname"));
            memberActionItem.setOwnerLastName(optString(jsonObject, "owner_lastname"));
            memberActionItem.setTeamName(optString(jsonObject, "teamName"));
        } catch (Exception e) {
            memberActionItem = null;
            AppLog.d(TAG, Log.getStackTraceString(e));
        }
        return memberActionItem;
    }

    /**
     * Returns the new work stream's wsId, or 0 when absent.
     */
    public static int parseAddWorkStreamId(JSONObject jsonObject) {
        return jsonObject.optInt("wsId");
    }

    /**
     * Returns false when success is absent; optBoolean also accepts the strings true and false in
     * any letter case.
     */
    public static boolean parseUpdateWorkStreamStatus(JSONObject jsonObject) {
        return jsonObject.optBoolean("success");
    }

    /**
     * data must be an array here. If it is absent or of another type, the result is an empty list.
     */
    public static List<Badge> parseBadges(JSONObject jsonObject) {
        List<Badge> badges = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    badges.add(parseBadge(jsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return badges;
    }

    /**
     * badgeImage is kept as a bare image name with no path prefix.
     */
    private static Badge parseBadge(JSONObject jsonObject) {
        Badge badge = null;
        try {
            badge = new Badge();
            badge.setId(jsonObject.optInt("badgeId"));
            badge.setImageName(optString(jsonObject, "badgeImage"));
            badge.setName(optString(jsonObject, "badgeName"));
        } catch (Exception e) {
            badge = null;
            AppLog.d(TAG, Log.getStackTraceString(e));
        }
        return badge;
    }

    /**
     * Same contract as parseBadges: an empty list when data is absent, a prefix of the badges when
     * an element is not an object.
     */
    public static List<BadgeMember> parseBadgeMembers(JSONObject jsonObject) {
        List<BadgeMember> badges = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    badges.add(parseBadgeMember(jsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
        return badges;
    }

    /**
     * userPic is required because contains is called on it, so a missing value makes this entry
     * null. Letter placeholder images become an empty string, as in parseTeamMember.
     */
    private static BadgeMember parseBadgeMember(JSONObject jsonObject) {
        BadgeMember badge = null;
        try {
            badge = new BadgeMember();
            badge.setId(jsonObject.optInt("userId"));
            badge.setFirstName(optString(jsonObject, "firstName"));
            badge.setLastName(optString(jsonObject, "lastName"));
            badge.setRole(optString(jsonObject, "role"));
            badge.setUserPic(optString(jsonObject, "userPic"));
            if (badge.getUserPic().contains("LetterImages/Letters_")) {
                badge.setUserPic("");
            }
        } catch (Exception e) {
            badge = null;
            AppLog.d(TAG, Log.getStackTraceString(e));
        }
        return badge;
    }

    // Returns null for a missing key or an explicit JSON null.
    private static String optString(JSONObject json, String key) {
        // Values that are not strings are converted by optString, so 5 becomes "5" and a nested
        // object becomes its JSON text.
        return !json.isNull(key) ? json.optString(key, null) : null;
    }

    /**
     * Flattens an error object that maps field names to arrays of messages into one list and drops
     * the field names: {"email":["taken"],"name":["too short"]} gives taken and too short, in the
     * order names() lists the keys. A null input gives null, and so does {}, since names() returns
     * null for it.
     */
    public static List<String> parseErrorMessages(JSONObject resultJsonObject) {
        List<String>  errors = null;
        if (resultJsonObject != null) {
            JSONArray nameArray = resultJsonObject.names();
            if (nameArray != null) {
                errors = new ArrayList<>();
                try {
                    for (int i = 0;i < nameArray.length();i++) {
                        String errorField = nameArray.optString(i);
                        if (errorField != null) {
                            // If a field's value is not an array, getJSONArray throws and the
                            // empty catch ends the walk without logging, returning the messages
                            // collected so far.
                            JSONArray fieldErrors = resultJsonObject.getJSONArray(errorField);
                            for (int j = 0; j < fieldErrors.length(); j++) {
                                // Array entries that are not strings are converted to text before
                                // being added.
                                String errorMessage = fieldErrors.optString(j);
                                if (errorField != null) {
                                    errors.add(errorMessage);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return errors;
    }
}
