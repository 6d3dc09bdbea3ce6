/*
 * Robolectric tests drive the meeting handler through the same key-and-params requests the screens
 * send, against a StubServer that starts signed out and is stopped after each test. Each test
 * first signs in through the login presenter, stores the token and profile, and then calls send,
 * which loads params into the handler, runs it and polls the main looper until the shared listener
 * records success or failure. The handler's getters are read after each answer, so a test asserts
 * only on the state left by its latest request. Times are Unix seconds measured from weekStart.
 */
package com.brilalor.android.app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.epa.MeetingDetails;
import app.epa.MeetingItem;
import app.epa.ScheduleItem;
import app.list.ListItem;
import app.login.LoginPresenter;
import app.meetings.MeetingModel;
import app.request.CompositeKey;
import app.service.DataFactory;
import app.service.DataListener;
import com.brilalor.android.app.BrilaLorApplication;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** The meeting requests as the screens send them, against the server stand-in (signed in as Anna). */
@RunWith(RobolectricTestRunner.class)
public class MeetingServiceHandlerTest {

    private StubServer server;
    private MeetingServiceHandler handler;
    /**
     * Null means no answer yet; send resets it before each request so an earlier result cannot end
     * the wait.
     */
    private Boolean succeeded;
    /** Monday, March 2, 2026, 00:00 here: the seed's meeting week. */
    private long weekStart;

