/*
 * Tests the background syncs of the signed-in app by firing the repeating alarms the session
 * scheduled and checking what each sync stores: the My Work items, the cached team list file, the
 * work stream members and the unseen notification count, plus the toasts for desktop mode
 * broadcasts. setUp installs an inline WorkManager before launching the stub session, so work the
 * receivers enqueue lands in the in-memory store that runQueued reads and runs on the test thread.
 * fire locates an alarm by its receiver's class name and delivers it; runQueued then starts the
 * one work item tagged with the worker's class name. tearDown stops the server and resets the
 * static skip flag that one test sets.
 */
package com.brilalor.android.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import app.callback.FileCache;
import androidx.recyclerview.widget.RecyclerView;
import app.model.Response;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.R;
import com.brilalor.android.app.mywork.MyWorkListActivity;
import com.brilalor.android.app.notifications.AlarmNotificationCountReceiver;
import com.brilalor.android.app.login.WSTeamDataService;
import com.brilalor.android.app.notifications.NotificationCountService;
import com.brilalor.android.app.teamwork.TeamListDataService;
import com.brilalor.android.app.receiver.AlarmMyWorkServiceReceiver;
import com.brilalor.android.app.receiver.AlarmTeamListServiceReceiver;
import com.brilalor.android.app.receiver.AlarmWSTeamServiceReceiver;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.StubServer;
import stubs.StubSession;

