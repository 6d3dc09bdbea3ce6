/*
 * Robolectric tests of TeamsActivity against a fresh StubServer, with setUp waiting until the drag
 * list shows both teams. rowNames and drag are static helpers that WorkStreamListsScreenTest also
 * uses on its own DragListView. drag moves an item in the adapter and then fires the list's
 * drag-end listener, as a real drop would. The overflow helper clicks entry 0 to add a team and
 * entry 1 to invite, and each resulting intent is read from TeamsActivity's started-for-result
 * queue.
 */
package com.brilalor.android.app.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.board.TeamItem;
import com.brilalor.android.app.R;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import stubs.StubServer;
import stubs.StubSession;

/** The teams screen (side menu 6): my teams, reordering, opening and adding a team. */
@RunWith(RobolectricTestRunner.class)
public class TeamsScreenTest {

    private StubServer server;
    private TeamsActivity teams;
    private DragListView list;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        // from_index 6 matches the side-menu position named in the class comment.
        teams = Robolectric.buildActivity(TeamsActivity.class, new Intent().putExtra("from_index", 6)).setup().get();
        list = teams.findViewById(R.id.drag_list_view);
        // The adapter is checked for null first because it is only set once the team list has
        // loaded.
        StubSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The team names in the rows as shown. */
    static String rowNames(DragListView list) {
        // Only laid-out children are read, so the list is measured and laid out first. The names
        // are comma-joined in screen order, for example "Mobile,Website".
        RecyclerView rows = list.getRecyclerView();
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.append(i > 0 ? "," : "").append(((TextView) rows.getChildAt(i).findViewById(R.id.team_name)).getText());
        }
        return names.toString();
    }

    /** Moves a row as a drag does, then ends the drag. */
    static void drag(DragListView list, int from, int to) throws Exception {
        // Moving the item alone does not save anything. The private mDragListListener is fetched
        // by reflection and its onItemDragEnded is called with the same positions, as the library
        // does on drop. This throws NoSuchFieldException if the field name differs, and
        // NullPointerException if no listener is set.
        list.getAdapter().changeItemPosition(from, to);
        java.lang.reflect.Field listener = DragListView.class.getDeclaredField("mDragListListener");
        listener.setAccessible(true);
        ((DragListView.DragListListener) listener.get(list)).onItemDragEnded(from, to);
    }

    @Test
    public void listsMyTeamsReordersThemAndOpensOne() throws Exception {
        assertEquals("Mobile,Website", rowNames(list));
        // The screen installs a new adapter after the saved order is fetched again, so waiting for
        // a different adapter instance marks the reload.
        DragItemAdapter<?, ?> before = list.getAdapter();
        drag(list, 0, 1);
        // the saved order is fetched again
        StubSession.await(() -> list.getAdapter() != before);
        assertEquals("Website,Mobile", rowNames(list));

        // After the swap, child 1 is "Mobile", so the page opens for team 1 as a managed team.
        list.getRecyclerView().getChildAt(1).performClick();
        Intent page = shadowOf(teams).getNextStartedActivityForResult().intent;
        assertEquals(ViewTeamActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("team_id", 0));
        assertTrue(page.getBooleanExtra("launch_managed_team", false));

        // Overflow entry 1 opens InviteActivity.
        overflow(teams, 1);
        assertEquals(InviteActivity.class.getName(),
                shadowOf(teams).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static void overflow(Activity screen, int entry) {
        // clickMenuItem shows the popup, and the listener is then called directly with the chosen
        // item instead of tapping a row.
        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(entry));
    }

    @Test
    public void addsATeamWithWorkStreamsAndInviteesThenListsIt() throws Exception {
        // Overflow entry 0 starts AddTeamActivity for a result.
        overflow(teams, 0);
        Intent toAdd = shadowOf(teams).getNextStartedActivityForResult().intent;
        AddTeamActivity add = Robolectric.buildActivity(AddTeamActivity.class, toAdd).setup().get();
        Spinner functions = add.findViewById(R.id.spinner_function);
        // The function spinner fills asynchronously, so the test waits for its two entries before
        // selecting one.
        StubSession.await(() -> functions.getAdapter() != null && functions.getAdapter().getCount() == 2);
        functions.setSelection(0);
        // Lets the spinner's selection callback run before the form is filled in.
        ShadowLooper.idleMainLooper();
        ((CheckBox) add.findViewById(R.id.checkbox_ws1)).setChecked(true);
        ((EditText) add.findViewById(R.id.edit_text_workstream_name)).setText("Support");
        // Adds the typed "Support" stream next to the checked built-in stream.
        add.findViewById(R.id.image_button_add_work_stream).performClick();

        // a name of two letters is refused
        ((EditText) add.findViewById(R.id.edit_text_team_name)).setText("QA");
        // onNextClick validates the name synchronously and shows the short-name message in an
        // AlertDialog.
        add.onNextClick(null);
        assertEquals(add.getString(R.string.text_message_team_name_short),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) add.findViewById(R.id.edit_text_team_name)).setText("Tablet");
        // A valid name moves on to AddTeamMemberActivity, started for a result.
        add.onNextClick(null);
        Intent toMembers = shadowOf(add).getNextStartedActivityForResult().intent;
        AddTeamMemberActivity members = Robolectric.buildActivity(AddTeamMemberActivity.class, toMembers).setup().get();
        ((EditText) members.findViewById(R.id.edit_text_last_email)).setText("ben.ortiz@example.com");
        // Pressing done sends the team. The success dialog appears only after the server answers,
        // hence the wait on its message.
        members.onDoneClick(null);
        String created = members.getString(R.string.text_message_create_team_success);
        StubSession.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && created.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // The add screen was built separately, so RESULT_OK is delivered to TeamsActivity by hand,
        // which makes it fetch the list again.
        shadowOf(teams).receiveResult(toAdd, Activity.RESULT_OK, new Intent());
        StubSession.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Mobile,Website,Tablet", rowNames(list));
        // Adapter items are Pair objects whose second element is the TeamItem. The new team is
        // third and has two members.
        TeamItem tablet = (TeamItem) ((androidx.core.util.Pair<?, ?>) list.getAdapter().getItemList().get(2)).second;
        assertEquals(2, tablet.getMembers().size());
    }
}
