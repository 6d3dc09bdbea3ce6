/*
 * Exercises the board screens under Robolectric against a signed-in StubSession. It covers the
 * board menu and search in BoardListActivity, shared boards in BoardDetailsActivity with their
 * header and card editors, and work-stream boards in BoardViewActivity. Robolectric never lays out
 * views on its own, so the helpers measure and lay out each RecyclerView and BoardView before
 * reading it through texts, cards and headerTitles. Drags are played by calling the menu's
 * ItemTouchHelper callback or the BoardView's listener, both reached through reflection. Saved
 * changes are checked by opening the same screen again, with polling where saving finishes later.
 */
package com.brilalor.android.app.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.R;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** The boards' jobs through their screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoardScreensTest {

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
     * Short name for StubSession.await, used with lambdas that re-read the screen on each check.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        StubSession.await(done);
    }

    /**
     * Collects the text of each visible TextView below the view, depth first in child order. A
     * hidden TextView adds nothing, but a ViewGroup is searched whatever its own visibility. The
     * output order follows the layout, which the group and indexOf comparisons rely on.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The cards' texts: a card shows its text in a rich editor that keeps it as its tag. */
    private static List<String> cards(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof jp.wasabeef.richeditor.RichEditor) {
            // String.valueOf turns a missing tag into the text null rather than skipping the
            // editor.
            out.add(String.valueOf(view.getTag()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(cards(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Exact specs of 1080 by 4000 are used, so rows are created and bound before they are read;
     * the same list is returned for chaining.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void theBoardMenuListsTheGroupsAndOpensABoard() throws Exception {
        Activity screen = Robolectric.buildActivity(BoardListActivity.class,
                new Intent().putExtra("from_index", 3)).setup().get();
        RecyclerView menu = screen.findViewById(R.id.board_menu_recycler_view);
        // The adapter may arrive only after the board list loads, so the test waits for it before
        // laying the list out.
        await(() -> menu.getAdapter() != null);
        laidOut(menu);
        // containsAll checks only that these texts are present; the drag tests check order.
        assertTrue(texts(menu).containsAll(List.of("FAVORITES", "VISUAL BOARDS", "Sprint retro", "Roadmap", "TEAM BOARDS")));
        rowWith(menu, "Sprint retro").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoardDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The selected board's id travels as a String extra named board_id.
        assertEquals("1", next.getStringExtra("board_id"));
    }

    @Test
    public void theBoardSearchFindsABoardByNameAndOpensIt() throws Exception {
        Activity screen = Robolectric.buildActivity(BoardListActivity.class,
                new Intent().putExtra("from_index", 3)).setup().get();
        RecyclerView menu = screen.findViewById(R.id.board_menu_recycler_view);
        await(() -> menu.getAdapter() != null);
        ((TextView) screen.findViewById(R.id.search_assignee)).setText("ROAD");
        // Typing filters as the text changes, and idling the looper runs the posted filtering
        // before searchRecyclerView is read. The upper-case query still finds Roadmap, so the
        // match ignores case.
        ShadowLooper.idleMainLooper();
        RecyclerView found = laidOut(screen.findViewById(R.id.searchRecyclerView));
        rowWith(found, "Roadmap").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoardDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("board_id"));
    }

    /** The menu's texts between two group headers. */
    private static List<String> group(List<String> texts, String from, String to) {
        // indexOf finds the first occurrence of each header. A missing from header gives -1 and so
        // a sublist starting at 0, and the to header must come after from or subList throws.
        return texts.subList(texts.indexOf(from) + 1, texts.indexOf(to));
    }

    private static RecyclerView boardMenu() throws InterruptedException {
        // Each call builds a new BoardListActivity, so a call after a change shows what the server
        // now returns, not the old screen's state.
        Activity screen = Robolectric.buildActivity(BoardListActivity.class,
                new Intent().putExtra("from_index", 3)).setup().get();
        RecyclerView menu = screen.findViewById(R.id.board_menu_recycler_view);
        await(() -> menu.getAdapter() != null);
        return laidOut(menu);
    }

    /** Drags the menu row with one text onto the row with another, as the menu's touch helper does, and drops it. */
    private static void menuDrag(RecyclerView menu, String from, String to) throws Exception {
        androidx.recyclerview.widget.ItemTouchHelper helper = null;
        // ItemTouchHelper adds itself as an item decoration of the RecyclerView it is attached to,
        // so the decorations are scanned to find it. Its callback is private and is read through
        // the mCallback field.
        for (int i = 0; i < menu.getItemDecorationCount(); i++) {
            if (menu.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                helper = (androidx.recyclerview.widget.ItemTouchHelper) menu.getItemDecorationAt(i);
            }
        }
        java.lang.reflect.Field field = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        androidx.recyclerview.widget.ItemTouchHelper.Callback drag = (androidx.recyclerview.widget.ItemTouchHelper.Callback) field.get(helper);
        RecyclerView.ViewHolder source = menu.getChildViewHolder(rowWith(menu, from));
        RecyclerView.ViewHolder target = menu.getChildViewHolder(rowWith(menu, to));
        // Non-zero movement flags show the row may be dragged, and onMove returning true shows the
        // drop target was accepted. clearView then plays the end of the drag, as ItemTouchHelper
        // calls it when a dragged row is released.
        assertTrue(drag.getMovementFlags(menu, source) != 0);
        assertTrue(drag.onMove(menu, source, target));
        drag.clearView(menu, source);
    }

    @Test
    public void aTeamDraggedInTheBoardMenuKeepsItsPlace() throws Exception {
        RecyclerView menu = boardMenu();
        List<String> before = texts(menu);
        assertTrue(before.indexOf("Mobile") < before.indexOf("Website"));
        menuDrag(menu, "Mobile", "Website");
        // Saving the order finishes some time after the drop. The test therefore reopens the menu
        // up to 50 times, 20 ms apart, and passes once a fresh menu lists Website before Mobile.
        for (int i = 0; i < 50; i++) {
            List<String> after = texts(boardMenu());
            if (after.indexOf("Website") < after.indexOf("Mobile")) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the teams kept their old order");
    }

    @Test
    public void aFavoriteDraggedInTheBoardMenuKeepsItsPlace() throws Exception {
        RecyclerView menu = boardMenu();
        // Only the favorites group is compared, because a board may also appear under a later
        // header and indexOf would then find the wrong copy.
        List<String> before = group(texts(menu), "FAVORITES", "VISUAL BOARDS");
        assertTrue(before.indexOf("Release 2.0") < before.indexOf("Roadmap"));
        menuDrag(menu, "Release 2.0", "Roadmap");
        for (int i = 0; i < 50; i++) {
            List<String> favorites = group(texts(boardMenu()), "FAVORITES", "VISUAL BOARDS");
            if (favorites.indexOf("Roadmap") < favorites.indexOf("Release 2.0")) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the favorites kept their old order");
    }

    @Test
    public void theBoardSearchOpensATeamsWorkStreamAsTheTeamsBoard() throws Exception {
        com.brilalor.android.app.BrilaLorApplication.getInstance().setViewMode(1);
        Activity screen = Robolectric.buildActivity(BoardListActivity.class,
                new Intent().putExtra("from_index", 3)).setup().get();
        RecyclerView menu = screen.findViewById(R.id.board_menu_recycler_view);
        await(() -> menu.getAdapter() != null);
        ((TextView) screen.findViewById(R.id.search_assignee)).setText("release");
        ShadowLooper.idleMainLooper();
        // Search results also list work streams. Tapping one opens BoardViewActivity with its id
        // in type_work_stream, and the default of true below means the personal extra must be
        // present and false.
        rowWith(laidOut(screen.findViewById(R.id.searchRecyclerView)), "Ship the 2.0 release").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.brilalor.android.app.teamwork.BoardViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("type_work_stream"));
        assertEquals(false, next.getBooleanExtra("launch_work_stream_ai_is_personal", true));
    }

    @Test
    public void theBoardMenuFoldsAGroupAndOpensATeam() throws Exception {
        RecyclerView menu = boardMenu();
        // Tapping a group header folds it, so its boards disappear from the rows between that
        // header and the next, and a second tap unfolds it. The list is laid out again after each
        // tap so the texts match the new rows.
        rowWith(menu, "VISUAL BOARDS").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!group(texts(laidOut(menu)), "VISUAL BOARDS", "TEAM BOARDS").contains("Sprint retro"));
        rowWith(menu, "VISUAL BOARDS").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(group(texts(laidOut(menu)), "VISUAL BOARDS", "TEAM BOARDS").contains("Sprint retro"));

        rowWith(menu, "Mobile").performClick();
        // A team row opens WorkStreamsActivity with the team's id as ws_model; the screen is
        // recovered from the list's context to read what it started.
        Intent next = shadowOf((Activity) menu.getContext()).getNextStartedActivity();
        assertEquals(com.brilalor.android.app.teamwork.WorkStreamsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("ws_model"));
    }

    private Activity openBoard(String id) throws Exception {
        Activity screen = Robolectric.buildActivity(BoardDetailsActivity.class,
                new Intent().putExtra("from_index", 3).putExtra("board_id", id)).setup().get();
        TextView title = screen.findViewById(R.id.board_text);
        // board_text fills only after the board loads, so non-empty text marks the load; idling
        // the looper then runs any work that the load posted.
        await(() -> title.getText().length() > 0);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static com.woxthebox.draglistview.BoardView board(Activity screen) {
        // Every call measures and lays out the BoardView at 1080 by 1920, so columns, headers and
        // cards match the latest data. Tests call it again after each change rather than keep an
        // old layout.
        com.woxthebox.draglistview.BoardView board = screen.findViewById(R.id.boardView);
        board.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 1080, 1920);
        return board;
    }

    /** Taps a row of the popup menu that the view's tap opened. */
    private static void choose(View opener, String action) {
        opener.performClick();
        // The popup shown by the tap is taken to be the latest one known to the application
        // shadow; its rows are the children of tracks, and the first row containing the action is
        // tapped.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = popup.getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(action)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no action " + action);
    }

    /** The card view whose text is given. */
    private static View card(View view, String text) {
        if (view instanceof jp.wasabeef.richeditor.RichEditor) {
            return text.equals(view.getTag()) ? view : null;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    // The editor is matched by its tag, not its visible text. On the way up the
                    // result is lifted one level past the view with id card. For an editor inside
                    // the card inside a row, the card level returns the card, the row level
                    // returns the row, and higher levels keep the row. Callers then climb further
                    // until a view holds edit_icon.
                    return view.getId() == R.id.card || found.getId() == R.id.card ? view : found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSharedBoardShowsItsColumnsAndCardsAndTakesANewCard() throws Exception {
        Activity screen = openBoard("1");
        com.woxthebox.draglistview.BoardView board = board(screen);
        assertEquals(List.of("Sprint retro"), texts(screen.findViewById(R.id.board_text)));
        assertTrue(texts(board).containsAll(List.of("Went well", "To improve")));
        assertTrue(cards(board).containsAll(List.of("Fast code reviews", "Flaky tests", "Late designs")));

        View header = board.getHeaderView(board.getFocusedColumn());
        // Tapping add_ai_image_layout opens et_add_ai, and the done action submits the text. The
        // focused column is column 0, whose single card becomes two.
        header.findViewById(R.id.add_ai_image_layout).performClick();
        TextView text = header.findViewById(R.id.et_add_ai);
        text.setText("Pair more");
        text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> cards(board(screen)).contains("Pair more"));
        assertEquals(2, board.getItemCount(0));
    }

    @Test
    public void aCardsMenuOpensItsEditorAndDeletesIt() throws Exception {
        Activity screen = openBoard("1");
        View flaky = card(board(screen), "Flaky tests");
        // The card's menu icon sits on an ancestor of the card view, so the loop climbs parents
        // until one contains edit_icon.
        while (flaky.findViewById(R.id.edit_icon) == null) {
            flaky = (View) flaky.getParent();
        }
        choose(flaky.findViewById(R.id.edit_icon), "Edit");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoardItemEditActivity.class.getName(), next.getComponent().getClassName());

        // Choosing Edit only records a started screen, so the same board stays shown and its menu
        // can be used again; Delete removes the card while the column's other card stays.
        choose(flaky.findViewById(R.id.edit_icon), "Delete");
        await(() -> !cards(board(screen)).contains("Flaky tests"));
        assertTrue(cards(board(screen)).contains("Late designs"));
    }

    @Test
    public void theBoardCardOpensTheHeaderEditor() throws Exception {
        Activity screen = openBoard("1");
        screen.findViewById(R.id.card).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoardHeaderDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Types into a rich editor: its page reports the text through the editor's callback address. */
    private static void type(View editor, String text) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) editor;
        // The rich editor is a WebView, and calling its client's shouldOverrideUrlLoading directly
        // stands for the page's report. Uri.encode escapes spaces and punctuation so the text
        // survives inside the URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "re-callback://" + android.net.Uri.encode(text));
    }

    @Test
    public void theHeaderEditorRenamesTheBoardAndRefusesAnEmptyName() throws Exception {
        Activity board = openBoard("1");
        board.findViewById(R.id.card).performClick();
        Intent toHeader = shadowOf(board).getNextStartedActivity();
        Activity header = Robolectric.buildActivity(BoardHeaderDetailsActivity.class, toHeader).setup().get();
        TextView name = header.findViewById(R.id.board_name);
        assertEquals("Sprint retro", name.getText().toString());

        // A single space counts as an empty name: saving shows error_message_empty_board_name and
        // the screen stays open.
        name.setText(" ");
        shadowOf(header).clickMenuItem(R.id.action_ai_save);
        ShadowLooper.idleMainLooper();
        assertEquals(header.getString(R.string.error_message_empty_board_name),
                String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        name.setText("Sprint review");
        type(header.findViewById(R.id.description), "Keep, drop, try");
        // With a valid name and description, saving finishes with RESULT_OK, and board 1 opened
        // anew shows the new name in board_text.
        shadowOf(header).clickMenuItem(R.id.action_ai_save);
        await(header::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(header).getResultCode());
        Activity again = openBoard("1");
        assertEquals("Sprint review", ((TextView) again.findViewById(R.id.board_text)).getText().toString());
    }

    @Test
    public void aBoardOfAnotherOwnerCannotBeRenamed() throws Exception {
        Activity board = openBoard("2");
        board.findViewById(R.id.card).performClick();
        Activity header = Robolectric.buildActivity(BoardHeaderDetailsActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        assertEquals("Roadmap", ((TextView) header.findViewById(R.id.board_name)).getText().toString());
        // Board 2 has another owner, so its header editor shows the name with the field disabled.
        assertTrue(!header.findViewById(R.id.board_name).isEnabled());
    }

    @Test
    public void theCardEditorSavesTheNewText() throws Exception {
        Activity board = openBoard("1");
        View flaky = card(board(board), "Flaky tests");
        while (flaky.findViewById(R.id.edit_icon) == null) {
            flaky = (View) flaky.getParent();
        }
        choose(flaky.findViewById(R.id.edit_icon), "Edit");
        Activity edit = Robolectric.buildActivity(BoardItemEditActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        // The new text reaches the editor through the WebView callback. After saving, a reopened
        // board shows it, and the column's other card is unchanged.
        type(edit.findViewById(R.id.description), "Flaky tests quarantined");
        shadowOf(edit).clickMenuItem(R.id.action_ai_save);
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(cards(board(openBoard("1"))).containsAll(List.of("Flaky tests quarantined", "Late designs")));
    }

    private Activity openWorkStreamBoard(String id, String name) throws Exception {
        // The extras give the work stream's id and name and mark it as not personal. Columns are
        // built after a load, so the screen is returned once at least one exists and posted work
        // has run.
        Activity screen = Robolectric.buildActivity(com.brilalor.android.app.teamwork.BoardViewActivity.class,
                new Intent().putExtra("from_index", 6).putExtra("type_work_stream", id).putExtra("work_stream_name", name)
                        .putExtra("launch_work_stream_ai_is_personal", false)).setup().get();
        await(() -> board(screen).getColumnCount() > 0);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void aWorkStreamsBoardShowsItsColumnsAndCards() throws Exception {
        Activity screen = openWorkStreamBoard("1", "Backlog");
        com.woxthebox.draglistview.BoardView board = board(screen);
        // The board has four columns, NEXT, DOING, PAUSE and DONE, with two cards in the second.
        // Tapping one of those cards opens ActionItemDetailsActivity.
        assertEquals(4, board.getColumnCount());
        assertTrue(texts(board).containsAll(List.of("NEXT", "DOING", "PAUSE", "DONE", "Review the crash report",
                "Write the 2.0 release notes", "Fix the sign-up form", "Close the beta survey")));
        assertEquals(2, board.getItemCount(1));

        rowWith(board.getRecyclerView(1), "Fix the sign-up form").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.brilalor.android.app.actionitem.ActionItemDetailsActivity.class.getName(),
                next.getComponent().getClassName());
    }

    @Test
    public void aColumnOfAWorkStreamsBoardTakesANewActionItem() throws Exception {
        // The application's profile is set to code 1 with the account's email before the screen is
        // built, as openWorkStreamBoardAsAnna also does.
        app.model.TaskBase profile = new app.model.TaskBase();
        profile.setCode(1);
        profile.setDescription("anna.berg@example.com");
        ((com.brilalor.android.app.BrilaLorApplication) org.robolectric.RuntimeEnvironment.getApplication()).setProfile(profile);
        Activity screen = openWorkStreamBoard("1", "Backlog");
        View header = board(screen).getHeaderView(board(screen).getFocusedColumn());
        header.findViewById(R.id.add_ai_image_layout).performClick();
        TextView text = header.findViewById(R.id.et_add_ai);
        text.setText("Plan the beta");
        text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> board(screen).getItemCount(0) == 2);
        assertTrue(texts(board(screen).getRecyclerView(0)).contains("Plan the beta"));
    }

    @Test
    public void aSharedBoardsColumnMenuRenamesAndDeletesAColumn() throws Exception {
        Activity screen = openBoard("1");
        View header = board(screen).getHeaderView(board(screen).getFocusedColumn());
        // Edit Name shows et_column_title in the header. After done the new title is shown and the
        // field hidden, and a reopened board keeps the title.
        choose(header.findViewById(R.id.overFlowMenu), "Edit Name");
        TextView title = header.findViewById(R.id.et_column_title);
        title.setText("Kept");
        title.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> texts(board(screen)).contains("Kept") && !title.isShown());
        assertTrue(texts(openBoard("1").findViewById(R.id.boardView)).containsAll(List.of("Kept", "To improve")));

        Activity again = openBoard("1");
        View first = board(again).getHeaderView(board(again).getFocusedColumn());
        // Deleting the first column removes its card with it and leaves the second column's two
        // cards.
        choose(first.findViewById(R.id.overFlowMenu), "Delete");
        await(() -> board(again).getColumnCount() == 1);
        assertTrue(cards(board(again)).containsAll(List.of("Flaky tests", "Late designs")));
        assertTrue(!cards(board(again)).contains("Fast code reviews"));
    }

    /** Ends a drag as the board does: the listener hears the start, the card moves, the listener hears the drop. */
    private static void drag(com.woxthebox.draglistview.BoardView board, int fromColumn, int fromRow, int toColumn, int toRow)
            throws Exception {
        // mBoardListener is private in BoardView, so reflection reads it. moveItem with false
        // moves the card without scrolling, between the start and end calls a real drag would
        // send.
        java.lang.reflect.Field field = com.woxthebox.draglistview.BoardView.class.getDeclaredField("mBoardListener");
        field.setAccessible(true);
        com.woxthebox.draglistview.BoardView.BoardListener listener = (com.woxthebox.draglistview.BoardView.BoardListener) field.get(board);
        listener.onItemDragStarted(fromColumn, fromRow);
        board.moveItem(fromColumn, fromRow, toColumn, toRow, false);
        listener.onItemDragEnded(fromColumn, fromRow, toColumn, toRow);
    }

    /** Waits until the board is built again (a reload makes new column lists). */
    private static void awaitReload(Activity screen) throws InterruptedException {
        // A reload gives each column a new adapter. So column 0's adapter is captured first, and
        // the wait ends once column 0 has a different one. The board needs a column 0 when this is
        // called, and the count check keeps the lambda from reading column 0 while none exists.
        RecyclerView.Adapter<?> before = board(screen).getRecyclerView(0).getAdapter();
        await(() -> board(screen).getColumnCount() > 0 && board(screen).getRecyclerView(0).getAdapter() != before);
    }

    @Test
    public void aCardDraggedToAnotherColumnStaysThere() throws Exception {
        Activity screen = openBoard("1");
        // The first card of column 1, Flaky tests, is dropped at row 1 of column 0, after Fast
        // code reviews. That leaves Late designs alone in column 1.
        drag(board(screen), 1, 0, 0, 1);
        awaitReload(screen);
        com.woxthebox.draglistview.BoardView again = board(openBoard("1"));
        assertEquals(List.of("Fast code reviews", "Flaky tests"), cards(again.getRecyclerView(0)));
        assertEquals(List.of("Late designs"), cards(again.getRecyclerView(1)));
    }

    @Test
    public void aCardDraggedWithinItsColumnKeepsTheNewOrder() throws Exception {
        Activity screen = openBoard("1");
        // Row 0 of column 1 moves to row 1 of the same column, so Flaky tests and Late designs
        // swap places.
        drag(board(screen), 1, 0, 1, 1);
        awaitReload(screen);
        assertEquals(List.of("Late designs", "Flaky tests"), cards(board(openBoard("1")).getRecyclerView(1)));
    }

    @Test
    public void aBoardWithoutColumnsTakesANewColumnAndRefusesAnEmptyName() throws Exception {
        Activity screen = openBoard("1");
        // Deletes the focused column twice. left is copied into columns because the lambda needs
        // an effectively final variable. With no column left, new_column_layout is shown.
        for (int left = 1; left >= 0; left--) {
            View header = board(screen).getHeaderView(board(screen).getFocusedColumn());
            choose(header.findViewById(R.id.overFlowMenu), "Delete");
            int columns = left;
            await(() -> board(screen).getColumnCount() == columns);
        }
        View editor = screen.findViewById(R.id.new_column_layout);
        assertEquals(View.VISIBLE, editor.getVisibility());
        TextView name = editor.findViewById(R.id.et_column_title);
        // Submitting no text shows a toast and keeps the editor; a named submit adds one column
        // and hides the editor.
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals("Column name cannot be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        name.setText("Ideas");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> board(screen).getColumnCount() == 1 && texts(board(screen)).contains("Ideas"));
        assertEquals(View.GONE, editor.getVisibility());
    }

    /** The toolbar's menu, as the screen shows it once the board is loaded. */
    private static android.view.Menu menu(Activity screen) {
        // Idling first lets the toolbar menu be filled after the board loads; action_add_column is
        // absent on a board of another owner.
        ShadowLooper.idleMainLooper();
        return ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /** "Add column" from the screen's menu, then the name typed into the new column's header. */
    private static void addColumn(Activity screen, String name) {
        menu(screen).performIdentifierAction(R.id.action_add_column, 0);
        // After the menu action, the name goes into header 0's title field and is submitted. An
        // empty name gives the same toast as the new-column editor.
        TextView title = board(screen).getHeaderView(0).findViewById(R.id.et_column_title);
        title.setText(name);
        title.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void aSharedBoardWithColumnsTakesANewColumnFromTheMenuButNoEmptyName() throws Exception {
        Activity screen = openBoard("1");
        addColumn(screen, "");
        ShadowLooper.idleMainLooper();
        assertEquals("Column name cannot be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        addColumn(screen, "Ideas");
        // Board 1 starts with two columns, so a third confirms the add, and reopening the board
        // shows all three titles.
        await(() -> board(screen).getColumnCount() == 3);
        assertTrue(texts(openBoard("1").findViewById(R.id.boardView)).containsAll(List.of("Went well", "To improve", "Ideas")));
    }

    /** Anna's profile, as the splash leaves it: the board checks her id before a move. */
    private Activity openWorkStreamBoardAsAnna(String id, String name) throws Exception {
        app.model.TaskBase profile = new app.model.TaskBase();
        profile.setCode(1);
        profile.setDescription("anna.berg@example.com");
        ((com.brilalor.android.app.BrilaLorApplication) org.robolectric.RuntimeEnvironment.getApplication()).setProfile(profile);
        return openWorkStreamBoard(id, name);
    }

    private static List<String> columnTexts(com.woxthebox.draglistview.BoardView board, int column) {
        return texts(board.getRecyclerView(column));
    }

    @Test
    public void aWorkStreamCardDraggedToAnotherColumnTakesItsState() throws Exception {
        Activity screen = openWorkStreamBoardAsAnna("1", "Backlog");
        // Column 0's only card moves to the top of column 1; after the reload column 0 is empty
        // and column 1 holds both titles.
        drag(board(screen), 0, 0, 1, 0);
        awaitReload(screen);
        com.woxthebox.draglistview.BoardView again = board(openWorkStreamBoard("1", "Backlog"));
        assertEquals(0, again.getItemCount(0));
        assertTrue(columnTexts(again, 1).containsAll(List.of("Review the crash report", "Write the 2.0 release notes")));
    }

    @Test
    public void aMemberMovesHerOwnCardButNotAnotherMembers() throws Exception {
        server.stop();
        // The test signs in as another account with profile code 3, so one card on board 2 is its
        // own and another belongs to a different member.
        server = StubSession.start("chloe.ng@example.com", "chloe-pass");
        app.model.TaskBase profile = new app.model.TaskBase();
        profile.setCode(3);
        ((com.brilalor.android.app.BrilaLorApplication) org.robolectric.RuntimeEnvironment.getApplication()).setProfile(profile);
        Activity screen = openWorkStreamBoard("2", "Onboarding");
        // Dragging column 1's card, owned by someone else, is refused with
        // error_ai_owner_permission. After OK the card is back, leaving one card in column 1 and
        // none in column 2.
        drag(board(screen), 1, 0, 2, 0);
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog refused = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.error_ai_owner_permission), String.valueOf(shadowOf(refused).getMessage()));
        refused.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1, 0), List.of(board(screen).getItemCount(1), board(screen).getItemCount(2)));

        // Column 0's card belongs to this account, so it moves: the counts become 0, 1 and 1, and
        // the card shows in column 2.
        drag(board(screen), 0, 0, 2, 0);
        awaitReload(screen);
        com.woxthebox.draglistview.BoardView again = board(openWorkStreamBoard("2", "Onboarding"));
        assertEquals(List.of(0, 1, 1), List.of(again.getItemCount(0), again.getItemCount(1), again.getItemCount(2)));
        assertTrue(columnTexts(again, 2).contains("Sketch the welcome screens"));
    }

    /** Sets up a team of Anna's with one custom board work stream (as the team screens create it); its id. */
    private static String newCustomWorkStream(String name) throws Exception {
        StubSession.Answer answer = new StubSession.Answer();
        app.request.BaseRequest team = (app.request.BaseRequest) app.service.DataFactory.getInstance(app.service.DataFactory.DataType.TEAM);
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("key_add_team_list", new ArrayList<>(List.of(new org.apache.http.message.BasicNameValuePair("name", "Design"),
                new org.apache.http.message.BasicNameValuePair("orgId", "1"),
                new org.apache.http.message.BasicNameValuePair("wsNames[]", name),
                new org.apache.http.message.BasicNameValuePair("board_type[]", "2"))));
        team.setParams(params);
        team.setKey(new app.request.CompositeKey("team", "add_team_member"));
        team.setListener(answer);
        team.execute(true);
        // The team call counts as done only when the answer's success key is add_team_member; the
        // board list is loaded after it.
        assertEquals("add_team_member", answer.await().success);
        app.board2.BoardDataHandler boards = (app.board2.BoardDataHandler) app.service.DataFactory.getInstance(app.service.DataFactory.DataType.BOARDS);
        boards.setParams(new java.util.HashMap<>());
        boards.setKey(new app.request.CompositeKey("board_view", "board_list"));
        boards.setListener(answer);
        boards.execute(true);
        answer.await();
        // getAllBoards mixes several item kinds. The first WorkstreamItem whose name matches gives
        // the id, and no match fails the test.
        for (app.list.ListItem item : boards.getAllBoards()) {
            if (item instanceof app.board2.WorkstreamItem && name.equals(((app.board2.WorkstreamItem) item).getName())) {
                return item.getId();
            }
        }
        throw new AssertionError("no work stream " + name);
    }

    @Test
    public void aCustomBoardLeftWithoutColumnsTakesANewColumn() throws Exception {
        Activity screen = openWorkStreamBoardAsAnna(newCustomWorkStream("Sketches"), "Sketches");
        // A new custom board starts with To do and Done. Deleting both shows the new-column
        // editor, which refuses an empty name and then creates one column.
        assertEquals(List.of("To do", "Done"), headerTitles(board(screen)));
        for (int left = 1; left >= 0; left--) {
            choose(board(screen).getHeaderView(board(screen).getFocusedColumn()).findViewById(R.id.overFlowMenu), "Delete");
            int columns = left;
            await(() -> board(screen).getColumnCount() == columns);
        }
        View editor = screen.findViewById(R.id.new_column_layout);
        assertEquals(View.VISIBLE, editor.getVisibility());
        TextView name = editor.findViewById(R.id.et_column_title);
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Column name cannot be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        name.setText("Ideas");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        await(() -> board(screen).getColumnCount() == 1);
        assertEquals(List.of("Ideas"), headerTitles(board(screen)));
    }

    @Test
    public void aWorkStreamCardDraggedWithinItsColumnKeepsTheNewOrder() throws Exception {
        Activity screen = openWorkStreamBoardAsAnna("1", "Backlog");
        board(screen).scrollToColumn(1, false);
        drag(board(screen), 1, 0, 1, 1);
        List<String> order = List.of("Fix the sign-up form", "Write the 2.0 release notes");
        // Polls up to 50 times, 20 ms apart, reopening the board each time until column 1 lists
        // the two titles in their new order. The last assertion reports the order seen if it never
        // changes.
        for (int i = 0; i < 50 && !order.equals(cardTitles(openWorkStreamBoard("1", "Backlog"), 1)); i++) {
            Thread.sleep(20);
        }
        assertEquals(order, cardTitles(openWorkStreamBoard("1", "Backlog"), 1));
    }

    private static List<String> cardTitles(Activity screen, int column) {
        List<String> out = new ArrayList<>();
        // Only the two known titles are kept, so other texts on the column's cards do not affect
        // the order compared.
        for (String text : columnTexts(board(screen), column)) {
            if (text.equals("Fix the sign-up form") || text.equals("Write the 2.0 release notes")) {
                out.add(text);
            }
        }
        return out;
    }

    @Test
    public void aCustomBoardsColumnMenuRenamesAndDeletesAColumnButNotOneWithItems() throws Exception {
        Activity screen = openWorkStreamBoardAsAnna("2", "Onboarding");
        View header = board(screen).getHeaderView(0);
        // Header 0 is renamed, and the board reloads with the new title.
        choose(header.findViewById(R.id.overFlowMenu), "Edit Name");
        TextView title = header.findViewById(R.id.et_column_title);
        title.setText("Ideas pool");
        title.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        awaitReload(screen);
        assertEquals("Ideas pool", headerTitles(board(screen)).get(0));

        // Deleting column 0 is refused with error_delete_board_column because it still holds
        // cards, so three columns remain. Column 2 can be deleted, and a reopened board keeps
        // Ideas pool and Building.
        choose(board(screen).getHeaderView(0).findViewById(R.id.overFlowMenu), "Delete");
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.error_delete_board_column),
                String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(3, board(screen).getColumnCount());

        board(screen).scrollToColumn(2, false);
        choose(board(screen).getHeaderView(2).findViewById(R.id.overFlowMenu), "Delete");
        await(() -> board(screen).getColumnCount() == 2);
        assertEquals(List.of("Ideas pool", "Building"), headerTitles(board(openWorkStreamBoard("2", "Onboarding"))));
    }

    @Test
    public void inLandscapeAColumnsMenuRenamesAndDeletesThatColumnNotTheFirst() throws Exception {
        // The +land qualifier switches the configuration to landscape before the screen is built.
        // The menus used belong to headers 1 and 2, and the final titles show that those columns
        // changed, not column 0.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        Activity screen = openWorkStreamBoardAsAnna("2", "Onboarding");
        choose(board(screen).getHeaderView(1).findViewById(R.id.overFlowMenu), "Edit Name");
        TextView title = board(screen).getHeaderView(1).findViewById(R.id.et_column_title);
        title.setText("Built");
        title.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        awaitReload(screen);
        choose(board(screen).getHeaderView(2).findViewById(R.id.overFlowMenu), "Delete");
        await(() -> board(screen).getColumnCount() == 2);
        assertEquals(List.of("Ideas", "Built"), headerTitles(board(openWorkStreamBoard("2", "Onboarding"))));
    }

    @Test
    public void aCustomBoardWithColumnsTakesANewColumnFromTheMenu() throws Exception {
        Activity screen = openWorkStreamBoardAsAnna("2", "Onboarding");
        addColumn(screen, "Ideas");
        await(() -> board(screen).getColumnCount() == 4);
        assertEquals("Ideas", headerTitles(board(openWorkStreamBoard("2", "Onboarding"))).get(3));
    }

    private static List<String> headerTitles(com.woxthebox.draglistview.BoardView board) {
        List<String> out = new ArrayList<>();
        // Reads text_column_title from each column's header, in column order.
        for (int i = 0; i < board.getColumnCount(); i++) {
            out.add(((TextView) board.getHeaderView(i).findViewById(R.id.text_column_title)).getText().toString());
        }
        return out;
    }

    @Test
    public void aProgressBoardHidesItsNextAndPauseColumns() throws Exception {
        Activity screen = openWorkStreamBoardAsAnna("1", "Backlog");
        // Hiding NEXT through header 0 leaves DOING, PAUSE and DONE, so PAUSE is then header 1.
        // Hiding it leaves DOING and DONE, and a reopened board keeps that.
        choose(board(screen).getHeaderView(0).findViewById(R.id.overFlowMenu), "Hide Column");
        await(() -> headerTitles(board(screen)).equals(List.of("DOING", "PAUSE", "DONE")));
        board(screen).scrollToColumn(1, false);
        choose(board(screen).getHeaderView(1).findViewById(R.id.overFlowMenu), "Hide Column");
        await(() -> headerTitles(board(screen)).equals(List.of("DOING", "DONE")));
        assertEquals(List.of("DOING", "DONE"), headerTitles(board(openWorkStreamBoard("1", "Backlog"))));
    }

    /** Taps the row of the settings popup whose text starts with the label. */
    private static View settingRow(String label) {
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches ignoring case and anywhere within the text. The first match is
        // climbed to its first ancestor with a tag, which is taken as the row. No match makes
        // found.get(0) throw.
        popup.getContentView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (row.getTag() == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static int cardColor(com.woxthebox.draglistview.BoardView board, int column, String text) {
        // The card's background must be a ColorDrawable for its color to be read; any other
        // drawable fails the cast.
        View card = rowWith(board.getRecyclerView(column), text).findViewById(R.id.card);
        return ((android.graphics.drawable.ColorDrawable) card.getBackground()).getColor();
    }

    @Test
    public void theBoardSettingsHighlightMyItemsKeepDoneDaysAndSwitchToTheList() throws Exception {
        Activity screen = openWorkStreamBoardAsAnna("1", "Backlog");
        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        // Highlight my items recolors the signed-in user's cards: one of column 1's cards takes
        // the highlight color while the other stays white.
        settingRow("Highlight my items").performClick();
        awaitReload(screen);
        com.woxthebox.draglistview.BoardView board = board(screen);
        assertEquals(android.graphics.Color.parseColor("#fff8e3"), cardColor(board, 1, "Write the 2.0 release notes"));
        assertEquals(android.graphics.Color.WHITE, cardColor(board, 1, "Fix the sign-up form"));

        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        assertTrue(((android.widget.CheckBox) settingRow("Highlight my items").findViewById(R.id.checkbox)).isChecked());
        android.widget.EditText days = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.edit_text_done_items);
        // Done days are set through edit_text_done_items and saved on done; reopening the settings
        // popup shows the stored value.
        days.setText("30");
        days.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        awaitReload(screen);
        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        assertEquals("30", ((TextView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.edit_text_done_items)).getText().toString());

        // List View starts ActionItemListActivity with the work stream id and finishes the board
        // screen.
        settingRow("List View").performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.brilalor.android.app.teamwork.ActionItemListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("launch_work_stream_ai_key"));
        assertTrue(screen.isFinishing());
    }

    /** A picture outside the app's folder, as a gallery hands it over; its bytes. */
    private static byte[] picture(java.io.File file) throws Exception {
        // The 600 bytes are filled from the index and only have to come back unchanged from the
        // server. The SVG test uses the same bytes, so its refusal follows the file name. mkdirs
        // creates the gallery folder under the cache directory.
        byte[] bytes = new byte[600];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), bytes);
        return bytes;
    }

    /** Chooses "Browse files" in the image source dialog and returns the picked file to the screen. */
    private static void pickFromGallery(Activity screen, java.io.File file) {
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker Intent must be ACTION_GET_CONTENT, and a file URI is handed back with
        // RESULT_OK as the chosen content.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }

    /** The bytes the stand-in serves for the image a card's text shows. */
    private static byte[] shownImage(String html) throws Exception {
        // The card's HTML holds the image as an img tag. The first src is fetched as is and its
        // bytes are returned, and the HTML becomes the failure message when no tag is found.
        java.util.regex.Matcher src = java.util.regex.Pattern.compile("<img src=\"([^\"]+)\">").matcher(html);
        assertTrue(html, src.find());
        try (java.io.InputStream in = new java.net.URL(src.group(1)).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theCardEditorAddsAPhotoFromTheCameraOnceItMayUseIt() throws Exception {
        Activity board = openBoard("1");
        RecyclerView column = board(board).getRecyclerView(1);
        // The index of Late designs among the column's cards is used as the child index, which
        // holds while each row carries one card.
        View late = column.getChildAt(cards(column).indexOf("Late designs"));
        choose(late.findViewById(R.id.edit_icon), "Edit");
        Activity edit = Robolectric.buildActivity(BoardItemEditActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.add_image).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Without the camera permission the tap asks for it, and Activity.requestPermissions
        // records that as an activity started for a result, here with request code 29. Reporting a
        // denial with that code shows camera_permission_deny_message.
        assertEquals(29, shadowOf(edit).getNextStartedActivityForResult().requestCode);
        edit.onRequestPermissionsResult(29, new String[] {android.Manifest.permission.CAMERA},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(edit.getString(R.string.camera_permission_deny_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        shadowOf(edit.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        edit.findViewById(R.id.add_image).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Once the permission is granted, the same choice starts the camera with an EXTRA_OUTPUT
        // URI. The test writes a 40 by 30 PNG into the external files directory under that URI's
        // last path segment and reports success. The editor then saves and finishes.
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File photo = new java.io.File(edit.getExternalFilesDir(null), output.getLastPathSegment());
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        await(edit::isFinishing);
        // The reopened board shows the photo after the card's text at row 1 of column 1, and the
        // served image must match the written file byte for byte.
        String html = cards(board(openBoard("1")).getRecyclerView(1)).get(1);
        assertTrue(html, html.startsWith("Late designs<img"));
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), shownImage(html));
    }

    @Test
    public void theCardEditorAddsAnImageToTheCard() throws Exception {
        Activity board = openBoard("1");
        View flaky = card(board(board), "Flaky tests");
        while (flaky.findViewById(R.id.edit_icon) == null) {
            flaky = (View) flaky.getParent();
        }
        choose(flaky.findViewById(R.id.edit_icon), "Edit");
        Activity edit = Robolectric.buildActivity(BoardItemEditActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        java.io.File file = new java.io.File(edit.getCacheDir(), "gallery/whiteboard.png");
        byte[] bytes = picture(file);
        edit.findViewById(R.id.add_image).performClick();
        pickFromGallery(edit, file);
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // After the editor saves, Flaky tests at row 0 of column 1 holds the image, served back
        // with the same bytes.
        String html = cards(board(openBoard("1")).getRecyclerView(1)).get(0);
        assertTrue(html, html.startsWith("Flaky tests<img"));
        org.junit.Assert.assertArrayEquals(bytes, shownImage(html));
    }

    @Test
    public void aColumnTakesAnImageCardButNoSvgFile() throws Exception {
        Activity screen = openBoard("1");
        View header = board(screen).getHeaderView(board(screen).getFocusedColumn());
        header.findViewById(R.id.add_ai_image_layout).performClick();
        ((TextView) header.findViewById(R.id.et_add_ai)).setText("Our board");

        // The .svg file is refused with invalid_format_error even though its bytes match the PNG
        // picked next. The .png then becomes a second card in column 0, with the typed text
        // followed by the image.
        header.findViewById(R.id.add_image).performClick();
        java.io.File svg = new java.io.File(screen.getCacheDir(), "gallery/logo.svg");
        picture(svg);
        pickFromGallery(screen, svg);
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.invalid_format_error),
                String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        header.findViewById(R.id.add_image).performClick();
        java.io.File file = new java.io.File(screen.getCacheDir(), "gallery/whiteboard.png");
        byte[] bytes = picture(file);
        pickFromGallery(screen, file);
        await(() -> board(screen).getItemCount(0) == 2);
        String html = cards(board(screen).getRecyclerView(0)).get(1);
        assertTrue(html, html.startsWith("Our board<img"));
        org.junit.Assert.assertArrayEquals(bytes, shownImage(html));
    }

    @Test
    public void aBoardOfAnotherOwnerShowsItsCardsWithoutMenus() throws Exception {
        Activity screen = openBoard("2");
        com.woxthebox.draglistview.BoardView board = board(screen);
        // Board 2 is read-only here: one column titled Q1 with one card, no column overflow menu,
        // no card edit icon and no add-column action.
        assertEquals(1, board.getColumnCount());
        assertTrue(texts(board).contains("Q1"));
        assertEquals(List.of("Dark mode"), cards(board.getRecyclerView(0)));
        assertEquals(View.GONE, board.getHeaderView(0).findViewById(R.id.overFlowMenu).getVisibility());
        assertEquals(View.GONE, board.getRecyclerView(0).getChildAt(0).findViewById(R.id.edit_icon).getVisibility());
        org.junit.Assert.assertNull(menu(screen).findItem(R.id.action_add_column));
    }

    private static View rowWith(RecyclerView list, String text) {
        // Only rows the list has laid out are searched, so callers lay the list out first; a miss
        // fails with the texts that were visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