    /**
     * Shared by every send call; a retry counts as failure, just as an error does, so send returns
     * false for both.
     */
    private final ResponseListener listener = new ResponseListener() {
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

        public void onRetry() {
            succeeded = false;
        }

        public void onComplete() {
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server starts before DataFactory is cleared and before sign-in, because signIn makes
        // requests that need it running.
        server = StubSession.startSignedOut();
        DataFactory.clearAll();
        signIn();
        // The handler is taken only after sign-in, so it is created after the token and profile
        // are in place.
        handler = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        Calendar monday = Calendar.getInstance();
        // clear zeroes the hour, minute, second and millisecond fields; without it the week would
        // start at the current time of day instead of local midnight.
        monday.clear();
        monday.set(2026, Calendar.MARCH, 2);
        // Converted from milliseconds to whole seconds because the request params are in seconds.
        weekStart = monday.getTimeInMillis() / 1000;
    }

    /** Signs Anna in at the stand-in as the app does: token in the preferences, profile on the app. */
    public static void signIn() throws InterruptedException {
        // An array, so the anonymous listener can set the flag while it stays effectively final.
        final boolean[] done = {false};
        DataListener listener = new DataListener() {
            public void onResult(Object data) {
                done[0] = true;
            }

            public void onFailure(ErrorInfo error, Object data) {
                done[0] = true;
            }

            public void onCancel() {
            }

            public void onFinish() {
            }
        };
        LoginPresenter login = new LoginPresenter(listener);
        login.login("anna.berg@example.com", "anna-pass");
        // Runs the main looper at most 500 times with a 10 ms sleep, about five seconds in all,
        // and stops as soon as either callback fires; success and failure both end the wait.
        for (int i = 0; i < 500 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // commit writes synchronously, so the auth_token value is stored before the profile
        // request goes out.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                .edit().putString("auth_token", login.getUser().getName()).commit();
        // Reset, or the second wait would end at once on the first request's flag.
        done[0] = false;
        login.fetchProfile();
        for (int i = 0; i < 500 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        BrilaLorApplication.getInstance().setProfile(login.getProfile());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the key with the params as the screens do and waits for the answer. */
    private boolean send(String key, Object... params) throws InterruptedException {
        // params are read as alternating name and value pairs, so a call must pass an even count:
        // an odd count makes params[i + 1] throw ArrayIndexOutOfBoundsException.
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        succeeded = null;
        handler.setParams(map);
        handler.setKey(new CompositeKey("meeting", key));
        handler.setListener(listener);
        handler.execute(true);
        // Same bounded polling as signIn, about five seconds; if neither callback fires,
        // assertNotNull fails with the key in its message.
        for (int i = 0; i < 500 && succeeded == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no answer to " + key, succeeded);
        return succeeded;
    }

    private List<MeetingModel> weekMeetings() throws InterruptedException {
        // The range covers six days: 6 * 86400 seconds from weekStart, minus one so the end is the
        // last second of the sixth day.
        assertTrue(send("fetch_custom_meetings", "start_time", weekStart, "end_time", weekStart + 6 * 86400 - 1));
        List<MeetingModel> found = new ArrayList<>();
        // Keeps only MeetingModel rows, so header rows fall out of the result.
        for (ListItem row : handler.getMeetingItems()) {
            if (row instanceof MeetingModel) {
                found.add((MeetingModel) row);
            }
        }
        return found;
    }

    /**
     * Refetches the week on every call, so it reflects the server after the latest change, and
     * returns null when no meeting has that exact name.
     */
    private MeetingModel named(String name) throws InterruptedException {
        for (MeetingModel meeting : weekMeetings()) {
            if (meeting.getMeetingName().equals(name)) {
                return meeting;
            }
        }
        return null;
    }

    @Test
    public void customMeetingsOfARangeComeInSixDaysWithPlaceholders() throws Exception {
        List<MeetingModel> meetings = weekMeetings();
        List<ListItem> rows = handler.getMeetingItems();
        // Twelve rows come back, but only four of them are MeetingModel instances; the rest
        // include the header at index 0 and the placeholder at index 9.
        assertEquals(12, rows.size());
        assertEquals(ListItem.ItemType.CUSTOM_MEETING_HEADER.ordinal(), rows.get(0).getPriority());
        assertEquals("101", ((MeetingModel) rows.get(1)).getMeetingId());
        assertEquals(4, meetings.size());
        assertEquals(3, meetings.get(0).getParticipantCount());
        assertEquals(2, meetings.get(0).getTopicCount());
        assertTrue(meetings.get(0).isRecurring());
        assertEquals(1, meetings.get(1).getMeetingType());
        // The fourth meeting's id is the text "null", not a null reference.
        assertEquals("null", meetings.get(3).getMeetingId());
        assertEquals("app.meetings.MeetingNoItemModel", rows.get(9).getClass().getName());
    }

    @Test
    public void createdCustomMeetingIsListedUpdatedAndDeleted() throws Exception {
        JSONArray attendees = new JSONArray().put(new JSONObject().put("id", "2"));
        // Starts at weekStart + 86400 + 8 * 3600, which is 08:00 on the second day, and ends one
        // hour later.
        assertTrue(send("custom_send_invite", "name", "Retro", "description", "Sprint 9", "location", "Room 2",
                "startTime", weekStart + 86400 + 8 * 3600, "endTime", weekStart + 86400 + 9 * 3600,
                "attendees", attendees));
        String id = handler.getCreatedMeeting().getMeetingId();
        assertEquals("Retro", handler.getCreatedMeeting().getMeetingName());
        MeetingModel listed = named("Retro");
        assertEquals(id, listed.getMeetingId());
        // One attendee is sent, yet the listed meeting reports two participants.
        assertEquals(2, listed.getParticipantCount());
        assertEquals(3, listed.getMeetingType());

        assertTrue(send("custom_update_invite", "save_meeting_id", id, "name", "Sprint retro", "description", "",
                "location", "Room 3", "startTime", weekStart + 86400 + 8 * 3600,
                "endTime", weekStart + 86400 + 9 * 3600, "attendees", attendees));
        assertNull(named("Retro"));
        assertEquals(id, named("Sprint retro").getMeetingId());

        assertTrue(send("custom_delete_meeting", "meeting_id", id));
        assertNull(named("Sprint retro"));
        // A second delete of the same id reaches the listener as a failure, so send returns false.
        assertFalse(send("custom_delete_meeting", "meeting_id", id));
    }

    @Test
    public void oneOnOneIsSentWithType1() throws Exception {
        JSONArray attendees = new JSONArray().put(new JSONObject().put("id", 1).put("isOrganizer", 1))
                .put(new JSONObject().put("id", 3).put("isOrganizer", 0));
        // Offsets 7200 and 9000 seconds put the meeting from 02:00 to 02:30 on the first day.
        assertTrue(send("custom_send_1_on_1_invite", "startTime", weekStart + 7200, "endTime", weekStart + 9000,
                "location", "Cafe", "attendees", attendees));
        String id = handler.getCreatedMeeting().getMeetingId();
        assertTrue(send("fetch_filtered_meetings", "start_time", weekStart, "end_time", weekStart + 6 * 86400 - 1,
                "type", 1));
        List<String> ids = new ArrayList<>();
        for (ListItem row : handler.getMeetingItems()) {
            if (row instanceof MeetingModel) {
                assertEquals(1, ((MeetingModel) row).getMeetingType());
                ids.add(((MeetingModel) row).getMeetingId());
            }
        }
        // With type 1 every listed row must be type 1, and the new meeting comes before the
        // existing one, "102".
        assertEquals(List.of(id, "102"), ids);
    }

    @Test
    public void meetingDetailCarriesTopicsTakeawaysAndAnUnknownIdIsAnError() throws Exception {
        assertTrue(send("new_meeting_detail", "meeting_id", "101"));
        MeetingItem meeting = handler.getMeetingDetail();
        assertEquals("Mobile weekly", meeting.getName());
        assertEquals("2", meeting.getMeetingType());
        assertEquals(2, meeting.getAgendaItems().size());
        MeetingDetails topic = (MeetingDetails) meeting.getAgendaItems().get(0);
        assertEquals("<p>Release blockers</p>", topic.getDescription());
        assertEquals(ListItem.ItemType.MEETING_TOPIC.ordinal(), topic.getPriority());
        assertEquals(1, topic.getTakeaways().size());
        assertEquals(ListItem.ItemType.MEETING_NOTES.ordinal(), meeting.getTakeaways().get(0).getPriority());
        assertEquals(3, meeting.getInvitees().size());
        assertEquals(1, meeting.getPriorMeetings().size());

        // An unknown id still reaches onSuccess; the failure shows only as a null detail and the
        // handler's error message.
        assertTrue(send("new_meeting_detail", "meeting_id", "999"));
        assertNull(handler.getMeetingDetail());
        assertEquals("No such meeting.", handler.getErrorMessage());
    }

    @Test
    public void offlineDetailComesFromItsOwnCache() throws Exception {
        // Both detail requests run while online, so cached detail for "102" exists before the
        // network is removed.
        assertTrue(send("new_meeting_detail", "meeting_id", "102"));
        assertTrue(send("meeting_detail", "meeting_id", "102"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and a stopped server, so this detail can only come from cached data.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        assertTrue(send("new_meeting_detail", "meeting_id", "102"));
        assertEquals("Cafe", handler.getMeetingDetail().getMeetingLocation());
    }

    @Test
    public void topicsAndTakeawaysAreAddedEditedAndDeleted() throws Exception {
        // id "0" adds a new entry, while a real id such as "202" below edits that topic's text.
        assertTrue(send("add_topic", "description", "<p>Budget</p>", "id", "0", "tag", "topic", "meeting_id", "101"));
        assertTrue(send("add_takeaway", "description", "Ask finance", "id", "0", "tag", "note", "meeting_id", "101"));
        assertTrue(send("add_takeaway_to_topic", "topic_id", "202", "meeting_id", "101",
                "description", "Watch the dashboard", "id", "0", "tag", "note"));
        assertTrue(send("add_topic", "description", "<p>Crash-free rate</p>", "id", "202", "tag", "topic",
                "meeting_id", "101"));
        assertTrue(send("meeting_detail", "meeting_id", "101"));
        MeetingItem meeting = handler.getMeetingDetail();
        // The counts after two additions: two seeded topics plus one new one, and one seeded
        // takeaway plus one new one.
        assertEquals(3, meeting.getAgendaItems().size());
        assertEquals(2, meeting.getTakeaways().size());

        assertTrue(send("topic_details", "topic_id", "202"));
        MeetingDetails topic = handler.getTopicDetail();
        assertEquals("<p>Crash-free rate</p>", topic.getDescription());
        assertEquals("Watch the dashboard", ((MeetingDetails) topic.getTakeaways().get(0)).getDescription());

        assertTrue(send("delete_topic", "topic_id", "201"));
        assertTrue(send("delete_takeaway", "takeaway_id", "302"));
        // Deleting topic 201 again fails because it is already gone.
        assertFalse(send("delete_topic", "topic_id", "201"));
        assertTrue(send("meeting_detail", "meeting_id", "101"));
        assertEquals(2, handler.getMeetingDetail().getAgendaItems().size());
        assertEquals(1, handler.getMeetingDetail().getTakeaways().size());
    }

    @Test
    public void convertingToAnActionItemOnlyOnce() throws Exception {
        assertTrue(send("topic_convert_to_ai", "topic_id", "202", "meeting_id", "101"));
        assertEquals("", handler.getErrorMessage());
        // The repeated conversion still reaches onSuccess, but the error message is no longer
        // empty.
        assertTrue(send("topic_convert_to_ai", "topic_id", "202", "meeting_id", "101"));
        assertFalse(handler.getErrorMessage().isEmpty());
        assertTrue(send("topic_details", "topic_id", "202"));
        assertEquals(ListItem.ItemType.MEETING_AI.ordinal(), handler.getTopicDetail().getPriority());
    }

    @Test
    public void closingTwiceAnswersTheErrorTextsAndADeletedMeetingIsGone() throws Exception {
        assertTrue(send("close_meeting", "meeting_id", "101", "future_close", "0"));
        // The close result carries its outcome in its name fields: "ok" in the last name on
        // success.
        assertEquals("ok", handler.getCloseResult().getLastName());
        assertTrue(send("close_meeting", "meeting_id", "101", "future_close", "0"));
        // On the second close the last name is null and the first name holds the error text.
        assertNull(handler.getCloseResult().getLastName());
        assertFalse(handler.getCloseResult().getFirstName().isEmpty());
        assertTrue(send("delete_meeting", "meeting_id", "101"));
        // After deletion, the detail request for the same id fails through the listener.
        assertFalse(send("meeting_detail", "meeting_id", "101"));
    }

    @Test
    public void summaryOfAnUnknownMeetingIsAnError() throws Exception {
        assertTrue(send("send_meeting", "meeting_id", "103"));
        // A known meeting leaves the error message null, not empty.
        assertNull(handler.getErrorMessage());
        assertTrue(send("send_meeting", "meeting_id", "999"));
        assertEquals("No such meeting.", handler.getErrorMessage());
    }

    @Test
    public void legacyListGroupsByDayUnderHeaders() throws Exception {
        // Sent without params; send then builds an empty map.
        assertTrue(send("fetch_meetings"));
        List<ListItem> rows = handler.getMeetingList().getChildren();
        assertEquals(ListItem.ItemType.MEETING_LIST_HEADER.ordinal(), rows.get(0).getPriority());
        assertEquals("100", ((MeetingItem) rows.get(1)).getId());
        // Eleven rows: five day headers and six meetings, each header placed before its day's
        // meetings.
        assertEquals(11, rows.size()); // 6 meetings on 5 days
        assertTrue(handler.getMeetingList().isExpanded());
    }

    @Test
    public void invitationListsAndSearches() throws Exception {
        assertTrue(send("invite_teams"));
        assertEquals(2, handler.getTeams().getItems().size());
        assertEquals(3, handler.getUserMembers().size());
        // Groups are keyed by team id as a string; team "2" holds two members.
        assertEquals(2, handler.getTeams().getGroups().get("2").size());
        assertTrue(send("invite_user_search", "invite_user_name", "chl"));
        assertEquals(1, handler.getUserSearchResults().size());
        assertTrue(send("invite_team_search", "invite_team_name", "web"));
        assertEquals(1, handler.getSearchedTeams().getItems().size());
        assertTrue(send("fetch_1_on_1_meeting_member"));
        assertEquals(2, handler.getOneOnOneMembers().size());
    }

    @Test
    public void savedGroupMeetingAndEpaAreStored() throws Exception {
        JSONArray selected = new JSONArray().put(new JSONObject().put("userId", "3").put("teamId", "1"));
        // An empty save_meeting_id creates a new meeting rather than updating one.
        assertTrue(send("send_invite", "save_meeting_id", "", "meeting_name", "Kickoff", "meetingSelectedUser", selected,
                "interval", "0", "location", "Hall", "meeting_objective", "Start", "meetingSetupDateTime", "Mar 06, 2026"));
        assertEquals("Kickoff", handler.getMeetingDetail().getName());
        // One selected user is sent, yet the stored meeting lists two invitees.
        assertEquals(2, handler.getMeetingDetail().getInvitees().size());

        assertTrue(send("send_epa", "meeting_id", "102", "align", "5", "perform", "5", "engage", "4", "comp", "3"));
        assertTrue(send("meeting_detail", "meeting_id", "102"));
        // The scores sent for "102" are read back from its first participant after a fresh detail
        // fetch.
        ScheduleItem mine = (ScheduleItem) handler.getMeetingDetail().getParticipants().get(0);
        assertEquals("5", mine.getAlignment());
        assertEquals("3", mine.getCompetency());
    }
}
