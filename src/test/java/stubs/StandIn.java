package stubs;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.service.DataFactory;
import app.util.ApiUrls;
import app.util.ServerConfig;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the server stand-in with one user signed in (the token stored where the app reads
 * it), a listener for the app's requests and a handler for the codes of its background tasks.
 */
public final class StandIn implements ResponseListener {

    public final StubServer server;
    public Object success;
    public ErrorInfo error;
    public final List<Integer> codes = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
        }
    };
    private boolean done;

    private StandIn(StubServer server) {
        this.server = server;
    }

    /** Starts the stand-in, points the app at it and signs the user in. */
    public static StandIn signIn(String email, String password) throws Exception {
        StandIn standIn = new StandIn(StubServer.start(0));
        ServerConfig.getInstance().defaultBaseUrl = standIn.server.getBaseUrl();
        ServerConfig.getInstance().setBaseUrl(null);
        ApiUrls.refreshUrls();
        DataFactory.clearAll();
        HttpURLConnection login = (HttpURLConnection) new URL(standIn.server.getBaseUrl() + StubServer.API + "login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = login.getOutputStream()) {
            out.write(("grant_type=password&username=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String token = new JSONObject(answer).getJSONObject("data").getJSONObject("data").getString("access_token");
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                .edit().putString("auth_token", token).commit();
        return standIn;
    }

    /** Sends the request the way the screens do, and waits for its answer; true on success. */
    public boolean send(BaseRequest request, String action, HashMap<String, Object> params) throws InterruptedException {
        success = null;
        error = null;
        request.setParams(params);
        request.setKey(new CompositeKey("test", action));
        request.setListener(this);
        request.execute(true);
        await(() -> done);
        done = false;
        return success != null;
    }

    /** Runs the main looper until a background task has posted its result code, and returns it. */
    public int awaitCode() throws InterruptedException {
        int before = codes.size();
        await(() -> codes.size() > before);
        return codes.get(codes.size() - 1);
    }

    public void stop() {
        server.stop();
    }

    private interface Condition {
        boolean met();
    }

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.met(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer", condition.met());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSuccess(Object payload) {
        success = payload;
    }

    @Override
    public void onError(ErrorInfo errorInfo, Object payload) {
        error = errorInfo;
    }

    @Override
    public void onRetry() {
        error = new ErrorInfo();
    }

    @Override
    public void onComplete() {
        done = true;
    }
}
