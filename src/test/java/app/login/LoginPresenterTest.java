/*
 * Drives LoginPresenter through its login, profile and work-stream-member requests against a stub
 * server that starts signed out. One shared DataListener records the last result or error and sets
 * done, and await spins the main looper until done, then resets it, so each step waits for its own
 * answer. The steps run in order: a failed login, then a good login whose token is saved to
 * preferences, then the profile and member fetches. A stopped server shows up as a network error.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.callback.ErrorInfo;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.service.DataListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    private StubServer server;
    private Object result;
    private ErrorInfo failure;
    /**
     * Set by any callback and cleared by await, so a leftover true never ends the next wait early.
     */
    private boolean done;

    /**
     * onResult receives the request's CompositeKey, whose second part names the request that
     * answered.
     */
    private final DataListener listener = new DataListener() {
        @Override
        public void onResult(Object data) {
            result = data;
            done = true;
        }

        @Override
        public void onFailure(ErrorInfo error, Object data) {
            failure = error;
            done = true;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
            done = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubSession.startSignedOut();
        DataFactory.clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await() throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about five seconds, idling the main looper so
        // callbacks posted to it run.
        for (int i = 0; i < 500 && !done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer", done);
        done = false;
    }

    private String key(Object data) {
        return ((CompositeKey) data).getSecond();
    }

    @Test
    public void logInFetchProfileAndMembers() throws Exception {
        LoginPresenter presenter = new LoginPresenter(listener);
        presenter.login("anna.berg@example.com", "wrong");
        await();
        // A wrong password still ends in onResult for filter_login; the failure shows only as a
        // null user and a non-empty error message.
        assertEquals("filter_login", key(result));
        assertNull(presenter.getUser());
        assertFalse(presenter.getErrorMessage().isEmpty());

        presenter.login("anna.berg@example.com", "anna-pass");
        await();
        // The user's name is used as the token and stored under auth_token in the app's
        // preferences before the profile request.
        String token = presenter.getUser().getName();
        assertNotNull(token);
        // A successful login also saved the server's base URL under pref_url_main.
        assertEquals(server.getBaseUrl(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                .getString("pref_url_main", null));
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                .edit().putString("auth_token", token).commit();

        presenter.fetchProfile();
        await();
        assertEquals("filter_profile", key(result));
        assertNotNull(presenter.getProfile());

        presenter.fetchWorkStreamMembers();
        await();
        assertEquals("filter_work_stream_mamber", key(result));
        assertFalse(presenter.getWorkStreamMembers().getMembers().isEmpty());
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        // With the server stopped before login the request cannot connect, and DialogUtils classes
        // the resulting error as a network error.
        server.stop();
        LoginPresenter presenter = new LoginPresenter(listener);
        presenter.login("anna.berg@example.com", "anna-pass");
        await();
        assertTrue(DialogUtils.isNetworkError(failure));
    }
}
