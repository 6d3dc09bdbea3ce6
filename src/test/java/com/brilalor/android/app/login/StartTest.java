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
}
