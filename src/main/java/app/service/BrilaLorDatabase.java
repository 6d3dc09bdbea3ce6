/*
 * Caches the app's data in a local SQLite file across seven tables: one profile, workstreams with
 * their members, my-work and today action items, and serialized workstream and team ordering maps.
 * The constructor opens the file, runs each table's create statement from string resources,
 * upgrades by the stored version and stamps version 5, so an instance is ready once built. Writers
 * map model getters to ContentValues columns; readers rebuild models from the same columns by
 * cursor position, with nested objects kept as blobs through CommonUtils.serialize and
 * deserialize. Each single-table reader returns null, not an empty list, when its table has no
 * rows.
 */
package app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilalor.android.app.R;

import app.list.ListItem;
import app.model.Chapter;
import app.model.Header;
import app.model.Library;
import app.model.Link;
import app.model.AssigneeInfo;
import app.model.Response;
import app.model.TaskBase;
import app.model.TeamEntry;
import app.model.Token;
import app.model.WorkStreamType;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps the "brilalor" SQLite file directly, without SQLiteOpenHelper. The schema version is kept
 * with getVersion and setVersion, and upgrades happen by hand in the constructor.
 */
public class BrilaLorDatabase {
    private final Context context;
    private final SQLiteDatabase database;
    /**
     * Static, so each new instance rewrites all seven strings; the constructor fills them before
     * any execSQL uses them.
     */
    private static String profileTableSql = "";
    private static String workstreamTableSql = "";
    private static String memberTableSql = "";
    private static String myWorkTableSql = "";
    private static String todayTableSql = "";
    private static String workstreamOrderTableSql = "";
    private static String teamOrderTableSql = "";

    /**
     * Instantiates a new Work board database.
     *
     * @param context the context
     */
    public BrilaLorDatabase(Context context) {
        this.context = context;
        // openOrCreateDatabase creates the file on first use and otherwise reopens it; the handle
        // stays open for the life of this object, as nothing in this class closes it.
        database = context.openOrCreateDatabase("brilalor", Context.MODE_PRIVATE, null);
        // Each resource is a format template whose argument is the table name, so the profile
        // template receives "profile". These statements run on every construction, so they have to
        // succeed when the tables already exist, or the constructor throws.
        profileTableSql = String.format(context.getString(R.string.create_table_profile), "profile");
        workstreamTableSql = String.format(context.getString(R.string.create_workstream), "workstream");
        memberTableSql = String.format(context.getString(R.string.create_member), "member");
        myWorkTableSql = String.format(context.getString(R.string.create_my_work), "mywork");
        todayTableSql = String.format(context.getString(R.string.create_today), "today");
        workstreamOrderTableSql = String.format(context.getString(R.string.create_workstream_order), "workstream_order");
        teamOrderTableSql = String.format(context.getString(R.string.create_team_order), "team_order");

        // Tables are created before the version switch so the deletes and drops in the upgrade
        // steps always find their tables.
        database.execSQL(profileTableSql);
        database.execSQL(workstreamTableSql);
        database.execSQL(memberTableSql);
        database.execSQL(myWorkTableSql);
        database.execSQL(todayTableSql);
        database.execSQL(workstreamOrderTableSql);
        database.execSQL(teamOrderTableSql);
        // A new file reports version 0 and a current file reports 5; neither matches a case, so
        // both go straight to stamping 5. Example: a file at 3 drops and recreates mywork and
        // today, losing their rows, then ends at 5.
        int version = database.getVersion();
        switch (version) {
            // Version 1 empties the cached rows, then continues into the rebuild below.
            // clearWorkstreams also empties member.
            case 1:
                deleteWorkstreamOrder();
                clearWorkstreams();
                clearToday();
                clearMyWork();
            case 2:
            case 3:
                // The drop text comes from a resource with the table name appended, giving "<that
                // text> mywork;"; the create SQL built above then remakes the table empty.
                database.execSQL(String.format("%s %s;", context.getString(R.string.drop_table), "mywork"));
                database.execSQL(String.format("%s %s;", context.getString(R.string.drop_table), "today"));
                database.execSQL(myWorkTableSql);
                database.execSQL(todayTableSql);
                break;
            // Version 4 needs only mywork rebuilt. Versions 1 to 3 stop before this step, and
            // version 2 has no step of its own.
            case 4:
                database.execSQL(String.format("%s %s;", context.getString(R.string.drop_table), "mywork"));
                database.execSQL(myWorkTableSql);
                break;

        }
        // Set on every open, including when no upgrade step ran, so the next open matches no case
        // and skips the switch.
        database.setVersion(5);
    }

