/*
 * Drives the sign-in screens through Robolectric: the splash routes to sign-in or Today, sign-in
 * checks email and password, and the company route reads its token from a redirect. Other tests
 * cover sign-out, an expired session and a rooted device. Each test gets a signed-out server from
 * setUp, and state passes between screens only as started intents and the shared preferences file.
 * awaitStarted, awaitVisible and shownMessage poll by idling the main looper, because replies from
 * the server arrive off the main thread. startSignedIn signs in over HTTP, then writes the token
 * the splash reads.
 */
package com.brilalor.android.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.brilalor.android.app.R;
import com.brilalor.android.app.today.TodayActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts signed out; a test that needs a session builds one itself through
        // startSignedIn.
        server = StubSession.startSignedOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for the next activity that the given one started: it idles the main looper, then
     * sleeps 10 ms, for up to 500 rounds (about five seconds plus idle time). It throws an
     * AssertionError if nothing starts. Each intent it returns is taken off the shadow's queue, so
     * a second call waits for a later start.
     */
    private Intent awaitStarted(android.app.Activity from) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Unlike awaitStarted this returns quietly when time runs out, so callers assert the
     * visibility themselves afterwards.
     */
    private void awaitVisible(View view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void splashLeadsToSignInAndSignInToToday() throws Exception {
        WBSplashActivity splash = Robolectric.buildActivity(WBSplashActivity.class).setup().get();
        // Advancing the main looper by two seconds runs the splash's delayed work, so it can
        // choose its next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent toLogin = awaitStarted(splash);
        assertEquals(WBLoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // The sign-in screen is built from the intent the splash sent, so it gets whatever extras
        // the splash put in that intent.
        WBLoginActivity login = Robolectric.buildActivity(WBLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText("anna.berg@example.com");
        login.findViewById(R.id.email_arrow).performClick();
        View passwordLayout = login.findViewById(R.id.password_layout);
        // Submitting the email reveals the password field only after the server answers, so the
        // test waits for the layout to become visible.
        awaitVisible(passwordLayout);
        assertEquals(View.VISIBLE, passwordLayout.getVisibility());

        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText("anna-pass");
        login.findViewById(R.id.password_arrow).performClick();
        Intent toToday = awaitStarted(login);
        assertEquals(TodayActivity.class.getName(), toToday.getComponent().getClassName());
        // Sign-in must finish itself once it starts Today, so Back cannot return to it.
        assertTrue(login.isFinishing());
        // A successful sign-in has to leave a token under auth_token in the app's private
        // preferences file.
        assertNotNull(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                .getString("auth_token", null));
    }

    /** Signs in on the stand-in as the app did before, and starts the app: it shows Today. */
    private Intent startSignedIn() throws Exception {
        // Signs in by posting a form to the server's login endpoint. The token is read from the
        // nested JSON path data.data.access_token.
        java.net.HttpURLConnection login = (java.net.HttpURLConnection)
                new java.net.URL(server.getBaseUrl() + "/wb/index.php/api/login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("grant_type=password&username=anna.berg%40example.com&password=anna-pass"
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String token = new org.json.JSONObject(new String(login.getInputStream().readAllBytes(),
                java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("data").getJSONObject("data").getString("access_token");
        // commit() writes synchronously, so the splash built next already sees logged_in and the
        // token.
        prefs().edit().putBoolean("logged_in", true).putString("auth_token", token).commit();

        // With a stored session the splash must go straight to Today; the returned intent lets
        // callers build Today as the splash would.
        WBSplashActivity splash = Robolectric.buildActivity(WBSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent toToday = awaitStarted(splash);
        assertEquals(TodayActivity.class.getName(), toToday.getComponent().getClassName());
        return toToday;
    }

    /**
     * The same private preferences file the app writes; tests read it for the token and to check
     * that sign-out empties it.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
    }

    /**
     * Idles first so a dialog just posted is shown. Gives the latest alert's message as a String,
     * or null when no alert exists.
     */
    private static String shownMessage() {
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        // With the email field still empty, the email arrow must show the email error in a dialog
        // and ask nothing of the server.
        WBLoginActivity login = Robolectric.buildActivity(WBLoginActivity.class).setup().get();
        login.findViewById(R.id.email_arrow).performClick();
        assertEquals(login.getString(R.string.text_message_login_email_error), shownMessage());

        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText("anna.berg@example.com");
        login.findViewById(R.id.email_arrow).performClick();
        awaitVisible(login.findViewById(R.id.password_layout));
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText("wrong");
        // A keyboard's action that comes without a key event.
        ((EditText) login.findViewById(R.id.login_password_edit_text)).onEditorAction(android.view.inputmethod.EditorInfo.IME_NULL);
        login.findViewById(R.id.password_arrow).performClick();
        // shownMessage idles the looper itself, so this loop also lets the refused sign-in's reply
        // reach the screen.
        for (int i = 0; i < 500 && !"Invalid email or password.".equals(shownMessage()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("Invalid email or password.", shownMessage());
        // After a refusal no screen may be started.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signOutThroughTheMenusSettingsEntryTellsTheServerClearsTheSessionAndShowsSignIn() throws Exception {
        // The side menu has no sign-out entry of its own: its Settings entry leads to the control.
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, startSignedIn()).setup().get();
        // The token is read before sign-out so the test can later prove the server no longer
        // accepts it.
        String token = prefs().getString("auth_token", null);
        // Index 8 is the Settings position of the side menu, as the screens table in the menu test
        // below maps it.
        today.onMenuItemSelected(8);
        Intent toSettings = awaitStarted(today);
        android.app.Activity settings = Robolectric.buildActivity(
                com.brilalor.android.app.settings.SettingsActivity.class, toSettings).setup().get();
        ShadowLooper.idleMainLooper();
        // Sign-out asks for confirmation first; only the dialog's positive button goes on to sign
        // out.
        settings.findViewById(R.id.button_logout).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = awaitStarted(settings);
        assertEquals(WBLoginActivity.class.getName(), next.getComponent().getClassName());
        // Sign-out must empty the whole preferences file, not just drop the token, and the
        // application must hold no user info afterwards.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(null, ((com.brilalor.android.app.BrilaLorApplication) RuntimeEnvironment.getApplication()).getUserInfo());
        java.net.HttpURLConnection profile = (java.net.HttpURLConnection)
                new java.net.URL(server.getBaseUrl() + "/wb/index.php/api/profile").openConnection();
        // Sending the old token to the profile endpoint and getting 401 shows the server was told
        // of the sign-out, not only the app.
        profile.setRequestProperty("Authorization", "access " + token);
        assertEquals(401, profile.getResponseCode());
    }

    @Test
    public void signedInUserGoesToTodayAndTheMenuOpensEachScreen() throws Exception {
        Intent toToday = startSignedIn();

        // The array position is the menu index passed to onMenuItemSelected, and each entry is the
        // class name after the app package. Index 1 is null and skipped, since it opens no screen
        // here. Position 10 is sent as index 100, so the search entry is checked as
        // onMenuItemSelected(100) leading to search.SearchActivity.
        String[] screens = {"notifications.NotificationActivity", null, "mywork.MyWorkListActivity",
                "boards.BoardListActivity", "objectives.ObjectivesActivity", "meeting.MeetingActivity",
                "teamwork.TeamsActivity", "badge.SelectBadgeActivity", "settings.SettingsActivity", "help.HelpActivity",
                "search.SearchActivity"};
        for (int position = 0; position < screens.length; position++) {
            if (screens[position] == null) {
                continue;
            }
            int index = position == 10 ? 100 : position;
            // A fresh Today is built for each entry, because every selection starts one activity
            // and awaitStarted takes that intent off the queue.
            TodayActivity today = Robolectric.buildActivity(TodayActivity.class, toToday).setup().get();
            today.onMenuItemSelected(index);
            Intent next = awaitStarted(today);
            assertEquals("com.brilalor.android.app." + screens[position], next.getComponent().getClassName());
            android.app.Activity opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
                    .setup().get();
            ShadowLooper.idleMainLooper();
            // Each opened screen must still be running after setup, which catches a screen that
            // finishes itself at once.
            assertTrue(!opened.isFinishing());
        }
    }

    @Test
    public void aRootedDeviceGetsTheAlertAndTheAppCloses() {
        // Robolectric's ShadowBuild sets Build.TAGS to test-keys, which the splash treats as a
        // rooted device, as the expected message shows.
        org.robolectric.shadows.ShadowBuild.setTags("test-keys");
        WBSplashActivity splash = Robolectric.buildActivity(WBSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(splash.getString(R.string.text_message_device_root_error), shownMessage());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        // Accepting the root alert closes the splash without starting any other screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        WBForgotPasswordActivity forgot = Robolectric.buildActivity(WBForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.edit_text_email)).setText("ben.ortiz@example.com");
        forgot.findViewById(R.id.button_reset_password).performClick();
        android.widget.TextView message = forgot.findViewById(R.id.text_view_message);
        // The confirmation text is filled in only after the server answers, so the test polls
        // until the TextView is no longer empty.
        for (int i = 0; i < 500 && message.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(message.getText().toString().contains("ben.ortiz@example.com"));
    }

    @Test
    public void anExpiredSessionShowsTheUnauthorisedDialogAndLeadsToSignIn() throws Exception {
        startSignedIn();
        // Signing out over HTTP with the app's token ends the session on the server, while the app
        // still holds a token it believes valid.
        java.net.HttpURLConnection logout = (java.net.HttpURLConnection)
                new java.net.URL(server.getBaseUrl() + "/wb/index.php/api/logout").openConnection();
        logout.setRequestProperty("Authorization", "access " + prefs().getString("auth_token", ""));
        logout.setDoOutput(true);
        logout.getOutputStream().write("deviceType=android".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, logout.getResponseCode());

        // Index 8 opens Settings as the side menu would, and its first request to the server with
        // the stale token must bring up the unauthorised dialog.
        android.app.Activity settings = Robolectric.buildActivity(com.brilalor.android.app.settings.SettingsActivity.class,
                new Intent().putExtra("from_index", 8)).setup().get();
        String expected = settings.getString(R.string.text_message_unauthorised_error);
        // No idle call is needed here because shownMessage idles the main looper on each round.
        for (int i = 0; i < 500 && !expected.equals(shownMessage()); i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, shownMessage());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = awaitStarted(settings);
        assertEquals(WBLoginActivity.class.getName(), next.getComponent().getClassName());
        // Confirming the unauthorised dialog must clear every preference and lead to sign-in.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void anExpiredSessionAtTheStartShowsTheUnauthorisedDialogAndLeadsToSignIn() throws Exception {
        // The stored token "expired" was never issued by the server, so the splash's first check
        // must fail as unauthorised.
        prefs().edit().putBoolean("logged_in", true).putString("auth_token", "expired").commit();
        WBSplashActivity splash = Robolectric.buildActivity(WBSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String expected = splash.getString(R.string.text_message_unauthorised_error);
        StubSession.await(() -> expected.equals(shownMessage()));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(WBLoginActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void companySignInTakesTheTokenFromTheRedirectAndShowsToday() throws Exception {
        // With companyTenant applied to the server, submitting the email starts
        // WBCompanyLoginActivity instead of showing the password field.
        stubs.StubSession.companyTenant(server);
        WBLoginActivity login = Robolectric.buildActivity(WBLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText("anna.berg@example.com");
        login.findViewById(R.id.email_arrow).performClick();
        Intent toCompany = awaitStarted(login);
        assertEquals(WBCompanyLoginActivity.class.getName(), toCompany.getComponent().getClassName());

        WBCompanyLoginActivity company = Robolectric.buildActivity(WBCompanyLoginActivity.class, toCompany).setup().get();
        android.webkit.WebView webView = company.findViewById(R.id.web_view);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The company screen must load the server's /wb/sso/saml page in its WebView.
        assertEquals(server.getBaseUrl() + "/wb/sso/saml", page);
        // What the WebView does: the user signs in on the company page, which redirects with the token cookie.
        java.net.HttpURLConnection form = (java.net.HttpURLConnection) new java.net.URL(page).openConnection();
        // Redirects are not followed, so the 302's Location and Set-Cookie headers can be read and
        // handed to the WebView in its place.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write("email=anna.berg%40example.com&password=anna-pass".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(302, form.getResponseCode());
        String redirect = form.getHeaderField("Location");
        // The cookie is stored for the redirect URL in CookieManager before the WebViewClient sees
        // that URL, so it is there when the client looks for the token.
        android.webkit.CookieManager.getInstance().setCookie(redirect, form.getHeaderField("Set-Cookie"));
        // Handing the redirect to shouldOverrideUrlLoading is the step the activity reacts to; it
        // must then start Today, finish itself and leave a non-empty token.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);

        Intent toToday = awaitStarted(company);
        assertEquals(TodayActivity.class.getName(), toToday.getComponent().getClassName());
        assertTrue(company.isFinishing());
        assertTrue(!prefs().getString("auth_token", "").isEmpty());
    }
}
