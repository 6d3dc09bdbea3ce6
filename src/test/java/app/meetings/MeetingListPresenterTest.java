/*
 * Exercises MeetingListPresenter's range loading, agenda creation and add-to-agenda requests
 * against the stub server. The shared listener sets succeeded to true on a result and false on a
 * failure or finish. await polls the main looper until succeeded is set, returns it and clears it,
 * so each request is awaited in turn. midnight builds local day starts in seconds for the ranges,
 * and meetings() picks the MeetingModel rows out of a list that also holds date headers.
 */
package app.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.callback.ErrorInfo;
import app.list.ListItem;
import app.service.DataFactory;
import app.service.DataListener;
import app.util.CommonUtils;
import com.brilalor.android.app.meeting.MeetingServiceHandlerTest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** The meeting list's requests (MeetingListPresenter through MeetingRequests) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingListPresenterTest {

    private StubServer server;
    private Boolean succeeded;
    private MeetingListPresenter presenter;

    @Before
    public void setUp() throws Exception {
        server = StubSession.startSignedOut();
        DataFactory.clearAll();
        MeetingServiceHandlerTest.signIn();
        presenter = new MeetingListPresenter(new DataListener() {
            public void onResult(Object data) {
                succeeded = true;
            }

            public void onFailure(ErrorInfo errorInfo, Object data) {
                succeeded = false;
            }

            public void onCancel() {
            }

            public void onFinish() {
                // onFinish counts as failure, so a finish without a result makes await return
                // false.
                succeeded = false;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean await() throws InterruptedException {
        for (int i = 0; i < 500 && succeeded == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no answer", succeeded);
        boolean result = succeeded;
        succeeded = null;
        return result;
    }

    private static long midnight(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day so only the date is set, giving local midnight;
        // Calendar is lenient by default, so a day of 0 rolls back to the last day of the previous
        // month; dividing by 1000 gives seconds.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis() / 1000;
    }

    private List<MeetingModel> meetings() {
        List<MeetingModel> found = new ArrayList<>();
        for (ListItem row : presenter.getMeetingList()) {
            if (row instanceof MeetingModel) {
                found.add((MeetingModel) row);
            }
        }
        return found;
    }

    @Test
    public void aRangeFromYesterdayPointsAtTodaysHeader() throws Exception {
        Calendar today = Calendar.getInstance();
        long yesterday = midnight(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) - 1);
        // yesterday + 6 * 86400 - 1 is the last second of the sixth day, so the range covers six
        // whole days starting yesterday.
        presenter.loadByTimeRange(yesterday, yesterday + 6 * 86400 - 1);
        assertTrue(await());
        // getMeetingCount is read as the list index of today's header; a value above 1 means
        // yesterday's rows come before it.
        int position = presenter.getMeetingCount();
        assertTrue(position > 1);
        MeetingDateHeaderModel header = (MeetingDateHeaderModel) presenter.getMeetingList().get(position);
        assertTrue(header.getHeaderText().endsWith(CommonUtils.formatMillis(System.currentTimeMillis(), "MMMM dd")));
        assertNull(presenter.getHeaderText());
    }

    @Test
    public void aCalendarEventGetsAnAgendaOnce() throws Exception {
        long monday = midnight(2026, Calendar.MARCH, 2);
        // Type 3 narrows the week to one meeting; the unfiltered load then lists more, and the
        // fourth meeting is a calendar event whose id reads "null".
        presenter.loadByTimeRangeAndType(monday, monday + 6 * 86400 - 1, 3);
        assertTrue(await());
        assertEquals(1, meetings().size());
        presenter.loadByTimeRange(monday, monday + 6 * 86400 - 1);
        assertTrue(await());
        MeetingModel event = meetings().get(3);
        assertEquals("null", event.getMeetingId());

        // Selecting the event creates its agenda and writes the new id into it; the type 3 list
        // then shows that id, and a second select fails.
        presenter.selectMeeting(event);
        assertTrue(await());
        assertFalse(event.getMeetingId().isEmpty());
        presenter.loadByTimeRangeAndType(monday, monday + 6 * 86400 - 1, 3);
        assertTrue(await());
        assertEquals(event.getMeetingId(), meetings().get(1).getMeetingId());
        presenter.selectMeeting(event);
        assertFalse(await());
    }

    @Test
    public void anItemIsAddedToAMeetingsAgenda() throws Exception {
        // Adds action item 201 to meeting 103; the week's list then shows one topic on the third
        // meeting.
        presenter.loadMeetings("103", "from_ai", "201");
        assertTrue(await());
        long monday = midnight(2026, Calendar.MARCH, 2);
        presenter.loadByTimeRange(monday, monday + 6 * 86400 - 1);
        assertTrue(await());
        assertEquals(1, meetings().get(2).getTopicCount());
        // An unknown meeting id fails and leaves getHeaderText null.
        presenter.loadMeetings("999", "from_ai", "201");
        assertFalse(await());
        assertNull(presenter.getHeaderText());
    }
}
