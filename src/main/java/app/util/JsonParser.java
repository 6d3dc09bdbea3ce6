/*
 * Turns JSON responses from the server into app model objects, with one static method per response
 * or element shape. Public methods take a whole response and walk to the nested data, array or
 * keyed object. They hand each element to a private per-element parser and collect the results
 * into lists, a TreeMap, or a container such as ItemGroup, Session, Section or Library. Most
 * per-element parsers catch every exception, usually log it under TAG, and return null, so a
 * caller's list can hold null entries. Many list builders stop at the first element that throws
 * and return what they had gathered. String fields mostly go through readString, so missing and
 * JSON-null values become null rather than text, and user and notification picture paths that do
 * not start with http get the base URL from ServerConfig in front.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import app.decor.KeyResultItem;
import app.list.ListItem;
import app.model.AssigneeInfo;
import app.model.Category;
import app.model.CacheKey;
import app.model.Chapter;
import app.model.Contact;
import app.model.Credential;
import app.model.Filter;
import app.model.Header;
import app.model.Holder;
import app.model.ItemGroup;
import app.model.Label;
import app.model.Library;
import app.model.Link;
import app.model.Preferences;
import app.model.Record;
import app.model.Request;
import app.model.Response;
import app.model.Section;
import app.model.Session;
import app.model.Tag;
import app.model.TaskBase;
import app.model.TaskDetails;
import app.model.TaskItem;
import app.model.TeamItem;
import app.model.Token;
import app.model.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every method is static and the only field is the constant log tag.
 */
public class JsonParser {

    /**
     * Log tag passed to both the Logger and android.util.Log calls below.
     */
    private static final String TAG = "n";

    /**
     * Builds a TaskBase from a user object, with several values going to differently named setters
     * as the code stands. email goes through setDescription, wb_email through setEmail and picture
     * through setPhone, while timezone, data and theme go through setWebsite, setMobile and
     * setAddress. Any exception, including one from a null argument, is logged and yields null, so
     * callers such as parseAuthToken must accept a null user.
     */
    public static TaskBase parseUser(JSONObject jsonObject){
        try{
            TaskBase user = new TaskBase();
            user.setCode(jsonObject.optInt("id"));
            user.setNickname(readString(jsonObject, "username"));
            user.setDescription(readString(jsonObject, "email"));
            user.setFirstName(readString(jsonObject, "firstname"));
            user.setLastName(readString(jsonObject, "lastname"));
            user.setEmail(readString(jsonObject, "wb_email"));
            // optLong returns 0 when create_at or lastvisit_at is absent or not numeric, so 0
            // covers both a missing value and a real zero.
            user.setCreatedAt(jsonObject.optLong("create_at"));
            user.setUpdatedAt(jsonObject.optLong("lastvisit_at"));

            user.setPhone(readString(jsonObject, "picture"));
            // relative picture paths are prefixed with the server base URL
            if(user.getPhone()!=null && !user.getPhone().toLowerCase().startsWith("http"))
            user.setPhone(String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),user.getPhone()));

            user.setWebsite(readString(jsonObject, "timezone"));
            user.setMobile(readString(jsonObject, "data"));
            user.setAddress(readString(jsonObject, "theme"));
            user.setAge(jsonObject.optInt("unseen_notification_count"));
            user.setState(jsonObject.optInt("role_id"));
            // The profile block is optional; without it the Token from getSettings is left as it
            // was. Its first and last names are written through setAccessToken and
            // setRefreshToken.
            JSONObject profileObject = jsonObject.optJSONObject("profile");
            if(profileObject!=null){
                Token token = user.getSettings();
                token.setAccessToken(readString(profileObject, "first_name"));
                token.setRefreshToken(readString(profileObject, "last_name"));
                token.setTitle(readString(profileObject, "title"));
                token.setCompany(readString(profileObject, "company"));
            }
            return user;
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Reads data.data.emoji_ids and keeps only elements stored as strings, converting each to an
     * Integer; numeric JSON elements are skipped, so ["3", 7, "12"] yields [3, 12]. A missing data
     * level throws JSONException, which is logged and leaves the list empty. A string that is not
     * a number throws NumberFormatException, which is not caught here and reaches the caller. A
     * null argument returns an empty list.
     */
    public static List<Integer> parseEmojiIds(JSONObject jsonObject){
        List<Integer> emojiIds = new ArrayList<>();
        try{
            if(jsonObject!=null){
                JSONObject dataObject = jsonObject.getJSONObject("data").getJSONObject("data");
                JSONArray jsonArray = dataObject.optJSONArray("emoji_ids");
                if(jsonArray!=null && jsonArray.length()>0){
                    for(int i=0;i<jsonArray.length();i++){
                        if(jsonArray.get(i) instanceof String){
                            emojiIds.add(Integer.valueOf((String) jsonArray.get(i)));
                        }
                    }
                }
            }
        }catch(JSONException jex){
            Log.e(TAG, Log.getStackTraceString(jex));
        }
        return emojiIds;
    }



    /**
     * Reads the top-level success flag; optBoolean gives false when it is missing, and a null
     * response throws NullPointerException because nothing guards it.
     */
    public static boolean isSuccess(final JSONObject response){
        return response.optBoolean("success");
    }

