/*
 * Robolectric tests of ViewTeamActivity opened for team 1 with the managed-team and admin extras,
 * each run against a StubServer session that setUp starts and tearDown stops. setUp blocks until
 * the members list holds three rows, so every test begins on a loaded page. Admin actions go
 * through adminAction, which opens the settings popup, clicks one row and returns the intent the
 * page started for a result. Each test then builds the target activity from that intent, acts in
 * it, presses the confirmation through confirm, and hands the activity's result back to the page
 * with receiveResult. The last test opens team 2 without those extras and checks that the admin
 * controls are hidden and that rows open nothing.
 */
package com.brilalor.android.app.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.R;
import com.brilalor.android.app.activity.AddWorkStreamActivity;
import com.brilalor.android.app.activity.EditTeamActivity;
import com.brilalor.android.app.activity.EditWorkStreamActivity;
import com.brilalor.android.app.activity.InviteTeamMemberActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** A team's page as TeamsFragment opens it for the team's manager, and its admin actions. */
@RunWith(RobolectricTestRunner.class)
public class TeamPageScreenTest {

    /**
     * Returned by StubSession.start in setUp and stopped in tearDown, so each test gets its own
     * server.
     */
    private StubServer server;
    private ViewTeamActivity page;
    private RecyclerView members;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        // Both launch_managed_team flags are true, which gives the manager's page with the
        // settings button. team_id 1 selects the team whose title the tests expect as "MOBILE".
        page = Robolectric.buildActivity(ViewTeamActivity.class, new Intent().putExtra("launch_managed_team", true)
                .putExtra("launch_managed_team_admin", true).putExtra("team_id", 1).putExtra("from_index", 6)).setup().get();
        members = page.findViewById(R.id.list_view_team_members);
        // Every test reads member rows, so setup waits here until the adapter holds all three
        // instead of racing the load.
        StubSession.await(() -> members.getAdapter().getItemCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView, and
     * NullPointerException if the id is absent from that activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a row of the page's admin menu (0 invite, 1 rename, 2 add work stream, 3 edit work stream). */
    private Intent adminAction(int row) {
        // The click builds the popup, and the application shadow keeps the most recent
        // PopupWindow, which is read back on the next line.
        page.findViewById(R.id.button_setting).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(row).performClick();
        // getNextStartedActivityForResult removes the entry it returns, so each call sees only the
        // activity started by this click. If the row starts nothing, the result is null and
        // reading .intent throws.
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /**
     * Waits until an AlertDialog exists and is showing before pressing it. Clicking straight away
     * could hit a null or an older dialog.
     */
    private static void confirm() throws InterruptedException {
        StubSession.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsMembersDoneCountAndChartAndOpensAMembersItems() {
        // The title is upper-cased: the stored name "Mobile", which the rename editor shows,
        // appears as "MOBILE".
        assertEquals("MOBILE", text(page, R.id.text_view_title));
        assertEquals("1", text(page, R.id.text_view_done_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.chart).getVisibility());
        // the chart's first bar: the team's high-priority items (201, 205, 207)
        assertEquals(3, BrilaLorApplication.session.getPriorityCount());

        // A RecyclerView builds no view holders until it is measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition would return null.
        members.measure(1080, 1920);
        members.layout(0, 0, 1080, 1920);
        members.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.team_member_container).performClick();
        // The member row starts an activity without asking for a result, so the plain
        // started-activity queue is read here.
        Intent items = shadowOf(page).getNextStartedActivity();
        assertEquals(MemberActionItemListActivity.class.getName(), items.getComponent().getClassName());
        assertEquals(2, items.getIntExtra("member_id", 0));
        assertEquals(1, items.getIntExtra("team_id", 0));
        assertEquals("Ben Ortiz", items.getStringExtra("member_name"));
        // ismanager is true because the page was opened with the managed-team extras.
        assertTrue(items.getBooleanExtra("ismanager", false));
    }

    @Test
    public void renamesTheTeamAndInvitesAMember() throws Exception {
        // Popup row 1 opens EditTeamActivity, which the next line checks.
        Intent rename = adminAction(1);
        assertEquals(EditTeamActivity.class.getName(), rename.getComponent().getClassName());
        EditTeamActivity edit = Robolectric.buildActivity(EditTeamActivity.class, rename).setup().get();
        assertEquals("Mobile", text(edit, R.id.edit_text_team_name));
        ((EditText) edit.findViewById(R.id.edit_text_team_name)).setText("Mobile Apps");
        // The save handler is called directly with a null view rather than through a button click.
        edit.onSaveClick(null);
        confirm();
        // The rename activity and the page are built separately, so its result code and intent are
        // handed to the page by hand. Only then does the page refresh its title to "MOBILE APPS".
        shadowOf(page).receiveResult(rename, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("MOBILE APPS", text(page, R.id.text_view_title));

        // Row 0 is the invite action, and its intent carries the team id as an int.
        Intent invite = adminAction(0);
        assertEquals(1, invite.getIntExtra("team_id", 0));
        InviteTeamMemberActivity inviting = Robolectric.buildActivity(InviteTeamMemberActivity.class, invite).setup().get();
        ((EditText) inviting.findViewById(R.id.edit_text_last_email)).setText("dana.lee@example.com");
        inviting.onDoneClick(null);
        confirm();
        // No result intent is passed, only the code, and the page reloads its members from the
        // server.
        shadowOf(page).receiveResult(invite, shadowOf(inviting).getResultCode(), null);
        // the invitee is listed as pending after the members
        StubSession.await(() -> members.getAdapter().getItemCount() == 4);
    }

    @Test
    public void editsAWorkStreamAndRefusesAnEmptyName() throws Exception {
        // Row 3 opens the editor for the team's first work stream, prefilled with "Release 2.0".
        Intent editing = adminAction(3);
        EditWorkStreamActivity edit = Robolectric.buildActivity(EditWorkStreamActivity.class, editing).setup().get();
        assertEquals("Release 2.0", text(edit, R.id.edit_text_workstream_name));
        ((EditText) edit.findViewById(R.id.edit_text_workstream_name)).setText("");
        // The blank-name check shows its dialog at once, so the message is read without waiting.
        edit.onSaveClick(null);
        assertEquals(edit.getString(R.string.text_message_workstream_name_blank),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing does not clear ShadowAlertDialog's latest dialog. The wait below therefore
        // matches on the success message rather than on whether a dialog is showing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) edit.findViewById(R.id.edit_text_workstream_name)).setText("Release 2.1");
        edit.onSaveClick(null);
        String saved = edit.getString(R.string.text_message_update_ws_success);
        // String.valueOf turns a null message into the text "null", so the comparison never throws
        // while the request is still pending.
        StubSession.await(() -> saved.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The rename is also reflected in the session's first work stream.
        assertEquals("Release 2.1", BrilaLorApplication.session.getWorkStreams().get(0).getName());
    }

    @Test
    public void addsAWorkStreamAndRefusesATakenName() throws Exception {
        // Row 2 starts AddWorkStreamActivity for team 1.
        Intent adding = adminAction(2);
        assertEquals(AddWorkStreamActivity.class.getName(), adding.getComponent().getClassName());
        assertEquals(1, adding.getIntExtra("team_id", 0));
        AddWorkStreamActivity add = Robolectric.buildActivity(AddWorkStreamActivity.class, adding).setup().get();
        ((EditText) add.findViewById(R.id.edit_text_workstream_name)).setText("onboarding");
        // The test expects "onboarding", a lower-case form of the existing "Onboarding" stream, to
        // be refused as a duplicate.
        add.onSaveClick(null);
        assertEquals(add.getString(R.string.text_message_workstream_name_duplicate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) add.findViewById(R.id.edit_text_workstream_name)).setText("Beta");
        ((android.widget.RadioButton) add.findViewById(R.id.custom_board)).setChecked(true);
        // Choosing custom_board before saving makes the success dialog lead to a board screen.
        add.onSaveClick(null);
        String created = add.getString(R.string.text_message_create_ws_success);
        StubSession.await(() -> created.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The result code is already RESULT_OK by the time the success message shows.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // a custom board opens, with no columns yet: the first column's editor shows
        shadowOf(add).clearNextStartedActivities();
        // The started-activity queue was cleared just before, so the next started entry is the
        // board opened by this button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, which starts the board activity.
        ShadowLooper.idleMainLooper();
        // The board is built from the intent the add screen started.
        Activity board = Robolectric.buildActivity(BoardViewActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        StubSession.await(() -> board.findViewById(R.id.new_column_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTeamIAmOnlyOnShowsItsMembersWithoutAdminActions() throws Exception {
        // Team 2 is opened without the admin extra and with launch_managed_team false, which gives
        // a plain member's view.
        ViewTeamActivity other = Robolectric.buildActivity(ViewTeamActivity.class, new Intent()
                .putExtra("launch_managed_team", false).putExtra("team_id", 2).putExtra("from_index", 6)).setup().get();
        RecyclerView otherMembers = other.findViewById(R.id.list_view_team_members);
        // Team 2 has two members, one fewer than team 1.
        StubSession.await(() -> otherMembers.getAdapter().getItemCount() == 2);
        assertEquals("WEBSITE", text(other, R.id.text_view_title));
        // Both the settings button and the managed container are GONE for a team the user does not
        // manage.
        assertEquals(View.GONE, other.findViewById(R.id.button_setting).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.layout_managed_container).getVisibility());
        otherMembers.measure(1080, 1920);
        otherMembers.layout(0, 0, 1080, 1920);
        // Anna's counts are of this team's items alone: her one Website item is paused, not red
        View anna = otherMembers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("0", ((TextView) anna.findViewById(R.id.text_view_doing_count)).getText().toString());
        assertEquals("0", ((TextView) anna.findViewById(R.id.text_view_red_count)).getText().toString());
        anna.findViewById(R.id.team_member_container).performClick();
        // For a non-manager, clicking the first member's row starts nothing, so the queue stays
        // null.
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }
}
