/*
 * Drives the Today DashboardFilter's create_agenda request for a meeting against a stub server,
 * after signing in through MeetingServiceHandlerTest. The createAgenda helper sets the composite
 * key and a meeting_model parameter, attaches a listener, executes, then spins the main looper
 * until the listener records success or failure. A known calendar event gets a meeting id written
 * into its model, while an unknown one fails and keeps its empty id.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.meetings.MeetingModel;
import app.request.CompositeKey;
import app.service.DataFactory;
import com.brilalor.android.app.meeting.MeetingServiceHandlerTest;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** Today's agenda creation for a calendar event (DashboardFilter create_agenda) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFilterMeetingsTest {

    private StubServer server;
    /**
     * Null while a request is pending, true after onSuccess and false after onError or onRetry;
     * the polling loop in createAgenda reads it.
     */
    private Boolean succeeded;

    @Before
    public void setUp() throws Exception {
        // Starts the stub server signed out, then clears DataFactory and signs in, in that order,
        // before each test.
        server = StubSession.startSignedOut();
        DataFactory.clearAll();
        MeetingServiceHandlerTest.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean createAgenda(MeetingModel meeting) throws InterruptedException {
        // Key, params and listener are set again on every call, so a second call replaces what the
        // first one set on the TODAY instance.
        DashboardFilter filter = (DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY);
        filter.setKey(new CompositeKey("type_today", "create_agenda"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("meeting_model", meeting);
        filter.setParams(params);
        // Cleared before execute so the loop below waits for this request's answer, not the
        // previous one's.
        succeeded = null;
        filter.setListener(new ResponseListener() {
            public void onStart() {
            }

            public void onCancel() {
            }

            public void onSuccess(Object payload) {
                succeeded = true;
            }

            public void onError(ErrorInfo errorInfo, Object payload) {
                succeeded = false;
            }

            // A retry counts as a failure so the wait ends instead of running out.
            public void onRetry() {
                succeeded = false;
            }

            public void onComplete() {
            }
        });
        // execute(true) returns before the answer arrives; the loop idles the Robolectric main
        // looper every 10 ms for at most 500 rounds, about five seconds, until a callback sets
        // succeeded.
        filter.execute(true);
        for (int i = 0; i < 500 && succeeded == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails with "no answer" if no callback fired in that time.
        assertNotNull("no answer", succeeded);
        return succeeded;
    }

    @Test
    public void anAgendaIsCreatedForAKnownEventOnly() throws Exception {
        MeetingModel event = new MeetingModel("", "evt-9", "Quarterly planning", "4:00 PM", 1772728200L,
                0, 2, "", "Anna", "Berg", false, 3);
        assertEquals(true, createAgenda(event));
        // A successful create writes the new meeting id back into the model that was passed in.
        assertFalse(event.getMeetingId().isEmpty());

        MeetingModel unknown = new MeetingModel("", "evt-404", "Lunch", "1:00 PM", 1772728200L,
                0, 1, "", "Anna", "Berg", false, 3);
        assertFalse(createAgenda(unknown));
        assertEquals("", unknown.getMeetingId());
    }
}
