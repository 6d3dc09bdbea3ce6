/*
 * Drives the meeting screens end to end in Robolectric against a server started per test: lists,
 * agendas, one-on-ones, recurrence, attendee pickers and the filter sheet. Every test signs in
 * afresh through MeetingServiceHandlerTest.signIn after the cached data is cleared. It waits on
 * the screens through await, which idles the main looper between short sleeps, and reaches rows
 * with row and rowOf, which lay a list out first. Changes are then checked on the server through
 * meetingAction and storedHolds rather than in the app.
 */
package com.brilalor.android.app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.service.DataFactory;
import com.brilalor.android.app.R;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** The meeting jobs through the screens, as the side menu and the lists open them, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Setup order: a signed-out server, then DataFactory.clearAll, then the shared sign-in
        // helper, so each test's session and data are its own.
        server = StubSession.startSignedOut();
        DataFactory.clearAll();
        MeetingServiceHandlerTest.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, roughly five seconds plus
     * idle time. It ends with an assertion, so a condition never met fails with "no answer"
     * instead of passing silently.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Takes a start made for a result first, else a plain start. The one-element array carries the
     * intent out of the lambda, which may only read effectively final locals.
     */
    static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
            next[0] = forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * setup() runs create, start, post-create, resume and making the activity visible, so views
     * are inflated and first requests sent before the activity is returned.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays the list out and gives the first row whose holder is of the type. */
    static View row(RecyclerView list, Class<?> holder) {
        // A RecyclerView binds no children until it is measured and laid out. The fixed 1000 by
        // 6000 pixel box decides how many rows exist, and a row below that height is not found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holder.isInstance(list.getChildViewHolder(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        // Throwing AssertionError lets a caller treat "no such row yet" as a failed poll, as the
        // converted-topic test does.
        throw new AssertionError("no row " + holder.getSimpleName());
    }

    static int count(RecyclerView list) {
        // Gives 0 while no adapter is set, so await can poll a list whose adapter attaches only
        // after the first reply.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void sideMenuMeetingsListsTheMeetingsAndOpensOne() throws Exception {
        // Index 5 is the Meetings position of the side menu, as StartTest's table of screens maps
        // it.
        MeetingActivity meetings = open(MeetingActivity.class, new Intent().putExtra("from_index", 5));
        RecyclerView list = meetings.findViewById(R.id.meetingList);
        // More than three rows is taken as the list having received meetings from the server, not
        // just its fixed rows.
        await(() -> count(list) > 3);
        row(list, app.epa.MeetingViewHolder.class).performClick();
        Intent detail = started(meetings);
        assertTrue(detail.getComponent().getClassName().contains("MeetingDetailsActivity"));
    }

    @Test
    public void theListsOverflowOpensTheNewMeetingMenu() throws Exception {
        MeetingActivity meetings = open(MeetingActivity.class, new Intent().putExtra("from_index", 5));
        overflow(meetings, "New 1 on1");
        // The popup's first entry is expected checked when it is opened from the list, before the
        // chosen entry starts the new one-on-one screen.
        assertTrue(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).isChecked());
        assertEquals(New1On1MeetingActivity.class.getName(), started(meetings).getComponent().getClassName());
    }

    @Test
    public void newMeetingsListTheDaysOfTheWeek() throws Exception {
        // This preference switches the meetings entry to the custom meeting list, which the test
        // then waits on for more than six rows.
        app.request.Prefs.putBoolean("pref_new_meeting_enabled", true);
        Activity meetings = open(com.brilalor.android.app.custommeeting.CustomMeetingActivity.class,
                new Intent().putExtra("from_index", 5));
        RecyclerView list = meetings.findViewById(R.id.meeting_recycler_view);
        await(() -> count(list) > 6);
        assertTrue(!meetings.isFinishing());
    }

    /** Lays the list out and tells whether a view of it shows the text. */
    static boolean shows(RecyclerView list, String text) {
        // Same layout step as row, so the rows exist before they are searched. findViewsWithText
        // with FIND_VIEWS_WITH_TEXT matches a TextView whose text contains the given string,
        // ignoring case.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void anActionItemIsAddedToAMeetingsAgendaUnderItsName() throws Exception {
        // Opened as a picker: "from_ai" with id 201 means the chosen meeting receives action item
        // 201 on its agenda.
        MeetingListActivity pick = open(MeetingListActivity.class,
                new Intent().putExtra("from", "from_ai").putExtra("id", "201").putExtra("hide_navigation_drawer", true));
        RecyclerView list = pick.findViewById(R.id.meetingList);
        await(() -> count(list) > 3);
        View meeting = row(list, app.epa.MeetingViewHolder.class);
        // The meeting's id is read from the adapter before the click, because the picker finishes
        // and its list cannot be trusted afterwards.
        String id = ((app.list.MultiTypeAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(meeting)).getId();
        meeting.performClick();
        await(pick::isFinishing);
        // The agenda is checked in the detail screen of that same meeting, where the item must
        // show up under its name.
        RecyclerView agenda = detailOf(com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity.class, id)
                .findViewById(R.id.recyclerView);
        await(() -> shows(agenda, "Write the 2.0 release notes"));
    }

    @Test
    public void anObjectiveAndAKeyResultAreAddedToAnAgendaAndShownWithTheirNames() throws Exception {
        // The same picker adds objective 1 and then key result 1 to meeting 101. Both passes must
        // finish the picker before group meeting 101 is opened.
        for (String from : new String[] {"from_objective", "from_key_results"}) {
            MeetingListActivity pick = open(MeetingListActivity.class,
                    new Intent().putExtra("from", from).putExtra("id", "1").putExtra("hide_navigation_drawer", true));
            RecyclerView list = pick.findViewById(R.id.meetingList);
            await(() -> count(list) > 3);
            rowOf(list, "101").performClick();
            await(pick::isFinishing);
        }
        RecyclerView agenda = groupMeeting("101").findViewById(R.id.recyclerView);
        // The key result must show with its progress text, here "of 100 %", as well as its name.
        assertTrue(shows(agenda, "Ship a faster app") && shows(agenda, "Cold start under 2 s") && shows(agenda, "of 100 %"));
    }

    @Test
    public void aGroupMeetingShowsItsTopicsAndTakesANewOne() throws Exception {
        Activity detail = open(com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity.class, new Intent()
                .putExtra("meeting_id", "101").putExtra("mode", "edit_mode").putExtra("from_index", 5));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        await(() -> count(list) > 3);
        // The row count is read before adding, so the await below can tell when the new topic's
        // row has arrived.
        int before = count(list);
        View input = row(list, app.meeting.holders.TakeawayInputViewHolder.class);
        ((android.widget.EditText) input.findViewById(R.id.topics_takeaway_field)).setText("Budget");
        // The topics button picks the kind of entry before done submits it; the list growing past
        // its earlier count shows it was added.
        input.findViewById(R.id.topics_button).performClick();
        input.findViewById(R.id.done_view).performClick();
        await(() -> count(list) > before);
    }

    @Test
    public void aTopicShowsItsTakeaways() throws Exception {
        Activity topic = open(com.brilalor.android.app.newmeeting.TopicDetailsActivity.class, new Intent()
                .putExtra("meeting_id", "101").putExtra("topic_id", "201").putExtra("mode", "edit_mode"));
        RecyclerView list = topic.findViewById(R.id.recyclerView);
        await(() -> count(list) > 1);
    }

    @Test
    public void aOneOnOneIsRatedOnTheFourScales() throws Exception {
        Activity detail = open(com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity.class, new Intent()
                .putExtra("meeting_id", "102").putExtra("mode", "edit_mode").putExtra("from_index", 5));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        await(() -> count(list) > 1);
        // the PACE graph is drawn from the ratings, Anna's engagement 3 among them
        android.webkit.WebView graph = row(list, app.epa.EpaWebHolder.class).findViewById(R.id.epa_web_view);
        // Calling onPageFinished by hand stands in for the page load; the holder then sends its
        // ratings as a javascript: URL, which becomes the last loaded URL. The check needs the
        // label array at the start and the rating "3" under key "1".
        shadowOf(graph).getWebViewClient().onPageFinished(graph, "file:///android_asset/index_meeting.html");
        String drawn = shadowOf(graph).getLastLoadedUrl();
        assertTrue(drawn, drawn.startsWith("javascript:renderEPAGraph([\"Mar 03\"]") && drawn.contains("\"1\":[\"3\"]"));
        UpdateEPAActivity rate = open(UpdateEPAActivity.class, new Intent());
        ((android.widget.SeekBar) rate.findViewById(R.id.engagement_seekbar)).setProgress(40);
        rate.onBackPressed();
        await(rate::isFinishing);
    }

    @Test
    public void editMeetingOpens() {
        assertTrue(!open(EditMeetingActivity.class, new Intent()).isFinishing());
    }

    /** Picks today in the open date picker and the offered time in the time picker it leads to. */
    static void pickDateAndTime() {
        ShadowLooper.idleMainLooper();
        ((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Same as in StartTest: idles, then gives the latest alert's message or null when no alert
     * exists.
     */
    static String shownMessage() {
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Waits for the message, confirms it with the positive button and idles, so whatever the
     * button's listener posts has run before the caller goes on.
     */
    static void awaitMessage(String expected) throws InterruptedException {
        await(() -> expected.equals(shownMessage()));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aGroupMeetingIsCreatedAndANamelessOrUndatedOneRefused() throws Exception {
        NewMeetingActivity create = open(NewMeetingActivity.class, new Intent()
                .putExtra("mode", "create_mode").putExtra("from_index", 5));
        android.widget.EditText name = create.findViewById(R.id.meeting_name);
        create.findViewById(R.id.invite_button).performClick();
        // A missing name is reported as an error on the field, not in a dialog, so the check reads
        // name.getError().
        assertEquals(create.getString(R.string.meeting_name_error), String.valueOf(name.getError()));

        name.setText("Planning");
        create.findViewById(R.id.invite_button).performClick();
        // With a name but no date, the same button must show the date error in a dialog instead.
        awaitMessage(create.getString(R.string.meeting_date_error));
        create.findViewById(R.id.selectDateLayout).performClick();
        pickDateAndTime();
        create.findViewById(R.id.invite_button).performClick();
        // The first click on a complete form only moves on to the second page; the second click
        // sends the meeting.
        assertEquals(View.VISIBLE, create.findViewById(R.id.page2).getVisibility());
        create.findViewById(R.id.invite_button).performClick();
        awaitMessage(create.getString(R.string.text_message_create_meeting_succes));
        assertTrue(create.isFinishing());
        // made here, it is on no calendar and can be changed
        String id = ((MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS)).getMeetingDetail().getId();
        overflow(detailOf(com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity.class, id), "Change Meeting");
    }

    @Test
    public void attendeesArePickedFromTheUsers() throws Exception {
        InviteTeamToMeetingActivity invite = open(InviteTeamToMeetingActivity.class, new Intent()
                .putExtra("mode", "mode_user_list").putExtra("from_index", 5));
        RecyclerView list = invite.findViewById(R.id.recyclerView);
        await(() -> count(list) > 1);
        row(list, app.epa.UserViewHolder.class).performClick();
        invite.findViewById(R.id.doneButton).performClick();
        assertTrue(invite.isFinishing());
        assertEquals(1, ((java.util.List<?>) shadowOf(invite).getResultIntent().getSerializableExtra("user_list")).size());
    }

    @Test
    public void aTeamPickedBeforeASearchKeepsItsMembers() throws Exception {
        InviteTeamToMeetingActivity invite = open(InviteTeamToMeetingActivity.class, new Intent()
                .putExtra("mode", "mode_team_list").putExtra("from_index", 5));
        RecyclerView list = invite.findViewById(R.id.recyclerView);
        // Team mode first shows two teams; a search for "Website" leaves one. The team picked
        // before the search has to stay picked after the list changes.
        await(() -> count(list) == 2);
        row(list, app.epa.TeamNameHolder.class).performClick();
        ((android.widget.EditText) invite.findViewById(R.id.search_assignee)).setText("Website");
        invite.findViewById(R.id.search_icon).performClick();
        await(() -> count(list) == 1);
        row(list, app.epa.TeamNameHolder.class).performClick();
        invite.findViewById(R.id.doneButton).performClick();
        // Mobile's three members and Website's two.
        assertEquals(5, ((java.util.List<?>) shadowOf(invite).getResultIntent().getSerializableExtra("user_list")).size());
    }

    @Test
    public void aOneOnOneIsScheduledAndOneWithoutAPersonOrDateRefused() throws Exception {
        New1On1MeetingActivity create = open(New1On1MeetingActivity.class, new Intent()
                .putExtra("mode", "create_mode").putExtra("from_index", 5));
        create.findViewById(R.id.send_invite_button).performClick();
        // With no person chosen, the one-on-one screen refuses in a dialog.
        assertEquals(create.getString(R.string.text_message_check_user_id), shownMessage());

        RecyclerView members = create.findViewById(R.id.member_list);
        await(() -> count(members) > 1);
        // The member list is laid out by hand, at 1000 by 2000, so its first child exists to be
        // tapped.
        members.measure(0, 0);
        members.layout(0, 0, 1000, 2000);
        members.getChildAt(0).performClick();
        create.findViewById(R.id.send_invite_button).performClick();
        // A missing date is reported here as a toast, not a dialog as on the group meeting screen.
        assertEquals(create.getString(R.string.meeting_date_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.selectDateLayout).performClick();
        pickDateAndTime();
        create.findViewById(R.id.send_invite_button).performClick();
        awaitMessage(create.getString(R.string.text_message_create_meeting_succes));
        assertTrue(create.isFinishing());
    }

    /**
     * Opens a group meeting for editing through menu index 5 and waits for more than three rows, a
     * stricter wait than detailOf's.
     */
    static Activity groupMeeting(String id) throws InterruptedException {
        Activity detail = open(com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity.class, new Intent()
                .putExtra("meeting_id", id).putExtra("mode", "edit_mode").putExtra("from_index", 5));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        await(() -> count(list) > 3);
        return detail;
    }

    /** Chooses an entry of the screen's overflow menu. */
    static void overflow(Activity screen, String entry) {
        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (entry.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    @Test
    public void aGroupMeetingIsClosedAndItsSummarySent() throws Exception {
        Activity detail = groupMeeting("101");
        overflow(detail, "Close & Send Summary");
        // Closing may finish the screen straight away or show a message first; either ending is
        // accepted.
        await(() -> detail.isFinishing() || shownMessage() != null);
        if (!detail.isFinishing()) {
            // If a message was shown, confirming it has to finish the screen.
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        await(detail::isFinishing);
    }

    @Test
    public void aGroupMeetingIsDeleted() throws Exception {
        Activity detail = groupMeeting("101");
        overflow(detail, "Delete Meeting");
        // Deleting asks for confirmation; only the positive button goes on and finishes the detail
        // screen.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(detail::isFinishing);
    }

    @Test
    public void theDatesOfARecurringMeetingAreListed() throws Exception {
        Activity detail = groupMeeting("101");
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // The header row's date text opens the list of a recurring meeting's dates.
        row(list, app.meeting.holders.MeetingHeaderViewHolder.class).findViewById(R.id.date_text).performClick();
        Intent dates = started(detail);
        RecurringDatesActivity recurring = open(RecurringDatesActivity.class, dates);
        RecyclerView days = recurring.findViewById(R.id.recyclerView);
        await(() -> count(days) > 0);
    }

    @Test
    public void bothRatingsOfAOneOnOneAreCompared() throws Exception {
        Activity detail = open(com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity.class, new Intent()
                .putExtra("meeting_id", "102").putExtra("mode", "edit_mode").putExtra("from_index", 5));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        await(() -> count(list) > 1);
        // The compare screen is opened after the one-on-one's details have loaded and must stay
        // open.
        Activity compare = open(Compare1On1Activity.class, new Intent().putExtra("from_index", 5));
        assertTrue(!compare.isFinishing());
    }

    /** Opens the row's option popup once and taps the entry given, if any; gives the entries. */
    static java.util.List<String> rowMenu(View row, String tap) {
        assertEquals(View.VISIBLE, row.findViewById(R.id.opt_menu).getVisibility());
        row.findViewById(R.id.opt_menu).performClick();
        View content = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        java.util.List<View> rows = new java.util.ArrayList<>();
        collect(content, rows);
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (View v : rows) {
            labels.add(((app.board.ActionItem) v.getTag()).getLabel());
        }
        for (View v : rows) {
            if (((app.board.ActionItem) v.getTag()).getLabel().equals(tap)) {
                v.performClick();
            }
        }
        return labels;
    }

    /** The entries the row's option popup holds, without showing it. */
    static java.util.List<String> offered(View row) {
        app.board.ActionPopup popup = (app.board.ActionPopup) row.findViewById(R.id.opt_menu).getTag();
        java.util.List<String> labels = new java.util.ArrayList<>();
        try {
            for (int i = 0; ; i++) {
                labels.add(popup.getItemText(i));
            }
        } catch (NullPointerException end) {
            return labels;
        }
    }

    /**
     * Depth-first search that stops at the first tagged view on each branch, so a tagged row's own
     * children are never added.
     */
    private static void collect(View view, java.util.List<View> rows) {
        if (view.getTag() instanceof app.board.ActionItem) {
            rows.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    @Test
    public void aTopicIsConvertedToAnActionItemAndAnotherDeleted() throws Exception {
        Activity detail = groupMeeting("101");
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        int before = count(list);
        // Converting must be offered in the takeaway's menu, and choosing it turns the takeaway
        // into a TopicTakeawayViewHolder row.
        assertTrue(rowMenu(row(list, app.meeting.holders.TakeawayHolder.class), "Convert to AI").contains("Convert to AI"));
        await(() -> {
            // row throws AssertionError while the converted row is absent; catching it turns that
            // into a failed poll instead of a failed test.
            try {
                return row(list, app.epa.TopicTakeawayViewHolder.class) != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        View converted = row(list, app.epa.TopicTakeawayViewHolder.class);
        String text = ((android.widget.TextView) converted.findViewById(R.id.takeaway_description)).getText().toString();
        converted.performClick();
        android.widget.TextView name = open(com.brilalor.android.app.actionitem.ActionItemDetailsActivity.class, started(detail))
                .findViewById(R.id.action_item_name);
        // The row may hold HTML, so tags are stripped before comparing with the action item's
        // name; "<p>Budget</p>" becomes "Budget". An empty row text never passes.
        await(() -> !text.isEmpty() && text.replaceAll("<[^>]*>", "").equals(name.getText().toString()));
        rowMenu(row(list, app.meeting.holders.TakeawayHolder.class), "Delete");
        // Deleting another takeaway has to take the row count below what it was before the
        // conversion.
        await(() -> count(list) < before);
    }

    @Test
    public void aTopicTakesATakeawayAndItsTakeawaysAreConvertedAndDeleted() throws Exception {
        Activity topic = open(com.brilalor.android.app.newmeeting.TopicDetailsActivity.class, new Intent()
                .putExtra("meeting_id", "101").putExtra("topic_id", "201").putExtra("mode", "edit_mode"));
        RecyclerView list = topic.findViewById(R.id.recyclerView);
        await(() -> count(list) > 1);
        int before = count(list);
        View input = row(list, app.meeting.holders.TakeawayInputViewHolder.class);
        ((android.widget.EditText) input.findViewById(R.id.topics_takeaway_field)).setText("Call the vendor");
        input.findViewById(R.id.done_view).performClick();
        // Both the row count and the stored meeting must show the new takeaway, so a change held
        // only by the app does not pass.
        await(() -> count(list) > before && storedHolds("101", "Call the vendor"));

        rowMenu(rowOf(list, "301"), "Delete");
        // Deleting item 301 brings the count back and removes its text from the server's copy of
        // meeting 101.
        await(() -> count(list) == before && !storedHolds("101", "Fix the login crash first"));
        rowMenu(row(list, app.epa.MeetingNoteViewHolder.class), "Convert to AI");
        // A note converted to an action item shows up on the server as an item with "wobo_type"
        // "ai".
        await(() -> storedHolds("101", "\"wobo_type\":\"ai\""));
    }

    @Test
    public void theNewMeetingListIsFilteredToAgendas() throws Exception {
        app.request.Prefs.putBoolean("pref_new_meeting_enabled", true);
        androidx.appcompat.app.AppCompatActivity meetings = open(com.brilalor.android.app.custommeeting.CustomMeetingActivity.class,
                new Intent().putExtra("from_index", 5));
        RecyclerView list = meetings.findViewById(R.id.meeting_recycler_view);
        // The filter sheet's second option sets the "pref_filter_option" preference to 2 and
        // reloads the list, which must again pass six rows.
        openFilterSheet(meetings).findViewById(R.id.filter_2_layout).performClick();
        await(() -> app.request.Prefs.getInt("pref_filter_option", 1) == 2 && count(list) > 6);
        shadowOf(meetings).clickMenuItem(R.id.meeting_today);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the meeting list's first days, then opens its filter sheet and returns the sheet's view. */
    static View openFilterSheet(androidx.appcompat.app.AppCompatActivity meetings) throws InterruptedException {
        // The filter sheet is opened only once the first days are listed, so picking a filter
        // never races the first load.
        RecyclerView list = meetings.findViewById(R.id.meeting_recycler_view);
        await(() -> count(list) > 6);
        shadowOf(meetings).clickMenuItem(R.id.action_filter);
        ShadowLooper.idleMainLooper();
        return filterSheet(meetings);
    }

    /**
     * The sheet may be a top fragment or a child of one, so both levels are searched. The last
     * match wins, and null comes back when none is attached.
     */
    static View filterSheet(androidx.appcompat.app.AppCompatActivity meetings) {
        View sheet = null;
        for (androidx.fragment.app.Fragment f : meetings.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment g : f.getChildFragmentManager().getFragments()) {
                if (g instanceof app.meetings.FilterBottomSheetFragment) {
                    sheet = g.getView();
                }
            }
            if (f instanceof app.meetings.FilterBottomSheetFragment) {
                sheet = f.getView();
            }
        }
        return sheet;
    }

    @Test
    public void turnedFilterAndScheduleSheetsKeepTheirChoiceAndStillAnswer() throws Exception {
        org.robolectric.android.controller.ActivityController<com.brilalor.android.app.custommeeting.CustomMeetingActivity> screen =
                Robolectric.buildActivity(com.brilalor.android.app.custommeeting.CustomMeetingActivity.class,
                        new Intent().putExtra("from_index", 5)).setup();
        openFilterSheet(screen.get());
        // After a recreate the restored sheet must still tick the first option, which is the
        // preference's default of 1, and still change the filter.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        View sheet = filterSheet(screen.get());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.filter_1_layout).findViewById(R.id.filter_image).getVisibility());
        sheet.findViewById(R.id.filter_2_layout).performClick();
        RecyclerView turned = screen.get().findViewById(R.id.meeting_recycler_view);
        await(() -> app.request.Prefs.getInt("pref_filter_option", 1) == 2 && count(turned) > 6);

        // The new meeting sheet is opened only once no request is in flight, so a late reply
        // cannot land on the recreated screen.
        StubSession.awaitRequestsInFlight();
        screen.get().findViewById(R.id.schedule_meeting).performClick();
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            // After the second recreate the create dialog is found again among the fragments, and
            // its meeting entry must still start NewMeetingActivity.
            if (f instanceof app.cards.ActionItemCreateDialog) {
                f.getView().findViewById(R.id.create_meeting_layout).performClick();
            }
        }
        assertEquals(NewMeetingActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFilterPickedWhileTheNextDaysLoadListsItsMeetings() throws Exception {
        androidx.appcompat.app.AppCompatActivity meetings = open(com.brilalor.android.app.custommeeting.CustomMeetingActivity.class,
                new Intent().putExtra("from_index", 5));
        RecyclerView list = meetings.findViewById(R.id.meeting_recycler_view);
        View sheet = openFilterSheet(meetings);
        MeetingServiceHandler request = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        // The handler's current items object is kept, so a new reply can be spotted by reference
        // alone.
        Object firstDays = request.getMeetingItems();
        int shown = count(list);
        // Scrolling far past the end asks for the next days, which adds one loading row.
        list.scrollBy(0, 100000);
        // runs the main thread only until the loading row is added (and laid out) and the next
        // days are asked for
        for (int i = 0; i < 100 && count(list) == shown; i++) {
            // One task at a time keeps the main thread from also handling the next days' reply
            // before the filter is picked.
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertEquals(shown + 1, count(list));
        // The list is laid out again at its current size with exact specs, so the loading row is
        // bound as a real scroll would bind it.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // the next days' answer is read, and waits for the main thread while the filter is picked
        for (int i = 0; i < 500 && request.getMeetingItems() == firstDays; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        sheet.findViewById(R.id.filter_2_layout).performClick();
        // Even with the filter picked mid-load, the list must end filtered and showing its
        // meetings.
        await(() -> app.request.Prefs.getInt("pref_filter_option", 1) == 2 && count(list) > 6);
    }

    /** Asks the stand-in directly, as the signed-in user, for a meeting action (what another device would do). */
    private String meetingAction(String query) throws Exception {
        // Sends a GET to the meeting endpoint with the token from the app's preferences. Mode 0 is
        // MODE_PRIVATE, and a missing token is sent as empty.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl()
                + "/wb/index.php/api/meeting?" + query).openConnection();
        c.setRequestProperty("Authorization", "access " + org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", 0).getString("auth_token", ""));
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Opens a meeting's detail screen for editing as the side menu would, and waits for more than
     * one row.
     */
    static Activity detailOf(Class<? extends Activity> type, String id) throws InterruptedException {
        Activity detail = open(type, new Intent().putExtra("meeting_id", id).putExtra("mode", "edit_mode").putExtra("from_index", 5));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        await(() -> count(list) > 1);
        return detail;
    }

    @Test
    public void aGroupMeetingNotOnACalendarIsChanged() throws Exception {
        Activity detail = detailOf(com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity.class, "104");
        overflow(detail, "Change Meeting");
        NewMeetingActivity change = open(NewMeetingActivity.class, started(detail));
        android.widget.EditText name = change.findViewById(R.id.meeting_name);
        // The change screen must come filled in from the stored meeting.
        assertEquals("Roadmap sync", name.getText().toString());
        name.setText("Roadmap review");
        change.findViewById(R.id.invite_button).performClick();
        // Two clicks, as when creating a group meeting: the first moves to the attendee page, the
        // second saves.
        change.findViewById(R.id.invite_button).performClick();
        awaitMessage(change.getString(R.string.text_message_update_meeting_succes));
        assertTrue(change.isFinishing());
        String stored = meetingAction("action=viewmeeting&id=104");
        // the attendees it had (Ben) stay invited
        assertTrue(stored.contains("\"name\":\"Roadmap review\"") && stored.contains("\"user_id\":\"2\""));
    }

    private New1On1MeetingActivity changeOneOnOne(String id) throws InterruptedException {
        Activity detail = detailOf(com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity.class, id);
        overflow(detail, "Change Meeting");
        return open(New1On1MeetingActivity.class, started(detail));
    }

    @Test
    public void aOneOnOneIsChanged() throws Exception {
        New1On1MeetingActivity change = changeOneOnOne("105");
        android.widget.EditText location = change.findViewById(R.id.location);
        assertEquals("Room 7", location.getText().toString());
        location.setText("Room 9");
        change.findViewById(R.id.send_invite_button).performClick();
        awaitMessage(change.getString(R.string.text_message_update_meeting_succes));
        assertTrue(change.isFinishing());
        // Read back from the server, the location changed while the person and the stored sched_at
        // stay as they were.
        String stored = meetingAction("action=viewmeeting&id=105");
        // the same person, the same day and time
        assertTrue(stored.contains("\"location\":\"Room 9\"") && stored.contains("\"user_id\":\"3\"")
                && stored.contains("\"sched_at\":\"1773842400\""));
    }

    @Test
    public void aOneOnOneIsMadeWeeklyUntilADay() throws Exception {
        New1On1MeetingActivity change = changeOneOnOne("105");
        ((android.widget.CompoundButton) change.findViewById(R.id.switchButton)).setChecked(true);
        android.app.Dialog recurrence = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        recurrence.findViewById(R.id.weekly).performClick();
        recurrence.findViewById(R.id.until_date).performClick();
        ShadowLooper.idleMainLooper();
        ((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        recurrence.findViewById(R.id.doneButton).performClick();
        change.findViewById(R.id.send_invite_button).performClick();
        awaitMessage(change.getString(R.string.text_message_update_meeting_succes));
        String stored = meetingAction("action=viewmeeting&id=105");
        // Weekly is stored as interval "1", and a repeat end whose first digit is 1 to 9 shows an
        // end date was set at all.
        assertTrue(stored, stored.contains("\"interval\":\"1\"") && stored.matches("(?s).*\"repeat_end\":\"[1-9].*"));
    }

    @Test
    public void aOneOnOneChangedWithNewMeetingsKeepsItsTimes() throws Exception {
        app.request.Prefs.putBoolean("pref_new_meeting_enabled", true);
        New1On1MeetingActivity change = changeOneOnOne("105");
        ((android.widget.EditText) change.findViewById(R.id.location)).setText("Room 9");
        change.findViewById(R.id.send_invite_button).performClick();
        awaitMessage(change.getString(R.string.text_message_update_meeting_succes));
        String stored = meetingAction("action=viewmeeting&id=105");
        // With the custom meeting preference on, saving must keep both the stored start and end
        // times of meeting 105.
        assertTrue(stored, stored.contains("\"location\":\"Room 9\"") && stored.contains("\"sched_at\":\"1773842400\"")
                && stored.contains("\"sched_until\":1773844200"));
    }

    @Test
    public void aOneOnOneDeletedMeanwhileIsNotSavedAndTheServersReasonShown() throws Exception {
        New1On1MeetingActivity change = changeOneOnOne("105");
        // The meeting is deleted on the server while its change screen is open, so the save that
        // follows is about a meeting that no longer exists.
        meetingAction("action=deletemeeting&id=105");
        change.findViewById(R.id.send_invite_button).performClick();
        // The server's reason must reach the user as a toast, and the screen must stay open with
        // the changes unsaved.
        await(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("No such meeting."));
        assertTrue(!change.isFinishing());
    }

    /** The agenda row of the item with the id. */
    static View rowOf(RecyclerView list, String id) {
        // Lays the list out like row, then compares each child's adapter item id; rows without an
        // item are skipped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            app.list.ListItem item = ((app.list.MultiTypeAdapter) list.getAdapter())
                    .getItem(list.getChildAdapterPosition(list.getChildAt(i)));
            if (item != null && id.equals(item.getId())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + id);
    }

    private boolean stored105Holds(String text) {
        return storedHolds("105", text);
    }

    /**
     * Any failure of the request counts as false, so await keeps polling instead of ending the
     * test on an exception.
     */
    private boolean storedHolds(String id, String text) {
        try {
            return meetingAction("action=viewmeeting&id=" + id).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aOneOnOnesTopicsAreAddedEditedDeletedAndConverted() throws Exception {
        Activity detail = detailOf(com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity.class, "105");
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // More than four rows means the one-on-one's existing topics have loaded.
        await(() -> count(list) > 4);
        int before = count(list);
        View input = row(list, app.meeting.holders.TakeawayInputViewHolder.class);
        ((android.widget.EditText) input.findViewById(R.id.topics_takeaway_field)).setText("Laptop setup");
        input.findViewById(R.id.topics_button).performClick();
        input.findViewById(R.id.done_view).performClick();
        await(() -> count(list) > before && stored105Holds("Laptop setup"));

        rowOf(list, "205").findViewById(R.id.takeaway_description)
                .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.webkit.WebView editor = edit.findViewById(R.id.topic_editor);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://<p>Tools and a laptop</p>");
        edit.findViewById(R.id.editButton).performClick();
        // After saving, the server must hold the new text and no longer the old one.
        await(() -> stored105Holds("Tools and a laptop") && !stored105Holds("Tools access"));

        rowMenu(rowOf(list, "205"), "Delete");
        await(() -> !stored105Holds("\"id\":\"205\""));
        // Deleting 205 removes its id from the stored meeting. Converting 204 must take the
        // meeting's ai_count to 1.
        rowMenu(rowOf(list, "204"), "Convert to AI");
        await(() -> stored105Holds("\"ai_count\":1"));
    }

    @Test
    public void aMeetingsNoteIsConvertedToAnActionItem() throws Exception {
        Activity detail = groupMeeting("101");
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // The takeaway button adds a note row, which the row menu then converts to an action item.
        row(list, app.meeting.holders.TakeawayInputViewHolder.class).findViewById(R.id.takeaway_button).performClick();
        rowMenu(row(list, app.epa.MeetingNoteViewHolder.class), "Convert to AI");
        await(() -> storedHolds("101", "\"wobo_type\":\"ai\""));
    }

    @Test
    public void membersAddedToACustomMeetingKeepItsTimes() throws Exception {
        app.request.Prefs.putBoolean("pref_new_meeting_enabled", true);
        Activity detail = detailOf(com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity.class, "104");
        RecyclerView members = row(detail.findViewById(R.id.recyclerView), app.meeting.holders.MeetingHeaderViewHolder.class)
                .findViewById(R.id.member_list);
        // The add-member icon in the header's member list opens the meeting screen in place of
        // adding on the spot.
        row(members, app.meeting.holders.AddMemberViewHolder.class).findViewById(R.id.add_member_icon).performClick();
        NewMeetingActivity add = open(NewMeetingActivity.class, started(detail));
        add.findViewById(R.id.invite_button).performClick();
        awaitMessage(add.getString(R.string.text_message_update_meeting_succes));
        String stored = meetingAction("action=viewmeeting&id=104");
        // Saving from that screen must keep the stored start sched_at and end sched_until of
        // meeting 104 as they were.
        assertTrue(stored, stored.contains("\"sched_at\":\"1773824400\"") && stored.contains("\"sched_until\":1773828000"));
    }

    @Test
    public void theMeetingSearchFieldOffersClearingAndBackCloses() {
        Activity search = open(com.brilalor.android.app.custommeeting.CustomMeetingSearchActivity.class,
                new Intent().putExtra("from_index", 5));
        android.widget.EditText field = search.findViewById(R.id.search_text);
        field.setText("weekly");
        // The clear icon shows while the field holds text and is gone once it is empty again.
        assertEquals(View.VISIBLE, search.findViewById(R.id.cross_icon).getVisibility());
        field.setText("");
        assertEquals(View.GONE, search.findViewById(R.id.cross_icon).getVisibility());
        search.findViewById(R.id.back_icon).performClick();
        // The back icon must close the search screen.
        assertTrue(search.isFinishing());
    }
}
