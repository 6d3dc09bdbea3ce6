/*
 * Exercises the member profile screen under Robolectric against a stub server: setUp signs in,
 * launches the session, opens member 1's profile with from_index 8 and waits until the name has
 * text, so each test starts with loaded data. Tests read rows by view id, click them and take the
 * next started activity from Robolectric's shadow, building that activity from the recorded intent
 * when its content must be checked. Loading is asynchronous, so checks poll with StubSession.await
 * instead of asserting at once.
 */
package com.brilalor.android.app.memberprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;
import stubs.StubSession;

@RunWith(RobolectricTestRunner.class)
public class MemberProfileScreenTest {

    private StubServer server;
    private MemberProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        profile = Robolectric.buildActivity(MemberProfileActivity.class,
                new Intent().putExtra("key_profile_id", "1").putExtra("from_index", 8)).setup().get();
        TextView name = profile.findViewById(R.id.member_name);
        // The name stays empty until the profile fetch finishes, so a non-empty name marks the
        // screen as loaded.
        StubSession.await(() -> name.getText().length() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Field ids such as key_result_text repeat in every included row, so the row is resolved first
     * and the field looked up inside it.
     */
    private String text(int row, int id) {
        return ((TextView) profile.findViewById(row).findViewById(id)).getText().toString();
    }

    /**
     * Polls the last fragment in the manager's list until its recycler view exists and its adapter
     * reports exactly the given number of items.
     */
    private RecyclerView awaitList(int items) throws InterruptedException {
        StubSession.await(() -> {
            View top = profile.getSupportFragmentManager().getFragments()
                    .get(profile.getSupportFragmentManager().getFragments().size() - 1).getView();
            // The fragment's view is null until created, and the list or its adapter may still be
            // missing on early polls, so each is checked before use.
            RecyclerView list = top == null ? null : top.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == items;
        });
        return null;
    }

    @Test
    public void theProfileShowsTopKeyResultsAndObjectivesAndOpensThem() throws Exception {
        assertEquals("Cold start under 2 s", text(R.id.key_result_row1, R.id.key_result_text));
        assertEquals("Release 2.0 shipped", text(R.id.key_result_row2, R.id.key_result_text));
        assertEquals("Ship a faster app", text(R.id.objective_row1, R.id.objective_header));
        // The click starts the key-result screen; its recorded intent builds that activity, whose
        // header must load the same title as the row.
        profile.findViewById(R.id.key_result_row1).performClick();
        TextView keyResult = Robolectric.buildActivity(com.brilalor.android.app.objectives.KeyResultActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get().findViewById(R.id.keyResultHeader);
        StubSession.await(() -> "Cold start under 2 s".contentEquals(keyResult.getText()));
        // The objective details screen is built the same way, and more than two entries in its
        // metric list show its data arrived.
        profile.findViewById(R.id.objective_row1).performClick();
        RecyclerView objective = Robolectric.buildActivity(com.brilalor.android.app.objectives.ObjectiveDetailsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get().findViewById(R.id.metricListRecyclerView);
        StubSession.await(() -> objective.getAdapter() != null && objective.getAdapter().getItemCount() > 2);
    }

    @Test
    public void viewAllShowsEveryKeyResult() throws Exception {
        profile.findViewById(R.id.key_result_view_all_layout).performClick();
        // The full key-result list must reach exactly two items, the same two shown in the
        // profile's rows.
        awaitList(2);
    }

    @Test
    public void viewAllShowsEveryObjective() throws Exception {
        profile.findViewById(R.id.objective_view_all).performClick();
        // The full objective list must reach exactly one item.
        awaitList(1);
    }

    @Test
    public void anotherMembersProfileShowsBadgesWorkStreamsTeamChartImpactAndVelocity() throws Exception {
        // Builds a second screen for member 2 on top of the one setUp opened, and waits on this
        // screen's own name field rather than the first one's.
        profile = Robolectric.buildActivity(MemberProfileActivity.class,
                new Intent().putExtra("key_profile_id", "2").putExtra("from_index", 8)).setup().get();
        TextView name = profile.findViewById(R.id.member_name);
        StubSession.await(() -> name.getText().toString().contains("Ben"));
        // All values come from member 2's data on the stub server: 0% achieved, one badge
        // received, two items in flight and none completed.
        assertEquals("0%", ((TextView) profile.findViewById(R.id.result_achieved)).getText().toString());
        // Ben's action items: two, both in progress
        assertEquals("2", ((TextView) profile.findViewById(R.id.action_complete)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.badge_received)).getText().toString());
        assertEquals("2", ((TextView) profile.findViewById(R.id.ai_in_flight)).getText().toString());
        assertEquals("0", ((TextView) profile.findViewById(R.id.velocity_action_complete)).getText().toString());
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.badge_recycler_view)).getAdapter().getItemCount());
        // The team section's no-data placeholder being gone shows the team chart had data to draw.
        assertEquals(View.GONE, profile.findViewById(R.id.team_management_no_data_layout).getVisibility());
        View workStream = profile.findViewById(R.id.ws_row_1).findViewById(R.id.ws_text);
        assertTrue(((TextView) workStream).getText().length() > 0);
        // Clicking a work-stream row opens an action item list; only the target class of the
        // started intent is checked.
        workStream.performClick();
        assertEquals(com.brilalor.android.app.teamwork.ActionItemListActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
