package com.brilalor.android.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import app.util.ServerConfig;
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

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ServerConfig.getInstance().defaultBaseUrl = server.getBaseUrl();
        ServerConfig.getInstance().setBaseUrl(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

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

    private void awaitVisible(View view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void splashLeadsToSignInAndSignInToToday() throws Exception {
        WBSplashActivity splash = Robolectric.buildActivity(WBSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent toLogin = awaitStarted(splash);
        assertEquals(WBLoginActivity.class.getName(), toLogin.getComponent().getClassName());

        WBLoginActivity login = Robolectric.buildActivity(WBLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText("anna.berg@example.com");
        login.findViewById(R.id.email_arrow).performClick();
        View passwordLayout = login.findViewById(R.id.password_layout);
        awaitVisible(passwordLayout);
        assertEquals(View.VISIBLE, passwordLayout.getVisibility());

        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText("anna-pass");
        login.findViewById(R.id.password_arrow).performClick();
        Intent toToday = awaitStarted(login);
        assertEquals(TodayActivity.class.getName(), toToday.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNotNull(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                .getString("auth_token", null));
    }

    @Test
    public void signedInUserGoesToTodayAndTheMenuOpensEachScreen() throws Exception {
        java.net.HttpURLConnection login = (java.net.HttpURLConnection)
                new java.net.URL(server.getBaseUrl() + "/wb/index.php/api/login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("grant_type=password&username=anna.berg%40example.com&password=anna-pass"
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String token = new org.json.JSONObject(new String(login.getInputStream().readAllBytes(),
                java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("data").getJSONObject("data").getString("access_token");
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                .edit().putBoolean("logged_in", true).putString("auth_token", token).commit();

        WBSplashActivity splash = Robolectric.buildActivity(WBSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent toToday = awaitStarted(splash);
        assertEquals(TodayActivity.class.getName(), toToday.getComponent().getClassName());

        String[] screens = {"notifications.NotificationActivity", null, "mywork.MyWorkListActivity",
                "boards.BoardListActivity", "objectives.ObjectivesActivity", "meeting.MeetingActivity",
                "teamwork.TeamsActivity", "badge.SelectBadgeActivity", "settings.SettingsActivity", "help.HelpActivity",
                "search.SearchActivity"};
        for (int position = 0; position < screens.length; position++) {
            if (screens[position] == null) {
                continue;
            }
            int index = position == 10 ? 100 : position;
            TodayActivity today = Robolectric.buildActivity(TodayActivity.class, toToday).setup().get();
            today.onMenuItemSelected(index);
            Intent next = awaitStarted(today);
            assertEquals("com.brilalor.android.app." + screens[position], next.getComponent().getClassName());
            android.app.Activity opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
                    .setup().get();
            ShadowLooper.idleMainLooper();
            assertTrue(!opened.isFinishing());
        }
    }
}
