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

    private Intent fromMenu() throws Exception {
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, StubSession.launch()).setup().get();
        today.onMenuItemSelected(2);
        StubSession.await(() -> shadowOf(today).peekNextStartedActivity() != null);
        return shadowOf(today).getNextStartedActivity();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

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
        int doing = count(items);
        screen.findViewById(R.id.button_filter_next).performClick();
        StubSession.await(() -> count(items) > doing);
        screen.findViewById(R.id.button_filter_next).performClick();
        StubSession.await(() -> count(items) == doing);
    }

    @Test
    public void anItemOpensItsDetails() throws Exception {
        MyWorkListActivity screen = list();
        RecyclerView items = screen.findViewById(R.id.my_work_recycler_view);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        View row = items.getChildAt(0).findViewById(R.id.content_layout);
        row.performClick();
        StubSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.brilalor.android.app.actionitem.ActionItemDetailsActivity", next.getComponent().getClassName());
        assertEquals("update_mode", next.getStringExtra("mode"));
    }

    @Test
    public void theBoardShowsMyColumnsAndCards() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyBrilaLorActivity.class)
                .putExtra("from_index", 2);
        StubSession.launch();
        MyBrilaLorActivity screen = Robolectric.buildActivity(MyBrilaLorActivity.class, intent).setup().get();
        com.woxthebox.draglistview.BoardView board = screen.findViewById(R.id.boardView);
        StubSession.await(() -> board.getColumnCount() > 1);
        int cards = 0;
        for (int i = 0; i < board.getColumnCount(); i++) {
            cards += board.getAdapter(i).getItemCount();
        }
        assertTrue(cards > 1);
    }

    /** Taps the row of the screen's settings popup whose text starts with the label. */
    private static void tapSetting(String label) {
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        popup.getContentView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (row.getTag() == null) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void theListSwitchesToTheBoardAndBack() throws Exception {
        MyWorkListActivity screen = list();
        shadowOf(screen).clickMenuItem(R.id.action_brilalor_logo);
        tapSetting("Board View");
        Intent toBoard = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyBrilaLorActivity.class.getName(), toBoard.getComponent().getClassName());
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
        MyWorkListActivity screen = list();
        shadowOf(screen).clickMenuItem(R.id.action_brilalor_logo);
        tapSetting("Hide Subactions");
        android.content.SharedPreferences prefs = com.brilalor.android.app.BrilaLorApplication.getPreferences();
        StubSession.await(() -> "1".equals(prefs.getString("sub_actions", "")));
    }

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
        View header = board.getHeaderView(board.getFocusedColumn());
        header.findViewById(R.id.text_column_title).performClick();
        android.widget.EditText title = header.findViewById(R.id.et_column_title);
        assertFalse("Up next".equalsIgnoreCase(((android.widget.TextView) header.findViewById(R.id.text_column_title)).getText().toString()));
        title.setText("");
        title.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Column name cannot be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        title.setText("Up next");
        title.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        StubSession.await(() -> "Up next".equalsIgnoreCase(((android.widget.TextView) board.getHeaderView(board.getFocusedColumn())
                .findViewById(R.id.text_column_title)).getText().toString()));
    }

    @Test
    public void anItemIsAddedToAColumn() throws Exception {
        com.woxthebox.draglistview.BoardView board = board();
        int column = board.getFocusedColumn();
        int before = board.getAdapter(column).getItemCount();
        View header = board.getHeaderView(column);
        header.findViewById(R.id.add_ai_image_layout).performClick();
        android.widget.EditText name = header.findViewById(R.id.et_add_ai);
        name.setText("Book the venue");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        StubSession.await(() -> board.getColumnCount() > column && board.getAdapter(column).getItemCount() == before + 1);
    }
}
