/*
 * Walks the badge-giving screens under Robolectric against a signed-in StubSession:
 * SelectBadgeActivity, SelectBadgeMemberActivity, GiveBadgeActivity and SuccessBadgeActivity.
 * Robolectric records activities started for a result instead of launching them. Each test
 * therefore builds the next screen from the recorded Intent and hands the finished screen's result
 * code and Intent back through receiveResult. It then idles the main looper so the receiving
 * screen reacts. setUp opens one badge grid that most tests share, while the item test opens its
 * own grid with item extras.
 */
package com.brilalor.android.app.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import com.brilalor.android.app.R;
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

@RunWith(RobolectricTestRunner.class)
public class BadgeScreenTest {

    private StubServer server;
    private SelectBadgeActivity badges;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        badges = Robolectric.buildActivity(SelectBadgeActivity.class, new Intent().putExtra("from_index", 7)).setup().get();
        grid = badges.findViewById(R.id.gridView);
        // Waits until the adapter holds at least three entries, one of them a real badge, because
        // entries whose item id is -1 are not badges to firstBadge.
        StubSession.await(() -> grid.getAdapter() != null && firstBadge(grid) >= 0 && grid.getAdapter().getCount() >= 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first position whose adapter item id is not -1, or -1 when no position has one;
     * callers wait for a non-negative answer before picking.
     */
    private static int firstBadge(GridView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) != -1) {
                return i;
            }
        }
        return -1;
    }

    private static void pick(GridView grid, int position) {
        // The row view is made fresh by the adapter, so the grid's item click listener runs with
        // the right position and id without the grid being laid out.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void aBadgeIsPickedGivenToAFoundMemberWithACommentAndConfirmed() throws Exception {
        pick(grid, firstBadge(grid));
        // getNextStartedActivityForResult removes the recorded entry, so each later call sees only
        // screens started after it.
        ShadowActivity.IntentForResult toMember = shadowOf(badges).getNextStartedActivityForResult();
        assertEquals(SelectBadgeMemberActivity.class.getName(), toMember.intent.getComponent().getClassName());

        SelectBadgeMemberActivity members = Robolectric.buildActivity(SelectBadgeMemberActivity.class, toMember.intent).setup().get();
        ((EditText) members.findViewById(R.id.search_badge)).setText("ben");
        members.findViewById(R.id.search_icon).performClick();
        GridView found = members.findViewById(R.id.badge_search_gridView);
        StubSession.await(() -> found.getAdapter() != null && firstBadge(found) >= 0);
        pick(found, firstBadge(found));
        // The member screen ends with result code 212 and the chosen user's id in user_id; the
        // search found user id 2.
        assertEquals(212, shadowOf(members).getResultCode());
        Intent chosen = shadowOf(members).getResultIntent();
        assertEquals(2, chosen.getIntExtra("user_id", 0));

        // After that result is fed back and the looper idles, the badge screen starts
        // GiveBadgeActivity. Result 210 from the give screen then leads it to start
        // SuccessBadgeActivity.
        shadowOf(badges).receiveResult(toMember.intent, 212, chosen);
        ShadowLooper.idleMainLooper();
        Intent toGive = shadowOf(badges).getNextStartedActivityForResult().intent;
        assertEquals(GiveBadgeActivity.class.getName(), toGive.getComponent().getClassName());
        GiveBadgeActivity give = Robolectric.buildActivity(GiveBadgeActivity.class, toGive).setup().get();
        ((EditText) give.findViewById(R.id.edit_text_comment)).setText("Great release work");
        give.findViewById(R.id.button_send).performClick();
        StubSession.await(give::isFinishing);
        assertEquals(210, shadowOf(give).getResultCode());

        shadowOf(badges).receiveResult(toGive, 210, new Intent());
        ShadowLooper.idleMainLooper();
        Intent toSuccess = shadowOf(badges).getNextStartedActivityForResult().intent;
        assertEquals(SuccessBadgeActivity.class.getName(), toSuccess.getComponent().getClassName());
        Robolectric.buildActivity(SuccessBadgeActivity.class, toSuccess).setup();

        // Ben's profile shows the new badge first, dated today
        Activity profile = Robolectric.buildActivity(com.brilalor.android.app.memberprofile.MemberProfileActivity.class,
                new Intent().putExtra("key_profile_id", "2").putExtra("from_index", 8)).setup().get();
        androidx.recyclerview.widget.RecyclerView received = profile.findViewById(R.id.badge_recycler_view);
        // The member profile should list two badges. Laying out the RecyclerView creates its rows,
        // and the first row's badge_date must equal today formatted as MMM dd, yyyy with US month
        // names in UTC.
        StubSession.await(() -> received.getAdapter() != null && received.getAdapter().getItemCount() == 2);
        received.measure(2000, 1000);
        received.layout(0, 0, 2000, 1000);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US);
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        assertEquals(day.format(new java.util.Date()),
                ((android.widget.TextView) received.getChildAt(0).findViewById(R.id.badge_date)).getText().toString());
    }

    @Test
    public void anEmptyNameIsNotSearched() {
        pick(grid, firstBadge(grid));
        Intent toMember = shadowOf(badges).getNextStartedActivityForResult().intent;
        SelectBadgeMemberActivity members = Robolectric.buildActivity(SelectBadgeMemberActivity.class, toMember).setup().get();
        // The search field is left empty, so tapping search shows badge_username_empty_error as a
        // toast; idling the looper lets it post before it is read.
        members.findViewById(R.id.search_icon).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(members.getString(R.string.badge_username_empty_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromAnItemTheBadgeGoesStraightToItsOwnerAndTheConfirmationClosesTheScreen() throws Exception {
        // With user_id, team_id and action_item_id extras, picking a badge skips member selection
        // and starts GiveBadgeActivity directly. Sending then works with no comment typed.
        SelectBadgeActivity fromItem = Robolectric.buildActivity(SelectBadgeActivity.class, new Intent()
                .putExtra("user_id", 2).putExtra("team_id", 1).putExtra("action_item_id", 11).putExtra("from_index", 0)).setup().get();
        GridView itemGrid = fromItem.findViewById(R.id.gridView);
        StubSession.await(() -> itemGrid.getAdapter() != null && firstBadge(itemGrid) >= 0);
        pick(itemGrid, firstBadge(itemGrid));
        Intent toGive = shadowOf(fromItem).getNextStartedActivityForResult().intent;
        assertEquals(GiveBadgeActivity.class.getName(), toGive.getComponent().getClassName());
        GiveBadgeActivity give = Robolectric.buildActivity(GiveBadgeActivity.class, toGive).setup().get();
        give.findViewById(R.id.button_send).performClick();
        StubSession.await(give::isFinishing);
        assertEquals(210, shadowOf(give).getResultCode());
        shadowOf(fromItem).receiveResult(toGive, 210, new Intent());
        ShadowLooper.idleMainLooper();
        Intent toSuccess = shadowOf(fromItem).getNextStartedActivityForResult().intent;
        SuccessBadgeActivity success = Robolectric.buildActivity(SuccessBadgeActivity.class, toSuccess).setup().get();
        // Closing the success screen finishes it with code 209, and passing that code back makes
        // the badge screen finish too.
        success.findViewById(R.id.image_button_close).performClick();
        assertTrue(success.isFinishing());
        assertEquals(209, shadowOf(success).getResultCode());
        shadowOf(fromItem).receiveResult(toSuccess, 209, new Intent());
        ShadowLooper.idleMainLooper();
        assertTrue(fromItem.isFinishing());
    }

    @Test
    public void inviteAColleagueOpensMyTeamsAndATeamsInvitation() throws Exception {
        pick(grid, firstBadge(grid));
        Intent toMember = shadowOf(badges).getNextStartedActivityForResult().intent;
        SelectBadgeMemberActivity members = Robolectric.buildActivity(SelectBadgeMemberActivity.class, toMember).setup().get();
        // Inviting from the member screen starts InviteToTeamActivity for a result, which is then
        // built from that Intent.
        members.findViewById(R.id.text_view_invite_member).performClick();
        Intent toInvite = shadowOf(members).getNextStartedActivityForResult().intent;
        assertEquals(com.brilalor.android.app.teamwork.InviteToTeamActivity.class.getName(), toInvite.getComponent().getClassName());
        android.app.Activity invite = Robolectric.buildActivity(com.brilalor.android.app.teamwork.InviteToTeamActivity.class, toInvite).setup().get();
        android.widget.ListView teams = invite.findViewById(R.id.list_view_managed_team);
        // position 0 is the list's header
        StubSession.await(() -> teams.getAdapter() != null && teams.getAdapter().getCount() > 1);
        // The click passes no row view, only position 1 and id 1, the first team after the header;
        // it starts InviteTeamMemberActivity.
        teams.performItemClick(null, 1, 1);
        assertEquals(com.brilalor.android.app.activity.InviteTeamMemberActivity.class.getName(),
                shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }
}
