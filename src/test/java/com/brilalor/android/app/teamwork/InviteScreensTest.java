/*
 * Tests the two invite paths from the invite screen, which each test opens with from_index 6. The
 * team path lists only the teams Anna manages, reloads that list when AddTeamActivity returns
 * RESULT_OK, and opens InviteTeamMemberActivity with the chosen team's id. The colleague path
 * refuses an address without a full domain and, for a valid one, shows the success message and
 * sets result code 208. Started activities are not launched by Robolectric, so each recorded
 * intent is used to build the next screen by hand.
 */
package com.brilalor.android.app.teamwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.activity.InviteTeamMemberActivity;
import com.brilalor.android.app.activity.InviteToBrilaLorActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.StubServer;
import stubs.StubSession;

/** The teams screen's invite choices: a team I manage to invite into, or colleagues to the app. */
@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {

    private StubServer server;
    private InviteActivity invite;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        invite = Robolectric.buildActivity(InviteActivity.class, new Intent().putExtra("from_index", 6)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsOnlyTheTeamsIManageReloadsAfterANewTeamAndOpensATeamsInvitation() throws Exception {
        invite.findViewById(R.id.button_invite_to_team).performClick();
        // The recorded intent carries any extras InviteToTeamActivity needs, so it is reused to
        // build that screen.
        Intent toTeams = shadowOf(invite).getNextStartedActivity();
        InviteToTeamActivity teams = Robolectric.buildActivity(InviteToTeamActivity.class, toTeams).setup().get();
        ListView list = teams.findViewById(R.id.list_view_managed_team);
        // A count above one means the header and at least one team have arrived.
        StubSession.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // the header, then Mobile; Website, which Anna is only on, is left out
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 is the header, so the first team is at position 1.
        assertEquals("Mobile", ((app.model.TeamItem) list.getAdapter().getItem(1)).getName());
        // a team created from the list's header reloads the list
        StubSession.teams(server).getJSONObject(0).put("name", "Mobile apps");
        // The handler is called directly; it is given a null view.
        teams.onCreateTeamClick(null);
        Intent toAddTeam = shadowOf(teams).getNextStartedActivityForResult().intent;
        assertEquals(AddTeamActivity.class.getName(), toAddTeam.getComponent().getClassName());
        // RESULT_OK from AddTeamActivity makes the list load again; the wait below needs the name
        // changed on the server above, which only a fresh fetch can show.
        shadowOf(teams).receiveResult(toAddTeam, android.app.Activity.RESULT_OK, new Intent());
        StubSession.await(() -> "Mobile apps".equals(((app.model.TeamItem) list.getAdapter().getItem(1)).getName()));
        // Clicking position 1 picks Mobile, the first team after the header.
        list.performItemClick(null, 1, 1);
        Intent toMembers = shadowOf(teams).getNextStartedActivity();
        assertEquals(InviteTeamMemberActivity.class.getName(), toMembers.getComponent().getClassName());
        // 0 is the default, so a missing team_id extra fails instead of passing.
        assertEquals(1, toMembers.getIntExtra("team_id", 0));
    }

    @Test
    public void invitesAColleagueAndRefusesAWrongAddress() throws Exception {
        invite.findViewById(R.id.button_invite_to_brilalor).performClick();
        Intent toColleagues = shadowOf(invite).getNextStartedActivity();
        assertEquals(InviteToBrilaLorActivity.class.getName(), toColleagues.getComponent().getClassName());
        InviteToBrilaLorActivity colleagues = Robolectric.buildActivity(InviteToBrilaLorActivity.class, toColleagues).setup().get();
        EditText email = colleagues.findViewById(R.id.edit_text_last_email);
        // This address has no top-level domain after example.
        email.setText("eve.stone@example");
        colleagues.onDoneClick(null);
        // The refusal is checked without waiting, so it must be shown locally on the click.
        assertEquals(colleagues.getString(R.string.text_message_colleague_email_invalid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal dialog is dismissed before the valid address is tried.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        email.setText("eve.stone@example.com");
        colleagues.onDoneClick(null);
        String sent = colleagues.getString(R.string.text_message_invite_team_success);
        // The invitation goes through the server, so the test waits until the latest dialog shows
        // the success text.
        StubSession.await(() -> sent.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // 208 is the result code the screen sets once the invitation succeeds.
        assertEquals(208, shadowOf(colleagues).getResultCode());
    }
}
