/*
 * Caches the signed-in user's data on the device in a private SQLite database: one profile row,
 * the work streams and members, two action-item lists (mywork and today), and two single-row
 * tables that hold serialized ordering maps. The constructor opens the file, creates any missing
 * table, then runs a fall-through upgrade switch keyed on the stored schema version before writing
 * the current version, so the other methods can assume every table exists with today's columns.
 * The bulk writers replace a whole table by deleting all rows and then inserting, and the list
 * readers walk a cursor by column position, returning null rather than an empty list when the
 * table has no rows. Nested objects such as the mini profile, owners, work stream references and
 * the order maps are stored as blobs made by WBUtils.serializeObject and rebuilt with
 * deSerializeObject. onLogout empties all seven tables but keeps the file and its version.
 */
package com.brilalor.android.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilalor.android.app.model.Member;
import com.brilalor.android.app.model.MiniProfile;
import com.brilalor.android.app.model.MyActionItem;
import com.brilalor.android.app.model.MyWorkStream;
import com.brilalor.android.app.model.Owner;
import com.brilalor.android.app.model.Profile;
import com.brilalor.android.app.model.Team;
import com.brilalor.android.app.model.WorkStream;
import com.brilalor.android.app.model.WorkStreamMemberData;
import app.model.WorkStreamType;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds its own open SQLiteDatabase handle, taken in the constructor. The upgrade
 * steps run every time an instance is built, and they only do work when the stored version is
 * below DATABASE_VERSION.
 */
public class BrilaLorDB {

    /**
     * Debug log TAG
     */
    private static final String TAG = BrilaLorDB.class.getSimpleName();

    /**
     * The target schema version that the constructor writes with setVersion. Raising it means
     * adding a matching case to the upgrade switch. Otherwise a device on the old number only gets
     * the new number stamped and keeps its old columns, because "create table if not exists" never
     * alters a table that already exists.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * The file name given to openOrCreateDatabase and deleteDatabase. Both must use the same value
     * or the delete misses the live file.
     */
    private static final String DATABASE_NAME = "brilalor";

    /**
     * User profile schema fields
     */
    public static final String TABLE_PROFILE = "profile";
    /**
     * The profile table is expected to hold at most one row, because createProfile deletes before
     * inserting. The miniProfile blob holds a serialized MiniProfile object rather than separate
     * columns.
     */
    private static final String CREATE_TABLE_PROFILE = "create table if not exists " + TABLE_PROFILE +
            " (id integer primary key autoincrement, userName text, email text, firstName text, " +
            "lastName text, wbEmail text, createdAt integer, lastVisitedAt integer, " +
            "picture text, timezone text, data text, theme text, unseenNotificationCount integer, roleId integer, miniProfile blob" + ");";

    /**
     * work stream schema fields
     */
    public static final String TABLE_WORK_STREAM = "workstream";
    /**
     * The workStreamType column stores the enum ordinal, or -1 when there is none. Reordering or
     * inserting WorkStreamType constants therefore changes the meaning of rows already on the
     * device. The tName column is declared here but not read or written by this class.
     */
    private static final String CREATE_TABLE_WORKSTREAM = "create table if not exists " + TABLE_WORK_STREAM +
            " (id integer primary key autoincrement, name text, goal text, type integer, " +
            "teamName text, teamId integer, status integer, totalActionItemCount integer, totalRedRegCount integer, tName text, workStreamType integer " + ");";

    /**
     * member schema fields
     */
    public static final String TABLE_MEMBER = "member";
    /**
     * Unlike the other tables, id here is not a primary key, so the same member id can appear in
     * several rows, for example once per team.
     */
    private static final String CREATE_TABLE_MEMBER = "create table if not exists " + TABLE_MEMBER +
            " (id integer, name text, lastName text, self integer, " +
            "teamId integer, teamName text " + ");";

    /**
     * my work schema fields
     */
    public static final String TABLE_MY_WORK = "mywork";
    /**
     * It has the same column layout as the today table, so both can be filled from MyActionItem
     * and read back with identical column indexes. The owner and ws columns hold serialized Owner
     * and MyWorkStream objects.
     */
    private static final String CREATE_TABLE_MY_WORK = "create table if not exists " + TABLE_MY_WORK +
            " (id integer primary key autoincrement, description text, state integer, rag integer, priority integer, " +
            "totalAttachments integer,totalComments integer, owner blob, ws blob, dueDate integer, createdAt integer );";

