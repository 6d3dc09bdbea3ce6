/*
 * Robolectric tests of TodayActivity against a StubServer started per test. setUp builds the
 * screen from the launch intent and waits for action-item rows. rows(), items() and meetings() lay
 * the list out tall and sort its children by tag: a Response tag marks an action item, a
 * MeetingModel tag marks a meeting. Tests tap rows, date controls, sheets and dialogs, then wait
 * for the list or for StubSession.data to change. Some tests edit the server's data first and
 * rebuild the activity from the same launch intent, so that the screen loads the edited data.
 */
package com.brilalor.android.app.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.model.Response;
import com.brilalor.android.app.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** Today as the app shows it after sign-in, against the server stand-in (signed in as Anna). */
@RunWith(RobolectricTestRunner.class)
public class TodayTest {

    private StubServer server;
    private TodayActivity today;
    private Intent launch;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        // The launch intent is kept so later tests can rebuild TodayActivity after changing server
        // data.
        launch = StubSession.launch();
        today = Robolectric.buildActivity(TodayActivity.class, launch).setup().get();
        // Every test reads item rows, so setup waits until at least one has loaded.
        StubSession.await(() -> !items().isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView list() {
        return today.findViewById(R.id.recyclerView);
    }

    /** The action-item rows the list shows, laid out in a tall window. */
    private List<View> rows() {
        RecyclerView list = list();
        List<View> rows = new ArrayList<>();
        // Returns an empty list rather than throwing while the list or its adapter is not yet set,
        // so await conditions can call it early.
        if (list == null || list.getAdapter() == null) {
            return rows;
        }
        // EXACTLY specs at 8000 pixels high make the RecyclerView lay out every row, not just a
        // phone-sized window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View content = list.getChildAt(i).findViewById(R.id.content_layout);
            // Only children whose content_layout carries a Response tag count as item rows.
            // Headers and meeting rows have none.
            if (content != null && content.getTag() instanceof Response) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> items() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) {
            names.add(((Response) row.findViewById(R.id.content_layout).getTag()).getDescription());
        }
        return names;
    }

    private View row(String name) {
        for (View row : rows()) {
            if (name.equals(((Response) row.findViewById(R.id.content_layout).getTag()).getDescription())) {
                return row;
            }
        }
        // Returns null when no shown row has that description, so callers that dereference it fail
        // with NullPointerException.
        return null;
    }

    private Intent started() throws InterruptedException {
        // Peeks first so the wait does not consume the entry, then takes it.
        StubSession.await(() -> shadowOf(today).peekNextStartedActivity() != null);
        return shadowOf(today).getNextStartedActivity();
    }

