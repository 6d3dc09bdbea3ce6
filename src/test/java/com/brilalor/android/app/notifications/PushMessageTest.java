/*
 * Tests push handling in GCMIntentService while signed in against a stub server, with WorkManager
 * set up to run work inline. A data message must post one system notification. Its tap goes
 * through ActionDetailsNotificationActivity to ActionItemDetailsActivity, whose content must show
 * the item title loaded from the server. A new token queues NotificationService work. The stored
 * device token is checked after that worker fails, and again after the presenter sends a token
 * directly.
 */
package com.brilalor.android.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.activity.ActionDetailsNotificationActivity;
import com.brilalor.android.app.service.BackgroundWorkTest;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;
import stubs.StubSession;

/** Push messages to the signed-in app: the notification that opens the item, and the device token. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private StubServer server;
    /**
     * Built through Robolectric's service controller, so the message and token callbacks run on a
     * created service with a context.
     */
    private GCMIntentService service;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        // Set before launch, so any work the app queues runs inline from the start.
        BackgroundWorkTest.useWorkManagerInline(RuntimeEnvironment.getApplication());
        StubSession.launch();
        service = Robolectric.buildService(GCMIntentService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Searches the view tree depth first for a TextView with exactly this text. A view that is not
     * a ViewGroup skips the loop at once, because the loop condition checks instanceof first.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aMessageShowsANotificationThatOpensItsItem() throws Exception {
        // A data-only message with text and actId 201. The posted notification's text must equal
        // the message value.
        service.onMessageReceived(new RemoteMessage.Builder("server@fcm")
                .addData("message", "Ben commented on Write the 2.0 release notes").addData("actId", "201").build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ben commented on Write the 2.0 release notes",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent reads the Intent wrapped inside the notification's PendingIntent, without
        // sending it.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ActionDetailsNotificationActivity.class.getName(), tap.getComponent().getClassName());
        // The opener activity is only checked for the next activity it starts, which must be the
        // item details screen.
        Activity opener = Robolectric.buildActivity(ActionDetailsNotificationActivity.class, tap).setup().get();
        Intent toItem = shadowOf(opener).getNextStartedActivity();
        assertEquals(ActionItemDetailsActivity.class.getName(), toItem.getComponent().getClassName());

        Activity item = Robolectric.buildActivity(ActionItemDetailsActivity.class, toItem).setup().get();
        View content = item.findViewById(android.R.id.content);
        StubSession.await(() -> shows(content, "Write the 2.0 release notes"));
    }

    @Test
    public void aNewTokenQueuesTheTokenUpdateWhichNeedsFirebasesToken() throws Exception {
        // onNewToken only queues work; runQueued then runs the queued NotificationService work.
        service.onNewToken("token-1");
        BackgroundWorkTest.runQueued(NotificationService.class);
        WorkManager work = WorkManager.getInstance(service);
        // No Firebase project in this process: the worker gets no token and sends nothing.
        StubSession.await(() -> state(work) == WorkInfo.State.FAILED);
        // optString gives an empty string both when device_token is missing and when it is blank,
        // so either case passes.
        assertEquals("", anna().optString("device_token"));
    }

    @Test
    public void theTokenUpdateTheWorkerSendsIsStoredForTheUser() throws Exception {
        StubSession.Answer answer = new StubSession.Answer();
        // Calls updateDeviceToken directly, without the worker, to check what the server stores:
        // the token and a device type of android.
        new NotificationPresenter(answer).updateDeviceToken("token-2");
        assertEquals("update_device_token", answer.await().success);
        assertEquals("token-2", anna().getString("device_token"));
        assertEquals("android", anna().getString("device_type"));
    }

    /**
     * Reads the state of the first WorkInfo tagged with the worker's class name. Checked
     * exceptions from the future become an AssertionError, so the method can be called inside the
     * await condition.
     */
    private static WorkInfo.State state(WorkManager work) {
        try {
            return work.getWorkInfosByTag(NotificationService.class.getName()).get().get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fetches the signed-in user's record as the stub server holds it, so the device fields can be
     * read.
     */
    private JSONObject anna() throws Exception {
        return StubSession.user(server, "anna.berg@example.com");
    }
}
