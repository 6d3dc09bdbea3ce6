/*
 * UI tests of NotificationActivity against a stub server seeded with six notifications for the
 * signed-in user. setUp opens the screen, waits for rows, and lays the list out 4000 pixels high
 * so every row has a view holder to click or swipe. Server state is checked apart from the screen
 * through post, which calls the API with the stored token. Filters are chosen through the overflow
 * popup, and swipes call the ItemTouchHelper callback directly instead of faking touches.
 */
package com.brilalor.android.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.R;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest {

    private StubServer server;
    private NotificationActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        screen = Robolectric.buildActivity(NotificationActivity.class, new Intent().putExtra("from_index", 0)).setup().get();
        list = screen.findViewById(R.id.recycler_view_notifications);
        // Waits for more than one row before layout, since later steps look up view holders by
        // position.
        StubSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        layOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
    }

    /**
     * Idling the main looper first runs pending posted work, such as adapter updates. The measure
     * and layout that follow then see current data.
     */
    private void layOut() {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Sends the same "access <token>" header the app stores. A path without a query string is sent
     * as POST with an empty body, because setDoOutput switches HttpURLConnection to POST. A path
     * with a query string is sent as GET.
     */
    private String post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "access " + prefs().getString("auth_token", ""));
        if (!path.contains("?")) {
            c.setDoOutput(true);
            c.getOutputStream().write(new byte[0]);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Opens the overflow menu and clicks the popup child at index tab. The tests use 0 for all, 1
     * and 2 for the two filters, and 3 for removing everything.
     */
    private void chooseFilter(int tab) {
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_overflow));
        ShadowLooper.idleMainLooper();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) popup.getContentView()).getChildAt(tab).performClick();
    }

    /**
     * Finds the ItemTouchHelper among the item decorations, where it registers itself when
     * attached; if there were several, the last would be used. It then calls onSwiped on the
     * helper's callback with the holder at that position.
     */
    private void swipe(int position, int direction) throws Exception {
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        // mCallback is private in ItemTouchHelper, so it is read by reflection.
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), direction);
    }

    @Test
    public void theListShowsMyNotificationsAndTheUnseenCountIsReset() throws Exception {
        assertEquals(6, list.getAdapter().getItemCount());
        // The expected label is computed with the same CommonUtils.timeAgo call on the seeded
        // timestamp, so the check does not depend on today's clock.
        assertEquals(app.util.CommonUtils.timeAgo(new java.util.Date(1765790000L * 1000L), false),
                ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView
                        .findViewById(R.id.text_view_time_since)).getText().toString());
        // Sets an unseen count of 3, then opens a second screen. That must reset the stored count
        // to 0 and also reset the server's count. The server check is repeated until it passes.
        prefs().edit().putInt("notification_count", 3).commit();
        Robolectric.buildActivity(NotificationActivity.class, new Intent().putExtra("from_index", 0)).setup();
        assertEquals(0, prefs().getInt("notification_count", -1));
        StubSession.await(() -> {
            try {
                // Only checks that the body contains a 0 somewhere, which is a loose match.
                return post("/wb/index.php/api/unseen_notification_cnt").contains("0");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theFiltersShowAssignedAndMentionsOrOkrs() throws Exception {
        chooseFilter(1);
        // Filter 1 leaves two rows and sets the filter label to the assigned text.
        StubSession.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(screen.getString(R.string.notifications_filter_assigned_text),
                ((android.widget.TextView) screen.findViewById(R.id.filter_text)).getText().toString());
        chooseFilter(2);
        StubSession.await(() -> list.getAdapter().getItemCount() == 2);
        chooseFilter(0);
        StubSession.await(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void aSwipeLeftDeletesOneAndRemoveAllDeletesTheRest() throws Exception {
        // A left swipe on row 0 removes it from the list and removes id 101 from the server's
        // list. Choosing index 3 then removes the other five, so no id remains on the server.
        swipe(0, ItemTouchHelper.LEFT);
        StubSession.await(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(!post("/wb/api/v2/user/notifications?offset=0&limit=20").contains("\"id\":101"));
        chooseFilter(3);
        StubSession.await(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(!post("/wb/api/v2/user/notifications?offset=0&limit=20").contains("\"id\""));
    }

    /**
     * Both swipes happen before the looper runs the first reply. Positions 0 and 2 are therefore
     * the first and third of the original six rows. The four that remain must start with the
     * original second and fourth rows, compared as the same objects with ==.
     */
    @Test
    public void twoSwipesLeftBeforeTheFirstAnswerDeleteThoseTwo() throws Exception {
        app.list.MultiTypeAdapter shown = (app.list.MultiTypeAdapter) list.getAdapter();
        app.list.ListItem second = shown.getItem(1), fourth = shown.getItem(3);
        swipe(0, ItemTouchHelper.LEFT);
        swipe(2, ItemTouchHelper.LEFT);
        StubSession.await(() -> shown.getItemCount() == 4);
        assertTrue(shown.getItem(0) == second && shown.getItem(1) == fourth);
    }

    @Test
    public void aSwipeRightOpensTheBadgeScreenForThatItem() throws Exception {
        // A right swipe on row 0 starts SelectBadgeActivity with user_id 2 instead of changing the
        // list.
        swipe(0, ItemTouchHelper.RIGHT);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.brilalor.android.app.badge.SelectBadgeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("user_id", -1));
    }

    /**
     * True when the server's notification list has a name entry equal to the signed-in user's full
     * name. A failed request counts as false so the wait keeps trying.
     */
    private boolean iReacted() {
        try {
            return post("/wb/api/v2/user/notifications?offset=0&limit=20").contains("\"name\":\"Anna Berg\"");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aReactionIsAddedAndTakenBack() throws Exception {
        // Row 5 is the last of the six and shows the like control. After the first tap the list is
        // laid out again, so the second tap goes to the rebound row's control and takes the
        // reaction back.
        View like = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.like_reaction);
        assertEquals(View.VISIBLE, like.getVisibility());
        like.performClick();
        StubSession.await(this::iReacted);
        layOut();
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.like_reaction).performClick();
        StubSession.await(() -> !iReacted());
    }

    @Test
    public void aTapOpensWhatTheNotificationPointsTo() throws Exception {
        // Row 0 opens ActionItemDetailsActivity for item 202. The detail screen started with that
        // intent must then load the item's name from the server.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.we_rl_1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.brilalor.android.app.actionitem.ActionItemDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("action_item_id"));
        android.widget.TextView name = Robolectric.buildActivity(com.brilalor.android.app.actionitem.ActionItemDetailsActivity.class, next)
                .setup().get().findViewById(R.id.action_item_name);
        StubSession.await(() -> "Review the crash report".equals(name.getText().toString()));
        // Row 1 opens the key-result update screen with metric_id 1, and that screen must fill its
        // list from the server.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.we_rl_1).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("metric_id"));
        RecyclerView rows = Robolectric.buildActivity(com.brilalor.android.app.objectives.KeyResultUpdateActivity.class, next)
                .setup().get().findViewById(R.id.kRUpdateRecyclerView);
        StubSession.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 2);
        // Row 2 carries meeting_id 102 in the intent it starts.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.we_rl_1).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals("102", next.getStringExtra("meeting_id"));
    }
}
