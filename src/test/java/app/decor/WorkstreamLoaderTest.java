/*
 * Tests WorkstreamLoader actions through StandInTest. It lists a goal's workstreams and adds new
 * ones: each add gets a distinct non-empty id, and an add to a team the signed-in user may not use
 * fails. ws_view_preference sets the application-wide view mode for each user. signIn switches the
 * session between seeded users, so the order of calls in a test decides whose data is used.
 */
package app.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import app.list.ListItem;
import app.service.DataFactory.DataType;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.objectives.StandInTest;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkstreamLoaderTest extends StandInTest {

    @Test
    public void goalWorkstreamsAreListed() throws Exception {
        ArrayList<ListItem> streams = this.<WorkstreamLoader>run(DataType.WORKSTREAM, "fetch_workstream",
                "goalId", "1").getWorkstreams();
        assertEquals(2, streams.size());
        WorkstreamItem first = (WorkstreamItem) streams.get(0);
        assertEquals("Release 2.0", first.getName());
        assertEquals("1", first.getWsId());
        assertEquals("1", first.getTagTeamId());
    }

    @Test
    public void addedWorkstreamGetsANewIdAndAnotherTeamsIsRefused() throws Exception {
        // Only the returned wsId is checked; a second add under the same team must get a different
        // one.
        String id = this.<WorkstreamLoader>run(DataType.WORKSTREAM, "add_workstream", "wsName", "Payments",
                "obj", "Take payments in the app", "teamId", "1", "board_type", "1").getWsId();
        assertNotEquals("", id);
        assertNotEquals(id, this.<WorkstreamLoader>run(DataType.WORKSTREAM, "add_workstream", "wsName", "Refunds",
                "obj", "", "teamId", "1", "board_type", "1").getWsId());

        // After switching to the second user, an add to team 2 is expected to fail.
        signIn("ben.ortiz@example.com", "ben-pass");
        run(DataType.WORKSTREAM, "add_workstream", "wsName", "Landing", "obj", "", "teamId", "2", "board_type", "1");
        assertNotNull(failed);
    }

    @Test
    public void viewPreferenceSetsTheViewMode() throws Exception {
        signIn("ben.ortiz@example.com", "ben-pass");
        run(DataType.WORKSTREAM, "ws_view_preference");
        // The view mode is held on the BrilaLorApplication instance, so each user's preference
        // replaces the previous one: 1 after the second user's run, then 2 after the first user's.
        assertEquals(1, BrilaLorApplication.getInstance().getViewMode());
        signIn("anna.berg@example.com", "anna-pass");
        run(DataType.WORKSTREAM, "ws_view_preference");
        assertEquals(2, BrilaLorApplication.getInstance().getViewMode());
    }
}