    /**
     * Returns null rather than an empty list when the input is null, the data.data.data path is
     * missing or the array is empty, so callers must check for null. A JSONException from a
     * non-object element ends the loop, is logged, and the items read before it are returned.
     */
    public static List<ListItem> parseNotifications(JSONObject jsonObject){
        List<ListItem> list = null;
        try{
            if(jsonObject!=null){
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("data").optJSONArray("data");
                if(jsonArray!=null && jsonArray.length()>0){
                    list = new ArrayList<>();
                    for(int i=0;i<jsonArray.length();i++){
                        // parseNotification has no catch of its own, so only JSONException from
                        // this loop is handled here; other runtime exceptions pass to the caller.
                        list.add(parseNotification(jsonArray.getJSONObject(i)));
                    }
                }
            }
        } catch(JSONException ex){
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        return list;
    }

    /**
     * Fills an ItemGroup with teams from data.myTeams as primary and data.belongTeams as
     * secondary. When data is absent the group comes back with neither list set. A null argument
     * throws inside the try and the result becomes null.
     */
    public static ItemGroup parseTeamsResponse(JSONObject jsonObject){
        ItemGroup responseSection = null;
        try{
            responseSection = new ItemGroup();
            JSONObject jSONObject = jsonObject.optJSONObject("data");
            if(jSONObject!=null){
                responseSection.setPrimary(parseTeams(jSONObject.optJSONObject("myTeams")));
                responseSection.setSecondary(parseTeams(jSONObject.optJSONObject("belongTeams")));
            }
        }
        catch(Exception e) {
            // Resetting here keeps a half-filled group from reaching the caller.
            responseSection = null;
        }
        return responseSection;
    }

    /**
     * Maps one team object to a TeamItem tagged with the INVITE_TO_TEAM ordinal as its priority. A
     * null argument throws on the first read, which is logged and gives null, so parseTeams and
     * parseTeamDetail can receive null entries.
     */
    private static TeamItem parseTeam(JSONObject jSONObject){

        try{
            TeamItem listItem = new TeamItem();
            listItem.setPriority(app.list.ListItem.ItemType.INVITE_TO_TEAM.ordinal());
            listItem.setTeamId(jSONObject.optInt("id"));
            listItem.setName(readString(jSONObject, "name"));
            listItem.setOwnerId(jSONObject.optInt("owner"));
            listItem.setParent(readString(jSONObject, "parent"));
            listItem.setOrgId(jSONObject.optInt("org_id"));
            listItem.setCompId(jSONObject.optInt("comp_id"));
            listItem.setDescription(readString(jSONObject, "desc"));
            listItem.setState(readString(jSONObject, "state"));
            listItem.setTheme(readString(jSONObject, "theme"));
            listItem.setLogo(readString(jSONObject, "logo"));
            listItem.setRepInterval(jSONObject.optInt("rep_interval"));
            listItem.setRepDay(jSONObject.optInt("rep_day"));
            listItem.setRepLast(jSONObject.optInt("rep_last"));
            listItem.setRepType(jSONObject.optInt("rep_type"));
            listItem.setMemberCount(jSONObject.optInt("member_count"));
            listItem.setOwnerFullName(readString(jSONObject, "ownerFullName"));
            return listItem;
        }
        catch(Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Builds a Session from data: team id, workstreams, a combined member list, reporting
     * interval, the team itself and task counters. Each array is parsed in its own try, so a bad
     * element ends only that array, keeps its earlier entries, and the other sections are still
     * read. When data is absent an empty Session is returned; only a failure outside the inner
     * blocks, such as a null argument, gives null.
     */
    public static Session parseTeamDetail(JSONObject jSONObject){
        try{
            Session detail = new Session();
            JSONObject dataObject = jSONObject.optJSONObject("data");
            if(dataObject!=null){
                detail.setTeamId(dataObject.optInt("id"));
                JSONArray workstreamArray = dataObject.optJSONArray("ws");
                List<Record> recordList = new ArrayList<>();
                if(workstreamArray!=null){
                    try{
                        for (int i = 0; i < workstreamArray.length(); i++) {
                            recordList.add(parseWorkstream(workstreamArray.getJSONObject(i)));
                        }
                    }
                    catch(Exception e) {
                        Logger.error(TAG, Log.getStackTraceString(e));
                    }
                }
                // The list is set even when ws is absent, so callers get an empty list rather than
                // null.
                detail.setWorkStreams(recordList);

                JSONArray userArray = dataObject.optJSONArray("users");

                List<ListItem> items = new ArrayList<>();
                if(userArray!=null){
                    try{
                        for (int i = 0; i < userArray.length(); i++) {
                            items.add(parseTeamMember(userArray.getJSONObject(i)));
                        }
                    }
                    catch(Exception e) {
                        Logger.error(TAG, Log.getStackTraceString(e));
                    }
                }

                // canDelete is stored through setActive and then read back to decide whether
                // pending invitees are added. When it is false or missing, invitee_list is ignored
                // and items holds only members.
                detail.setActive(dataObject.optBoolean("canDelete"));
                if(detail.isActive()){
                    JSONArray inviteeArray = dataObject.optJSONArray("invitee_list");
                    if(inviteeArray!=null){
                        try{
                            for (int i = 0; i < inviteeArray.length(); i++) {
                                // Invitees are appended after the member loop has finished, so
                                // members always come first in items.
                                items.add(parseInvitee(inviteeArray.getJSONObject(i)));
                            }
                        }
                        catch(Exception e) {
                            Logger.error(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
                detail.setItems(items);

                detail.setReportingInterval(readString(dataObject, "reporting_interval"));

                // optJSONObject gives null when team is missing; parseTeam then catches the
                // resulting exception and the Session holds a null item.
                detail.setItem(parseTeam(dataObject.optJSONObject("team")));
                // The counters are optional; without aiCounList they keep whatever values Session
                // starts with.
                JSONObject aicountObj = dataObject.optJSONObject("aiCounList");
                if(aicountObj!=null){
                    detail.setPriorityCount(aicountObj.optInt("priority"));
                    detail.setRedCount(aicountObj.optInt("red"));
                    detail.setDoingCount(aicountObj.optInt("doing"));
                    detail.setPendingCount(aicountObj.optInt("pending"));
                    detail.setNextCount(aicountObj.optInt("next"));
                    detail.setDoneCount(aicountObj.optInt("done"));
                    detail.setLateCount(aicountObj.optInt("late"));
                    detail.setPeopleCount(aicountObj.optInt("people"));
                }
            }
            return detail;
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Maps an accepted team member into a Preferences entry with the TEAM_MEMBERS ordinal, the
     * same priority parseInvitee uses, so both kinds share one list type.
     */
    private static Preferences parseTeamMember(JSONObject jSONObject){
        try{
            Preferences member = new Preferences();
            member.setPriority(app.list.ListItem.ItemType.TEAM_MEMBERS.ordinal());
            member.setTeamMemberId(jSONObject.optInt("id"));
            member.setUserId(jSONObject.optInt("user_id"));
            member.setTeamId(jSONObject.optInt("team_id"));
            member.setRole(jSONObject.optInt("role"));
            member.setUserName(readString(jSONObject, "user_name"));
            member.setTitle(readString(jSONObject, "title"));
            member.setPicture(readString(jSONObject, "picSrc"));
            // generated letter placeholders are not shown as pictures
            if(member.getPicture()!=null && member.getPicture().contains("LetterImages/Letters_"))
                member.setPicture("");
            member.setEmail(readString(jSONObject, "email"));
            member.setManager(jSONObject.optBoolean("isManager"));
            member.setRoleName(readString(jSONObject, "roleName"));
            // Uses the same counter keys as the team-level block in parseTeamDetail, stored here
            // per member.
            JSONObject aicountObj = jSONObject.optJSONObject("aiCounList");
            if(aicountObj!=null){
                member.setPriorityCount(aicountObj.optInt("priority"));
                member.setRedCount(aicountObj.optInt("red"));
                member.setDoingCount(aicountObj.optInt("doing"));
                member.setPendingCount(aicountObj.optInt("pending"));
                member.setNextCount(aicountObj.optInt("next"));
                member.setDoneCount(aicountObj.optInt("done"));
                member.setLateCount(aicountObj.optInt("late"));
                member.setPeopleCount(aicountObj.optInt("people"));
            }

            return member;
        }catch(Exception ex){
            Logger.warn(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Builds a placeholder member for an invitation not yet accepted. Only the id and receiver are
     * read, the pending flag is set and the role name is fixed to Pending; other fields keep their
     * Preferences defaults.
     */
    private static Preferences parseInvitee(JSONObject jSONObject){
        try{
            Preferences member = new Preferences();
            member.setPriority(app.list.ListItem.ItemType.TEAM_MEMBERS.ordinal());
            member.setTeamMemberId(jSONObject.optInt("id"));
            //Pending invite
            member.setPendingInvite(true);
            member.setRoleName("Pending");
            member.setUserName(readString(jSONObject, "receiver"));

            return member;
        }catch(Exception ex){
            Logger.warn(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }


    /**
     * Parses every element as a workspace, and a null array gives an empty list. A non-object
     * element ends the loop with the earlier categories kept, and parseWorkspace may add null
     * entries.
     */
    public static List<Category> parseWorkspaces(JSONArray array){
        List<Category> categories = new ArrayList<>();
        try{
            if(array!=null){
                for (int i = 0; i < array.length(); i++) {
                    categories.add(parseWorkspace(array.getJSONObject(i)));
                }
            }
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return categories;
    }

    /**
     * Flattens a JSON object whose values are arrays into one list of strings, key after key in
     * the order names() returns. For example {"a":["x","y"],"b":["z"]} gives x, y, z when names()
     * lists a before b. A null object or one with no keys gives null, not an empty list. A value
     * that is not an array throws in getJSONArray; the exception is logged and the strings
     * gathered so far are returned.
     */
    public static List<String> parseStringValues(JSONObject jsonObject){
        if(jsonObject==null)
            return null;
        JSONArray keysArray = jsonObject.names();
        if(keysArray==null)
            return null;

        List<String> strings = new ArrayList<>();
        try{
            for(int i = 0; i < keysArray.length(); i++){
                String key = keysArray.optString(i);
                if(key==null)
                    continue;

                JSONArray array = jsonObject.getJSONArray(key);

                for(int o = 0; o < array.length(); o++){
                    // optString turns each element into text, so a numeric element such as 4
                    // becomes "4".
                    String value = array.optString(o);
                    strings.add(value);
                }
            }
        }
        catch(Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }

        return strings;
    }

    /**
     * Builds a Category whose numeric id is stored through setCount, with its workstreams
     * converted to Labels. The inner try means a bad workstream element cuts off only the
     * remaining labels; the category is still returned.
     */
    private static Category parseWorkspace(JSONObject jsonObject){
        try{
            Category category = new Category();
            category.setCount(jsonObject.optInt("id"));
            category.setName(readString(jsonObject, "name"));

            JSONArray array = jsonObject.optJSONArray("workstreams");
            List<Label> labels = new ArrayList<>();
            if(array!=null){
                try{
                    for(int i=0; i<array.length();i++){
                        labels.add(parseWorkstreamSummary(array.getJSONObject(i)));
                    }
                }
                catch(Exception e) {
                    Logger.error(TAG, Log.getStackTraceString(e));
                }
            }
            category.setLabels(labels);


            return category;
        }catch(Exception ex){
            Logger.warn(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * The workstream id, name and goal go to setCode, setText and setColor.
     */
    private static Label parseWorkstreamSummary(JSONObject jsonObject){
        try{
            Label label = new Label();
            label.setCode(jsonObject.optInt("ws_id"));
            label.setText(readString(jsonObject, "ws_name"));
            label.setColor(readString(jsonObject, "goal"));
            return label;
        }catch(Exception ex){
            Logger.warn(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * The integer id is stored as a String, so a missing id becomes "0".
     */
    private static Record parseWorkstream(JSONObject jsonObject){
        try{
            Record record = new Record();
            record.setId(String.valueOf(jsonObject.optInt("id")));
            record.setName(readString(jsonObject, "name"));
            record.setDescription(readString(jsonObject, "description"));
            record.setStatus(jsonObject.optInt("status"));
            return record;
        }catch(Exception ex){
            Logger.warn(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Reads an object keyed by arbitrary names whose values are team objects, in the order names()
     * returns them. A null object gives an empty list, the same result as an object with no keys.
     * A value that is not an object throws in getJSONObject and ends the loop, keeping the earlier
     * teams.
     */
    private static List<TeamItem> parseTeams(JSONObject jsonObject){
        if(jsonObject==null)
            return new ArrayList<>();

        List<TeamItem> categories = new ArrayList<>();

        try{
            JSONArray keysArray = jsonObject.names();
            if(keysArray!=null){
                for(int i = 0; i < keysArray.length(); i++){
                    JSONObject object = jsonObject.getJSONObject(keysArray.getString(i));
                    categories.add(parseTeam(object));
                }
            }
        }
        catch(Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

        return categories;
    }

    /**
     * Builds a Chapter from a full workstream object, including its board columns. Any exception,
     * such as a team_id that is not numeric, is logged and the whole goal becomes null rather than
     * a partial one.
     */
    private static Chapter parseGoal(JSONObject jsonObject){
        try{
            Chapter goal = new Chapter();
            goal.setId(String.valueOf(jsonObject.optInt("id")));
            goal.setName(readString(jsonObject, "name"));
            goal.setGoal(readString(jsonObject, "goal"));
            goal.setType(jsonObject.optInt("type"));

            // team_id takes precedence over tid whenever the key is present. An empty value or the
            // text null leaves the team id untouched; otherwise it must parse as an int, so "42"
            // sets 42 and "abc" throws NumberFormatException into the outer catch. Only when
            // team_id is missing is tid read, with 0 as the default.
            if(jsonObject.has("team_id")){
                if(TextUtils.isEmpty(jsonObject.optString("team_id"))||jsonObject.optString("team_id").equals("null")){
                }else{
                    goal.setTeamId(Integer.parseInt(jsonObject.optString("team_id")));
                }
            }else{
                goal.setTeamId(jsonObject.optInt("tid"));
            }
            goal.setTitle(readString(jsonObject, "tname"));
            goal.setStatus(jsonObject.optInt("status"));
            goal.setColumnId(jsonObject.optInt("column_id"));
            goal.setColumnName(jsonObject.optString("column_name"));

            // Filters are set only when columns holds at least one element; otherwise the Chapter
            // keeps its default filters. Non-object elements are skipped instead of ending the
            // loop.
            JSONArray array = jsonObject.optJSONArray("columns");
            if(array!=null && array.length()>0){
                ArrayList<Filter> columns = new ArrayList<>();
                for(int i = 0;i < array.length(); i++){
                    JSONObject column = array.optJSONObject(i);
                    if(column!=null){
                        Filter filter = new Filter();

                        // optString returns an empty string for absent keys, so each Filter gets
                        // "" rather than null for a missing column field.
                        String id = column.optString("id");
                        String name = column.optString("c_name");
                        String title = column.optString("title");
                        String status = column.optString("status");
                        String createdAt = column.optString("create_at");

                        filter.setId(id);
                        filter.setName(name);
                        filter.setStatus(status);
                        filter.setCreatedAt(createdAt);
                        filter.setTitle(title);

                        columns.add(filter);
                    }
                }
                goal.setFilters(columns);
            }
            return goal;
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Builds a Chapter from the ws-prefixed summary keys of an action-item response. Its catch
     * neither logs nor rethrows, so any failure silently gives null. The title falls back to tname
     * when wsTeamName is missing or JSON null, since readString returns null in both cases.
     */
    private static Chapter parseGoalSummary(JSONObject jSONObject){
        try{
            Chapter goal = new Chapter();
            goal.setId(String.valueOf(jSONObject.optInt("wsId")));
            goal.setName(readString(jSONObject, "wsName"));
            goal.setGoal(readString(jSONObject, "wsGoal"));
            goal.setTeamId(jSONObject.optInt("wsTeamId"));
            goal.setTitle(readString(jSONObject, "wsTeamName"));
            goal.setTotalAiCount(jSONObject.optInt("totalAiCount"));
            goal.setTotalRedRagCount(jSONObject.optInt("totalRedRagCount"));
            goal.setTeamName(readString(jSONObject, "tname"));
            if(goal.getTitle()==null)
                goal.setTitle(goal.getTeamName());
            return goal;
        }catch(Exception ex){
        }
        return null;
    }


    /**
     * Requires both the ws and mems arrays; if either is missing, getJSONArray throws and the
     * whole Library is null rather than half-filled. A null argument gives null the same way.
     */
    public static Library parseWorkspaceData(JSONObject resultObject){

        try{
            JSONArray goalsArray = resultObject.getJSONArray("ws");
            JSONArray membersArray = resultObject.getJSONArray("mems");

            Library library = new Library();
            library.setWorkstreams(parseGoals(goalsArray));
            library.setMembers(parseMembers(membersArray));
            return library;
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Takes a non-null array. The loop stops at the first element that is not an object, keeping
     * the goals before it, and parseGoal may add null entries.
     */
    private static List<Chapter> parseGoals(JSONArray array){
        List<Chapter> goals = new ArrayList<>();
        try{
            for (int i = 0; i < array.length(); i++) {
                goals.add(parseGoal(array.getJSONObject(i)));
            }
        }
        catch(Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        return goals;
    }

    /**
     * Applies the same stop-at-first-failure rule as parseGoals to member objects.
     */
    private static List<Header> parseMembers(JSONArray array){
        List<Header> members = new ArrayList<>();
        try{
            for (int i = 0; i < array.length(); i++) {
                members.add(parseMember(array.getJSONObject(i)));
            }
        }
        catch(Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        return members;
    }

    private static Header parseMember(JSONObject jsonObject){
        try{
            Header member = new Header();
            member.setUserId(jsonObject.optInt("id"));
            // The same id is kept twice, as an int through setUserId and as text through setId,
            // for example 17 and "17".
            member.setId(String.valueOf(jsonObject.optInt("id")));
            member.setName(readString(jsonObject, "name"));
            member.setLastName(readString(jsonObject, "lastName"));
            member.setSelf(jsonObject.optInt("self"));
            member.setTeamId(jsonObject.optInt("tid"));
            member.setTeamName(readString(jsonObject, "tname"));
            member.setImageUrl(readString(jsonObject, "imageurl"));
            return member;
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }


    /**
     * Combines the summary in data with the action items in data.allAiList. A missing data or
     * allAiList throws, is logged, and makes the whole result null. A summary that fails to parse
     * only leaves the workstream null.
     */
    public static Section parseActionItemResponse(JSONObject response){
        Section resultSection = null;
        try{
            resultSection = new Section();
            JSONObject jsonObject = response.getJSONObject("data");
            resultSection.setWorkStream(parseGoalSummary(jsonObject));
            JSONArray summaryArray = jsonObject.getJSONArray("allAiList");
            // parseActionItems returns null instead of throwing. A bad element therefore leaves the
            // action items null while the section is still returned.
            resultSection.setActionItems(parseActionItems(summaryArray));
        }
        catch(Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            resultSection = null;
        }
        return resultSection;
    }


    /**
     * A failure here discards the items already read instead of returning a partial list. A null
     * array also throws inside the try and gives null.
     */
    private static List<Track> parseActionItems(JSONArray array){
        List<Track> items = null;
        try{
            items = new ArrayList<Track>();
            for (int i = 0; i < array.length(); i++) {
                items.add(parseActionItem(array.getJSONObject(i)));
            }
        }
        catch(Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            items = null;
        }
        return items;
    }

    /**
     * Follows data.aiList.dataList, and a missing level at any step gives an empty list instead of
     * null. A non-object element ends the loop with earlier items kept, and parseMemberActionItem
     * may add nulls.
     */
    public static List<Request> parseMemberActionItems(JSONObject resultObject){
        List<Request> items = new ArrayList<>();
        try {
            JSONObject jsonObject = resultObject.optJSONObject("data");
            JSONArray summaryArray;
            // The assignment inside the condition replaces jsonObject with the aiList object, so
            // the next line reads dataList from aiList and not from data.
            if(jsonObject !=null && (jsonObject = jsonObject.optJSONObject("aiList")) !=null){
                summaryArray = jsonObject.optJSONArray("dataList");
            }else{
                summaryArray = null;
            }

            if(summaryArray!=null) {
                for (int i = 0; i < summaryArray.length(); i++) {
                    items.add(parseMemberActionItem(summaryArray.getJSONObject(i)));
                }
            }
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return items;
    }

    /**
     * Returns null only for a null argument. A missing data array throws in getJSONArray; the
     * catch logs it and an empty list is returned.
     */
    public static List<Response> parseMyWorkActionItems(JSONObject jsonObject){
        if(jsonObject==null)
            return null;
        List<Response> items = new ArrayList<>();
        try{
            JSONArray summaryArray = jsonObject.getJSONArray("data");

            for(int i = 0; i < summaryArray.length(); i++){
                items.add(parseMyWorkActionItem(summaryArray.getJSONObject(i)));
            }
        }
        catch(Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }
        return items;
    }

    /**
     * Maps one notification entry to a TaskDetails with the NOTIFICATIONS ordinal. There is no
     * catch here, so callers see any exception, and a null argument fails on the first readString.
     */
    private static TaskDetails parseNotification(JSONObject jsonObject){
        TaskDetails item = new TaskDetails();

        item.setUserPic(readString(jsonObject, "userPic"));
        // A value such as uploads/a.png gets the base URL prepended. One starting with http in any
        // letter case, https included, is kept as is, and a missing userPic stays null.
        if(item.getUserPic()!=null && !item.getUserPic().toLowerCase().startsWith("http"))
            item.setUserPic(String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),item.getUserPic()));

        item.setPriority(app.list.ListItem.ItemType.NOTIFICATIONS.ordinal());
        item.setTaskId(readString(jsonObject, "id"));
        item.setIcon(readString(jsonObject, "icon"));
        item.setIconName(readString(jsonObject, "iconName"));
        item.setUserFullName(readString(jsonObject, "userName")+" "+readString(jsonObject, "userLast"));
        item.setUserId(jsonObject.optInt("userId"));

        item.setComment(readString(jsonObject, "text"));
        item.setActivityId(jsonObject.optInt("activityId"));
        item.setActivityTitle(readString(jsonObject, "activityTitle"));
        item.setDetail(readString(jsonObject, "endText"));
        item.setSubtitle(readString(jsonObject, "subText"));
        // The created_at text is stored through setDeadline, and the numeric time field separately
        // through setTime.
        item.setDeadline(readString(jsonObject, "created_at"));
        item.setTime(jsonObject.optLong("time"));
        item.setOwnerId(jsonObject.optInt("ownerId"));
        item.setTeamId(jsonObject.optInt("teamId"));
        // These read optString directly, not readString, so a missing key yields an empty string
        // instead of null.
        item.setType(jsonObject.optString("type"));
        item.setActionType(jsonObject.optString("actionType"));
        item.setMeetingId(jsonObject.optString("meetingId"));
        item.setGoalId(jsonObject.optString("goalId"));
        item.setMeetingType(jsonObject.optString("meetingType"));
        item.setMetricId(jsonObject.optString("metricId"));
        item.setCoManager(jsonObject.optBoolean("isCoManager"));
        item.setAdmin(jsonObject.optBoolean("isAdmin"));
        boolean showEmoji = jsonObject.optBoolean("showEmoji");
        // Emoji data is read only when showEmoji is true.
        item.setShowEmoji(showEmoji);
        if(showEmoji){
            JSONObject emojiObject = jsonObject.optJSONObject("emojiData");
            if(emojiObject!=null){
                JSONObject paramObject = emojiObject.optJSONObject("params");
                if(paramObject!=null){
                    item.setObjectId(paramObject.optString("obj_id"));
                    item.setObjectType(paramObject.optString("obj_type"));
                }
                JSONArray emojiArray = emojiObject.optJSONArray("emojis");
                if(emojiArray!=null && emojiArray.length()>0){
                    // Groups are set only when emojis has at least one element; otherwise the
                    // item's groups keep their default.
                    item.setGroups((parseUserGroups(emojiArray)));
                }
            }
        }

        return item;
    }

    /**
     * Maps one action item to a Track with the ACTION_ITEM_LIST ordinal. Any exception is logged
     * and gives null, which parseActionItems adds to its list like any other entry.
     */
    private static Track parseActionItem(JSONObject jsonObject){
        try {
            Track track = new Track();
            track.setPriority(app.list.ListItem.ItemType.ACTION_ITEM_LIST.ordinal());
            track.setAttachmentCount(jsonObject.optInt("totalAttachments"));
            track.setTeamName(readString(jsonObject, "teamName"));
            track.setBoardId(jsonObject.optInt("boardId"));
            track.setCommentCount(jsonObject.optInt("totalComments"));
            track.setCanDelete(jsonObject.optInt("canDelete"));
            track.setDueDate(jsonObject.optLong("actDueDate"));
            track.setState(jsonObject.optInt("state"));
            track.setLastName(readString(jsonObject, "lastName"));
            track.setActivityDueDate(readString(jsonObject, "activityDueDate"));
            track.setFirstName(readString(jsonObject, "firstname"));
            track.setCanPush(jsonObject.optInt("canPush"));
            track.setWorkStream(readString(jsonObject, "board"));
            track.setTeamId(jsonObject.optInt("teamId"));
            track.setActivityId(jsonObject.optInt("activityId"));
            track.setRag(jsonObject.optInt("rag"));
            track.setPriorityLevel(jsonObject.optInt("priority"));
            track.setDescription(readString(jsonObject, "description"));
            track.setUserId(jsonObject.optInt("userId"));
            track.setOwnerId(jsonObject.optInt("owner"));
            track.setUserName(readString(jsonObject, "userName"));
            return track;
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Maps one member action item to a Request with the MEMBER_ACTION_ITEM_LIST ordinal. The
     * create_at, due_date and last_mod timestamps use optLong, so each is 0 when absent.
     * AttachCount is matched with that exact capitalisation, because JSON keys are case-sensitive.
     */
    private static Request parseMemberActionItem(JSONObject jsonObject){
        try {
            Request item = new Request();
            item.setPriority(app.list.ListItem.ItemType.MEMBER_ACTION_ITEM_LIST.ordinal());
            item.setActionItemId(jsonObject.optInt("id"));
            item.setOwnerId(jsonObject.optInt("owner"));
            item.setDescription(readString(jsonObject, "description"));
            item.setCreatedAt(jsonObject.optLong("create_at"));
            item.setState(jsonObject.optInt("state"));
            item.setDueDate(jsonObject.optLong("due_date"));
            item.setType(jsonObject.optInt("type"));
            item.setRag(jsonObject.optInt("rag"));
            item.setNote(readString(jsonObject, "note"));
            item.setPriorityLevel(jsonObject.optInt("priority"));
            item.setLastModified(jsonObject.optLong("last_mod"));
            item.setCreatedBy(jsonObject.optInt("created_by"));
            item.setRepeat(jsonObject.optInt("repeat"));
            item.setRepeatId(jsonObject.optInt("repeat_id"));
            item.setRepeatOccurrence(readString(jsonObject, "repeat_occurrence"));
            item.setAttachCount(jsonObject.optInt("AttachCount"));
            item.setCommentCount(jsonObject.optInt("comments"));
            item.setBoardId(jsonObject.optInt("boardId"));
            item.setWorkStream(readString(jsonObject, "board"));
            item.setOwnerFirstName(readString(jsonObject, "owner_firstname"));
            item.setOwnerLastName(readString(jsonObject, "owner_lastname"));
            item.setTeamName(readString(jsonObject, "teamName"));
            return item;
        }catch(Exception ex){
            Logger.warn(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Maps one entry of the my-work list to a Response with the MY_WORK_ACTION_ITEM ordinal,
     * reading the nested owner and workstream objects through parseOwner and parseWorkspaceRef.
     */
    private static Response parseMyWorkActionItem(JSONObject jsonObject){
        Response item = new Response();
        item.setPriority(app.list.ListItem.ItemType.MY_WORK_ACTION_ITEM.ordinal());
        item.setId(String.valueOf(jsonObject.optInt("id")));
        item.setDescription(readString(jsonObject, "description"));
        item.setCreatedAt(jsonObject.optLong("create_at"));
        item.setDueDate(jsonObject.optLong("due_date"));
        item.setState(jsonObject.optInt("state"));
        item.setRag(jsonObject.optInt("rag"));
        item.setPriorityLevel(jsonObject.optInt("priority"));
        item.setTotalAttachments(jsonObject.optInt("totalAttachments"));
        item.setTotalComments(jsonObject.optInt("totalComments"));
        // parent uses optString, so a missing value becomes an empty string rather than null.
        item.setParent(jsonObject.optString("parent"));

        item.setOwner(parseOwner(jsonObject.optJSONObject("owner")));
        // A missing "ws" makes requireNonNull throw. This method has no catch, so the exception
        // ends the caller's loop, and items parsed before it are kept. An absent owner just leaves
        // owner null.
        item.setWorkstream(parseWorkspaceRef(Objects.requireNonNull(jsonObject.optJSONObject("ws"))));
        return item;
    }

    /**
     * Groups users by emoji group id into a TreeMap, so iteration runs in ascending id order
     * whatever the array order. Entries that are not objects are skipped, a group with no users is
     * left out, and two groups with the same id keep only the later list. For example
     * [{id:3,users:[u]},{id:1,users:[]}] gives {3:[u]}. A null array throws NullPointerException,
     * as nothing here catches it.
     */
    public static TreeMap<Integer,List<TaskItem>> parseUserGroups(JSONArray array){
        TreeMap<Integer,List<TaskItem>> groupMap = new TreeMap<>();
        for(int i=0;i<array.length();i++){
            JSONObject jsonObject = array.optJSONObject(i);
            if(jsonObject!=null){
                // optInt gives 0 for a missing id, so groups without an id all share key 0.
                int groupId = jsonObject.optInt("id");
                JSONArray userArray = jsonObject.optJSONArray("users");
                if(userArray!=null && userArray.length()>0){
                    List<TaskItem> userItems = new ArrayList<>();
                    for(int j=0;j<userArray.length();j++){
                        JSONObject userObject = userArray.optJSONObject(j);
                        if(userObject!=null){
                            TaskItem taskItem = new TaskItem();
                            taskItem.setUserId(userObject.optInt("id"));
                            taskItem.setUserName(userObject.optString("name"));
                            taskItem.setPicture(userObject.optString("picture"));
                            userItems.add(taskItem);
                        }
                    }
                    groupMap.put(groupId,userItems);
                }
            }
        }
        return groupMap;
    }

    /**
     * Reads the top-level data array into Credential entries. A missing array gives an empty list,
     * and a non-object element stops the loop with earlier entries kept.
     */
    public static List<Credential> parseUserSummaries(JSONObject jsonObject){
        List<Credential> items = new ArrayList<>();
        try{
            JSONArray array = jsonObject.optJSONArray("data");
            if(array!=null){
                for(int i = 0; i < array.length(); i++){
                    items.add(parseUserSummary(array.getJSONObject(i)));
                }
            }
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return items;
    }

    /**
     * Uses the same top-level data layout as parseUserSummaries, producing Tag entries.
     */
    public static List<Tag> parseBadges(JSONObject jsonObject){
        List<Tag> items = new ArrayList<>();
        try{
            JSONArray array = jsonObject.optJSONArray("data");
            if(array!=null){
                for(int i = 0; i < array.length(); i++){
                    items.add(parseBadge(array.getJSONObject(i)));
                }
            }
        }
        catch(Exception ex) {
            Logger.error(
                    TAG,
                    Log.getStackTraceString(ex)
            );
        }
        return items;
    }

    /**
     * Merges data.data.userList and data.data.directReportee into one list, userList first.
     * Reportees are added only when contains finds no equal entry already in the list, which rests
     * on CacheKey's equality; userList entries are not checked against each other. A missing data
     * or inner data object gives an empty list.
     */
    public static List<CacheKey> parseUserBriefs(JSONObject response){
        List<CacheKey> items = new ArrayList<>();
        try{
            JSONObject dataObject = response.optJSONObject("data");
            if(dataObject!=null){
                JSONObject jSONObject = dataObject.optJSONObject("data");
                if(jSONObject!=null){
                    JSONArray array = jSONObject.optJSONArray("userList");
                    if(array!=null && array.length()>0){
                        for(int i = 0; i < array.length(); i++){
                            items.add(parseUserBrief(array.getJSONObject(i)));
                        }
                    }
                    array = jSONObject.optJSONArray("directReportee");
                    if(array!=null && array.length()>0){
                        for(int i = 0; i < array.length(); i++){
                            CacheKey item = parseUserBrief(array.getJSONObject(i));
                            // If parseUserBrief returned null, contains looks for a null entry, so
                            // a further null reportee is skipped once one null is present.
                            if(!items.contains(item))
                                items.add(item);
                        }
                    }
                }
            }
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return items;
    }

    /**
     * Reads the token fields into a Holder: access_token through setName, refresh_token through
     * setUrl and token_type through setMime. The nested user object is optional; when present, its
     * parse result, which may be null, becomes the parent.
     */
    public static Holder parseAuthToken(JSONObject jsonObject){
        try{
            Holder auth = new Holder();
            auth.setName(readString(jsonObject, "access_token"));
            auth.setUrl(readString(jsonObject, "refresh_token"));
            auth.setMime(readString(jsonObject, "token_type"));

            JSONObject profileObject = jsonObject.optJSONObject("user");
            if(profileObject!=null){
                auth.setParent(parseUser(profileObject));
            }
            return auth;
        }catch(Exception ex){
            Logger.error(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Fills a Credential from a user summary as the code stands: userId goes to setVersion,
     * firstName to setName and lastName to setEmail.
     */
    private static Credential parseUserSummary(JSONObject jsonObject){
        try{
            Credential entity = new Credential();
            entity.setVersion(jsonObject.optInt("userId"));
            entity.setName(readString(jsonObject, "firstName"));
            entity.setEmail(readString(jsonObject, "lastName"));
            entity.setRole(readString(jsonObject, "role"));
            entity.setImageUrl(readString(jsonObject, "userPic"));
            return entity;
        }catch(Exception ex){
            Logger.warn(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Works like parseUserSummary, but reads picSrc for the image and stores lastName through
     * setPath.
     */
    private static CacheKey parseUserBrief(JSONObject jsonObject){
        try{
            CacheKey entity = new CacheKey();
            entity.setVersion(jsonObject.optInt("userId"));
            entity.setName(readString(jsonObject, "firstName"));
            entity.setPath(readString(jsonObject, "lastName"));
            entity.setImageUrl(readString(jsonObject, "picSrc"));
            return entity;
        }catch(Exception ex){
            Logger.warn(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * The badge image goes to setName and the badge name to setValue.
     */
    private static Tag parseBadge(JSONObject jsonObject){
        try{
            Tag badge = new Tag();
            badge.setLevel(jsonObject.optInt("badgeId"));
            badge.setName(readString(jsonObject, "badgeImage"));
            badge.setValue(readString(jsonObject, "badgeName"));
            return badge;
        }catch(Exception ex){
            Logger.warn(TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    /**
     * Returns null for null input. There is no catch, so this and parseOwner pass failures up to
     * parseMyWorkActionItem.
     */
    private static Contact parseOwnerProfile(JSONObject jsonObject){
        if(jsonObject==null)
            return null;
        Contact entity = new Contact();
        entity.setFirstName(readString(jsonObject, "first_name"));
        entity.setLastName(readString(jsonObject, "last_name"));
        return entity;
    }

    /**
     * Returns null when owner is absent instead of building an empty AssigneeInfo; the nested
     * profile is handled the same way.
     */
    private static AssigneeInfo parseOwner(JSONObject jsonObject){
        if(jsonObject==null)
            return null;
        AssigneeInfo entity = new AssigneeInfo();
        entity.setUserId(jsonObject.optInt("id"));
        entity.setEmail(readString(jsonObject, "email"));
        entity.setContact(parseOwnerProfile(jsonObject.optJSONObject("profile")));
        return entity;
    }

    /**
     * Has no null check; parseMyWorkActionItem passes its argument through requireNonNull before
     * calling.
     */
    private static Link parseWorkspaceRef(JSONObject jsonObject){
        Link entity = new Link();
        entity.setId(jsonObject.optInt("id"));
        entity.setName(readString(jsonObject, "name"));
        return entity;
    }

    /**
     * Maps a metric object to a KeyResultItem, with the list priority supplied by the caller
     * rather than fixed here. Reads go through optString, so missing text fields become empty
     * strings. There is no catch, and a null argument throws.
     */
    public static KeyResultItem parseMetric(JSONObject jsonObject,int priority){
        KeyResultItem item = new KeyResultItem();
        item.setPriority(priority);
        item.setId(String.valueOf(jsonObject.optInt("id")));
        item.setTitle(jsonObject.optString("name"));
        item.setOwnerName(jsonObject.optString("ownerName"));
        item.setColor(jsonObject.optString("metric_progress_color"));
        item.setAchieveText(jsonObject.optString("achieve_target_text"));
        item.setTargetText(jsonObject.optString("target_text"));
        item.setOwnerLabel(jsonObject.optString("data_source_name"));
        item.setHasTarget(jsonObject.optBoolean("show_target"));
        item.setType(jsonObject.optInt("type"));
        item.setKind(jsonObject.optInt("source"));
        item.setStatus(jsonObject.optInt("sub_source"));
        // The exclusion flag is true only when the value is exactly 1. A missing key gives 0 and
        // so false, and so does 2.
        item.setShowExclude(jsonObject.optInt("is_kr_excluded_from_okr_calc")==1);
        return item;
    }

    // returns null for missing or JSON-null values
    private static String readString(JSONObject jsonObject, String name){
        // isNull is true both for an absent key and for JSON null, so one check covers both.
        if(jsonObject.isNull(name))
            return null;
        // Other values are coerced to text, so a numeric 12 comes back as "12" and a boolean as
        // "true" or "false".
        return jsonObject.optString(name, "");
    }
}
