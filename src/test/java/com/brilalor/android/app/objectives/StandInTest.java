package com.brilalor.android.app.objectives;

import app.callback.ErrorInfo;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.service.DataFactory;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import stubs.StubServer;
import stubs.StubSession;

/**
 * Runs area requests as the screens do (DataFactory, params, key, listener, execute) against the
 * stand-in, signed in and answered through the shared stubs.StubSession.
 */
public abstract class StandInTest {

    protected StubServer server;
    protected ErrorInfo failed;
    private String action;
    private final StubSession.Answer answer = new StubSession.Answer();

    @Before
    public void startServer() throws Exception {
        signIn("anna.berg@example.com", "anna-pass");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the user in on a fresh stand-in. */
    protected void signIn(String email, String password) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubSession.start(email, password);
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
        request.setListener(answer);
        return request;
    }

    /** Executes the request and waits for its answer. */
    protected <T extends BaseRequest> T send(T request) throws InterruptedException {
        start(request);
        await();
        return request;
    }

    protected void start(BaseRequest request) {
        request.execute(true);
    }

    protected void await() throws InterruptedException {
        StubSession.Answer got = answer.await();
        action = got.success;
        failed = got.error;
    }

    protected <T extends BaseRequest> T run(DataFactory.DataType type, String action, Object... params)
            throws InterruptedException {
        return send(prepare(type, action, params));
    }

    /** The action of the request that succeeded last. */
    protected String action() {
        return action;
    }
}
