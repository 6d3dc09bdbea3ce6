/*
 * Runs the action-item screens under Robolectric against a stub server signed in for each test,
 * checking both what the screens show and what the server stored. A test usually opens an item's
 * details with the intent Today uses, taps a view, takes the intent that the tap started with
 * started(), and builds that screen with open(). A child screen's result is handed back to its
 * parent by calling receiveResult with the child's result intent. Answers arrive on other threads,
 * so every check polls through await(), which idles the main looper between tries. stored() reads
 * the server's records directly so tests can check what a save, delete or upload left behind.
 */
package com.brilalor.android.app.actionitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.brilalor.android.app.R;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** The action-item jobs through the screens, from the app's start signed in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActionItemScreensTest {

    /**
     * The stub server started for the current test; tearDown stops it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Signs the user in on a new stub server before each test; the tests read their stored
        // records back from this server.
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        // The profile is put on the application before any screen is built. Code 1 matches the id
        // "1" that the user search returns for Anna Berg.
        app.model.TaskBase profile = new app.model.TaskBase();
        profile.setCode(1);
        profile.setDescription("anna.berg@example.com");
        profile.setWebsite("UTC");
        ((com.brilalor.android.app.BrilaLorApplication) RuntimeEnvironment.getApplication()).setProfile(profile);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Check condition) throws Exception {
        // Tries up to 2000 times, idling the main looper and then sleeping 10 ms each time, so
        // posted UI work and background answers both get a chance. It stops as soon as the
        // condition holds.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The condition is checked once more here, so a run that ran out of tries fails with "no
        // answer", while one that turned true late still passes.
        assertTrue("no answer", condition.getAsBoolean());
    }

    private interface Check {
        /**
         * Like BooleanSupplier, but it may throw checked exceptions, so a condition can call
         * stored() or comment().
         */
        boolean getAsBoolean() throws Exception;
    }

    private static Intent started(Activity from) throws Exception {
        // A one-element array, because the lambda cannot assign to a local variable.
        Intent[] next = new Intent[1];
        await(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
            // An activity started for a result is looked for first, then a plain start; either one
            // ends the wait.
            next[0] = forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shownMessage() {
        // The looper is idled first so a dialog that was posted but not yet shown becomes the
        // latest dialog. The result is null when no dialog has been shown.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The intent Today opens an item with. */
    private static Intent asToday(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), ActionItemDetailsActivity.class)
                .putExtra("action_item_id", id).putExtra("mode", "update_mode")
                .putExtra("launch_from_my_today", true).putExtra("from_index", 1);
    }

    /** The item as Today opens it. */
    private ActionItemDetailsActivity openItem(String id) throws Exception {
        ActionItemDetailsActivity details = Robolectric.buildActivity(ActionItemDetailsActivity.class, asToday(id)).setup().get();
        // The name field stays empty until the item's data has arrived, so a non-empty name means
        // the screen is filled in.
        await(() -> text(details, R.id.action_item_name).length() > 0);
        return details;
    }

    /** Opens item 201's comments from its details and waits for its three comments. */
    private AICommentsActivity openCommentsOf201() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.comment_layout).performClick();
        AICommentsActivity comments = open(AICommentsActivity.class, started(details));
        // Item 201 starts with three comment rows (two parents and one reply).
        await(() -> count(comments, R.id.recyclerView) == 3);
        return comments;
    }

    @Test
    public void viewAnItem() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        assertEquals("Write the 2.0 release notes", text(details, R.id.action_item_name));
        assertEquals("3", text(details, R.id.comment_count));
        // "1/2" means one of item 201's two sub-actions is done.
        assertEquals("1/2", text(details, R.id.sub_action_item_count));
        assertEquals("1", text(details, R.id.attachment_count));
        assertEquals("2", text(details, R.id.people_loop_count));
    }

    private static androidx.recyclerview.widget.RecyclerView list(Activity activity, int id) {
        androidx.recyclerview.widget.RecyclerView view = activity.findViewById(id);
        // A RecyclerView creates view holders only once it has been measured and laid out, so this
        // forces a 1080×4000 pass before rows are looked up.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    private static int count(Activity activity, int id) {
        androidx.recyclerview.widget.RecyclerView view = activity.findViewById(id);
        // Gives 0 while no adapter is set, so await can poll before the list has loaded.
        return view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    private static View row(Activity activity, int id, int position) {
        // Lays the list out first. A position with no holder, such as one below the 4000 px
        // height, gives a null holder and a NullPointerException.
        return list(activity, id).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the positive button of the dialog shown last. */
    private static void confirm() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static org.json.JSONObject stored(StubServer server, int id) throws Exception {
        // StubServer keeps its records in a private field named "data", so reflection is used to
        // read them.
        java.lang.reflect.Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        org.json.JSONArray items = ((org.json.JSONObject) data.get(server)).getJSONObject("boards").getJSONArray("actionItems");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        // Null when no item has that id, which the delete tests use as proof of removal.
        return null;
    }

    /** A new item in work stream 1, named, as a work stream's list opens the screen. */
    private static ActionItemDetailsActivity newItem(String name) {
        // create_mode with a work stream id and name is how a work stream's list opens a new item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionItemDetailsActivity.class)
                .putExtra("mode", "create_mode").putExtra("ws_id", 1).putExtra("ws_name", "Release").putExtra("from_index", 1);
        ActionItemDetailsActivity details = open(ActionItemDetailsActivity.class, intent);
        ((TextView) details.findViewById(R.id.action_item_name)).setText(name);
        return details;
    }

    private static void save(ActionItemDetailsActivity details) {
        // Stands in for the save button in the action bar by passing the save item's id straight
        // to the menu handler.
        details.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_ai_save));
    }

    @Test
    public void statusPriorityConfidenceAndEffortComeBackToTheDetailsAndAreSaved() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.spce_layout).performClick();
        Intent toSpce = started(details);
        AISPCEActivity spce = open(AISPCEActivity.class, toSpce);
        spce.findViewById(R.id.done_layout).performClick();
        spce.findViewById(R.id.high_layout).performClick();
        spce.findViewById(R.id.red_layout).performClick();
        spce.findViewById(R.id.huge_layout).performClick();
        // Going back is what makes this screen set its result; the next line hands that result to
        // the details screen.
        spce.onBackPressed();
        shadowOf(details).receiveResult(toSpce, Activity.RESULT_OK, shadowOf(spce).getResultIntent());
        save(details);
        // The details screen finishes only after a save has gone through, so isFinishing marks the
        // end of the save.
        await(details::isFinishing);
        org.json.JSONObject item = stored(server, 201);
        // Done, high, red and huge are stored as state 0, priority 1, rag 2 and effort 3.
        assertEquals(0, item.getInt("state"));
        assertEquals(1, item.getInt("priority"));
        assertEquals(2, item.getInt("rag"));
        assertEquals(3, item.getInt("effort"));
    }

    @Test
    public void editAndSaveAndAnEmptyNameIsRefused() throws Exception {
        ActionItemDetailsActivity details = openItem("207");
        ((TextView) details.findViewById(R.id.action_item_name)).setText("");
        save(details);
        // The empty name is refused with a dialog, and the screen stays open for a second try.
        assertEquals(details.getString(R.string.text_message_action_item_description_empty), shownMessage());
        ((TextView) details.findViewById(R.id.action_item_name)).setText("Shorten the sign-up form to one step");
        save(details);
        await(details::isFinishing);
        assertEquals("Shorten the sign-up form to one step", stored(server, 207).getString("description"));
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.delete_layout).performClick();
        confirm();
        await(details::isFinishing);
        assertEquals(null, stored(server, 201));
    }

    @Test
    public void removeTheDueDateAndCopyTheShareLink() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.copy_layout).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                details.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's base URL plus the popup path with the item id, for
        // example ".../mywork?do=popup&id=201".
        assertEquals(server.getBaseUrl() + "/wb/activity/mywork?do=popup&id=201",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The date field does not show the placeholder, so item 201 starts with a due date.
        assertTrue(!details.getString(R.string.date).equals(text(details, R.id.date_text_2)));
        details.findViewById(R.id.calendar_layout).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(details.getString(R.string.date), text(details, R.id.date_text_2));
        save(details);
        await(details::isFinishing);
        // optLong gives 0 both when due_date is missing and when it is stored as 0.
        assertEquals(0, stored(server, 201).optLong("due_date"));
    }

    @Test
    public void addToMeetingOpensTheMeetingsWithTheItem() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.add_to_meeting_layout).performClick();
        Intent next = started(details);
        // Compared by class name as a string, so no reference to the meeting screen's class is
        // needed.
        assertEquals("com.brilalor.android.app.meeting.MeetingListActivity", next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra("id"));
        assertEquals("from_ai", next.getStringExtra("from"));
    }

    @Test
    public void commentsListWithRepliesAddAndReply() throws Exception {
        AICommentsActivity comments = openCommentsOf201();
        // The comment view's text ends with " Reply", which is removed before comparing.
        assertEquals("Thanks, reading it now.", ((TextView) row(comments, R.id.recyclerView, 1)
                .findViewById(R.id.text_view_comment)).getText().toString().replace(" Reply", ""));

        ((TextView) comments.findViewById(R.id.addComment)).setText("Please look at the draft");
        comments.findViewById(R.id.addButton).performClick();
        await(() -> count(comments, R.id.recyclerView) == 4);

        // The reply dialog is opened directly for the first adapter item, which is a parent
        // comment.
        comments.showReplyDialog((ai.history.CommentItem) ((app.list.MultiTypeAdapter) list(comments, R.id.recyclerView)
                .getAdapter()).getItem(0));
        android.app.Dialog reply = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) reply.findViewById(R.id.editComment)).setText("On it");
        reply.findViewById(R.id.editButton).performClick();
        // Five rows: the three at the start, the added comment and its reply.
        await(() -> count(comments, R.id.recyclerView) == 5);

    }

    private static org.json.JSONObject comment(StubServer server, int item, int id) throws Exception {
        org.json.JSONArray comments = stored(server, item).getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).getInt("id") == id) {
                return comments.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void editAndDeleteMyComment() throws Exception {
        AICommentsActivity comments = openCommentsOf201();
        // Row 1 is Anna's reply, comment 4; tapping it shows the edit and delete options.
        row(comments, R.id.recyclerView, 1).performClick();
        comments.findViewById(R.id.edit_layout).performClick();
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Thanks, reading it now.", ((TextView) edit.findViewById(R.id.editComment)).getText().toString());
        ((TextView) edit.findViewById(R.id.editComment)).setText("Read it, looks good & complete");
        edit.findViewById(R.id.editButton).performClick();
        // Waits first for the server to store the edit, then for the row to show it.
        await(() -> "Read it, looks good & complete".equals(comment(server, 201, 4).getString("comment")));
        await(() -> ((TextView) row(comments, R.id.recyclerView, 1).findViewById(R.id.text_view_comment))
                .getText().toString().equals("Read it, looks good & complete"));

        row(comments, R.id.recyclerView, 1).performClick();
        comments.findViewById(R.id.delete_layout).performClick();
        // Two rows are left once comment 4 is deleted.
        await(() -> count(comments, R.id.recyclerView) == 2);
        assertEquals(null, comment(server, 201, 4));
    }

    private static void type(android.widget.EditText input, String text) {
        // One character at a time, so text watchers see each keystroke as they would during
        // typing, not one change for the whole string.
        for (char c : text.toCharArray()) {
            input.getText().append(c);
        }
    }

    /** The mention search runs once typing has paused for 500 ms. */
    private static void awaitPeople(Activity comments, int found) throws Exception {
        // Each try moves the main looper clock 100 ms forward, so the 500 ms pause passes, and
        // sleeps 20 ms so the background search can answer.
        for (int i = 0; i < 100 && count(comments, R.id.rv_searchUser) != found; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(found, count(comments, R.id.rv_searchUser));
    }

    @Test
    public void addACommentWithAMentionFromThePeopleSearch() throws Exception {
        AICommentsActivity comments = openCommentsOf201();
        android.widget.EditText input = comments.findViewById(R.id.addComment);
        type(input, "Ask @Be");
        awaitPeople(comments, 2); // Anna Berg, Ben Ortiz
        // Appending "n O" makes "@Ben O", which only Ben Ortiz matches.
        type(input, "n O");
        awaitPeople(comments, 1);
        View ben = row(comments, R.id.rv_searchUser, 0);
        assertEquals("Ben Ortiz", ((TextView) ben.findViewById(R.id.user_name)).getText().toString());
        ben.performClick();
        // Picking the person replaces the partial "@Ben O" with the full "@Ben Ortiz".
        assertEquals("Ask @Ben Ortiz", input.getText().toString());
        comments.findViewById(R.id.addButton).performClick();
        await(() -> count(comments, R.id.recyclerView) == 4);
        org.json.JSONArray stored = stored(server, 201).getJSONArray("comments");
        org.json.JSONObject added = stored.getJSONObject(stored.length() - 1);
        assertEquals("Ask @Ben Ortiz", added.getString("comment"));
        // The mention is stored as the tagged user's id, "2" for Ben.
        assertEquals("[\"2\"]", added.getJSONArray("tagged").toString());
    }

    @Test
    public void aMentionErasedOrBrokenTagsNoOne() throws Exception {
        AICommentsActivity comments = openCommentsOf201();
        android.widget.EditText input = comments.findViewById(R.id.addComment);
        for (String comment : new String[] {"Thanks", "Ben Ortiz"}) {
            // Each pass types "@Ben O" and picks Ben, so the text is "@Ben Ortiz" before it is
            // altered.
            type(input, "@Ben O");
            awaitPeople(comments, 1);
            row(comments, R.id.rv_searchUser, 0).performClick();
            if (comment.equals("Thanks")) {
                // The whole text is erased and "Thanks" typed, so no mention is left in it.
                input.getText().clear(); // the whole text erased, a new one typed
                type(input, comment);
            } else {
                // Deleting the '@' leaves "Ben Ortiz", which is stored as plain text and tags no
                // one.
                input.getText().delete(0, 1); // the '@' deleted
            }
            // The row count before adding, so each pass waits for one more row.
            int before = count(comments, R.id.recyclerView);
            comments.findViewById(R.id.addButton).performClick();
            await(() -> count(comments, R.id.recyclerView) == before + 1);
            org.json.JSONArray stored = stored(server, 201).getJSONArray("comments");
            org.json.JSONObject added = stored.getJSONObject(stored.length() - 1);
            assertEquals(comment, added.getString("comment"));
            assertEquals("[]", added.getJSONArray("tagged").toString());
        }
    }

    @Test
    public void subActionsListAddCheckUncheckDeleteAndOpen() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.sub_action_item_layout).performClick();
        AISubActionItemListActivity subs = open(AISubActionItemListActivity.class, started(details));
        await(() -> count(subs, R.id.recyclerView) == 2);
        TextView input = subs.findViewById(R.id.addSubAI);
        input.setText("Send the notes to review");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> count(subs, R.id.recyclerView) == 3);

        ((android.widget.CompoundButton) row(subs, R.id.recyclerView, 1).findViewById(R.id.sub_ai_checkbox)).setChecked(true);
        // Ticking row 1 stores state 0 on record 2, and unticking it stores state 2 on the same
        // record.
        await(() -> stored(server, 2).getInt("state") == 0);
        ((android.widget.CompoundButton) row(subs, R.id.recyclerView, 1).findViewById(R.id.sub_ai_checkbox)).setChecked(false);
        await(() -> stored(server, 2).getInt("state") == 2);

        // The swipe handler is called directly with the holder of the sub-action just added at
        // position 2; the dialog that follows has to be confirmed.
        subs.onSwipeToDelete(list(subs, R.id.recyclerView).findViewHolderForAdapterPosition(2));
        confirm();
        await(() -> count(subs, R.id.recyclerView) == 2);

        // The first sub-action opens as an item of its own, with id "1".
        row(subs, R.id.recyclerView, 0).findViewById(R.id.sub_ai_name).performClick();
        Intent next = started(subs);
        assertEquals(ActionItemDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("action_item_id"));
    }

    /** Taps the name of the sub-action in that row, and opens the details screen the tap starts. */
    private static ActionItemDetailsActivity openSub(AISubActionItemListActivity subs, int position) throws Exception {
        row(subs, R.id.recyclerView, position).findViewById(R.id.sub_ai_name).performClick();
        ActionItemDetailsActivity sub = open(ActionItemDetailsActivity.class, started(subs));
        await(() -> text(sub, R.id.action_item_name).length() > 0);
        // A sub-action's own details screen hides the sub-action section.
        assertEquals(View.GONE, sub.findViewById(R.id.sub_action_item_layout).getVisibility());
        return sub;
    }

    @Test
    public void addedSubActionsOpenAsItemsAndAreEditedTickedAndDeleted() throws Exception {
        today();
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.sub_action_item_layout).performClick();
        AISubActionItemListActivity subs = open(AISubActionItemListActivity.class, started(details));
        await(() -> count(subs, R.id.recyclerView) == 2);
        TextView input = subs.findViewById(R.id.addSubAI);
        // Two sub-actions are added, and each is waited for before the next so the rows stay in
        // order.
        for (String name : new String[] {"Print name badges", "Book the bus"}) {
            int before = count(subs, R.id.recyclerView);
            input.setText(name);
            input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            await(() -> count(subs, R.id.recyclerView) == before + 1);
        }
        // The added sub-actions come after the existing two, at positions 2 and 3, and are stored
        // as items 208 and 209.
        assertEquals("Print name badges", text(openSub(subs, 2), R.id.action_item_name));
        ActionItemDetailsActivity bus = openSub(subs, 3);
        assertEquals("Book the bus", text(bus, R.id.action_item_name));

        ((TextView) bus.findViewById(R.id.action_item_name)).setText("Book the coach");
        bus.findViewById(R.id.calendar_layout).performClick();
        ShadowLooper.idleMainLooper();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so (2031, 2, 2) is 2 March 2031, shown as "2 MAR
        // 31" across the two date fields.
        picker.updateDate(2031, 2, 2);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        save(bus);
        await(bus::isFinishing);
        ActionItemDetailsActivity again = openSub(subs, 3);
        assertEquals("Book the coach", text(again, R.id.action_item_name));
        assertEquals("2 MAR 31", text(again, R.id.date_text_1) + " " + text(again, R.id.date_text_2));

        ((android.widget.CompoundButton) row(subs, R.id.recyclerView, 2).findViewById(R.id.sub_ai_checkbox)).setChecked(true);
        // Ticking row 2 (item 208) stores state 0, and its reopened details show the done icon.
        await(() -> stored(server, 208).getInt("state") == 0);
        android.widget.ImageView status = openSub(subs, 2).findViewById(R.id.image_view_ai_status);
        assertEquals(R.drawable.ai_done, shadowOf(status.getDrawable()).getCreatedFromResId());

        subs.onSwipeToDelete(list(subs, R.id.recyclerView).findViewHolderForAdapterPosition(3));
        confirm();
        await(() -> count(subs, R.id.recyclerView) == 3);
        assertEquals(null, stored(server, 209));
        // 201's count goes from "1/2" to "2/3": three sub-actions are left after 209 is deleted,
        // and two of them are done, the first one and 208.
        assertEquals("2/3", text(openItem("201"), R.id.sub_action_item_count));
    }

    @Test
    public void loopListSearchAddAndRemove() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.add_to_loop_layout).performClick();
        AIAddToLoopActivity loop = open(AIAddToLoopActivity.class, started(details));
        await(() -> count(loop, R.id.recyclerView) == 2);
        ((TextView) loop.findViewById(R.id.search_user)).setText("a");
        loop.findViewById(R.id.search_icon).performClick();
        await(() -> count(loop, R.id.search_recyclerView) > 0);
        row(loop, R.id.search_recyclerView, 0).findViewById(R.id.add_button).performClick();
        // Adding the first search result makes three loop members.
        await(() -> count(loop, R.id.recyclerView) == 3);
        row(loop, R.id.recyclerView, 0).findViewById(R.id.delete_button).performClick();
        confirm();
        await(() -> count(loop, R.id.recyclerView) == 2);
    }

    @Test
    public void removingTheLastLoopMemberLeavesTheListEmpty() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.add_to_loop_layout).performClick();
        AIAddToLoopActivity loop = open(AIAddToLoopActivity.class, started(details));
        await(() -> count(loop, R.id.recyclerView) == 2);
        row(loop, R.id.recyclerView, 0).findViewById(R.id.delete_button).performClick();
        confirm();
        await(() -> count(loop, R.id.recyclerView) == 1);
        row(loop, R.id.recyclerView, 0).findViewById(R.id.delete_button).performClick();
        confirm();
        // Once the last member is removed, the empty-list message is shown.
        await(() -> loop.findViewById(R.id.emptyListMessage).getVisibility() == View.VISIBLE);
        ((TextView) loop.findViewById(R.id.search_user)).setText("a");
        ((TextView) loop.findViewById(R.id.search_user)).setText("");
        assertEquals(View.VISIBLE, loop.findViewById(R.id.emptyListMessage).getVisibility());
        assertEquals(0, count(loop, R.id.recyclerView));
    }

    @Test
    public void attachmentsListDownloadAndOpenOne() throws Exception {
        AIAttachmentsActivity attachments = openAttachments();
        row(attachments, R.id.recyclerView, 0).performClick();
        Intent next = started(attachments);
        assertEquals("com.brilalor.android.app.activity.AttachmentViewActivity", next.getComponent().getClassName());
        assertEquals("release-plan.txt", next.getStringExtra("attachment_name"));

        Activity viewer = open(com.brilalor.android.app.activity.AttachmentViewActivity.class, next);
        // The viewer downloads the file into the app's external files folder, starts an
        // ACTION_VIEW intent for it with the file's type, and finishes.
        Intent view = started(viewer);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        java.io.File downloaded = new java.io.File(viewer.getExternalFilesDir(null), "release-plan.txt");
        assertEquals("Week 1: freeze. Week 2: ship.", new String(java.nio.file.Files.readAllBytes(downloaded.toPath())));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aDownloadThatFailsSaysSoAndOpensNothing() throws Exception {
        AIAttachmentsActivity attachments = openAttachments();
        row(attachments, R.id.recyclerView, 0).performClick();
        Intent next = started(attachments);
        // The server is stopped before the viewer opens, so its download fails.
        server.stop();
        Activity viewer = open(com.brilalor.android.app.activity.AttachmentViewActivity.class, next);
        String failed = viewer.getString(R.string.text_message_file_download_failed);
        await(() -> failed.equals(shownMessage()));
        // After a failed download, no viewer intent is started and the screen stays open on the
        // message.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void historyShowsTheChangesAndRefreshes() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.history_layout).performClick();
        Activity history = open(AIHistoryActivity.class, started(details));
        await(() -> count(history, R.id.recyclerView) >= 3);
        int shown = count(history, R.id.recyclerView);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) history).onRefresh();
        await(() -> count(history, R.id.recyclerView) == shown);
    }

    @Test
    public void theHistoryListsACommentAndASubActionAdded() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.comment_layout).performClick();
        AICommentsActivity comments = open(AICommentsActivity.class, started(details));
        await(() -> count(comments, R.id.recyclerView) == 3);
        ((TextView) comments.findViewById(R.id.addComment)).setText("Please look at the draft");
        comments.findViewById(R.id.addButton).performClick();
        await(() -> count(comments, R.id.recyclerView) == 4);
        details.findViewById(R.id.sub_action_item_layout).performClick();
        AISubActionItemListActivity subs = open(AISubActionItemListActivity.class, started(details));
        await(() -> count(subs, R.id.recyclerView) == 2);
        TextView input = subs.findViewById(R.id.addSubAI);
        input.setText("Send the notes to review");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> count(subs, R.id.recyclerView) == 3);
        details.findViewById(R.id.history_layout).performClick();
        Activity history = open(AIHistoryActivity.class, started(details));
        // Five rows: the three that 201's history starts with, plus the comment and the
        // sub-action.
        await(() -> count(history, R.id.recyclerView) == 5);
        // Newest first: the sub-action added last is at row 0 and the comment at row 1.
        assertEquals("Anna Berg added the sub-action Send the notes to review",
                ((TextView) row(history, R.id.recyclerView, 0).findViewById(R.id.history_text)).getText().toString());
        assertEquals("Anna Berg added a comment",
                ((TextView) row(history, R.id.recyclerView, 1).findViewById(R.id.history_text)).getText().toString());
    }

    @Test
    public void anItemOnACustomBoardShowsItsColumn() throws Exception {
        ActionItemDetailsActivity details = openItem("206");
        // The shown text is used as the failure message so a wrong column is visible; item 206 is
        // on a board with named columns.
        assertTrue(text(details, R.id.team_name), text(details, R.id.team_name).endsWith("Mobile : Onboarding : Ideas"));
    }

    @Test
    public void pickTheAssigneeFromTheSearch() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.action_item_assignee_name).performClick();
        Intent toSelect = started(details);
        SelectAssigneeActivity select = open(SelectAssigneeActivity.class, toSelect);
        ((TextView) select.findViewById(R.id.search_assignee)).setText("Ben");
        select.findViewById(R.id.search_icon).performClick();
        await(() -> count(select, R.id.recyclerView) >= 2);
        row(select, R.id.recyclerView, 0).performClick();
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        // 2 is Ben's member id, which is returned to the details screen.
        assertEquals(2, result.getIntExtra("member_id", 0));
        shadowOf(details).receiveResult(toSelect, Activity.RESULT_OK, result);
        assertTrue(text(details, R.id.action_item_assignee_name).contains("Ben"));
    }

    /** The position of the work stream row with the given name. */
    private static int workStreamRow(Activity select, String name) {
        app.list.MultiTypeAdapter adapter = (app.list.MultiTypeAdapter) list(select, R.id.recyclerView).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Work stream rows are Chapter items, and the name picks the row; any other row type
            // is skipped.
            if (adapter.getItem(i) instanceof app.model.Chapter && name.equals(((app.model.Chapter) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        // A missing work stream fails the test here instead of tapping the wrong row.
        throw new AssertionError("no work stream " + name);
    }

    @Test
    public void moveTheItemToAnotherWorkStreamAndColumn() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        assertTrue(text(details, R.id.team_name), text(details, R.id.team_name).endsWith("Mobile : Release 2.0 : Doing"));
        details.findViewById(R.id.team_name).performClick();
        Intent toSelect = started(details);
        com.brilalor.android.app.teamwork.SelectNewWorkStreamActivity select =
                open(com.brilalor.android.app.teamwork.SelectNewWorkStreamActivity.class, toSelect);
        // Five rows: one header for each of the two organisations and one for each of their three
        // work streams.
        await(() -> count(select, R.id.recyclerView) == 5); // Mobile: 2 work streams, Website: 1
        ((TextView) select.findViewById(R.id.search_assignee)).setText("onb");
        row(select, R.id.recyclerView, workStreamRow(select, "Onboarding")).findViewById(R.id.lblListHeader).performClick();
        android.view.MenuItem update = new org.robolectric.fakes.RoboMenuItem(R.id.action_update);
        select.onOptionsItemSelected(update);
        // Choosing only a work stream with no column is refused with a message, and the screen
        // stays open.
        assertEquals(select.getString(R.string.text_message_empty_column), shownMessage());
        assertTrue(!select.isFinishing());

        android.view.ViewGroup columns = row(select, R.id.recyclerView, workStreamRow(select, "Onboarding"))
                .findViewById(R.id.columnListLayout);
        assertEquals(3, columns.getChildCount()); // Ideas, Building, Shipped
        // Position 1 is the Building column.
        columns.getChildAt(1).findViewById(R.id.lblListItem).performClick();
        select.onOptionsItemSelected(update);
        assertTrue(select.isFinishing());
        shadowOf(details).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(text(details, R.id.team_name), text(details, R.id.team_name).endsWith("Mobile : Onboarding : Building"));
        save(details);
        await(details::isFinishing);
        assertEquals(2, stored(server, 201).getInt("ws"));
        // The move is stored as work stream 2 and board column 22.
        assertEquals(22, stored(server, 201).getInt("board_column"));
        assertTrue(text(openItem("201"), R.id.team_name).endsWith("Mobile : Onboarding : Building"));
    }

    /** Starts the app signed in, as the launcher does, up to Today's list. */
    private static Activity today() throws Exception {
        Activity today = open(com.brilalor.android.app.today.TodayActivity.class, StubSession.launch());
        // Today counts as loaded once its list exists and has at least one row.
        await(() -> today.findViewById(R.id.recyclerView) != null && count(today, R.id.recyclerView) > 0);
        shadowOf(today).clearNextStartedActivities(); // the splash may start Today twice
        return today;
    }

    @Test
    public void aTitleTypedAsSoonAsTheItemShowsIsSaved() throws Exception {
        today();
        org.robolectric.android.controller.ActivityController<ActionItemDetailsActivity> opening =
                Robolectric.buildActivity(ActionItemDetailsActivity.class, asToday("201")).create();
        TextView name = opening.get().findViewById(R.id.action_item_name);
        name.addTextChangedListener(new android.text.TextWatcher() { // the user types the moment the title shows
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // The first change to the name field fires this. The watcher removes itself before
            // setting the new text, so that setText does not fire it again.
            @Override public void afterTextChanged(android.text.Editable s) {
                name.removeTextChangedListener(this);
                name.setText("Write the 2.1 release notes");
            }
        });
        ActionItemDetailsActivity details = opening.start().postCreate(null).resume().visible().get();
        // About a second of idling, so that any later filling of the screen from the loaded item
        // would overwrite the typed name before the save.
        for (int i = 0; i < 100; i++) { // then looks at it for a moment
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        save(details);
        await(details::isFinishing);
        // The name typed the moment the title appeared is stored, not the loaded one.
        assertEquals("Write the 2.1 release notes", stored(server, 201).getString("description"));
    }

    @Test
    public void aNewItemLandsInTheWorkStreamAndColumnItShows() throws Exception {
        Activity today = today();
        today.findViewById(R.id.image_view_click_to_add_ai).performClick();
        ActionItemDetailsActivity first = open(ActionItemDetailsActivity.class, started(today));
        first.findViewById(R.id.team_name).performClick();
        Intent toSelect = started(first);
        com.brilalor.android.app.teamwork.SelectNewWorkStreamActivity select =
                open(com.brilalor.android.app.teamwork.SelectNewWorkStreamActivity.class, toSelect);
        await(() -> count(select, R.id.recyclerView) == 5);
        row(select, R.id.recyclerView, workStreamRow(select, "Onboarding")).findViewById(R.id.lblListHeader).performClick();
        ((android.view.ViewGroup) row(select, R.id.recyclerView, workStreamRow(select, "Onboarding"))
                .findViewById(R.id.columnListLayout)).getChildAt(1).findViewById(R.id.lblListItem).performClick();
        select.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_update));
        shadowOf(first).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The first new item is left without saving; only its chosen work stream and column should
        // carry over.
        first.onBackPressed();

        today.findViewById(R.id.image_view_click_to_add_ai).performClick();
        ActionItemDetailsActivity details = open(ActionItemDetailsActivity.class, started(today));
        // The second new item starts in the work stream and column picked for the first one.
        assertTrue(text(details, R.id.team_name), text(details, R.id.team_name).endsWith("Mobile : Onboarding : Building"));
        ((TextView) details.findViewById(R.id.action_item_name)).setText("Book the launch room");
        save(details);
        await(details::isFinishing);
        // The saved item is record 208, stored in work stream 2 and column 22, the same ids the
        // move test gets for Onboarding : Building.
        assertEquals(2, stored(server, 208).getInt("ws"));
        assertEquals(22, stored(server, 208).getInt("board_column"));
    }

    /** Picks a work stream's column (by position) in the screen the item's work-stream line opens. */
    private static void pickColumn(ActionItemDetailsActivity details, String workStream, int column) throws Exception {
        details.findViewById(R.id.team_name).performClick();
        Intent toSelect = started(details);
        com.brilalor.android.app.teamwork.SelectNewWorkStreamActivity select =
                open(com.brilalor.android.app.teamwork.SelectNewWorkStreamActivity.class, toSelect);
        await(() -> count(select, R.id.recyclerView) == 5);
        // The work stream header is tapped first so its columns are shown, then the column at the
        // given position is picked.
        row(select, R.id.recyclerView, workStreamRow(select, workStream)).findViewById(R.id.lblListHeader).performClick();
        ((android.view.ViewGroup) row(select, R.id.recyclerView, workStreamRow(select, workStream))
                .findViewById(R.id.columnListLayout)).getChildAt(column).findViewById(R.id.lblListItem).performClick();
        select.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_update));
        shadowOf(details).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    @Test
    public void anItemMovedToAProgressBoardsColumnAndOneCreatedThereSitInIt() throws Exception {
        ActionItemDetailsActivity moved = openItem("201");
        // Position 2 is Pause, and position 1 below is Doing.
        pickColumn(moved, "Relaunch", 2); // Next, Doing, Pause, Done
        save(moved);
        await(moved::isFinishing);
        ActionItemDetailsActivity created = newItem("Book the launch room");
        pickColumn(created, "Relaunch", 1);
        save(created);
        await(created::isFinishing);
        assertTrue(text(openItem("201"), R.id.team_name).endsWith("Website : Relaunch : Pause"));
        assertTrue(text(openItem("208"), R.id.team_name).endsWith("Website : Relaunch : Doing"));

        // Opens the board of work stream "Relaunch" directly, with the same extras the app passes.
        Activity screen = open(com.brilalor.android.app.teamwork.BoardViewActivity.class, new Intent()
                .putExtra("from_index", 6).putExtra("type_work_stream", "3").putExtra("work_stream_name", "Relaunch")
                .putExtra("launch_work_stream_ai_is_personal", false));
        com.woxthebox.draglistview.BoardView board = screen.findViewById(R.id.boardView);
        await(() -> board.getColumnCount() == 4);
        // Per column: Next 0, Doing 1 (208), Pause 2 (203 and 201), Done 0.
        assertEquals(java.util.List.of(0, 1, 2, 0), java.util.List.of(board.getItemCount(0), board.getItemCount(1),
                board.getItemCount(2), board.getItemCount(3))); // Pause: 203 and 201
    }

    @Test
    public void aNewItemsCommentKeepsItsMention() throws Exception {
        ActionItemDetailsActivity details = newItem("Book the launch room");
        details.findViewById(R.id.comment_layout).performClick();
        Intent toComments = started(details);
        AICommentsActivity comments = open(AICommentsActivity.class, toComments);
        android.widget.EditText input = comments.findViewById(R.id.addComment);
        type(input, "Ask @Ben O");
        awaitPeople(comments, 1);
        row(comments, R.id.rv_searchUser, 0).performClick();
        comments.findViewById(R.id.addButton).performClick();
        // The comment is added on an item that has not been saved yet; going back hands it to the
        // details screen in the result.
        comments.onBackPressed();
        shadowOf(details).receiveResult(toComments, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        save(details);
        await(details::isFinishing);
        // The comment is posted when the item is saved, and it is the new item's first one, with
        // its mention kept.
        org.json.JSONObject comment = stored(server, 208).getJSONArray("comments").getJSONObject(0);
        assertEquals("Ask @Ben Ortiz", comment.getString("comment"));
        assertEquals("[\"2\"]", comment.getJSONArray("tagged").toString());
    }

    /** Picks a file through the screen's browse option, as the picker hands it back. */
    private static void pick(AIAttachmentsActivity attachments, java.io.File file) throws Exception {
        attachments.findViewById(R.id.addAttachment).performClick();
        // Option 2 of the add dialog is browse, after photo (0) and video (1).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        Intent toPicker = started(attachments);
        shadowOf(attachments).receiveResult(toPicker, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
    }

    @Test
    public void addAFileAndABlockedTypeIsRefused() throws Exception {
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.attachment_layout).performClick();
        AIAttachmentsActivity attachments = open(AIAttachmentsActivity.class, started(details));
        await(() -> count(attachments, R.id.recyclerView) == 1);
        java.io.File dir = RuntimeEnvironment.getApplication().getCacheDir();
        java.io.File tool = new java.io.File(dir, "tool.exe");
        java.nio.file.Files.write(tool.toPath(), new byte[] {1, 2, 3});
        pick(attachments, tool);
        // The .exe is refused with the invalid-format message, and only the .txt afterwards is
        // uploaded.
        assertEquals(attachments.getString(R.string.invalid_format_error), shownMessage());

        java.io.File notes = new java.io.File(dir, "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "Draft of the notes".getBytes());
        pick(attachments, notes);
        await(() -> count(attachments, R.id.recyclerView) == 2);
        assertTrue(stored(server, 201).getJSONArray("attachments").toString().contains("notes.txt"));
    }

    /**
     * Takes a photo (option 0) or a video (option 1) through the screen: the camera is handed the
     * file to write (EXTRA_OUTPUT); the test writes it there and returns as the camera app does.
     */
    private static void capture(AIAttachmentsActivity attachments, int option, byte[] content, long size) throws Exception {
        attachments.findViewById(R.id.addAttachment).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        ShadowLooper.idleMainLooper();
        Intent toCamera = started(attachments);
        assertEquals(option == 0 ? android.provider.MediaStore.ACTION_IMAGE_CAPTURE
                : android.provider.MediaStore.ACTION_VIDEO_CAPTURE, toCamera.getAction());
        android.net.Uri output = toCamera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The file is written under the name the output URI ends with, in the app's external files
        // folder.
        java.io.File file = new java.io.File(attachments.getExternalFilesDir(null), output.getLastPathSegment());
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(file, "rw")) {
            out.write(content);
            // setLength pads the file to the given size, so a large capture can be made without
            // writing all its bytes. A size of 0 keeps the content length.
            out.setLength(Math.max(size, content.length));
        }
        // the screen reads the photo back through the FileProvider URI it handed out
        shadowOf(attachments.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // The camera's result carries no intent; the screen reads the file it handed out.
        shadowOf(attachments).receiveResult(toCamera, Activity.RESULT_OK, null);
    }

    /** Item 201's attachments, as its details screen opens them (one file). */
    private AIAttachmentsActivity openAttachments() throws Exception {
        // The camera permission is granted so the photo and video options go ahead without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // FileProvider keeps its roots in a static cache; each test has new app folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ActionItemDetailsActivity details = openItem("201");
        details.findViewById(R.id.attachment_layout).performClick();
        AIAttachmentsActivity attachments = open(AIAttachmentsActivity.class, started(details));
        // Item 201 starts with one attachment.
        await(() -> count(attachments, R.id.recyclerView) == 1);
        return attachments;
    }

    @Test
    public void aCameraPhotoAndAVideoAreUploaded() throws Exception {
        AIAttachmentsActivity attachments = openAttachments();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A small 8×8 PNG, so the photo holds valid image data.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        capture(attachments, 0, png.toByteArray(), 0);
        await(() -> count(attachments, R.id.recyclerView) == 2);
        capture(attachments, 1, "a short clip".getBytes(), 0);
        await(() -> count(attachments, R.id.recyclerView) == 3);
        String names = stored(server, 201).getJSONArray("attachments").toString();
        // The uploads are stored under generated names, "brilalor" plus digits, with .png for the
        // photo and .mp4 for the video, in that order.
        assertTrue(names, names.matches(".*brilalor\\d+\\.png.*brilalor\\d+\\.mp4.*"));
    }

    @Test
    public void aFileOverTheSizeCapIsRefused() throws Exception {
        AIAttachmentsActivity attachments = openAttachments();
        // 20,000,001 bytes goes past the cap, so the clip is refused and 201 keeps its one
        // attachment.
        capture(attachments, 1, "a long clip".getBytes(), 20_000_001L);
        assertEquals(attachments.getString(R.string.text_message_file_size_overflow_error), shownMessage());
        assertEquals(1, stored(server, 201).getJSONArray("attachments").length());
    }

    @Test
    public void createAnItemWithAnAttachmentUploadedAfterIt() throws Exception {
        ActionItemDetailsActivity details = newItem("Book the launch room");
        details.findViewById(R.id.attachment_layout).performClick();
        Intent toAttachments = started(details);
        AIAttachmentsActivity attachments = open(AIAttachmentsActivity.class, toAttachments);
        java.io.File agenda = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "agenda.txt");
        java.nio.file.Files.write(agenda.toPath(), "Launch agenda".getBytes());
        pick(attachments, agenda);
        await(() -> count(attachments, R.id.recyclerView) == 1);
        // Going back hands the picked file to the unsaved item's details screen in the result.
        attachments.onBackPressed();
        shadowOf(details).receiveResult(toAttachments, Activity.RESULT_OK, shadowOf(attachments).getResultIntent());
        save(details);
        await(details::isFinishing);
        org.json.JSONObject created = stored(server, 208);
        assertEquals("Book the launch room", created.getString("description"));
        // The file is uploaded only once the item has been created, as record 208.
        assertTrue(created.getJSONArray("attachments").toString().contains("agenda.txt"));
    }
}
