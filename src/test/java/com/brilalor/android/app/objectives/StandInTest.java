package com.brilalor.android.app.objectives;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.service.DataFactory;
import app.util.ServerConfig;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;

/** Runs area requests as the screens do (DataFactory, params, key, listener, execute) against the stand-in. */
public abstract class StandInTest {

    protected StubServer server;
    protected Object answered;
    protected ErrorInfo failed;
    private volatile boolean done;

    private final ResponseListener listener = new ResponseListener() {
        public void onStart() {
        }

        public void onCancel() {
        }

        public void onSuccess(Object payload) {
            answered = payload;
        }

        public void onError(ErrorInfo errorInfo, Object payload) {
            failed = errorInfo;
        }

        public void onRetry() {
        }

        public void onComplete() {
            done = true;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        ServerConfig.getInstance().defaultBaseUrl = server.getBaseUrl();
        ServerConfig.getInstance().setBaseUrl(null);
        DataFactory.clearAll();
        signIn("anna.berg@example.com", "anna-pass");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void signIn(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/wb/index.php/api/login").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("grant_type=password&username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password)
                    .getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONObject("data").getString("access_token");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR",
                Context.MODE_PRIVATE).edit().putString("auth_token", token).commit();
    }

    /** The request of the type with params and key set, as the screens set them up. */
    @SuppressWarnings("unchecked")
    protected <T extends BaseRequest> T prepare(DataFactory.DataType type, String action, Object... params) {
        T request = (T) DataFactory.getInstance(type);
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        request.setParams(map);
        request.setKey(new CompositeKey(type.name().toLowerCase(), action));
        request.setListener(listener);
        return request;
    }

    /** Executes the request and waits for its answer. */
    protected <T extends BaseRequest> T send(T request) throws InterruptedException {
        start(request);
        await();
        return request;
    }

    protected void start(BaseRequest request) {
        answered = null;
        failed = null;
        done = false;
        request.execute(true);
    }

    protected void await() throws InterruptedException {
        for (int i = 0; i < 500 && !done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer", done);
    }

    protected <T extends BaseRequest> T run(DataFactory.DataType type, String action, Object... params)
            throws InterruptedException {
        return send(prepare(type, action, params));
    }

    protected String action() {
        return ((CompositeKey) answered).getSecond();
    }
}