    /**
     * Returns true when SQLiteDatabase.insert reports a row id and false when it reports -1 for a
     * failed insert such as a constraint conflict; replaceBrilaLorData ignores the result.
     */
    private boolean insertMember(Header header) {
        ContentValues values = new ContentValues();
        values.put("id", header.getUserId());
        values.put("name", header.getName());
        values.put("lastName", header.getLastName());
        values.put("self", header.getSelf());
        values.put("teamName", header.getTeamName());
        values.put("teamId", header.getTeamId());
        return database.insert("member", null, values) > -1;
    }

    /**
     * The teamName column holds getTitle, which readWorkstreams puts back with setTitle.
     * workStreamType stores the enum ordinal, or -1 when there is no content; because ordinals are
     * stored, reordering WorkStreamType's constants would change what existing rows read back as.
     */
    private boolean insertWorkstream(Chapter chapter) {
        ContentValues values = new ContentValues();
        values.put("id", chapter.getId());
        values.put("name", chapter.getName());
        values.put("goal", chapter.getGoal());
        values.put("type", chapter.getType());
        values.put("teamName", chapter.getTitle());
        values.put("teamId", chapter.getTeamId());
        values.put("status", chapter.getStatus());
        values.put("totalActionItemCount", chapter.getTotalAiCount());
        values.put("totalRedRegCount", chapter.getTotalRedRagCount());
        if (chapter.getContent() == null) {
            values.put("workStreamType", -1);
        } else {
            values.put("workStreamType", chapter.getContent().ordinal());
        }
        return database.insert("workstream", null, values) > -1;
    }

    /**
     * Delete database.
     *
     * @param context the context
     */
    public static void deleteDatabase(Context context) {
        // Removes the whole file by name, tables and version together, so the next constructor
        // starts from version 0 and only creates tables.
        context.deleteDatabase("brilalor");
    }

