/*
 * Holds process-wide state for the app: onCreate publishes the instance and the static handles
 * (the local database, attachment folder and screen width) and builds optional analytics from a
 * string resource. The signed-in user, the lists loaded for the screens and their loaded flags
 * live in memory; only the profile falls back to the local database when memory holds none.
 * startSession identifies the user and schedules repeating sync broadcasts, and resetSession
 * cancels them; clearUserData forgets the user and clearCache empties the lists. The static
 * helpers dereference the instance, so they need onCreate to have run.
 */
package com.brilalor.android.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.list.ListItem;
import app.model.Library;
import app.model.Response;
import app.model.Session;
import app.model.TaskBase;
import app.request.AppHolder;
import app.service.BrilaLorDatabase;

/**
 * The application: the signed-in user, login flags, the lists loaded for the screens, the local
 * cache database, the image loader and screen tracking.
 */
public class BrilaLorApplication extends Application {

    /**
     * Name of the private preference file returned by getPreferences.
     */
    private static final String PREFERENCE_NAME = "com.brilalor.android.app.PREFERENCE_BRILALOR";

    /**
     * Set in onCreate; getAppContext, getPreferences, inflate and getDefaultImageResId dereference
     * it, while trackScreen checks it for null.
     */
    private static BrilaLorApplication instance;

    /** The receivers of the background syncs: my work, team list, work streams and members, notification count. */
    private static final String[] SYNC_RECEIVERS = {
            "com.brilalor.android.app.receiver.AlarmMyWorkServiceReceiver",
            "com.brilalor.android.app.receiver.AlarmTeamListServiceReceiver",
            "com.brilalor.android.app.receiver.AlarmWSTeamServiceReceiver",
            "com.brilalor.android.app.notifications.AlarmNotificationCountReceiver"
    };

    /** Local store of the profile, work streams and members, my work and today lists. */
    public static BrilaLorDatabase cache;
    public static Session session;
    /**
     * getExternalFilesDir can return null when shared storage is unavailable, so this may be null.
     */
    public static File attachmentDirectory;
    public static int screenWidth;

    public static boolean skipMyWorkSync;
    public static boolean skipTeamListSync;
    public static boolean isOnTodayPage;
    public static boolean myBrilaLorShown;
    public static boolean myWorkVisible;

    private Analytics analytics;
    private RequestQueue imageQueue;
    private ImageLoader imageLoader;

    private TaskBase userInfo;
    private boolean profileLoaded;
    private Library workStreamMembers;
    private boolean workStreamMembersLoaded;

    /**
     * Starts as an empty list and is reset to one, whereas todayItems starts as null and is reset
     * to null; hasTodayItems and findItem allow for the null.
     */
    private List<Response> myWorkItems = new ArrayList<>();
    private boolean myWorkLoaded;
    private List<Response> todayItems;

    /**
     * Final and changed in place, so a list returned by getCachedNotifications sees later saves
     * and clears.
     */
    private final List<ListItem> cachedNotifications = new ArrayList<>();
    private boolean notificationsLoaded;
    /**
     * Replaced as a whole by saveNotificationIds and returned as it is by getReactionTypes.
     */
    private List<Integer> reactionTypes = new ArrayList<>();

    private ArrayList<ListItem> orgObjectives;
    private JSONObject contextData;

