/*
 * Robolectric tests that follow the links the app opens against a stub server, which each test
 * starts signed out and tearDown stops. The password reset test posts a recovery request, builds
 * the mailed link from the key the stub returns, and submits that link to ResetPasswordActivity
 * several times. The action item tests open ActionDetailsNotificationActivity from a view intent
 * or push extras. They then pass each intent the activity starts into the next activity they
 * build, through sign-in to ActionItemDetailsActivity. freshProcess clears the in-memory profile
 * between steps, so the stored sign-in alone decides where a link leads.
 */
package com.brilalor.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.R;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.login.WBLoginActivity;
import com.brilalor.android.app.notifications.GCMIntentService;
import com.brilalor.android.app.settings.SettingsActivity;
import com.brilalor.android.app.today.TodayActivity;
import com.google.firebase.messaging.RemoteMessage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** The links the app opens: the mailed password reset link, and a link or push message to an action item. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * Not final: one test stops it and puts a signed-in server in its place, and tearDown stops
     * whichever server is current.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubSession.startSignedOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls until the activity has started another one and returns that intent, for the caller to
     * build the next activity with.
     */
    private Intent awaitStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array keeps the intent once found, and the short-circuit stops any
        // further call to getNextStartedActivity, which takes the intent off Robolectric's queue
        // and would return the next one or null.
        StubSession.await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String shownMessage() {
        // Runs pending main-thread work first so that a dialog posted there exists before it is
        // read; returns null when no alert dialog has been shown.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST with the form as its body; only the
     * status code is returned.
     */
    private int post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return connection.getResponseCode();
    }

    /**
     * Each call builds a new activity from the same link, fills both fields and calls the click
     * handler directly with a null view.
     */
    private ResetPasswordActivity openAndSubmit(Uri link, String password, String verify) {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        ((EditText) reset.findViewById(R.id.edit_text_password)).setText(password);
        ((EditText) reset.findViewById(R.id.edit_text_verify_password)).setText(verify);
        reset.onResetPasswordClick(null);
        return reset;
    }

    @Test
    public void theMailedLinkSetsTheNewPasswordOnce() throws Exception {
        // Asks for a reset of this address; the link below carries the address and the key that
        // mailedResetKey returns for it.
        assertEquals(200, post("/wb/index.php/api/usr_recovery", "email=ben.ortiz%40example.com&tenantCheck=1"));
        Uri link = Uri.parse(server.getBaseUrl() + "/wb/user/recovery?q=ben.ortiz%40example.com&activkey="
                + StubSession.mailedResetKey(server, "ben.ortiz@example.com"));

        // Blank fields give the blank-password message, and differing fields give the mismatch
        // message, each read from the latest dialog.
        ResetPasswordActivity reset = openAndSubmit(link, "", "");
        assertEquals(reset.getString(R.string.text_message_password_blank), shownMessage());
        reset = openAndSubmit(link, "ben-new", "ben-other");
        assertEquals(reset.getString(R.string.text_message_verify_password_match), shownMessage());

        reset = openAndSubmit(link, "ben-new", "ben-new");
        ViewAnimator animator = reset.findViewById(R.id.view_animator);
        // Matching passwords move the animator to its second child, and after that a login with
        // the new password gets status 200.
        StubSession.await(() -> animator.getDisplayedChild() == 1);
        assertEquals(200, post("/wb/index.php/api/login", "grant_type=password&username=ben.ortiz%40example.com&password=ben-new"));

        // A second use of the same link must be refused; the message is polled for because it only
        // appears after the server answers.
        openAndSubmit(link, "ben-newer", "ben-newer");
        String refused = "This password reset link is invalid or has expired.";
        StubSession.await(() -> refused.equals(shownMessage()));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aLinkToAnActionItemWhileSignedOutLeadsThroughSignInToTheItem() throws Exception {
        // A link to item 201 opened while signed out.
        Uri link = Uri.parse(server.getBaseUrl() + "/wb/activity/mywork?do=popup&id=201");
        Activity opener = Robolectric.buildActivity(ActionDetailsNotificationActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The opener sends the user to sign-in and finishes itself instead of showing the item.
        Intent toLogin = awaitStarted(opener);
        assertEquals(WBLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(opener.isFinishing());

        WBLoginActivity login = Robolectric.buildActivity(WBLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText("anna.berg@example.com");
        // The email step must finish before the password layout becomes visible and the password
        // can be entered.
        login.findViewById(R.id.email_arrow).performClick();
        View passwordLayout = login.findViewById(R.id.password_layout);
        StubSession.await(() -> passwordLayout.getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText("anna-pass");
        login.findViewById(R.id.password_arrow).performClick();
        Intent toItem = awaitStarted(login);
        assertEquals(ActionItemDetailsActivity.class.getName(), toItem.getComponent().getClassName());

        Activity item = Robolectric.buildActivity(ActionItemDetailsActivity.class, toItem).setup().get();
        View content = item.findViewById(android.R.id.content);
        // The item's title appears only once its details have loaded, so the content tree is
        // polled.
        StubSession.await(() -> shows(content, "Write the 2.0 release notes"));

        // Today empties its caches on each start; the signed-in user's stored profile stays.
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class).setup().get();
        // Today must be running here because it later starts settings for sign-out.
        StubSession.await(() -> today.findViewById(R.id.recyclerView) != null);

        // In a fresh process the profile stored at sign-in stands in for the one held in memory.
        freshProcess();
        // With the profile cleared from memory, the link still goes straight to the item, carrying
        // the id from the query as a string extra.
        Activity again = Robolectric.buildActivity(ActionDetailsNotificationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.getBaseUrl() + "/wb/activity/mywork?id=204"))).setup().get();
        Intent toLinked = awaitStarted(again);
        assertEquals(ActionItemDetailsActivity.class.getName(), toLinked.getComponent().getClassName());
        assertEquals("204", toLinked.getStringExtra("action_item_id"));
        freshProcess();
        // A push for item 202 posts a notification; tapping it is done by building the activity
        // from the intent saved in its content intent.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("server@fcm")
                .addData("message", "Ben commented").addData("actId", "202").build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity tapped = Robolectric.buildActivity(ActionDetailsNotificationActivity.class,
                shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        Intent toPushed = awaitStarted(tapped);
        assertEquals(ActionItemDetailsActivity.class.getName(), toPushed.getComponent().getClassName());
        assertEquals("202", toPushed.getStringExtra("action_item_id"));

        // After signing out, a link in a fresh process leads to sign-in.
        today.onMenuItemSelected(8);
        // The intent Today starts after the menu selection is used to build the settings screen.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, awaitStarted(today)).setup().get();
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.button_logout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WBLoginActivity.class.getName(), awaitStarted(settings).getComponent().getClassName());
        freshProcess();
        // Once signed out, the same kind of link in a fresh process leads to sign-in again.
        Activity signedOut = Robolectric.buildActivity(ActionDetailsNotificationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.getBaseUrl() + "/wb/activity/mywork?id=204"))).setup().get();
        assertEquals(WBLoginActivity.class.getName(), awaitStarted(signedOut).getComponent().getClassName());
    }

    /** What a fresh process of the app holds: the stored profile and preferences, no user in memory. */
    private static void freshProcess() {
        // Only the in-memory profile and its loaded flag are reset; stored preferences stay as
        // they are.
        BrilaLorApplication app = (BrilaLorApplication) RuntimeEnvironment.getApplication();
        app.setProfile(null);
        app.setProfileLoaded(false);
    }

    @Test
    public void aLinkToAnActionItemInAFreshProcessOfASignedInUserOpensTheItem() throws Exception {
        // The signed-out server from setUp is replaced by one for a signed-in user, and launch is
        // called before the process is made fresh.
        server.stop();
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        freshProcess();
        Uri link = Uri.parse(server.getBaseUrl() + "/wb/activity/mywork?id=204");
        Activity opener = Robolectric.buildActivity(ActionDetailsNotificationActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent toItem = awaitStarted(opener);
        assertEquals(ActionItemDetailsActivity.class.getName(), toItem.getComponent().getClassName());
        Activity item = Robolectric.buildActivity(ActionItemDetailsActivity.class, toItem).setup().get();
        View content = item.findViewById(android.R.id.content);
        // The linked item's title must appear, which shows the item opened from the link was
        // loaded.
        StubSession.await(() -> shows(content, "Close the beta survey"));
    }

    @Test
    public void aPushMessageWhileSignedOutOpensSignInForItsItem() throws Exception {
        // Push extras without a URI: login is started with the item id as the int 102 and the flag
        // that marks a notification.
        Intent push = new Intent(Intent.ACTION_VIEW).putExtra("message", "Ben commented").putExtra("actId", "102");
        Activity opener = Robolectric.buildActivity(ActionDetailsNotificationActivity.class, push).setup().get();
        Intent toLogin = awaitStarted(opener);
        assertEquals(WBLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(102, toLogin.getIntExtra("action_item_id", 0));
        assertTrue(toLogin.getBooleanExtra("is_for_uri_to_app_notification", false));

        // A link with no id finishes the opener and starts no activity.
        Uri noId = Uri.parse(server.getBaseUrl() + "/wb/activity/mywork?do=popup");
        opener = Robolectric.buildActivity(ActionDetailsNotificationActivity.class, new Intent(Intent.ACTION_VIEW, noId)).setup().get();
        assertTrue(opener.isFinishing());
        assertEquals(null, shadowOf(opener).getNextStartedActivity());
    }
}