    /**
     * Today schema fields
     */
    public static final String TABLE_TODAY = "today";
    private static final String CREATE_TABLE_TODAY = "create table if not exists " + TABLE_TODAY +
            " (id integer primary key autoincrement, description text, state integer, rag integer, priority integer, " +
            "totalAttachments integer,totalComments integer, owner blob, ws blob, dueDate integer, createdAt integer );";

    /**
     * WorkStream Order
     */
    public static final String TABLE_WORK_STREAM_ORDER = "workstream_order";
    /**
     * A single-row table whose only column is the whole serialized map of work stream lists.
     * Ordering lives inside the blob, not in SQL rows.
     */
    private static final String CREATE_TABLE_WORK_STREAM_ORDER =
            "create table if not exists " + TABLE_WORK_STREAM_ORDER +" (workstreamorder blob " + ");";

    /**
     * Team Order
     */
    public static final String TABLE_TEAM_ORDER = "team_order";
    /**
     * The team counterpart of the work stream order table: one row holding a serialized map of
     * team lists.
     */
    private static final String CREATE_TABLE_TEAM_ORDER =
            "create table if not exists " + TABLE_TEAM_ORDER +" (teamorder blob " + ");";

    /**
     * Database context
     */
    private Context context;

    /**
     * Android default database helper
     */
    private SQLiteDatabase db;

    // constructor
    public BrilaLorDB(Context context) {
        this.context = context;
        // With MODE_PRIVATE the file sits in this app's private database directory. Opening it
        // directly skips SQLiteOpenHelper, so this constructor handles versioning by hand.
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // All tables are created before the version is read. This lets the upgrade steps below
        // delete from, or drop, tables that a brand-new file would otherwise not yet have.
        db.execSQL(CREATE_TABLE_PROFILE);
        db.execSQL(CREATE_TABLE_WORKSTREAM);
        db.execSQL(CREATE_TABLE_MEMBER);
        db.execSQL(CREATE_TABLE_MY_WORK);
        db.execSQL(CREATE_TABLE_TODAY);
        db.execSQL(CREATE_TABLE_WORK_STREAM_ORDER);
        db.execSQL(CREATE_TABLE_TEAM_ORDER);

        // A brand-new file reports version 0. For example, a fresh install enters at case 0, falls
        // through every step (the delete and drop steps act on empty tables), and ends at default
        // writing 4.
        int oldDatabaseVersion = db.getVersion();
        // Control relies only on fall-through, since the switch value is evaluated once. The
        // oldDatabaseVersion increments track progress but are not read again. Example: stored
        // version 2 skips the deletes, then runs case 3's drop-and-recreate, and finally stamps 4.
        switch (oldDatabaseVersion) {
            case 0:
                /* no operation, database empty or not using versioning*/
                oldDatabaseVersion++;
                /* fall through to the next upgrade step */
            case 1:
                // Moving from version 1 discards cached work stream order, work streams, members,
                // today and mywork rows so they are refetched in the newer format. The profile and
                // team order rows are kept.
                deleteWorkStreamOrder();
                deleteWorkStreamMemberData();
                deleteTodayData();
                deleteMyWorkData();
                /* upgrade 1 -> 2 is done, increment database version to 2 */
                oldDatabaseVersion++;
            case 2:
                /* no change from version 2 -> 3 just increment the database version */
                oldDatabaseVersion++;
            case 3:
                // Dropping and recreating is how these two tables pick up column changes. The
                // earlier "if not exists" create in this constructor left any older layout in
                // place, and the cached rows are lost in the process.
                db.execSQL("DROP TABLE IF EXISTS mywork;");
                db.execSQL("DROP TABLE IF EXISTS today;");
                db.execSQL(CREATE_TABLE_MY_WORK);
                db.execSQL(CREATE_TABLE_TODAY);
                oldDatabaseVersion++;
                /* fall through to set to latest database version */
            default:
                // Reached by every path, including a database already at 4 (which goes straight
                // here). Without this line the steps above would run again on every construction.
                db.setVersion(DATABASE_VERSION);
        }
    }

