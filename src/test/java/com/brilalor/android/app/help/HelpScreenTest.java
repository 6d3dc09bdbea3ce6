/*
 * Checks that the help screen, opened with a menu index, loads the intro page under the configured
 * server base URL. It then fetches that same address itself to confirm the page answers 200 and
 * carries the user resources heading. Each test has its own signed-in server, started in setUp and
 * stopped in tearDown.
 */
package com.brilalor.android.app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import app.util.ServerConfig;
import com.brilalor.android.app.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started with a signed-in account before each test, and tearDown stops it,
        // so no server outlives the test that started it.
        server = StubSession.start("anna.berg@example.com", "anna-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void helpShowsTheUserResourcesPage() throws Exception {
        StubSession.launch();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("from_index", 9)).setup().get();
        // Running the main looper lets any load the activity posted during setup happen before the
        // WebView's last loaded URL is read.
        ShadowLooper.idleMainLooper();
        WebView page = help.findViewById(R.id.webview);
        assertEquals(ServerConfig.getInstance().getBaseUrl() + "/app/guru/intro.html", shadowOf(page).getLastLoadedUrl());
        // what the WebView gets at that address
        java.net.HttpURLConnection shown = (java.net.HttpURLConnection) new java.net.URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // The test repeats the WebView's request with HttpURLConnection, because the shadow
        // WebView only records the URL and never fetches it.
        assertEquals(200, shown.getResponseCode());
        assertTrue(new String(shown.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("User resources"));
    }
}