    private int viewMode;
    private boolean hasBoards = true;
    private String defaultPersonalWsId;
    private String actionItemId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Gives AppHolder the application first, and CommonUtils.isNetworkAvailable reads it from
        // there.
        AppHolder.getInstance().setApplication(this);
        cache = new BrilaLorDatabase(this);
        attachmentDirectory = getExternalFilesDir(null);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Screens are tracked only when the build carries a Segment write key.
        int keyId = getResources().getIdentifier("analytics_write_key", "string", getPackageName());
        // getIdentifier gives 0 when the resource is absent; analytics then stays null, and
        // trackScreen, startSession and resetSession skip it.
        if (keyId != 0 && !TextUtils.isEmpty(getString(keyId))) {
            analytics = new Analytics.Builder(this, getString(keyId)).build();
            Analytics.setSingletonInstance(analytics);
        }
    }

    public static BrilaLorApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static View inflate(int layoutId, ViewGroup parent, boolean attachToParent) {
        return LayoutInflater.from(instance).inflate(layoutId, parent, attachToParent);
    }

    /**
     * The round letter picture for a name ("@drawable/letter_a_rnd" for "Ann"), or -1 when the
     * name gives none.
     */
    public static int getDefaultImageResId(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        // The first character, lower-cased in the default locale, names the drawable: "Ann" gives
        // letter_a_rnd, while "9ers" gives letter_9_rnd, which is found only if such a drawable
        // exists.
        String resPath = "letter_" + name.toLowerCase().charAt(0) + "_rnd";
        int resId = instance.getResources().getIdentifier(resPath, "drawable", instance.getPackageName());
        // A missing drawable gives 0 from getIdentifier, which is returned as -1.
        return resId == 0 ? -1 : resId;
    }

    public static void trackScreen(String screenName) {
        if (instance != null && instance.analytics != null) {
            instance.analytics.screen(screenName);
        }
    }

    /** Tells analytics who is signed in and starts the background syncs. */
    public void startSession() {
        if (analytics != null && userInfo != null) {
            // Reads the field directly, not getUserInfo, so a profile held only in the database is
            // not identified; the user code becomes the analytics id and the description becomes
            // the e-mail trait.
            analytics.identify(String.valueOf(userInfo.getCode()),
                    new Traits().putEmail(userInfo.getDescription()).putName(userInfo.getFullName()), null);
        }
        // The syncs start even when analytics is absent or no user is held.
        initBackGroundTasks();
    }

    /** Repeats each background sync about every fifteen minutes. */
    public void initBackGroundTasks() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (String receiver : SYNC_RECEIVERS) {
            // ELAPSED_REALTIME does not wake the device; the first run comes fifteen minutes after
            // scheduling, and the inexact alarm lets the system shift runs to batch them.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, syncIntent(receiver));
        }
    }

    /** Stops the background syncs. */
    public void release() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (String receiver : SYNC_RECEIVERS) {
            alarmManager.cancel(syncIntent(receiver));
        }
    }

    private PendingIntent syncIntent(String receiver) {
        Intent intent = new Intent().setClassName(this, receiver);
        // The request code is the hash of the receiver name, which gives each receiver its own
        // PendingIntent; release rebuilds the same intent and code, and that is how cancel matches
        // the scheduled alarms.
        return PendingIntent.getBroadcast(this, receiver.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The queue and the loader are made on first use and reused afterwards.
            imageQueue = Volley.newRequestQueue(this);
            // sizeOf is not overridden, so the limit counts entries: at most 40 bitmaps whatever
            // their size, with the least recently used dropped first.
            final LruCache<String, Bitmap> bitmaps = new LruCache<>(40);
            imageLoader = new ImageLoader(imageQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return bitmaps.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmaps.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /** The signed-in user's profile: code is the user id, description the e-mail, website the time zone. */
    public TaskBase getUserInfo() {
        // A fresh process holds no user yet: the profile stored at the last profile load stands in.
        if (userInfo == null) {
            // Reads the stored profile only while the field is null; once the field is set, later
            // calls return the in-memory object.
            userInfo = cache.readProfile();
        }
        return userInfo;
    }

    public void setProfile(TaskBase profile) {
        userInfo = profile;
    }

    public void saveProfile() {
        if (userInfo != null) {
            // Nothing is stored when no user is held.
            cache.insertProfile(userInfo);
        }
    }

    public boolean isProfileLoaded() {
        return profileLoaded;
    }

    public void setProfileLoaded(boolean profileLoaded) {
        this.profileLoaded = profileLoaded;
    }

    public Library getWorkStreamMembers() {
        return workStreamMembers;
    }

    public void setWorkStreamMembers(Library workStreamMembers) {
        this.workStreamMembers = workStreamMembers;
    }

    public boolean isWorkStreamMembersLoaded() {
        return workStreamMembersLoaded;
    }

    public void setWorkStreamMembersLoaded(boolean workStreamMembersLoaded) {
        this.workStreamMembersLoaded = workStreamMembersLoaded;
    }

    public List<Response> getMyWorkItems() {
        return myWorkItems;
    }

    public void setMyWorkItems(List<Response> items) {
        // Keeps the caller's list itself, so later changes to that list show here.
        myWorkItems = items;
    }

    public boolean isMyWorkLoaded() {
        return myWorkLoaded;
    }

    public void setMyWorkLoaded(boolean myWorkLoaded) {
        this.myWorkLoaded = myWorkLoaded;
    }

    public Response findMyWorkItem(int id) {
        return findItem(myWorkItems, id);
    }

    public boolean hasTodayItems() {
        return todayItems != null && !todayItems.isEmpty();
    }

    public Response findTodayItem(int id) {
        return findItem(todayItems, id);
    }

    private static Response findItem(List<Response> items, int id) {
        if (items != null) {
            for (Response item : items) {
                // Ids are compared as text, so 42 matches an item whose id is "42"; the first
                // match wins, and a null id never matches.
                if (String.valueOf(id).equals(item.getId())) {
                    return item;
                }
            }
        }
        return null;
    }

    public List<ListItem> getCachedNotifications() {
        return cachedNotifications;
    }

    /** Keeps the loaded notifications: a fresh list replaces those kept, a further page is added. */
    public void saveNotifications(List<ListItem> notifications, boolean fresh) {
        if (fresh) {
            // With fresh set and a null list, the kept notifications are only emptied.
            cachedNotifications.clear();
        }
        if (notifications != null) {
            cachedNotifications.addAll(notifications);
        }
    }

    public boolean isNotificationsLoaded() {
        return notificationsLoaded;
    }

    public void setNotificationsLoaded(boolean notificationsLoaded) {
        this.notificationsLoaded = notificationsLoaded;
    }

    public void saveNotificationIds(List<Integer> ids) {
        reactionTypes = ids;
    }

    public List<Integer> getReactionTypes() {
        return reactionTypes;
    }

    public ArrayList<ListItem> getOrgObjectives() {
        return orgObjectives;
    }

    public void setOrgObjectives(ArrayList<ListItem> orgObjectives) {
        this.orgObjectives = orgObjectives;
    }

    public void setContextData(JSONObject contextData) {
        this.contextData = contextData;
    }

    /** The work-stream view preference of the user (1 list, 2 board). */
    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setHasBoards(boolean hasBoards) {
        this.hasBoards = hasBoards;
    }

    /** Also stored as the preference default_work_stream_id, which the action item screen reads. */
    public void setDefaultPersonalWsId(String defaultPersonalWsId) {
        this.defaultPersonalWsId = defaultPersonalWsId;
        // apply writes asynchronously, so the value is in memory at once but may reach disk later.
        getPreferences().edit().putString("default_work_stream_id", defaultPersonalWsId).apply();
    }

    public void setActionItemId(String actionItemId) {
        this.actionItemId = actionItemId;
    }

    /** Forgets the signed-in user, the profile stored for them and the flags of what was loaded for them. */
    public void clearUserData() {
        userInfo = null;
        profileLoaded = false;
        workStreamMembers = null;
        workStreamMembersLoaded = false;
        // The screen lists stay; clearCache is what empties those.
        cache.deleteProfile();
    }

    /** Empties the lists kept for the screens and the local store. */
    public void clearCache() {
        // A new list replaces the old one, so lists handed out earlier keep their items.
        myWorkItems = new ArrayList<>();
        myWorkLoaded = false;
        todayItems = null;
        // Unlike myWorkItems, this list is emptied in place, so lists handed out earlier become
        // empty too.
        cachedNotifications.clear();
        notificationsLoaded = false;
        orgObjectives = null;
        cache.clearWorkstreams();
        cache.clearMyWork();
        cache.clearToday();
    }

    /** Ends the session: analytics forgets the user and the background syncs stop. */
    public void resetSession() {
        // session is static, so every reader of it sees null from here on.
        session = null;
        if (analytics != null) {
            analytics.reset();
        }
        release();
    }
}