    /**
     * This removes the whole file. The next BrilaLorDB constructed starts at version 0 and runs
     * every upgrade step again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Runs the individual deletes for every table. The database file and its version stay in
     * place, so the next login reuses the same schema without running the upgrades again.
     */
    public void onLogout() {
        deleteProfile();
        deleteWorkStreamMemberData();
        deleteTodayData();
        deleteMyWorkData();
        deleteWorkStreamOrder();
        deleteTeamOrder();
    }

    /**
     * Profile APIs start
     */

    /**
     * Use to create new record for the profile. If profile already exists, deletes the old profile and inserts new one.
     *
     * @param profile
     * @return true if insert success, otherwise false
     */
    public boolean createProfile(Profile profile) {
        // Deleting first keeps the table at a single row. It also avoids a primary-key clash,
        // since the new row carries an explicit id that may equal the old one.
        if (isProfileExists()) {
            deleteProfile();
        }
        ContentValues values = new ContentValues();
        // The id comes from the Profile object, so autoincrement only assigns one if getId()
        // yields null.
        values.put("id", profile.getId());
        values.put("userName", profile.getUserName());
        values.put("email", profile.getEmail());
        values.put("firstName", profile.getFirstName());
        values.put("lastName", profile.getLastName());
        values.put("wbEmail", profile.getWbEmail());
        values.put("createdAt", profile.getCreatedAt());
        values.put("lastVisitedAt", profile.getLastVisitedAt());
        values.put("picture", profile.getPicture());
        values.put("timezone", profile.getTimezone());
        values.put("data", profile.getData());
        values.put("theme", profile.getTheme());
        values.put("unseenNotificationCount", profile.getUnseenNotificationCount());
        values.put("roleId", profile.getRoleId());
        // The mini profile is flattened into a blob. getProfile must cast the deserialized object
        // back to MiniProfile, so the stored type has to stay compatible.
        values.put("miniProfile", WBUtils.serializeObject(profile.getMiniProfile()));

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so any value
        // above -1 counts as success.
        long insertId = db.insert(TABLE_PROFILE, null, values);
        if (insertId > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether profile exists or not
     *
     * @return true if profile exists else false
     */
    public boolean isProfileExists() {
        // Only the presence of a first row is tested. Every column is fetched but none is read.
        String countQuery = "SELECT * FROM " + TABLE_PROFILE;
        Cursor cursor = db.rawQuery(countQuery, null);

        // moveToFirst is false for an empty result, which is how an empty table maps to false. The
        // cursor is closed on both branches before returning.
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Delete profile
     *
     * @return number of rows deleted
     */
    public int deleteProfile() {
        // Passing "1" as the where clause matches every row, and on Android it also makes delete
        // return the number of rows removed instead of 0.
        return db.delete(TABLE_PROFILE, "1", null);
    }

    /**
     * Use to fetch the user profile details
     * Return the profile from the Profile schema. There will be only one row
     * of profile exists in the Profile schema.
     *
     * @return profile from the database
     */
    public Profile getProfile() {
        Profile profile = null;
        // The cursor indexes below follow the order of this column list. Adding or moving a column
        // here means shifting every getX index after it.
        String selectProfile = "SELECT id, userName, email, firstName, lastName, wbEmail, createdAt, " +
                "lastVisitedAt,picture, timezone, data, theme, unseenNotificationCount, roleId, miniProfile " +
                "FROM " + TABLE_PROFILE;

        Cursor cursor = db.rawQuery(selectProfile, null);

        // Only the first row is read. With no row, the method returns null rather than an empty
        // Profile.
        if (cursor.moveToFirst()) {
            profile = new Profile();
            profile.setId(cursor.getInt(0));
            profile.setUserName(cursor.getString(1));
            profile.setEmail(cursor.getString(2));
            profile.setFirstName(cursor.getString(3));
            profile.setLastName(cursor.getString(4));
            profile.setWbEmail(cursor.getString(5));
            profile.setCreatedAt(cursor.getInt(6));
            profile.setLastVisitedAt(cursor.getInt(7));
            profile.setPicture(cursor.getString(8));
            profile.setTimezone(cursor.getString(9));
            profile.setData(cursor.getString(10));
            profile.setTheme(cursor.getString(11));
            profile.setUnseenNotificationCount(cursor.getInt(12));
            profile.setRoleId(cursor.getInt(13));
            // A null blob or a failed deserialization is handled inside WBUtils, not here. A
            // non-MiniProfile object in the blob would make this cast throw ClassCastException.
            profile.setMiniProfile((MiniProfile) WBUtils.deSerializeObject(cursor.getBlob(14)));
            cursor.close();
        } else {
            cursor.close();
        }

        return profile;
    }

    /**
     * Profile APIs end
     */

    /**
     * WorkStream APIs start
     */

    /**
     * Deletes the existing work streams and members from work stream table and member table
     * respectively and inserts the new work streams and members into the work stream and member
     * tables
     *
     * @param workStreamMemberData
     */
    public void createWorkStreamMemberData(WorkStreamMemberData workStreamMemberData) {
        // Both tables are cleared together, so the result is a full replacement. Any stored work
        // stream or member that is missing from the new data is gone afterwards.
        deleteWorkStreamMemberData();

        List<WorkStream> workStreams = workStreamMemberData.getWorkStreams();
        // The insert results of createWorkStream and createMember are ignored, so a failed row is
        // silently skipped. A null list from the getter would throw NullPointerException in this
        // loop.
        for (WorkStream workStream : workStreams) {
            createWorkStream(workStream);
        }

        List<Member> members = workStreamMemberData.getMembers();
        for (Member member : members) {
            createMember(member);
        }
    }

    /**
     * Fetch both work streams and members from the db and update them in the
     * WorkStreamMemberData and returns it
     *
     * @return WorkStreamMemberData retrieved from the db
     */
    public WorkStreamMemberData getWorkStreamMemberData() {
        List<WorkStream> workStreams = getWorkStreams();
        List<Member> members = getMembers();

        WorkStreamMemberData workStreamMemberData = null;
        // The getters below return null for an empty table, so the result is null only when both
        // tables are empty. Example: members stored but no work streams gives an object whose work
        // stream list is null, not empty.
        if (!(workStreams == null && members == null)) {
            workStreamMemberData = new WorkStreamMemberData();
            workStreamMemberData.setWorkStreams(workStreams);
            workStreamMemberData.setMembers(members);
        }
        return workStreamMemberData;
    }

    /**
     * Deletes all the work streams and members from the work stream and member tables respectively
     */
    public void deleteWorkStreamMemberData() {
        // Both deletes use the match-all "1" clause. Neither the row counts nor a failure is
        // reported to the caller.
        db.delete(TABLE_WORK_STREAM, "1", null);
        db.delete(TABLE_MEMBER, "1", null);
    }

    /**
     * Creates a new record with the details of work stream in the WorkStreams schema.
     *
     * @param workStream
     */
    private boolean createWorkStream(WorkStream workStream) {
        ContentValues values = new ContentValues();
        values.put("id", workStream.getId());
        values.put("name", workStream.getName());
        values.put("goal", workStream.getGoal());
        values.put("type", workStream.getType());
        values.put("teamName", workStream.getTeamName());
        values.put("teamId", workStream.getTeamId());
        values.put("status", workStream.getStatus());
        values.put("totalActionItemCount", workStream.getTotalActionItemCount());
        values.put("totalRedRegCount", workStream.getTotalRedRegCount());
        // The null check is needed because calling ordinal() on null would throw. -1 is used as
        // the marker for "no type".
        if(workStream.getWorkStreamType() == null) {
            values.put("workStreamType", -1);
        } else {
            // The ordinal is a position in the enum declaration, so an enum with three constants
            // stores 0, 1 or 2 here.
            values.put("workStreamType", workStream.getWorkStreamType().ordinal());
        }

        long insertId = db.insert(TABLE_WORK_STREAM, null, values);

        return (insertId > -1) ? true : false;
    }

    /**
     * Use to fetch all the work streams from the WorkStreams schema.
     *
     * @return list of work streams from WorkStreams schema
     */
    private List<WorkStream> getWorkStreams() {
        List<WorkStream> workStreams = new ArrayList<WorkStream>();

        String selectWorkStreams = "SELECT id, name, goal, type, teamName, teamId, status," +
                "totalActionItemCount, totalRedRegCount, workStreamType " +
                "FROM " + TABLE_WORK_STREAM;
        Cursor cursor = db.rawQuery(selectWorkStreams, null);

        if (cursor.moveToFirst()) {
            do {
                WorkStream workStream = new WorkStream();
                workStream.setId(cursor.getInt(0));
                workStream.setName(cursor.getString(1));
                workStream.setGoal(cursor.getString(2));
                workStream.setType(cursor.getInt(3));
                workStream.setTeamName(cursor.getString(4));
                workStream.setTeamId(cursor.getInt(5));
                workStream.setStatus(cursor.getInt(6));
                workStream.setTotalActionItemCount(cursor.getInt(7));
                workStream.setTotalRedRegCount(cursor.getInt(8));
                // The stored ordinal, including the -1 marker, is turned back into an enum value
                // by WorkStreamType.fromOrdinal.
                workStream.setWorkStreamType(WorkStreamType.fromOrdinal(cursor.getInt(9)));

                workStreams.add(workStream);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            // An empty table yields null, not the empty list built above. getWorkStreamMemberData
            // relies on this to decide whether any data exists at all.
            workStreams = null;
        }

        return workStreams;
    }

    /**
     * Creates a new record with the details of member in the members schema.
     *
     * @param member
     */
    private boolean createMember(Member member) {
        ContentValues values = new ContentValues();
        values.put("id", member.getId());
        values.put("name", member.getName());
        values.put("lastName", member.getLastName());
        values.put("self", member.getSelf());
        values.put("teamName", member.getTeamName());
        values.put("teamId", member.getTeamId());

        // With no primary key on this table, inserting a duplicate id does not fail. Only other
        // SQLite errors produce -1.
        long insertId = db.insert(TABLE_MEMBER, null, values);

        return (insertId > -1) ? true : false;
    }

    /**
     * Use to fetch all the members from the members schema.
     *
     * @return list of members from members schema
     */
    private List<Member> getMembers() {
        List<Member> members = new ArrayList<Member>();

        String selectMembers = "SELECT id, name, lastName, self, teamName, teamId " +
                "FROM " + TABLE_MEMBER;
        Cursor cursor = db.rawQuery(selectMembers, null);

        if (cursor.moveToFirst()) {
            do {
                Member member = new Member();
                member.setId(cursor.getInt(0));
                member.setName(cursor.getString(1));
                member.setLastName(cursor.getString(2));
                member.setSelf(cursor.getInt(3));
                member.setTeamName(cursor.getString(4));
                member.setTeamId(cursor.getInt(5));


                members.add(member);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            // As with work streams, no rows means null, which callers must check for before
            // iterating.
            members = null;
        }

        return members;
    }

    /**
     * WorkStream APIs end
     */

    /*
     * MyWork APIs Starts
     */
    public void createMyWorkActionItems(List<MyActionItem> myWorkActionItemsFromServer) {
        // The whole mywork table is replaced by the server list. An empty list leaves the table
        // empty, and getMyWorkActionItems then returns null.
        deleteMyWorkData();
        for(MyActionItem actionItem: myWorkActionItemsFromServer) {
            createMyWorkActionItem(actionItem);
        }
    }

    public void deleteMyWorkData() {
        // Used by the bulk replace, the 1-to-2 upgrade step and onLogout.
        db.delete(TABLE_MY_WORK, "1", null);
    }
    /**
     * Creates a new record with the details of my work action items in the mywork schema.
     *
     * @param actionItem
     */
    public boolean createMyWorkActionItem(MyActionItem actionItem) {
        ContentValues values = new ContentValues();
        values.put("id", actionItem.getId());
        values.put("description", actionItem.getDescription());
        values.put("state", actionItem.getState());
        values.put("rag", actionItem.getRag());
        values.put("priority", actionItem.getPriority());
        // Owner and work stream are stored as serialized blobs. getMyWorkActionItems casts them
        // back to Owner and MyWorkStream, so the objects passed in must be of those types.
        values.put("owner", WBUtils.serializeObject(actionItem.getOwner()));
        values.put("ws", WBUtils.serializeObject(actionItem.getWorkStream()));

        values.put("dueDate", actionItem.getDueDate());
        values.put("createdAt", actionItem.getCreatedAt());
        values.put("totalAttachments", actionItem.getTotalAttachments());
        values.put("totalComments", actionItem.getTotalComments());

        long insertId = db.insert(TABLE_MY_WORK, null, values);

        return (insertId > -1) ? true : false;
    }

    public boolean updateMyWorkActionItem(MyActionItem actionItem) {
        ContentValues values = new ContentValues();
        values.put("description", actionItem.getDescription());
        values.put("state", actionItem.getState());
        values.put("rag", actionItem.getRag());
        values.put("priority", actionItem.getPriority());
        values.put("owner", WBUtils.serializeObject(actionItem.getOwner()));
        values.put("ws", WBUtils.serializeObject(actionItem.getWorkStream()));
        values.put("dueDate", actionItem.getDueDate());
        values.put("createdAt", actionItem.getCreatedAt());
        values.put("totalAttachments", actionItem.getTotalAttachments());
        values.put("totalComments", actionItem.getTotalComments());

        // Matches the row by the item's id. The id column itself is not in values, so it never
        // changes. A missing row is not inserted; it just makes this return false.
        int updateRow = db.update(TABLE_MY_WORK, values, "id=" + actionItem.getId(), null);

        return (updateRow > 0) ? true : false;
    }

    /**
     * Use to fetch all the myWork action items from the mywork schema.
     *
     * @return list of my work action items from mywork schema
     */
    public List<MyActionItem> getMyWorkActionItems() {
        List<MyActionItem> actionItems = new ArrayList<MyActionItem>();

        String selectMyWork = "SELECT id, description, state, rag, priority, totalAttachments, totalComments," +
                "owner, ws, dueDate, createdAt FROM " + TABLE_MY_WORK;
        Cursor cursor = db.rawQuery(selectMyWork, null);

        if (cursor.moveToFirst()) {
            do {
                MyActionItem actionItem = new MyActionItem();

                actionItem.setId(cursor.getInt(0));
                actionItem.setDescription(cursor.getString(1));
                actionItem.setState(cursor.getInt(2));
                actionItem.setRag(cursor.getInt(3));
                actionItem.setPriority(cursor.getInt(4));
                actionItem.setTotalAttachments(cursor.getInt(5));
                actionItem.setTotalComments(cursor.getInt(6));

                // Columns 7 and 8 are the blob columns from the SELECT list above. The casts must
                // agree with the types serialized in createMyWorkActionItem and
                // updateMyWorkActionItem.
                actionItem.setOwner((Owner) WBUtils.deSerializeObject(cursor.getBlob(7)));
                actionItem.setWorkStream((MyWorkStream) WBUtils.deSerializeObject(cursor.getBlob(8)));

                actionItem.setDueDate(cursor.getInt(9));
                actionItem.setCreatedAt(cursor.getInt(10));

                actionItems.add(actionItem);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            // No rows gives null, the same convention used by the other list readers in this
            // class.
            actionItems = null;
        }
        return actionItems;
    }

    /**
     * My Work APIs end
     */

    /**
     * Today APIs start
     */
    public void createTodayData(List<MyActionItem> todayActionItemsFromServer) {
        // Mirrors createMyWorkActionItems for the today table: clear, then insert each item,
        // ignoring individual insert results.
        deleteTodayData();
        for(MyActionItem actionItem: todayActionItemsFromServer) {
            createTodayActionItem(actionItem);
        }
    }

    public void deleteTodayData() {
        db.delete(TABLE_TODAY, "1", null);
    }

    /**
     * The same item id can be cached in both the today and mywork tables, so both are cleared. If
     * a table has no matching row, nothing happens there.
     */
    public void deleteTodayOrMyWorkAI(int id) {
        db.delete(TABLE_TODAY, "id="+id, null);
        db.delete(TABLE_MY_WORK, "id="+id, null);
    }

    public void deleteTodayAI(int id) {
        db.delete(TABLE_TODAY, "id="+id, null);
    }

    /**
     * Only the state column changes, in whichever of the two tables holds the id. No result is
     * returned, so a missing row goes unnoticed.
     */
    public void updateStatusTodayOrMyWorkAI(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        db.update(TABLE_TODAY, values, "id="+id, null);
        // The ids are ints concatenated into the where clause, so each clause has the form
        // "id=42".
        db.update(TABLE_MY_WORK, values, "id="+id, null);
    }

    /**
     * Creates a new record with the details of today action items in the today schema.
     *
     * @param actionItem
     */
    public boolean createTodayActionItem(MyActionItem actionItem) {
        ContentValues values = new ContentValues();
        values.put("id", actionItem.getId());
        values.put("description", actionItem.getDescription());
        values.put("state", actionItem.getState());
        values.put("rag", actionItem.getRag());
        values.put("priority", actionItem.getPriority());
        values.put("owner", WBUtils.serializeObject(actionItem.getOwner()));
        values.put("ws", WBUtils.serializeObject(actionItem.getWorkStream()));

        values.put("dueDate", actionItem.getDueDate());
        values.put("createdAt", actionItem.getCreatedAt());
        values.put("totalAttachments", actionItem.getTotalAttachments());
        values.put("totalComments", actionItem.getTotalComments());

        long insertId = db.insert(TABLE_TODAY, null, values);

        return (insertId > -1) ? true : false;
    }

    public boolean updateTodayActionItem(MyActionItem actionItem) {
        ContentValues values = new ContentValues();
        values.put("description", actionItem.getDescription());
        values.put("state", actionItem.getState());
        values.put("rag", actionItem.getRag());
        values.put("priority", actionItem.getPriority());
        values.put("owner", WBUtils.serializeObject(actionItem.getOwner()));
        values.put("ws", WBUtils.serializeObject(actionItem.getWorkStream()));

        values.put("dueDate", actionItem.getDueDate());
        values.put("createdAt", actionItem.getCreatedAt());
        values.put("totalAttachments", actionItem.getTotalAttachments());
        values.put("totalComments", actionItem.getTotalComments());

        // Same contract as updateMyWorkActionItem: it returns true only when at least one today
        // row with this id was changed.
        int updateRow = db.update(TABLE_TODAY, values, "id=" + actionItem.getId(), null);

        return (updateRow > 0) ? true : false;
    }

    /**
     * Use to fetch all the Today action items from the Today schema.
     *
     * @return list of Today action items from Today schema
     */
    public List<MyActionItem> getTodayActionItems() {
        List<MyActionItem> actionItems = new ArrayList<MyActionItem>();

        String selectToday = "SELECT id, description, state, rag, priority, totalAttachments, totalComments," +
                "owner, ws, dueDate, createdAt FROM " + TABLE_TODAY;
        Cursor cursor = db.rawQuery(selectToday, null);

        if (cursor.moveToFirst()) {
            do {
                MyActionItem actionItem = new MyActionItem();

                actionItem.setId(cursor.getInt(0));
                actionItem.setDescription(cursor.getString(1));
                actionItem.setState(cursor.getInt(2));
                actionItem.setRag(cursor.getInt(3));
                actionItem.setPriority(cursor.getInt(4));
                actionItem.setTotalAttachments(cursor.getInt(5));
                actionItem.setTotalComments(cursor.getInt(6));

                actionItem.setOwner((Owner) WBUtils.deSerializeObject(cursor.getBlob(7)));
                actionItem.setWorkStream((MyWorkStream) WBUtils.deSerializeObject(cursor.getBlob(8)));

                actionItem.setDueDate(cursor.getInt(9));
                actionItem.setCreatedAt(cursor.getInt(10));

                actionItems.add(actionItem);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            cursor.close();
            // No rows gives null rather than an empty list.
            actionItems = null;
        }
        return actionItems;
    }
    /**
     * Today APIs end
     */

    /**
     * WorkStream Order APIs starts
     */
    /**
     * This method use to update the order of the workstreams and store it into the workstream order schema.
     *
     * @param newWorkStreamList
     * @return true if insert success, otherwise false
     */
    public boolean createWorkStreamOrder(Map<String, List<WorkStream>> newWorkStreamList) {
        // Keeps the table to one row, which getWorkStreamOrder relies on because it reads only the
        // first row.
        if (isWorkStreamOrderExists()) {
            deleteWorkStreamOrder();
        }

        ContentValues values = new ContentValues();
        // The whole map becomes one blob, so changing any list means rewriting the entire value.
        values.put("workstreamorder", WBUtils.serializeObject(newWorkStreamList));

        long insertId = db.insert(TABLE_WORK_STREAM_ORDER, null, values);

        return insertId > -1;
    }

    /**
     * Same replace-then-insert pattern as createWorkStreamOrder, applied to the team order table.
     */
    public boolean createTeamOrder(Map<String, List<Team>> teamList) {
        if (isTeamOrderExists()) {
            deleteTeamOrder();
        }

        ContentValues values = new ContentValues();
        values.put("teamorder", WBUtils.serializeObject(teamList));

        long insertId = db.insert(TABLE_TEAM_ORDER, null, values);

        return insertId > -1;
    }

    /**
     * Checks whether workstream order exists or not
     *
     * @return true if workstream order exists else false
     */
    public boolean isWorkStreamOrderExists() {
        String countQuery = "SELECT * FROM " + TABLE_WORK_STREAM_ORDER;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Delete workstream order.
     *
     * @return number of rows deleted
     */
    public int deleteWorkStreamOrder() {
        return db.delete(TABLE_WORK_STREAM_ORDER, "1", null);
    }

    /**
     * Same first-row test as isWorkStreamOrderExists, applied to the team order table.
     */
    public boolean isTeamOrderExists() {
        String countQuery = "SELECT * FROM " + TABLE_TEAM_ORDER;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }


    /**
     * Delete team order on logout.
     *
     * @return number of rows deleted
     */
    public int deleteTeamOrder() {
        return db.delete(TABLE_TEAM_ORDER, "1", null);
    }

    /**
     * Get Workstream order List.
     *
     * @return Retrieve the workstream order.
     */
    public Map<String, List<WorkStream>> getWorkStreamOrder() {
        // saved order of the workstreams
        Map<String, List<WorkStream>> newWorkStreamList = null;

        String selectProfile = "SELECT workstreamorder FROM " + TABLE_WORK_STREAM_ORDER;
        Cursor cursor = db.rawQuery(selectProfile, null);

        if (cursor.moveToFirst()) {
            // The unchecked cast trusts that the blob was written by createWorkStreamOrder. A
            // different stored type only fails later, when an element is used as a WorkStream.
            newWorkStreamList = (Map<String, List<WorkStream>>) WBUtils.deSerializeObject(cursor.getBlob(0));

            cursor.close();
        } else {
            cursor.close();
        }

        return newWorkStreamList;
    }


    /**
     * Returns the deserialized team order map from the single row, or null when no order has been
     * saved.
     */
    public Map<String, List<Team>> getTeamOrder() {
        // saved order of the teams
        Map<String, List<Team>> teamList = null;

        String selectQuery = "SELECT teamorder FROM " + TABLE_TEAM_ORDER;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            teamList = (Map<String, List<Team>>) WBUtils.deSerializeObject(cursor.getBlob(0));
            cursor.close();
        } else {
            cursor.close();
        }

        return teamList;
    }

    /**
     * WorkStream Order APIs end
     */

    protected void copyDatabase() {
        // getPath gives the location of the live database file, which is copied while this handle
        // is still open.
        String fromPath = db.getPath();

        File externalDir = BrilaLorApplication.getContext().getExternalFilesDir(null);
        // The copy goes under the app's external files directory. It uses the application context
        // rather than the context held by this instance.
        String toPath = externalDir.getAbsolutePath() + "/brilalor.db";

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            // FileOutputStream truncates any existing file at this path, so each call replaces the
            // previous copy.
            out = new FileOutputStream(toPath);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop. Data moves 1024 bytes at a
            // time, and each write uses len so a short final chunk is not padded.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            AppLog.e(TAG, "failed to copy database", e);
        } finally {
            // Closes any stream left open when a read or write threw. After a normal copy the
            // streams are already closed, and closing a closed file stream again has no effect.
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * Null is accepted because either stream may not have been opened when the exception occurred.
     * IOException from close is swallowed so cleanup never replaces the error already logged.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing more can be done here
        }
    }
}
