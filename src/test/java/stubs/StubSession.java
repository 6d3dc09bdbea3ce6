package stubs;

import android.content.Context;
import android.os.AsyncTask;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.service.DataFactory;
import app.service.DataListener;
import app.util.ApiUrls;
import app.util.ServerConfig;
import com.android.volley.RequestQueue;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: points the app at a stand-in and signs a user in, as the login screen leaves it. */
public final class StubSession {

    private StubSession() {
    }

    /** Starts the stand-in and points ServerConfig and ApiUrls at it; no one is signed in. */
    public static StubServer startSignedOut() throws Exception {
        StubServer server = StubServer.start(0);
        server.beforeStop = StubSession::awaitRequestsInFlight;
        ServerConfig.getInstance().defaultBaseUrl = server.getBaseUrl();
        ServerConfig.getInstance().setBaseUrl(null);
        ApiUrls.refreshUrls();
        return server;
    }

    /** Starts the stand-in, points ServerConfig and ApiUrls at it and signs the user in. */
    public static StubServer start(String email, String password) throws Exception {
        StubServer server = startSignedOut();
        DataFactory.clearAll();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + StubServer.API + "login").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("grant_type=password&username=" + URLEncoder.encode(email, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String token = new JSONObject(answer).getJSONObject("data").getJSONObject("data").getString("access_token");
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                .edit().putString("auth_token", token).commit();
        return server;
    }

    /** Makes the stand-in's tenant sign in through its company page (sso_only "1"). */
    public static void companyTenant(StubServer server) throws Exception {
        server.data.getJSONObject("tenant").put("sso_only", "1")
                .put("saml_sso_url", server.getBaseUrl() + LoginEndpoints.SSO_PATH);
    }

    /** The stand-in's live data, for a test to arrange a case or read what a request stored. */
    public static JSONObject data(StubServer server) {
        return server.data;
    }

    /** The key of the last password reset mail sent to the address (as the mailed link carries it). */
    public static String mailedResetKey(StubServer server, String email) throws Exception {
        return server.findUserByEmail(email).getString("activkey");
    }

    /** The stand-in's stored user with that address, or null. */
    public static JSONObject user(StubServer server, String email) throws Exception {
        return server.findUserByEmail(email);
    }

    /** The stand-in's stored teams. */
    public static org.json.JSONArray teams(StubServer server) {
        return server.teams;
    }

    /** Starts the app signed in (the splash loads the profile); returns the Intent it sends to Today. */
    public static android.content.Intent launch() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                .edit().putBoolean("logged_in", true).commit();
        android.app.Activity splash = org.robolectric.Robolectric.buildActivity(
                com.brilalor.android.app.login.WBSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        await(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        return org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer");
        }
    }

    /**
     * Runs the main looper until the requests the app started (on its Volley queue, in background
     * tasks) have answered and their answers have run, so that none lands in the next test, or on
     * a screen that a turn has replaced.
     */
    public static void awaitRequestsInFlight() {
        try {
            await(() -> {
                boolean answered = !inFlight();
                ShadowLooper.idleMainLooper();
                return answered && !inFlight();
            });
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean inFlight() {
        boolean[] found = new boolean[1];
        RequestQueue queue = ReflectionHelpers.getStaticField(BaseRequest.class, "requestQueue");
        if (queue != null) {
            // a filter that cancels nothing: it sees each request not finished yet
            queue.cancelAll(request -> {
                found[0] = true;
                return false;
            });
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return found[0] || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
    }

    /** Records the answer a request's listener (or a presenter's DataListener) gets. */
    public static class Answer implements ResponseListener, DataListener {
        public volatile String success;
        public volatile ErrorInfo error;
        public volatile boolean retry;

        public boolean done() {
            return success != null || error != null || retry;
        }

        /** Waits for the answer, then clears it for the next request. */
        public Answer await() throws InterruptedException {
            StubSession.await(this::done);
            Answer got = new Answer();
            got.success = success;
            got.error = error;
            got.retry = retry;
            success = null;
            error = null;
            retry = false;
            return got;
        }

        @Override public void onStart() { }
        @Override public void onCancel() { }
        @Override public void onComplete() { }
        @Override public void onSuccess(Object key) { success = ((CompositeKey) key).getSecond(); }
        @Override public void onError(ErrorInfo info, Object key) { error = info; }
        @Override public void onRetry() { retry = true; }
        @Override public void onResult(Object key) { onSuccess(key); }
        @Override public void onFailure(ErrorInfo info, Object key) { onError(info, key); }
        @Override public void onFinish() { onRetry(); }
    }
}