    @Test
    public void todayListsTheDaysItemsAndMeetings() {
        assertTrue(items().contains("Write the 2.0 release notes"));
        assertTrue(items().size() > 1);
        // The adapter holds more than the item rows plus one, so other rows such as meetings are
        // shown too.
        assertTrue(list().getAdapter().getItemCount() > items().size() + 1);
        View row = row("Write the 2.0 release notes");
        // The comment and attachment counts come from the item's stored data.
        assertEquals("3", ((TextView) row.findViewById(R.id.ai_comment_count)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.ai_attachment_count)).getText().toString());
    }

    @Test
    public void theNextDayShowsItsOwnItems() throws Exception {
        List<String> todays = items();
        String label = ((TextView) today.findViewById(R.id.dateText)).getText().toString();
        today.findViewById(R.id.nextDate).performClick();
        // The next-day request is asynchronous, so the test waits until the names differ from
        // today's.
        StubSession.await(() -> !items().equals(todays));
        assertFalse(items().contains("Write the 2.0 release notes"));
        assertFalse(label.equals(((TextView) today.findViewById(R.id.dateText)).getText().toString()));
    }

    @Test
    public void doneMarksTheItemDoneAndItLeavesTheDay() throws Exception {
        View row = row("Write the 2.0 release notes");
        row.findViewById(R.id.done_layout).performClick();
        StubSession.await(() -> !items().isEmpty() && !items().contains("Write the 2.0 release notes"));
        // Done sets the stored state of item 201 to 0. The check does not wait, because the row
        // has already left the list.
        assertEquals(0, item(201).getInt("state"));
    }

    @Test
    public void theDaysMeetingsAreListed() throws Exception {
        org.json.JSONArray all = StubSession.data(server).getJSONObject("meetings").getJSONArray("items");
        // Moves the second stored meeting's start to now, in seconds, and then rebuilds the screen
        // so it loads that change.
        all.getJSONObject(1).put("start", System.currentTimeMillis() / 1000);
        today = Robolectric.buildActivity(TodayActivity.class, launch).setup().get();
        StubSession.await(() -> {
            ArrayList<View> shown = new ArrayList<>();
            if (list() != null) {
                // rows() is called for its layout side effect, because findViewsWithText only
                // searches laid-out children.
                rows();
                list().findViewsWithText(shown, "Mobile weekly", View.FIND_VIEWS_WITH_TEXT);
            }
            return !shown.isEmpty();
        });
        int timed = 0;
        for (int i = 0; i < list().getChildCount(); i++) {
            ArrayList<View> shown = new ArrayList<>();
            list().getChildAt(i).findViewsWithText(shown, "Mobile weekly", View.FIND_VIEWS_WITH_TEXT);
            if (!shown.isEmpty()) {
                TextView time = list().getChildAt(i).findViewById(R.id.time);
                assertEquals(View.VISIBLE, time.getVisibility());
                assertTrue(time.getText().toString(), time.getText().toString().contains(":"));
                timed++;
            }
        }
        // Exactly one row shows the meeting, and its time field is visible and contains a colon.
        assertEquals(1, timed);
    }

    @Test
    public void tomorrowMovesTheItemOffToday() throws Exception {
        row("Write the 2.0 release notes").findViewById(R.id.add_to_tomorrow).performClick();
        StubSession.await(() -> !items().isEmpty() && !items().contains("Write the 2.0 release notes"));
        // due at the start of tomorrow (the session's zone is UTC)
        assertEquals(app.util.CommonUtils.startOfDayEpochSeconds(tomorrow().getTime()), item(201).getLong("due_date"));
    }

    @Test
    public void deleteAsksThenRemovesTheItem() throws Exception {
        row("Write the 2.0 release notes").findViewById(R.id.more).performClick();
        // The delete action lives in the options layout that the more button opened. Its
        // confirmation dialog is pressed after idling the looper.
        today.findViewById(R.id.delete_layout).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubSession.await(() -> !items().isEmpty() && !items().contains("Write the 2.0 release notes"));
    }

    @Test
    public void addOpensANewActionItem() throws Exception {
        today.findViewById(R.id.image_view_click_to_add_ai).performClick();
        // The add button opens the details screen in create mode.
        Intent next = started();
        assertEquals("com.brilalor.android.app.actionitem.ActionItemDetailsActivity", next.getComponent().getClassName());
        assertEquals("create_mode", next.getStringExtra("mode"));
    }

    @Test
    public void anItemOpensItsDetails() throws Exception {
        Response item = (Response) row("Write the 2.0 release notes").findViewById(R.id.content_layout).getTag();
        row("Write the 2.0 release notes").findViewById(R.id.content_layout).performClick();
        Intent next = started();
        // The row's Response tag and the started intent must carry the same item id.
        assertEquals(item.getId(), next.getStringExtra("action_item_id"));
    }

    @Test
    public void moreOptionsAddTheItemToAMeeting() throws Exception {
        View row = row("Write the 2.0 release notes");
        String id = ((Response) row.findViewById(R.id.content_layout).getTag()).getId();
        row.findViewById(R.id.more).performClick();
        // More options show a screen-level layout, and add-to-meeting inside it opens
        // MeetingListActivity for that item.
        assertEquals(View.VISIBLE, today.findViewById(R.id.more_options_layout).getVisibility());
        today.findViewById(R.id.add_to_meeting_layout).performClick();
        Intent next = started();
        assertEquals("com.brilalor.android.app.meeting.MeetingListActivity", next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
        assertEquals("from_ai", next.getStringExtra("from"));
    }

    @Test
    public void scheduleOffersAMeetingAndAOneOnOne() throws Exception {
        String[] rows = {"create_meeting_layout", "create_one_on_one_layout"};
        String[] screens = {"NewMeetingActivity", "New1On1MeetingActivity"};
        for (int i = 0; i < rows.length; i++) {
            // Each pass reopens the schedule sheet, since starting a screen from it ends that use.
            // Row ids are resolved by name with getIdentifier.
            today.findViewById(R.id.schedule_meeting).performClick();
            ShadowLooper.idleMainLooper();
            View sheet = sheet(app.cards.ActionItemCreateDialog.class);
            sheet.findViewById(today.getResources().getIdentifier(rows[i], "id", today.getPackageName())).performClick();
            assertEquals("com.brilalor.android.app.meeting." + screens[i], started().getComponent().getClassName());
            ShadowLooper.idleMainLooper();
        }
    }

    /** Picks the day in the open date picker (months from 0) and confirms it. */
    private static void pickDate(Calendar day) {
        // The latest dialog must be the DatePickerDialog. Calendar.MONTH is also zero-based, so it
        // is passed through unchanged.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year, for example from the 31st to the 1st of the next
        // month.
        day.add(Calendar.DATE, 1);
        return day;
    }

    @Test
    public void aPickedDateShowsItsItems() throws Exception {
        String label = ((TextView) today.findViewById(R.id.dateText)).getText().toString();
        today.findViewById(R.id.dateText).performClick();
        pickDate(tomorrow());
        // Tomorrow's own item appears and today's item is gone, so the list follows the picked
        // day.
        StubSession.await(() -> items().contains("Plan the landing page copy"));
        assertFalse(items().contains("Write the 2.0 release notes"));
        assertFalse(label.equals(((TextView) today.findViewById(R.id.dateText)).getText().toString()));
    }

    @Test
    public void todayMovesAnItemOfAnotherDayToToday() throws Exception {
        today.findViewById(R.id.nextDate).performClick();
        StubSession.await(() -> items().contains("Plan the landing page copy"));
        View row = row("Plan the landing page copy");
        assertEquals(View.VISIBLE, row.findViewById(R.id.add_to_today).getVisibility());
        // add_to_today is shown only on items of another day. After the tap the item leaves
        // tomorrow and appears back on today.
        row.findViewById(R.id.add_to_today).performClick();
        StubSession.await(() -> !items().contains("Plan the landing page copy"));
        today.findViewById(R.id.previousDate).performClick();
        StubSession.await(() -> items().contains("Plan the landing page copy"));
    }

    @Test
    public void aReminderTakesADateAndALaterTime() throws Exception {
        // Two reminder attempts: today at 00:00 and tomorrow at 10:45. The time is reset to 0:00
        // on each pass and moved to 10:45 only when the picked day-of-month differs from today's.
        for (Calendar day : new Calendar[] {Calendar.getInstance(), tomorrow()}) {
            row("Write the 2.0 release notes").findViewById(R.id.more).performClick();
            today.findViewById(R.id.remind_me_layout).performClick();
            pickDate(day);
            android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            time.updateTime(0, 0);
            if (day.get(Calendar.DATE) != Calendar.getInstance().get(Calendar.DATE)) {
                time.updateTime(10, 45);
            }
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // midnight today is past and refused on the screen; 10:45 tomorrow is sent
        StubSession.await(() -> "Reminder set successfully".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        assertEquals(day.format(tomorrow().getTime()) + " 10:45:00", item(201).getString("remind_me"));
        // Each attempt shows one toast, and only the second one reaches the server. The reminder
        // is stored as "yyyy-MM-dd HH:mm:ss".
        assertEquals(2, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    private org.json.JSONObject item(int id) throws Exception {
        // Reads the server's stored items, the same data the app's requests change.
        org.json.JSONArray all = StubSession.data(server).getJSONObject("boards").getJSONArray("actionItems");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The names of the meeting rows the list shows. */
    private List<String> meetings() {
        // Lays the list out before reading its children's tags. Only children tagged with a
        // MeetingModel are named.
        rows();
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof app.meetings.MeetingModel) {
                names.add(((app.meetings.MeetingModel) list.getChildAt(i).getTag()).getMeetingName());
            }
        }
        return names;
    }

    private View meetingRow(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns null when no meeting row has the name. It throws NullPointerException if the
            // list is not yet shown.
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof app.meetings.MeetingModel && name.equals(((app.meetings.MeetingModel) tag).getMeetingName())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The server turns the new meetings on and the user has two events today, one already past and
     * one to come (the calendar event without an agenda); Today is opened again.
     */
    private void newMeetingsToday() throws Exception {
        StubSession.data(server).getJSONObject("boards").put("newMeetings", true);
        long now = System.currentTimeMillis() / 1000;
        long start = app.util.CommonUtils.startOfDayEpochSeconds(new java.util.Date());
        long end = app.util.CommonUtils.endOfDayEpochSeconds(new java.util.Date());
        org.json.JSONArray all = StubSession.data(server).getJSONObject("meetings").getJSONArray("items");
        for (int i = 0; i < all.length(); i++) {
            org.json.JSONObject m = all.getJSONObject(i);
            // Places one meeting halfway between midnight and now (already past) and the other
            // halfway between now and the day's end (still to come). For example, at 12:00 they
            // land near 06:00 and 18:00, each lasting 60 seconds. Other meetings get 0 and are
            // left unchanged.
            long at = "Design review".equals(m.getString("name")) ? (start + now) / 2
                    : "Quarterly planning".equals(m.getString("name")) ? (now + end) / 2 : 0;
            if (at > 0) {
                m.put("start", at).put("end", at + 60);
            }
        }
        // The screen is rebuilt so that it fetches meetings with the new flag and times.
        today = Robolectric.buildActivity(TodayActivity.class, launch).setup().get();
        StubSession.await(() -> !meetings().isEmpty());
    }

    private void tapMeetingsHeader(int button) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View filter = list.getChildAt(i).findViewById(button);
            // Clicks the first visible view with this id among the children, and does nothing if
            // none is found.
            if (filter != null && filter.getVisibility() == View.VISIBLE) {
                filter.performClick();
                return;
            }
        }
    }

    @Test
    public void theMeetingsAreFilteredToTheUpcomingOrAll() throws Exception {
        newMeetingsToday();
        // By default only the meeting still to come is listed. Tapping all shows both in start
        // order, and tapping upcoming brings back just one.
        assertEquals(java.util.Arrays.asList("Quarterly planning"), meetings());
        tapMeetingsHeader(R.id.all_button);
        StubSession.await(() -> meetings().size() == 2);
        assertEquals(java.util.Arrays.asList("Design review", "Quarterly planning"), meetings());
        tapMeetingsHeader(R.id.upcoming_button);
        StubSession.await(() -> meetings().size() == 1);
    }

    @Test
    public void anEventWithoutAgendaGetsOneAndOpens() throws Exception {
        newMeetingsToday();
        meetingRow("Quarterly planning").performClick();
        Intent next = started();
        assertEquals("com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity", next.getComponent().getClassName());
        String id = next.getStringExtra("meeting_id");
        org.json.JSONArray all = StubSession.data(server).getJSONObject("meetings").getJSONArray("items");
        String stored = null;
        for (int i = 0; i < all.length(); i++) {
            // The event with eventId evt-9 must have been given a server id, and that id is the
            // one passed to the details screen.
            if ("evt-9".equals(all.getJSONObject(i).optString("eventId"))) {
                stored = all.getJSONObject(i).optString("id");
            }
        }
        assertEquals(stored, id);
        // Guards against an id that was serialised from a missing value into the text "null".
        assertFalse("null".equals(id));
        android.app.Activity details = Robolectric.buildActivity(com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity.class, next)
                .setup().get();
        RecyclerView agenda = details.findViewById(R.id.recyclerView);
        StubSession.await(() -> agenda.getAdapter() != null && agenda.getAdapter().getItemCount() > 1);
        // The agenda is laid out tall so findViewsWithText can reach the meeting's name.
        agenda.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        agenda.layout(0, 0, 1080, 8000);
        ArrayList<View> named = new ArrayList<>();
        agenda.findViewsWithText(named, "Quarterly planning", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(named.isEmpty());
    }

    @Test
    public void todayPickedAgainShowsOnlyTheMeetingsToCome() throws Exception {
        newMeetingsToday();
        today.findViewById(R.id.nextDate).performClick();
        // The next day has no meetings, and picking today again shows only the one still to come.
        StubSession.await(() -> meetings().isEmpty());
        today.findViewById(R.id.dateText).performClick();
        pickDate(Calendar.getInstance());
        StubSession.await(() -> !meetings().isEmpty());
        assertEquals(java.util.Arrays.asList("Quarterly planning"), meetings());
    }

    @Test
    public void theFilterHidesAndShowsTheMeetings() throws Exception {
        for (int filter : new int[] {R.id.filter_2_layout, R.id.filter_1_layout}) {
            shadowOf(today).clickMenuItem(R.id.action_overflow);
            ShadowLooper.idleMainLooper();
            sheet(app.cards.FilterDialog.class).findViewById(filter).performClick();
            ShadowLooper.idleMainLooper();
            // Filter 2 hides meetings, leaving the item rows plus one other row. Filter 1 shows
            // them again, so the count exceeds that.
            boolean shown = filter == R.id.filter_1_layout;
            assertEquals(shown, list().getAdapter().getItemCount() > items().size() + 1);
        }
    }

    @Test
    public void turnedFilterAndScheduleSheetsKeepTheirChoiceAndStillAnswer() throws Exception {
        org.robolectric.android.controller.ActivityController<TodayActivity> screen =
                Robolectric.buildActivity(TodayActivity.class, launch).setup();
        today = screen.get();
        StubSession.await(() -> !items().isEmpty());
        // Pending requests are let finish before each recreate so their answers do not mix with
        // the rebuilt screen's loads.
        StubSession.awaitRequestsInFlight();
        shadowOf(today).clickMenuItem(R.id.action_overflow);
        ShadowLooper.idleMainLooper();
        // The filter sheet is recreated with the activity. Its filter_1 check is still visible,
        // and a tap on filter 2 still reaches the new screen.
        screen.recreate();
        StubSession.awaitRequestsInFlight();
        today = screen.get();
        View filter = sheet(app.cards.FilterDialog.class);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.filter_1_check).getVisibility());
        filter.findViewById(R.id.filter_2_layout).performClick();
        ShadowLooper.idleMainLooper();
        StubSession.await(() -> !items().isEmpty());
        assertEquals(list().getAdapter().getItemCount(), items().size() + 1);

        StubSession.awaitRequestsInFlight();
        today.findViewById(R.id.schedule_meeting).performClick();
        ShadowLooper.idleMainLooper();
        // The schedule sheet is recreated in the same way, and its meeting row must still start
        // NewMeetingActivity from the rebuilt screen.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        today = screen.get();
        sheet(app.cards.ActionItemCreateDialog.class).findViewById(R.id.create_meeting_layout).performClick();
        assertEquals("com.brilalor.android.app.meeting.NewMeetingActivity", started().getComponent().getClassName());
    }

    /** The view of the shown sheet of this type. */
    private View sheet(Class<? extends androidx.fragment.app.Fragment> type) {
        // Returns the first fragment of that type that has a view, or null. Callers use the result
        // directly.
        for (androidx.fragment.app.Fragment f : today.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void theScreenLoadsTheCacheTimesAndTheViewPreferenceFirst() throws Exception {
        // The invalidation times are read as stored at load: today 5, meetings 15, badges 120. The
        // teams time is in the app's named preferences file.
        assertEquals(5, app.request.Prefs.getLong("today_invalidation_time", 0));
        assertEquals(15, app.request.Prefs.getLong("meetings_invalidation_time", 0));
        assertEquals(120, app.request.Prefs.getLong("badge_invalidation_time", 0));
        assertEquals(60, today.getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", 0)
                .getLong("teams_invalidation_time", 0));
        // The view mode loaded for the user is 2.
        assertEquals(2, com.brilalor.android.app.BrilaLorApplication.getInstance().getViewMode());
        // the user's view is set to the board on the server: My Work opens as the board
        StubSession.data(server).getJSONObject("objectives").getJSONArray("view_preferences").getJSONObject(0).put("view", "board");
        today = Robolectric.buildActivity(TodayActivity.class, launch).setup().get();
        StubSession.await(() -> !items().isEmpty());
        // Menu entry 2 opens MyBrilaLorActivity once the server's stored view for the user is
        // "board".
        today.onMenuItemSelected(2);
        assertEquals("com.brilalor.android.app.mywork.MyBrilaLorActivity", started().getComponent().getClassName());
    }
}