/** The background syncs the signed-in app schedules: each alarm's receiver, its work, what it stores. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    private StubServer server;
    private BrilaLorApplication app;

    @Before
    public void setUp() throws Exception {
        // The stub server is started with Anna's credentials before the app launches; the returned
        // handle is what tearDown stops.
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        app = (BrilaLorApplication) RuntimeEnvironment.getApplication();
        // The delegate is set before launch so that any work enqueued from here on reaches the
        // inline instance rather than a default one.
        useWorkManagerInline(app);
        StubSession.launch();
    }

    @After
    public void tearDown() {
        server.stop();
        // A static field outlives the test instance, so the flag is reset here or later tests in
        // the same run would never see the My Work job queued.
        BrilaLorApplication.skipMyWorkSync = false;
    }

    /** WorkManager as its testing helper sets it up: one in-memory store, work run on the calling thread. */
    public static void useWorkManagerInline(Context context) {
        // Passing Runnable::run as both executors makes WorkManager run work and its bookkeeping
        // synchronously on whichever thread calls it.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // The final true asks WorkManagerImpl for an in-memory database, so no queued work
        // survives between test runs.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Fires the repeating alarm the session scheduled for the receiver. */
    private void fire(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Alarms are matched by the component class name saved in each PendingIntent; the first
        // match wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // Each sync alarm must repeat every fifteen minutes, so a changed interval fails
                // here before the alarm fires.
                assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);
                alarms.fireAlarm(alarm);
                // Firing only posts the broadcast; idling the main looper lets the receiver's
                // onReceive run before control returns.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reaching this point means no scheduled alarm targets the receiver, so the test fails
        // instead of silently checking stale state.
        throw new AssertionError("no alarm for " + receiver.getName());
    }

    /** Runs the one queued work of the worker class (what the testing helper's driver does). */
    public static void runQueued(Class<?> worker) throws Exception {
        WorkManagerImpl work = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        // WorkManager tags each request with its worker's class name, which is what lets the class
        // be used as a lookup key.
        List<WorkInfo> queued = work.getWorkInfosByTag(worker.getName()).get();
        // Exactly one request must be queued; a duplicate from a second alarm or schedule fails
        // here.
        assertEquals(1, queued.size());
        // With the inline executors set up earlier, startWork runs the worker to completion before
        // returning.
        work.startWork(queued.get(0).getId().toString());
    }

    @Test
    public void theMyWorkAlarmQueuesTheSyncWhichStoresMyItems() throws Exception {
        // My Work is open while the sync runs
        MyWorkListActivity open = Robolectric.buildActivity(MyWorkListActivity.class, new Intent().putExtra("from_index", 2)).setup().get();
        RecyclerView shown = open.findViewById(R.id.my_work_recycler_view);
        // The list loads asynchronously, so the test waits for a non-empty adapter before it
        // records the doing count.
        StubSession.await(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0);
        int doing = shown.getAdapter().getItemCount();
        List<Response> before = app.getMyWorkItems();
        fire(AlarmMyWorkServiceReceiver.class);
        // The shadow JobScheduler only records pending jobs, so the service is built and its work
        // handed to it directly below.
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(4);
        assertEquals(MyWorkAIService.class.getName(), job.getService().getClassName());

        MyWorkAIService service = Robolectric.buildService(MyWorkAIService.class).create().get();
        service.onHandleWork(new Intent(app, MyWorkAIService.class));
        // This compares by reference, so the wait ends only once the app holds a new list object,
        // not when the old one changes.
        StubSession.await(() -> app.getMyWorkItems() != before);
        List<String> names = new ArrayList<>();
        for (Response item : app.getMyWorkItems()) {
            names.add(item.getDescription());
        }
        // The descriptions serve as the failure message, so a short result shows what was stored.
        assertTrue(names.toString(), names.size() > 1);
        // the open list still filters its items by state
        open.findViewById(R.id.button_filter_next).performClick();
        // Switching the open list to the next filter must raise its count above the doing count
        // recorded earlier.
        StubSession.await(() -> shown.getAdapter().getItemCount() > doing);
    }

    @Test
    public void noMyWorkSyncIsQueuedWhileItIsSkipped() {
        BrilaLorApplication.skipMyWorkSync = true;
        // The receiver still runs, but with the flag set it must leave no pending job with id 4.
        fire(AlarmMyWorkServiceReceiver.class);
        assertEquals(null, shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(4));
    }

    @Test
    public void theTeamListAlarmCachesTheTeamsForTheTeamsScreen() throws Exception {
        fire(AlarmTeamListServiceReceiver.class);
        runQueued(TeamListDataService.class);
        // The cache file is written asynchronously, so the test waits for it in the files
        // directory before reading it back.
        StubSession.await(() -> new java.io.File(app.getFilesDir(), "tw_team_worklist").exists());
        String cached = FileCache.readCachedFile("tw_team_worklist");
        // The quoted names match JSON string values, so partial text elsewhere cannot satisfy the
        // check.
        assertTrue(cached, cached.contains("\"Mobile\"") && cached.contains("\"Website\""));
    }

    @Test
    public void theWorkStreamAlarmReloadsTheMembers() throws Exception {
        // Members and the loaded flag are cleared first so that the wait below proves a reload
        // rather than data left over from launch.
        app.setWorkStreamMembers(null);
        app.setWorkStreamMembersLoaded(false);
        fire(AlarmWSTeamServiceReceiver.class);
        runQueued(WSTeamDataService.class);
        StubSession.await(app::isWorkStreamMembersLoaded);
        assertTrue(app.getWorkStreamMembers().getWorkstreams().size() > 1);
        assertTrue(app.getWorkStreamMembers().getMembers().size() > 1);
    }

    @Test
    public void theCountAlarmStoresTheUnseenNotificationCount() throws Exception {
        fire(AlarmNotificationCountReceiver.class);
        runQueued(NotificationCountService.class);
        // -1 marks the count as not yet written, so the wait ends only once the sync has stored
        // some value.
        StubSession.await(() -> prefs().getInt("notification_count", -1) != -1);
        // The stub server's notifications give six unseen for this user.
        assertEquals(6, prefs().getInt("notification_count", -1));
    }

    @Test
    public void desktopModeShowsAToastOnEnterAndExit() {
        app.sendBroadcast(new Intent("android.app.action.ENTER_KNOX_DESKTOP_MODE"));
        // Each broadcast reaches the app's receiver only once the main looper is idled; the latest
        // toast is then read.
        ShadowLooper.idleMainLooper();
        assertEquals("Desktop mode ON", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent("android.app.action.EXIT_KNOX_DESKTOP_MODE"));
        ShadowLooper.idleMainLooper();
        assertEquals("Desktop mode OFF", ShadowToast.getTextOfLatestToast());
    }

    private android.content.SharedPreferences prefs() {
        // The preferences file is opened by name, so this name must match the file the count is
        // written to.
        return app.getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
    }
}
