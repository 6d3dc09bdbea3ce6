package stubs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.request.BaseRequest;
import app.request.CompositeKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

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
        return new StandIn(StubSession.start(email, password));
    }

    /** Sends the request the way the screens do, and waits for its answer; true on success. */
    public boolean send(BaseRequest request, String action, HashMap<String, Object> params) throws InterruptedException {
        request.setParams(params);
        request.setKey(new CompositeKey("test", action));
        return answer(listener -> {
            request.setListener(listener);
            request.execute(true);
        });
    }

    /** Hands this listener to whatever starts a request, and waits for its answer; true on success. */
    public boolean answer(Consumer<ResponseListener> start) throws InterruptedException {
        success = null;
        error = null;
        start.accept(this);
        StubSession.await(() -> done);
        done = false;
        return success != null;
    }

    /** Runs the main looper until a background task has posted its result code, and returns it. */
    public int awaitCode() throws InterruptedException {
        int before = codes.size();
        StubSession.await(() -> codes.size() > before);
        return codes.get(codes.size() - 1);
    }

    public void stop() {
        server.stop();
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
