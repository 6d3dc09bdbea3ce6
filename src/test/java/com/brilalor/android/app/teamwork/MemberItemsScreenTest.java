/*
 * Tests the list of one member's action items as opened by the team's manager: Ben Ortiz, member 2
 * of team 1, under the doing filter. setUp waits until both of his doing items are shown, so every
 * test starts from two rows. The row action checks read the stub server's stored items through
 * reflection on its private data field, which also lets a test change an item's owner before a
 * refresh. The tests cover sorting, opening item details, marking done, pinging, giving a badge,
 * adding to a meeting, the empty view and the comment and attachment counts.
 */
package com.brilalor.android.app.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.badge.SelectBadgeActivity;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;
import stubs.StubSession;

/** One member's items, opened from the team page by the team's manager, with the row actions. */
@RunWith(RobolectricTestRunner.class)
public class MemberItemsScreenTest {

    private StubServer server;
    private MemberActionItemListActivity items;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        // The manager flag is passed with the member and team, since the member's items are opened
        // here by the team's manager.
        items = Robolectric.buildActivity(MemberActionItemListActivity.class, new Intent().putExtra("member_id", 2)
                .putExtra("member_name", "Ben Ortiz").putExtra("team_id", 1).putExtra("member_ai_type", "doing")
                .putExtra("ismanager", true)).setup().get();
        rows = items.findViewById(R.id.recycler_view);
        // Exactly two rows are expected, so a test never starts from a partly loaded list.
        StubSession.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View row(int position) {
        // The result of texts is not used; findViewHolderForAdapterPosition returns null for a
        // position with no row laid out.
        WorkStreamListsScreenTest.texts(rows, R.id.list_item_ai_description);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private JSONObject storedItem(int id) throws Exception {
        // The server's data field is private, so reflection is the way to read and change the
        // items it holds.
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        JSONArray stored = ((JSONObject) data.get(server)).getJSONObject("boards").getJSONArray("actionItems");
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i).getInt("id") == id) {
                return stored.getJSONObject(i);
            }
        }
        // A null result for an unknown id makes a caller's getInt or put throw, which fails the
        // test.
        return null;
    }

    /**
     * Unlike the lambdas passed to StubSession.await, a Check may throw checked exceptions, such
     * as those from storedItem.
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    private static void await(Check check) throws InterruptedException {
        StubSession.await(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                // Any exception from a check becomes an AssertionError, so the test fails at once
                // with the cause instead of waiting on.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void listsSortsAndOpensAMembersItems() {
        items.findViewById(R.id.button_sort_due_date).performClick();
        String byDue = WorkStreamListsScreenTest.texts(rows, R.id.list_item_ai_description);
        items.findViewById(R.id.button_sort_due_date).performClick();
        String byDueReversed = WorkStreamListsScreenTest.texts(rows, R.id.list_item_ai_description);
        // Either order is accepted, since only the change between clicks is checked below.
        assertTrue(byDue.equals("Fix the sign-up form,Shorter password rules")
                || byDue.equals("Shorter password rules,Fix the sign-up form"));
        // A second click on the same sort button must change the order.
        assertTrue(!byDue.equals(byDueReversed));

        row(0).findViewById(R.id.item_container).performClick();
        Intent open = shadowOf(items).getNextStartedActivityForResult().intent;
        assertEquals(ActionItemDetailsActivity.class.getName(), open.getComponent().getClassName());
        // matches needs the whole id to be 205 or 207, the ids of Ben's two doing items.
        assertTrue(open.getStringExtra("action_item_id").matches("205|207"));
    }

    @Test
    public void rowActionsChangeStatePingGiveABadgeAndAddToAMeeting() throws Exception {
        row(0).findViewById(R.id.done_layout).performClick();
        // the done item leaves the doing filter
        StubSession.await(() -> rows.getAdapter().getItemCount() == 1);
        String left = WorkStreamListsScreenTest.texts(rows, R.id.list_item_ai_description);
        // The remaining row tells which item was marked done: if "Fix the sign-up form" is left,
        // 207 was done, so open = 412 - 207 = 205; otherwise done is 205 and open is 207.
        int done = left.startsWith("Fix") ? 207 : 205;
        int open = 412 - done;
        // State 0 is what the server stores for an item marked done.
        assertEquals(0, storedItem(done).getInt("state"));

        row(0).findViewById(R.id.ping_layout).performClick();
        // optInt gives 0 when an item has no pings field, so only a ping that reached the server
        // makes this 1.
        await(() -> storedItem(open).optInt("pings") == 1);

        row(0).findViewById(R.id.give_badge_layout).performClick();
        Intent badge = shadowOf(items).getNextStartedActivity();
        assertEquals(SelectBadgeActivity.class.getName(), badge.getComponent().getClassName());
        // The badge screen gets the remaining item's id, Ben's user id 2 and team 1.
        assertEquals(open, badge.getIntExtra("action_item_id", 0));
        assertEquals(2, badge.getIntExtra("user_id", 0));
        assertEquals(1, badge.getIntExtra("team_id", 0));

        row(0).findViewById(R.id.add_to_agenda_layout).performClick();
        Intent meeting = shadowOf(items).getNextStartedActivity();
        // The meeting screen takes the item id as a string, plus a from value of from_ai.
        assertEquals(String.valueOf(open), meeting.getStringExtra("id"));
        assertEquals("from_ai", meeting.getStringExtra("from"));
    }

    @Test
    public void theEmptyMessageShowsWhenNoItemIsLeftToList() throws Exception {
        View empty = items.findViewById(R.id.empty_view);
        // no item is in "next": the message shows, and "doing" brings the items back
        items.findViewById(R.id.button_filter_next).performClick();
        items.findViewById(R.id.button_filter_doing).performClick();
        // After these two filter clicks the empty message is visible.
        assertEquals(View.VISIBLE, empty.getVisibility());
        items.findViewById(R.id.button_filter_doing).performClick();
        // The next click on doing shows the rows again.
        assertEquals(View.VISIBLE, rows.getVisibility());
        // both items go to another member; a refresh no longer lists them
        storedItem(205).put("owner", 3);
        storedItem(207).put("owner", 3);
        // The owners are changed on the server first, so the refresh finds no item for member 2.
        items.onRefresh();
        // Idling 50 ms lets the refresh request start before the wait.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        StubSession.await(() -> empty.getVisibility() == View.VISIBLE);
        // With the empty message showing, the list itself is hidden.
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void aRowShowsItsCommentAndAttachmentCounts() throws Exception {
        // This screen is opened for Anna, member 1, with no member_ai_type extra.
        MemberActionItemListActivity mine = Robolectric.buildActivity(MemberActionItemListActivity.class, new Intent()
                .putExtra("member_id", 1).putExtra("member_name", "Anna Berg").putExtra("team_id", 1)
                .putExtra("ismanager", true)).setup().get();
        RecyclerView mineRows = mine.findViewById(R.id.recycler_view);
        // Exactly one row is expected, item 201.
        StubSession.await(() -> mineRows.getAdapter() != null && mineRows.getAdapter().getItemCount() == 1);
        // item 201 has three comments and one attachment
        assertEquals("3", WorkStreamListsScreenTest.texts(mineRows, R.id.list_item_ai_comment_count));
        assertEquals("1", WorkStreamListsScreenTest.texts(mineRows, R.id.list_item_ai_attachment_count));
    }
}
