/*
 * Exercises the My Work screens under Robolectric against a stub server whose JSON data tests read
 * and extend: the list screen, reached from Today's side menu, with its state filters, sorting,
 * settings popup and row actions, and the board screen built on a drag-list BoardView. Helpers
 * open either screen and wait for data, lay lists out so rows exist, read row or card ids through
 * the adapters, tap popup rows and replay drags through the board's listener. Settings are checked
 * in SharedPreferences, state changes in the server data.
 */
package com.brilalor.android.app.mywork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.today.TodayActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;
import stubs.StubSession;

/** My Work as a list and as a board, reached from Today's side menu, against the stand-in (Anna). */
@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds Today from the intent launch returns, picks side-menu entry 2 and waits until it
     * started something; peek leaves the intent queued, so getNextStartedActivity can take it
     * afterwards.
     */
    private Intent fromMenu() throws Exception {
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, StubSession.launch()).setup().get();
        today.onMenuItemSelected(2);
        StubSession.await(() -> shadowOf(today).peekNextStartedActivity() != null);
        return shadowOf(today).getNextStartedActivity();
    }

    private static int count(RecyclerView list) {
        // -1 marks a list with no adapter yet, so a wait on a count above 0 keeps polling until
        // data is bound.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * The menu entry must lead to the list screen, not the board; the helper asserts this, builds
     * the screen and returns only once rows are present.
     */
    private MyWorkListActivity list() throws Exception {
        Intent intent = fromMenu();
        assertEquals(MyWorkListActivity.class.getName(), intent.getComponent().getClassName());
        MyWorkListActivity screen = Robolectric.buildActivity(MyWorkListActivity.class, intent).setup().get();
        StubSession.await(() -> count(screen.findViewById(R.id.my_work_recycler_view)) > 0);
        return screen;
    }

    @Test
    public void theListShowsMyItemsAndFiltersThemByState() throws Exception {
        MyWorkListActivity screen = list();
        RecyclerView items = screen.findViewById(R.id.my_work_recycler_view);
        // Rows shown with the starting filter, the baseline for the filter toggles below.
        int doing = count(items);
        // Item 201's row shows the comment and attachment counts held for it on the stub server, 3
        // and 1.
        assertEquals("3", ((android.widget.TextView) row(items, "201").findViewById(R.id.ai_comment_count)).getText().toString());
        assertEquals("1", ((android.widget.TextView) row(items, "201").findViewById(R.id.ai_attachment_count)).getText().toString());
        // The next-state filter toggles: the first press adds next items so the count grows, the
        // second removes them and the count returns to the baseline.
        screen.findViewById(R.id.button_filter_next).performClick();
        StubSession.await(() -> count(items) > doing);
        screen.findViewById(R.id.button_filter_next).performClick();
        StubSession.await(() -> count(items) == doing);
    }

    @Test
    public void anItemOpensItsDetails() throws Exception {
        MyWorkListActivity screen = list();
        RecyclerView items = screen.findViewById(R.id.my_work_recycler_view);
        // A RecyclerView creates child views only after measure and layout; without them
        // getChildAt(0) would return null.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        View row = items.getChildAt(0).findViewById(R.id.content_layout);
        row.performClick();
        StubSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.brilalor.android.app.actionitem.ActionItemDetailsActivity", next.getComponent().getClassName());
        // Opening an existing item uses update mode, unlike the create mode of the add button.
        assertEquals("update_mode", next.getStringExtra("mode"));
    }

    @Test
    public void theBoardShowsMyColumnsAndCards() throws Exception {
        // Opens the board directly from an intent with from_index 2, the same value the list
        // passes on when adding an item.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyBrilaLorActivity.class)
                .putExtra("from_index", 2);
        StubSession.launch();
        MyBrilaLorActivity screen = Robolectric.buildActivity(MyBrilaLorActivity.class, intent).setup().get();
        com.woxthebox.draglistview.BoardView board = screen.findViewById(R.id.boardView);
        // More than one column means the board data has been bound.
        StubSession.await(() -> board.getColumnCount() > 1);
        // Cards are summed over all columns, since which column holds an item depends on its
        // state.
        int cards = 0;
        for (int i = 0; i < board.getColumnCount(); i++) {
            cards += board.getAdapter(i).getItemCount();
        }
        assertTrue(cards > 1);
    }

    /** Taps the row of the screen's settings popup whose text starts with the label. */
    private static void tapSetting(String label) {
        // The settings popup is not in the activity's view tree, so it is taken from the
        // application shadow's latest popup window.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        popup.getContentView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs from the matched text view to its first ancestor with a tag, which is the row
        // clicked to apply the setting.
        while (row.getTag() == null) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void theListSwitchesToTheBoardAndBack() throws Exception {
        MyWorkListActivity screen = list();
        // On the list screen the logo menu item opens the settings popup; the board uses the
        // overflow item instead.
        shadowOf(screen).clickMenuItem(R.id.action_brilalor_logo);
        tapSetting("Board View");
        Intent toBoard = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyBrilaLorActivity.class.getName(), toBoard.getComponent().getClassName());
        // Switching to the board finishes the list screen as well as starting the board.
        assertTrue(screen.isFinishing());

        MyBrilaLorActivity board = Robolectric.buildActivity(MyBrilaLorActivity.class, toBoard).setup().get();
        com.woxthebox.draglistview.BoardView view = board.findViewById(R.id.boardView);
        StubSession.await(() -> view.getColumnCount() > 1);
        shadowOf(board).clickMenuItem(R.id.action_overflow);
        tapSetting("List View");
        assertEquals(MyWorkListActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hidingSubActionsIsSavedWithTheFilters() throws Exception {
        // Item 210 is in state 1 with parent 201, so it is a sub-action that stays listed until
        // sub-actions are hidden.
        arrangeItem(210, "Draft the changelog", 1, 0, 201);
        MyWorkListActivity screen = list();
        shadowOf(screen).clickMenuItem(R.id.action_brilalor_logo);
        tapSetting("Hide Subactions");
        android.content.SharedPreferences prefs = com.brilalor.android.app.BrilaLorApplication.getPreferences();
        // Hiding sub-actions stores the string 1 under sub_actions, and the open list then drops
        // 210 without being reopened.
        StubSession.await(() -> "1".equals(prefs.getString("sub_actions", "")));
        StubSession.await(() -> !ids(screen.findViewById(R.id.my_work_recycler_view)).contains("210"));
        // opened again, from the list the app holds
        MyWorkListActivity again = Robolectric.buildActivity(MyWorkListActivity.class, new Intent(screen, MyWorkListActivity.class)
                .putExtra("from_index", 2)).setup().get();
        // Asserted without a wait: the reopened screen must apply the saved setting as it is
        // created, leaving only 201.
        assertEquals(java.util.Arrays.asList("201"), ids(again.findViewById(R.id.my_work_recycler_view)));
    }

    @Test
    public void aSubActionAddedToAnItemIsListedUntilSubActionsAreHidden() throws Exception {
        MyWorkListActivity screen = list();
        RecyclerView items = screen.findViewById(R.id.my_work_recycler_view);
        screen.findViewById(R.id.button_filter_next).performClick();
        row(items, "201").findViewById(R.id.content_layout).performClick();
        Intent toDetails = shadowOf(screen).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(
                com.brilalor.android.app.actionitem.ActionItemDetailsActivity.class, toDetails).setup().get();
        // The name field fills once the item has loaded; only then is the sub-action list opened.
        StubSession.await(() -> ((android.widget.TextView) details.findViewById(R.id.action_item_name)).length() > 0);
        details.findViewById(R.id.sub_action_item_layout).performClick();
        StubSession.await(() -> shadowOf(details).peekNextStartedActivity() != null);
        Activity subs = Robolectric.buildActivity(com.brilalor.android.app.actionitem.AISubActionItemListActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // Item 201 starts with two sub-actions; the done action on the input adds a third.
        StubSession.await(() -> count(subs.findViewById(R.id.recyclerView)) == 2);
        android.widget.TextView input = subs.findViewById(R.id.addSubAI);
        input.setText("Print name badges");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        StubSession.await(() -> count(subs.findViewById(R.id.recyclerView)) == 3);
        // Handing the list RESULT_OK for the details intent makes it reload, after which the new
        // sub-action, id 208 on the stub server, is listed.
        shadowOf(screen).receiveResult(toDetails, Activity.RESULT_OK, null);
        StubSession.await(() -> ids(items).contains("208"));
        shadowOf(screen).clickMenuItem(R.id.action_brilalor_logo);
        // Hiding sub-actions then removes 208 while its parent 201 stays.
        tapSetting("Hide Subactions");
        StubSession.await(() -> !ids(items).contains("208"));
        assertTrue(ids(items).contains("201"));
    }

    /**
     * Opens the board as theBoardShowsMyColumnsAndCards does and returns the BoardView once more
     * than one column is bound; callers reach the activity through its context.
     */
    private com.woxthebox.draglistview.BoardView board() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyBrilaLorActivity.class)
                .putExtra("from_index", 2);
        StubSession.launch();
        MyBrilaLorActivity screen = Robolectric.buildActivity(MyBrilaLorActivity.class, intent).setup().get();
        com.woxthebox.draglistview.BoardView board = screen.findViewById(R.id.boardView);
        StubSession.await(() -> board.getColumnCount() > 1);
        return board;
    }

    @Test
    public void aColumnIsRenamed() throws Exception {
        com.woxthebox.draglistview.BoardView board = board();
        // Works in the focused column's header; tapping its title shows the edit field.
        View header = board.getHeaderView(board.getFocusedColumn());
        header.findViewById(R.id.text_column_title).performClick();
        android.widget.EditText title = header.findViewById(R.id.et_column_title);
        assertFalse("Up next".equalsIgnoreCase(((android.widget.TextView) header.findViewById(R.id.text_column_title)).getText().toString()));
        // An empty name is refused with a toast; a valid name is then saved, and the title is
        // compared ignoring case, so its display case does not matter.
        title.setText("");
        title.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Column name cannot be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        title.setText("Up next");
        title.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // The header is looked up again on each poll rather than reusing the earlier one, so a
        // rebuilt header is also seen.
        StubSession.await(() -> "Up next".equalsIgnoreCase(((android.widget.TextView) board.getHeaderView(board.getFocusedColumn())
                .findViewById(R.id.text_column_title)).getText().toString()));
    }

    @Test
    public void anItemIsAddedToAColumn() throws Exception {
        com.woxthebox.draglistview.BoardView board = board();
        // The count is taken first; the wait checks the column count before getAdapter so a column
        // missing during a reload is never asked for.
        int column = board.getFocusedColumn();
        int before = board.getAdapter(column).getItemCount();
        View header = board.getHeaderView(column);
        header.findViewById(R.id.add_ai_image_layout).performClick();
        android.widget.EditText name = header.findViewById(R.id.et_add_ai);
        name.setText("Book the venue");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        StubSession.await(() -> board.getColumnCount() > column && board.getAdapter(column).getItemCount() == before + 1);
    }

    /** The ids of the list's rows, top down. */
    private static java.util.List<String> ids(RecyclerView list) {
        // Ids come from the adapter, not from laid-out children, so rows off screen count too and
        // no layout is needed.
        java.util.List<String> ids = new java.util.ArrayList<>();
        app.list.MultiTypeAdapter adapter = (app.list.MultiTypeAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getId());
        }
        return ids;
    }

    @Test
    public void theListSortsByDueDateRatingAndPriority() throws Exception {
        MyWorkListActivity screen = list();
        RecyclerView items = screen.findViewById(R.id.my_work_recycler_view);
        // Pressing next, pause and done adds those states, so the four items 201 to 204 are all
        // listed.
        for (int state : new int[] {R.id.button_filter_next, R.id.button_filter_pause, R.id.button_filter_done}) {
            screen.findViewById(state).performClick();
        }
        // Order with no sort button pressed.
        assertEquals(java.util.Arrays.asList("201", "202", "204", "203"), ids(items));
        // The first press on due date puts 204 first; the second press swaps the ends, 204 and
        // 203, while 201 then 202 keep the middle.
        screen.findViewById(R.id.button_sort_due_date).performClick();
        assertEquals(java.util.Arrays.asList("204", "201", "202", "203"), ids(items));
        screen.findViewById(R.id.button_sort_due_date).performClick();
        assertEquals(java.util.Arrays.asList("203", "201", "202", "204"), ids(items));
        // Sorting by rating gives 201 to 204 in id order, and sorting by priority gives back the
        // starting order.
        screen.findViewById(R.id.button_sort_red).performClick();
        assertEquals(java.util.Arrays.asList("201", "202", "203", "204"), ids(items));
        screen.findViewById(R.id.button_sort_priority).performClick();
        assertEquals(java.util.Arrays.asList("201", "202", "204", "203"), ids(items));
    }

    @Test
    public void theChosenStatesAndDoneDaysAreSaved() throws Exception {
        MyWorkListActivity screen = list();
        RecyclerView items = screen.findViewById(R.id.my_work_recycler_view);
        // After toggling the next filter, a second list screen is opened; it must reach the same
        // count, showing the chosen states were saved and not only held by the first screen.
        screen.findViewById(R.id.button_filter_next).performClick();
        int shown = count(items);
        MyWorkListActivity again = Robolectric.buildActivity(MyWorkListActivity.class, new Intent(screen, MyWorkListActivity.class)
                .putExtra("from_index", 2)).setup().get();
        StubSession.await(() -> count(again.findViewById(R.id.my_work_recycler_view)) == shown);
        // the done days of the settings: an empty value is refused, 7 is saved
        for (String days : new String[] {"", "7"}) {
            // Each pass opens the settings popup afresh and submits its value with the done action
            // on the days field.
            shadowOf(screen).clickMenuItem(R.id.action_brilalor_logo);
            android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            android.widget.EditText field = popup.getContentView().findViewById(R.id.edit_text_done_items);
            field.setText(days);
            field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        }
        android.content.SharedPreferences prefs = com.brilalor.android.app.BrilaLorApplication.getPreferences();
        // The read defaults to 0, so the wait ends only once 7 is stored; the empty value's toast
        // being still the latest shows saving 7 raised none.
        StubSession.await(() -> prefs.getInt("done_items", 0) == 7);
        assertEquals("Days cannot be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anItemAddedFromMyWorkIsListed() throws Exception {
        MyWorkListActivity screen = list();
        RecyclerView items = screen.findViewById(R.id.my_work_recycler_view);
        // The add button starts details in create mode and passes from_index 2 on.
        screen.findViewById(R.id.image_view_click_to_add_ai).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("create_mode", next.getStringExtra("mode"));
        assertEquals(2, next.getIntExtra("from_index", 0));
        com.brilalor.android.app.actionitem.ActionItemDetailsActivity details = Robolectric.buildActivity(
                com.brilalor.android.app.actionitem.ActionItemDetailsActivity.class, next).setup().get();
        // the screen asks the server for the default work stream first
        StubSession.await(() -> (int) org.robolectric.util.ReflectionHelpers.getField(details, "workStreamId") > 0);
        ((android.widget.TextView) details.findViewById(R.id.action_item_name)).setText("Check the printer contract");
        // Saving goes through the options menu with a fake item carrying the save id, and the test
        // waits for the screen to finish before handing the list its result.
        details.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_ai_save));
        StubSession.await(details::isFinishing);
        // The result makes the list reload, after which the new item, id 208 on the stub server,
        // is listed.
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
        StubSession.await(() -> ids(items).contains("208"));
    }

    /** Lays the list out and returns the row of the item with that id. */
    private static View row(RecyclerView list, String id) {
        // Measures and lays the list out at 1080 by 4000 so rows get views; returns null when no
        // laid-out row matches the id.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's content view carries its ListItem as tag, which ties a view back to its
            // item id.
            if (id.equals(((app.list.ListItem) list.getChildAt(i).findViewById(R.id.content_layout).getTag()).getId())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private int state(int id) throws Exception {
        // Reads the state straight from the stub server's data, returning -1 when no item has that
        // id.
        org.json.JSONArray all = StubSession.data(server).getJSONObject("boards").getJSONArray("actionItems");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i).getInt("state");
            }
        }
        return -1;
    }

    @Test
    public void aRowsBoxAndDoneSetItDoneAndMoreAddsItToAMeeting() throws Exception {
        // Item 209, in state 1 with no parent, is added so it can be set done from its own row.
        arrangeItem(209, "Renew the printer contract", 1, 0, null);
        MyWorkListActivity screen = list();
        RecyclerView items = screen.findViewById(R.id.my_work_recycler_view);
        // The more button starts a meeting screen with the item's id and from_ai as origin.
        row(items, "209").findViewById(R.id.more).performClick();
        Intent meeting = shadowOf(screen).getNextStartedActivity();
        assertEquals("209", meeting.getStringExtra("id"));
        assertEquals("from_ai", meeting.getStringExtra("from"));
        ((android.widget.CheckBox) row(items, "209").findViewById(R.id.ai_checkbox)).setChecked(true);
        // Checking the box sets the item done: it leaves the list and its server state becomes 0.
        StubSession.await(() -> !ids(items).contains("209"));
        assertEquals(0, state(209));
        // The done layout does the same for 201.
        row(items, "201").findViewById(R.id.done_layout).performClick();
        StubSession.await(() -> !ids(items).contains("201"));
        assertEquals(0, state(201));
    }

    @Test
    public void theChosenStatesStayAfterAReload() throws Exception {
        MyWorkListActivity screen = list();
        RecyclerView items = screen.findViewById(R.id.my_work_recycler_view);
        for (int state : new int[] {R.id.button_filter_next, R.id.button_filter_pause, R.id.button_filter_done}) {
            screen.findViewById(state).performClick();
        }
        // Item 209 is added to the server data after the list loaded, in state 2, so only a reload
        // can list it.
        arrangeItem(209, "Renew the printer contract", 2, 0, null);
        row(items, "201").findViewById(R.id.content_layout).performClick();
        // The details screen is never built; handing its intent RESULT_OK to the list is enough to
        // make it reload.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        StubSession.await(() -> ids(items).contains("209"));
        // Five rows: the four items shown before plus 209, so all chosen states survived the
        // reload.
        assertEquals(5, count(items));
    }

    /** Puts an item of Anna's into the stand-in (state: 2 next, 1 doing, 4 pause, 0 done). */
    private void arrangeItem(int id, String name, int state, long due, Object parent) throws Exception {
        // Appends straight to the stub server's action item list; JSONObject.put with a null value
        // removes the key, so a missing parent is written as JSONObject.NULL to keep it present.
        StubSession.data(server).getJSONObject("boards").getJSONArray("actionItems").put(new org.json.JSONObject()
                .put("id", id).put("description", name).put("owner", 1).put("ws", 1).put("state", state)
                .put("due_date", due).put("priority", 2).put("rag", 0).put("create_at", 1796115600L)
                .put("parent", parent == null ? org.json.JSONObject.NULL : parent));
    }

    private static java.util.List<String> cards(com.woxthebox.draglistview.BoardView board, int column) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        com.woxthebox.draglistview.DragItemAdapter<?, ?> adapter = board.getAdapter(column);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Board adapters hold Pair entries whose second part is the ListItem, so the id is
            // read from it.
            ids.add(((app.list.ListItem) ((androidx.core.util.Pair<?, ?>) adapter.getItemList().get(i)).second).getId());
        }
        return ids;
    }

    /** Drags a card as the board reports it: drag start, the card moved, drag end. */
    private static void drag(com.woxthebox.draglistview.BoardView board, int fromColumn, int fromRow, int toColumn, int toRow) {
        // The board's listener field is private, so it is read by reflection; calling its start
        // and end around moveItem makes the screen handle the move as it would a real drag.
        com.woxthebox.draglistview.BoardView.BoardListener listener =
                org.robolectric.util.ReflectionHelpers.getField(board, "mBoardListener");
        listener.onItemDragStarted(fromColumn, fromRow);
        board.moveItem(fromColumn, fromRow, toColumn, toRow, false);
        listener.onItemDragEnded(fromColumn, fromRow, toColumn, toRow);
    }

    @Test
    public void aCardDraggedToAnotherColumnTakesItsState() throws Exception {
        com.woxthebox.draglistview.BoardView board = board();
        // Column 1 holds only 201 at first.
        assertEquals(java.util.Arrays.asList("201"), cards(board, 1));
        // Keeps the old adapter so the wait can tell when the board has rebuilt column 0 after the
        // drag.
        Object before = board.getAdapter(0);
        // Dropping 201 into column 0 below 202 gives it that column's state; the rebuilt board has
        // four columns, 201 last in column 0 and column 1 empty.
        drag(board, 1, 0, 0, 1);
        StubSession.await(() -> board.getColumnCount() == 4 && board.getAdapter(0) != before);
        assertEquals(java.util.Arrays.asList("202", "201"), cards(board, 0));
        assertTrue(cards(board, 1).isEmpty());
    }

    @Test
    public void aColumnIsReordered() throws Exception {
        arrangeItem(209, "Update the store listing", 1, 0, null);
        com.woxthebox.draglistview.BoardView board = board();
        board.scrollToColumn(1, false);
        // Column 1 holds 201 then 209; dragging the first card to row 1 must swap them.
        assertEquals(java.util.Arrays.asList("201", "209"), cards(board, 1));
        drag(board, 1, 0, 1, 1);
        org.json.JSONArray all = StubSession.data(server).getJSONObject("boards").getJSONArray("actionItems");
        // Item 209 was appended last, so the wait ends once its server entry has a sort value.
        StubSession.await(() -> all.optJSONObject(all.length() - 1).has("sort"));
        // A freshly built board must show the new order, so the order comes from the server data,
        // not only from the dragged views.
        assertEquals(java.util.Arrays.asList("209", "201"), cards(board(), 1));
    }

    @Test
    public void aColumnOtherThanTheFocusedOneIsReordered() throws Exception {
        arrangeItem(209, "Update the store listing", 1, 0, null);
        com.woxthebox.draglistview.BoardView board = board();
        // Column 0 keeps focus here, unlike the test above, which scrolls to column 1 before
        // dragging there.
        assertEquals(0, board.getFocusedColumn());
        drag(board, 1, 0, 1, 1);
        org.json.JSONArray all = StubSession.data(server).getJSONObject("boards").getJSONArray("actionItems");
        StubSession.await(() -> all.optJSONObject(all.length() - 1).has("sort"));
        assertEquals(java.util.Arrays.asList("209", "201"), cards(board(), 1));
    }

    @Test
    public void inLandscapeAColumnOtherThanTheFocusedOneTakesANewItemAndIsRenamed() throws Exception {
        // Switches resources to landscape before the board is built; the test then works in column
        // 1's header while column 0 keeps focus.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        com.woxthebox.draglistview.BoardView board = board();
        assertEquals(0, board.getFocusedColumn());
        board.getHeaderView(1).findViewById(R.id.add_ai_image_layout).performClick();
        android.widget.EditText name = board.getHeaderView(1).findViewById(R.id.et_add_ai);
        name.setText("Book the venue");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Column 1 goes from one card to two.
        StubSession.await(() -> board.getColumnCount() > 1 && board.getAdapter(1).getItemCount() == 2);
        board.getHeaderView(1).findViewById(R.id.text_column_title).performClick();
        android.widget.EditText title = board.getHeaderView(1).findViewById(R.id.et_column_title);
        title.setText("Up next");
        title.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        StubSession.await(() -> board.getColumnCount() > 1 && "Up next".equalsIgnoreCase(((android.widget.TextView)
                board.getHeaderView(1).findViewById(R.id.text_column_title)).getText().toString()));
    }

    @Test
    public void theBoardFiltersHideSubActionsAndOldDoneItems() throws Exception {
        // 210 is a sub-action of 201 in state 2; 211 is done with a due date ten days back.
        arrangeItem(210, "Draft the changelog", 2, 0, 201);
        arrangeItem(211, "Archive the old specs", 0, System.currentTimeMillis() / 1000 - 10 * 86400, null);
        com.woxthebox.draglistview.BoardView board = board();
        MyBrilaLorActivity screen = (MyBrilaLorActivity) board.getContext();
        // Before filtering, columns 0 and 3 each show two cards; hiding sub-actions takes 210 out
        // of column 0.
        assertEquals(2, cards(board, 0).size());
        assertEquals(2, cards(board, 3).size());
        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        tapSetting("Hide Subactions");
        StubSession.await(() -> board.getColumnCount() == 4 && cards(board, 0).size() == 1);
        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        android.widget.EditText days = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.edit_text_done_items);
        // A done-days value of 3 hides 211, dated ten days back, leaving 204, while column 0 keeps
        // its single card.
        days.setText("3");
        days.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        StubSession.await(() -> board.getColumnCount() == 4 && cards(board, 3).size() == 1);
        assertEquals(java.util.Arrays.asList("204"), cards(board, 3));
        assertEquals(1, cards(board, 0).size());
    }

    @Test
    public void aCardOpensItsItem() throws Exception {
        com.woxthebox.draglistview.BoardView board = board();
        MyBrilaLorActivity screen = (MyBrilaLorActivity) board.getContext();
        // Column 1's card views exist only after its RecyclerView is measured and laid out.
        RecyclerView doing = board.getRecyclerView(1);
        doing.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        doing.layout(0, 0, 1080, 4000);
        doing.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.brilalor.android.app.actionitem.ActionItemDetailsActivity", next.getComponent().getClassName());
        // The card opens 201 in update mode, passing its id under action_item_id.
        assertEquals("201", next.getStringExtra("action_item_id"));
        assertEquals("update_mode", next.getStringExtra("mode"));
    }

}
