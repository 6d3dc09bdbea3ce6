/*
 * Robolectric tests of WorkStreamsActivity and ActionItemListActivity against a fresh StubServer
 * per test. The first test lists team 1's streams, reorders them with TeamsScreenTest.drag, and
 * opens one either as a list or as a board depending on the application's view mode. The other
 * tests open stream 1's items through items() and then filter, sort, open and act on rows. Server
 * effects are checked by reading StubServer's private data through storedItem, and the checks wait
 * because requests finish asynchronously.
 */
package com.brilalor.android.app.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.R;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.badge.SelectBadgeActivity;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import stubs.StubServer;
import stubs.StubSession;

/** A team's work streams (from the boards menu) and a work stream's items with their row actions. */
@RunWith(RobolectricTestRunner.class)
public class WorkStreamListsScreenTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lays the list out 4000 pixels tall so every row becomes a child. Children without the given
     * id are skipped, and the texts that remain are comma-joined.
     */
    static String texts(RecyclerView rows, int id) {
        rows.measure(1080, 4000);
        rows.layout(0, 0, 1080, 4000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(id);
            if (text != null) {
                names.append(names.length() > 0 ? "," : "").append(text.getText());
            }
        }
        return names.toString();
    }

    private JSONObject storedItem(int id) throws Exception {
        // The server's private data field is read by reflection, so item changes the app sends can
        // be checked where they are stored. If no item has the id, the method returns null and
        // callers fail with NullPointerException.
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        JSONArray items = ((JSONObject) data.get(server)).getJSONObject("boards").getJSONArray("actionItems");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void listsATeamsWorkStreamsReordersThemAndOpensOneAsListOrBoard() throws Exception {
        // ws_model "1" selects team 1's streams, and from_index 3 is passed as the boards menu
        // passes it.
        WorkStreamsActivity streams = Robolectric.buildActivity(WorkStreamsActivity.class,
                new Intent().putExtra("ws_model", "1").putExtra("from_index", 3)).setup().get();
        DragListView list = streams.findViewById(R.id.drag_list_view);
        StubSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Release 2.0,Onboarding", texts(list.getRecyclerView(), R.id.work_stream_name));

        DragItemAdapter<?, ?> before = list.getAdapter();
        // Dropping the first stream below the second saves the new order, and the screen then
        // installs a new adapter.
        TeamsScreenTest.drag(list, 0, 1);
        StubSession.await(() -> list.getAdapter() != before);
        assertEquals("Onboarding,Release 2.0", texts(list.getRecyclerView(), R.id.work_stream_name));

        // With view mode 0, a stream click opens ActionItemListActivity. After the swap, child 1
        // is "Release 2.0", with id "1".
        BrilaLorApplication.getInstance().setViewMode(0);
        list.getRecyclerView().getChildAt(1).performClick();
        Intent asList = shadowOf(streams).getNextStartedActivityForResult().intent;
        assertEquals(ActionItemListActivity.class.getName(), asList.getComponent().getClassName());
        assertEquals("1", asList.getStringExtra("launch_work_stream_ai_key"));
        assertEquals("Release 2.0", asList.getStringExtra("launch_work_stream_name_key"));

        // With view mode 1, the same click opens BoardViewActivity instead. Child 0 is
        // "Onboarding", whose type_work_stream is "2".
        BrilaLorApplication.getInstance().setViewMode(1);
        list.getRecyclerView().getChildAt(0).performClick();
        Intent asBoard = shadowOf(streams).getNextStartedActivityForResult().intent;
        assertEquals(BoardViewActivity.class.getName(), asBoard.getComponent().getClassName());
        assertEquals("2", asBoard.getStringExtra("type_work_stream"));
    }

    private ActionItemListActivity items() throws InterruptedException {
        // Opens stream 1 as a team stream, not a personal one, and returns only after its two
        // default rows have loaded.
        ActionItemListActivity items = Robolectric.buildActivity(ActionItemListActivity.class, new Intent()
                .putExtra("launch_work_stream_ai_key", "1").putExtra("launch_work_stream_name_key", "Release 2.0")
                .putExtra("launch_work_stream_ai_is_personal", false).putExtra("from_index", 3)).setup().get();
        RecyclerView rows = items.findViewById(R.id.my_work_recycler_view);
        StubSession.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        return items;
    }

    private static View row(Activity screen, int position) {
        RecyclerView rows = screen.findViewById(R.id.my_work_recycler_view);
        // texts is called only for its measure-and-layout side effect, so that the view holder for
        // the position exists.
        texts(rows, R.id.list_item_ai_description);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void filtersSortsAndOpensAWorkStreamsItems() throws Exception {
        ActionItemListActivity items = items();
        RecyclerView rows = items.findViewById(R.id.my_work_recycler_view);
        // the doing items, not the next one
        assertEquals("Write the 2.0 release notes,Fix the sign-up form", texts(rows, R.id.list_item_ai_description));

        // the done items are loaded with the done filter
        items.findViewById(R.id.button_filter_done).performClick();
        // Tapping done adds the done items to the two doing items, giving three rows. Tapping
        // doing again below leaves only the done item, so each filter button toggles its set in or
        // out.
        StubSession.await(() -> rows.getAdapter().getItemCount() == 3);
        // the earliest due date leads, then trails
        items.findViewById(R.id.button_sort_due_date).performClick();
        assertEquals("Close the beta survey,Write the 2.0 release notes,Fix the sign-up form",
                texts(rows, R.id.list_item_ai_description));
        // A second tap on the due-date sort reverses the order, so the earliest item moves from
        // first to last.
        items.findViewById(R.id.button_sort_due_date).performClick();
        assertEquals("Write the 2.0 release notes,Fix the sign-up form,Close the beta survey",
                texts(rows, R.id.list_item_ai_description));
        // The priority order is not pinned. The test only requires all three rows to remain and a
        // second tap to change the order.
        items.findViewById(R.id.button_sort_priority).performClick();
        String byPriority = texts(rows, R.id.list_item_ai_description);
        items.findViewById(R.id.button_sort_priority).performClick();
        assertEquals(3, byPriority.split(",").length);
        assertTrue(!byPriority.equals(texts(rows, R.id.list_item_ai_description)));
        items.findViewById(R.id.button_filter_doing).performClick();
        assertEquals("Close the beta survey", texts(rows, R.id.list_item_ai_description));

        // Row 0 is now the done item "Close the beta survey", whose id "204" is passed to the
        // details screen.
        row(items, 0).findViewById(R.id.item_container).performClick();
        Intent open = shadowOf(items).getNextStartedActivityForResult().intent;
        assertEquals(ActionItemDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("204", open.getStringExtra("action_item_id"));
    }

    @Test
    public void rowActionsChangeStatePingGiveABadgeAndAddToAMeeting() throws Exception {
        ActionItemListActivity items = items();
        // pending_layout on the first doing item (id 201) changes its stored state. The check
        // waits until the server holds state 4.
        row(items, 0).findViewById(R.id.pending_layout).performClick();
        StubSession.await(() -> {
            try {
                // The await condition cannot throw checked exceptions, so JSON errors are rethrown
                // as AssertionError.
                return storedItem(201).getInt("state") == 4;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the paused item leaves the doing filter, the other doing item stays
        RecyclerView rows = items.findViewById(R.id.my_work_recycler_view);
        StubSession.await(() -> texts(rows, R.id.list_item_ai_description).equals("Fix the sign-up form"));

        // Turning the pause filter on brings the paused item back next to the other doing item.
        items.findViewById(R.id.button_filter_pause).performClick();
        assertEquals("Write the 2.0 release notes,Fix the sign-up form", texts(rows, R.id.list_item_ai_description));
        // A ping appends one entry to the item's stored history, so the count is taken before the
        // tap.
        int historyBefore = storedItem(201).getJSONArray("history").length();
        row(items, 0).findViewById(R.id.ping_layout).performClick();
        StubSession.await(() -> {
            try {
                return storedItem(201).getJSONArray("history").length() == historyBefore + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        row(items, 0).findViewById(R.id.give_badge_layout).performClick();
        // The badge screen starts without a result request. It gets the item 201, user 1 and team
        // 1 as ints.
        Intent badge = shadowOf(items).getNextStartedActivity();
        assertEquals(SelectBadgeActivity.class.getName(), badge.getComponent().getClassName());
        assertEquals(201, badge.getIntExtra("action_item_id", 0));
        assertEquals(1, badge.getIntExtra("user_id", 0));
        assertEquals(1, badge.getIntExtra("team_id", 0));

        row(items, 0).findViewById(R.id.add_to_agenda_layout).performClick();
        // Adding to a meeting passes the item id as the string "201" with from set to "from_ai".
        Intent meeting = shadowOf(items).getNextStartedActivity();
        assertEquals("201", meeting.getStringExtra("id"));
        assertEquals("from_ai", meeting.getStringExtra("from"));
    }

    @Test
    public void createsAnItemInTheWorkStreamAndSwitchesToTheBoard() throws Exception {
        ActionItemListActivity items = items();
        shadowOf(items).clickMenuItem(R.id.action_ai_add);
        Intent create = shadowOf(items).getNextStartedActivity();
        assertEquals(ActionItemDetailsActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("create_mode", create.getStringExtra("mode"));
        // The stream id was given to this screen as the string "1" but is passed on as the int 1.
        assertEquals(1, create.getIntExtra("ws_id", 0));
        assertEquals("Release 2.0", create.getStringExtra("ws_name"));

        shadowOf(items).clickMenuItem(R.id.action_ai_board_view);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Entry 0 of the board-view popup opens stream 1 as a board, and the list screen finishes
        // itself.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        ShadowLooper.idleMainLooper();
        Intent board = shadowOf(items).getNextStartedActivity();
        assertEquals(BoardViewActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("1", board.getStringExtra("type_work_stream"));
        assertTrue(items.isFinishing());
    }
}