    /**
     * Columns are read by position in the SELECT list, so that list and the setters below must
     * stay in step. The id column is read twice, as an int for setUserId and as a string for
     * setId.
     */
    private List<Header> readMembers() {
        List<Header> members = new ArrayList<>();
        String columns = " id, name, lastName, self, teamName, teamId";
        Cursor cursor = database.rawQuery("SELECT" + columns + " FROM member", null);
        if (cursor.moveToFirst()) {
            do {
                Header member = new Header();
                member.setUserId(cursor.getInt(0));
                member.setId(cursor.getString(0));
                member.setName(cursor.getString(1));
                member.setLastName(cursor.getString(2));
                member.setSelf(cursor.getInt(3));
                member.setTeamName(cursor.getString(4));
                member.setTeamId(cursor.getInt(5));
                members.add(member);
            } while (cursor.moveToNext());
            cursor.close();
            return members;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Same positional reading as readMembers; the tenth column goes through
     * WorkStreamType.fromOrdinal, which receives -1 for rows stored without content.
     */
    private List<Chapter> readWorkstreams() {
        List<Chapter> workstreams = new ArrayList<>();
        String columns = " id, name, goal, type, teamName, teamId, status,"
                + "totalActionItemCount, totalRedRegCount, workStreamType";
        Cursor cursor = database.rawQuery("SELECT" + columns + " FROM workstream", null);
        if (cursor.moveToFirst()) {
            do {
                Chapter chapter = new Chapter();
                chapter.setId(cursor.getString(0));
                chapter.setName(cursor.getString(1));
                chapter.setGoal(cursor.getString(2));
                chapter.setType(cursor.getInt(3));
                chapter.setTitle(cursor.getString(4));
                chapter.setTeamId(cursor.getInt(5));
                chapter.setStatus(cursor.getInt(6));
                chapter.setTotalAiCount(cursor.getInt(7));
                chapter.setTotalRedRagCount(cursor.getInt(8));
                chapter.setContent(WorkStreamType.fromOrdinal(cursor.getInt(9)));
                workstreams.add(chapter);
            } while (cursor.moveToNext());
            cursor.close();
            return workstreams;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Insert my work item boolean.
     *
     * @param actionItem the action item
     * @return the boolean
     */
    public boolean insertMyWorkItem(Response actionItem) {
        // owner and ws are stored as blobs from CommonUtils.serialize, and rowType is always the
        // MY_WORK_ACTION_ITEM ordinal, whatever the item.
        ContentValues values = new ContentValues();
        values.put("id", actionItem.getId());
        values.put("description", actionItem.getDescription());
        values.put("state", actionItem.getState());
        values.put("rag", actionItem.getRag());
        values.put("priority", actionItem.getPriorityLevel());
        values.put("owner", CommonUtils.serialize(actionItem.getOwner()));
        values.put("ws", CommonUtils.serialize(actionItem.getWorkstream()));
        values.put("dueDate", actionItem.getDueDate());
        values.put("createdAt", actionItem.getCreatedAt());
        values.put("totalAttachments", actionItem.getTotalAttachments());
        values.put("totalComments", actionItem.getTotalComments());
        values.put("parent", actionItem.getParent());
        values.put("rowType", ListItem.ItemType.MY_WORK_ACTION_ITEM.ordinal());
        return database.insert("mywork", null, values) > -1;
    }

    /**
     * Replace my work.
     *
     * @param actionItems the action items
     */
    public void replaceMyWork(List<Response> actionItems) {
        // Not wrapped in a transaction: the table is emptied first and each row inserted on its
        // own, so a throw partway, such as from a null list, leaves mywork empty or partly filled,
        // and failed inserts are ignored.
        clearMyWork();
        for (Response actionItem : actionItems) {
            insertMyWorkItem(actionItem);
        }
    }

    /**
     * Insert profile boolean.
     *
     * @param profile the profile
     * @return the boolean
     */
    public boolean insertProfile(TaskBase profile) {
        // Keeps at most one profile row: existing rows are deleted before the insert, so
        // readProfile, which reads only the first row, sees the newest. If the insert then fails,
        // no profile remains.
        if (hasProfile()) {
            deleteProfile();
        }
        ContentValues values = new ContentValues();
        // Column names and getters differ (email takes getDescription, wbEmail getEmail, picture
        // getPhone, and so on); readProfile uses the same pairing in reverse, so the two must
        // change together.
        values.put("id", profile.getCode());
        values.put("userName", profile.getNickname());
        values.put("email", profile.getDescription());
        values.put("firstName", profile.getFirstName());
        values.put("lastName", profile.getLastName());
        values.put("wbEmail", profile.getEmail());
        values.put("createdAt", profile.getCreatedAt());
        values.put("lastVisitedAt", profile.getUpdatedAt());
        values.put("picture", profile.getPhone());
        values.put("timezone", profile.getWebsite());
        values.put("data", profile.getMobile());
        values.put("theme", profile.getAddress());
        values.put("unseenNotificationCount", profile.getAge());
        values.put("roleId", profile.getState());
        values.put("miniProfile", CommonUtils.serialize(profile.getSettings()));
        return database.insert("profile", null, values) > -1;
    }

    /**
     * Replace work board data.
     *
     * @param brilalorData the brilalor data
     */
    public void replaceBrilaLorData(Library brilalorData) {
        // Any exception, including a null list from getWorkstreams or getMembers, ends the load
        // silently and leaves the previous rows in place.
        database.beginTransaction();
        try {
            // Clearing and inserting share one transaction; insert reports a failed row as false
            // rather than throwing, so a single bad row is skipped without rolling back the rest.
            clearWorkstreams();
            for (Chapter chapter : brilalorData.getWorkstreams()) {
                insertWorkstream(chapter);
            }
            for (Header member : brilalorData.getMembers()) {
                insertMember(member);
            }
            // Marked successful only after both loops finish; endTransaction in finally commits in
            // that case and rolls back otherwise.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The finally block still runs after this return, so the transaction is ended either
            // way.
            return;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Clear my work.
     */
    public void clearMyWork() {
        // The where clause "1" is true for every row, so all rows are removed.
        database.delete("mywork", "1", null);
    }

    /**
     * Delete profile int.
     *
     * @return the int
     */
    public int deleteProfile() {
        // Returns the count of rows removed, 0 when there was no profile.
        return database.delete("profile", "1", null);
    }

    /**
     * Clear today.
     */
    public void clearToday() {
        database.delete("today", "1", null);
    }

    /**
     * Clear workstreams.
     */
    public void clearWorkstreams() {
        // Workstreams and members are always cleared together, matching how replaceBrilaLorData
        // writes them together.
        database.delete("workstream", "1", null);
        database.delete("member", "1", null);
    }

    /**
     * Delete workstream order int.
     *
     * @return the int
     */
    public int deleteWorkstreamOrder() {
        return database.delete("workstream_order", "1", null);
    }

    /**
     * Read my work.
     *
     * @return the list
     */
    public List<Response> readMyWork() {
        // Any exception while reading, such as a blob that fails to deserialize or a failed cast,
        // closes the cursor and returns null, the same result as an empty table, so callers cannot
        // tell the two apart.
        Cursor cursor = null;
        try {
            List<Response> actionItems = new ArrayList<>();

            String columns = " id, description, state, rag, priority,"
                    + " totalAttachments, totalComments,"
                    + "owner, ws, dueDate, createdAt, parent, rowType";
            cursor = database.rawQuery("SELECT" + columns + " FROM mywork", null);
            if (cursor.moveToFirst()) {
                do {
                    Response actionItem = new Response();
                    actionItem.setId(cursor.getString(0));
                    actionItem.setDescription(cursor.getString(1));
                    actionItem.setState(cursor.getInt(2));
                    actionItem.setRag(cursor.getInt(3));
                    actionItem.setPriorityLevel(cursor.getInt(4));
                    actionItem.setTotalAttachments(cursor.getInt(5));
                    actionItem.setTotalComments(cursor.getInt(6));
                    // Nested objects come back through CommonUtils.deserialize and a cast; a blob
                    // holding another class throws ClassCastException, which the catch turns into
                    // null.
                    actionItem.setOwner((AssigneeInfo)
                            CommonUtils.deserialize(cursor.getBlob(7)));
                    actionItem.setWorkstream((Link) CommonUtils.deserialize(cursor.getBlob(8)));
                    actionItem.setDueDate(cursor.getInt(9));
                    actionItem.setCreatedAt(cursor.getInt(10));
                    actionItem.setParent(cursor.getString(11));
                    actionItem.setPriority(cursor.getInt(12));
                    actionItems.add(actionItem);
                } while (cursor.moveToNext());
                cursor.close();
                return actionItems;
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Read profile task base.
     *
     * @return the task base
     */
    public TaskBase readProfile() {
        // Reads only the first row. Unlike readMyWork and readToday there is no catch, so a failed
        // deserialize or cast propagates to the caller.
        String columns = " id, userName, email, firstName, lastName, wbEmail, "
                + "createdAt, lastVisitedAt,"
                + "picture, timezone, data, theme, unseenNotificationCount, roleId, miniProfile";
        Cursor cursor = database.rawQuery("SELECT" + columns + " FROM profile", null);
        if (cursor.moveToFirst()) {
            TaskBase profile = new TaskBase();
            profile.setCode(cursor.getInt(0));
            profile.setNickname(cursor.getString(1));
            profile.setDescription(cursor.getString(2));
            profile.setFirstName(cursor.getString(3));
            profile.setLastName(cursor.getString(4));
            profile.setEmail(cursor.getString(5));
            profile.setCreatedAt(cursor.getInt(6));
            profile.setUpdatedAt(cursor.getInt(7));
            profile.setPhone(cursor.getString(8));
            profile.setWebsite(cursor.getString(9));
            profile.setMobile(cursor.getString(10));
            profile.setAddress(cursor.getString(11));
            profile.setAge(cursor.getInt(12));
            profile.setState(cursor.getInt(13));
            profile.setSettings((Token) CommonUtils.deserialize(cursor.getBlob(14)));
            cursor.close();
            return profile;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Read team order map.
     *
     * @return the map
     */
    public Map<String, List<TeamEntry>> readTeamOrder() {
        // Only the first row counts, its single blob deserialized and cast unchecked to the map
        // type; since generics are erased, a wrong element type shows up later when entries are
        // used, not here. No method in this class writes team_order.
        Cursor cursor = database.rawQuery("SELECT teamorder FROM team_order", null);
        if (cursor.moveToFirst()) {
            Map<String, List<TeamEntry>> teamOrder = (Map<String, List<TeamEntry>>)
                    CommonUtils.deserialize(cursor.getBlob(0));
            cursor.close();
            return teamOrder;
        }
        cursor.close();
        return null;
    }

    /**
     * Read today list.
     *
     * @return the list
     */
    public List<Response> readToday() {
        // Same as readMyWork without the parent and rowType columns, so parent is never set on
        // items read from today.
        Cursor cursor = null;
        try {
            List<Response> actionItems = new ArrayList<>();
            String columns = " id, description, state, rag, priority,"
                    + " totalAttachments, totalComments,owner, ws, dueDate, createdAt";
            cursor = database.rawQuery("SELECT" + columns + " FROM today", null);
            if (cursor.moveToFirst()) {
                do {
                    Response actionItem = new Response();
                    actionItem.setId(cursor.getString(0));
                    actionItem.setDescription(cursor.getString(1));
                    actionItem.setState(cursor.getInt(2));
                    actionItem.setRag(cursor.getInt(3));
                    actionItem.setPriorityLevel(cursor.getInt(4));
                    actionItem.setTotalAttachments(cursor.getInt(5));
                    actionItem.setTotalComments(cursor.getInt(6));
                    actionItem.setOwner((AssigneeInfo)
                            CommonUtils.deserialize(cursor.getBlob(7)));
                    actionItem.setWorkstream((Link) CommonUtils.deserialize(cursor.getBlob(8)));
                    actionItem.setDueDate(cursor.getInt(9));
                    actionItem.setCreatedAt(cursor.getInt(10));
                    actionItems.add(actionItem);
                } while (cursor.moveToNext());
                cursor.close();
                return actionItems;
            }
            cursor.close();
            return null;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Read work board data library.
     *
     * @return the library
     */
    public Library readBrilaLorData() {
        // Returns null only when both tables are empty; otherwise either list may be null.
        // Example: two workstreams and no members give a Library whose members are null.
        List<Chapter> workstreams = readWorkstreams();
        List<Header> members = readMembers();
        if ((workstreams == null) && (members == null)) {
            return null;
        }
        Library brilalorData = new Library();
        brilalorData.setWorkstreams(workstreams);
        brilalorData.setMembers(members);
        return brilalorData;
    }

    /**
     * Read workstream order map.
     *
     * @return the map
     */
    public Map<String, List<Chapter>> readWorkstreamOrder() {
        // Same shape as readTeamOrder: first row only, cast unchecked to a map of Chapter lists.
        Cursor cursor = database.rawQuery("SELECT workstreamorder FROM workstream_order", null);
        if (cursor.moveToFirst()) {
            Map<String, List<Chapter>> workstreamOrder = (Map<String, List<Chapter>>) CommonUtils.deserialize(cursor.getBlob(0));
            cursor.close();
            return workstreamOrder;
        }
        cursor.close();
        return null;
    }

    /**
     * Has profile boolean.
     *
     * @return the boolean
     */
    public boolean hasProfile() {
        // Only the existence of a first row matters; SELECT * fetches columns that are never read.
        Cursor cursor = database.rawQuery("SELECT * FROM profile", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Has team order boolean.
     *
     * @return the boolean
     */
    public boolean hasTeamOrder() {
        Cursor cursor = database.rawQuery("SELECT * FROM team_order", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Has workstream order boolean.
     *
     * @return the boolean
     */
    public boolean hasWorkstreamOrder() {
        Cursor cursor = database.rawQuery("SELECT * FROM workstream_order", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Update state.
     *
     * @param itemId the item id
     * @param state  the state
     */
    public void updateState(int itemId, int state) {
        // The id is joined into the where clause as text; as an int it needs no quoting. Both
        // today and mywork are updated, and a table without that id is left unchanged.
        ContentValues values = new ContentValues();
        values.put("state", state);
        database.update("today", values, "id=" + itemId, null);
        database.update("mywork", values, "id=" + itemId, null);
    }
}
