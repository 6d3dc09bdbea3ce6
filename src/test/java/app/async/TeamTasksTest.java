/*
 * Drives the team and my work background tasks against a session signed in before each test. Each
 * task's message code is read through standIn.awaitCode. Results are read from two receiver
 * classes, the Screen activity and the MyWork fragment, which only store what they receive in
 * fields. loadTeam reloads a team into the shared team field, so a test can check what an earlier
 * task changed on the server.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import app.callback.CategoryListReceiver;
import app.callback.EmailListReceiver;
import app.callback.ResponseListReceiver;
import app.callback.RetryCallback;
import app.listener.MemberInfoCallback;
import app.model.Category;
import app.model.IntRange;
import app.model.Request;
import app.model.Response;
import app.model.Session;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.StandIn;

/** The background tasks of my work and the team screens against the stand-in, signed in as Anna. */
@RunWith(RobolectricTestRunner.class)
public class TeamTasksTest {

    /** Stands for the screens that receive the tasks' results. */
    public static class Screen extends Activity implements RetryCallback, CategoryListReceiver, EmailListReceiver {
        List<Request> requests;
        List<Category> categories;
        List<String> emails;

        @Override
        public void receiveRequests(List<Request> requests) {
            this.requests = requests;
        }

        @Override
        public void receiveCategories(List<Category> categories) {
            this.categories = categories;
        }

        @Override
        public void receiveEmails(List<String> emails) {
            this.emails = emails;
        }
    }

    /** Stands for the my work list. */
    public static class MyWork extends Fragment implements ResponseListReceiver, MemberInfoCallback {
        List<Response> items;
        IntRange changed;

        @Override
        public void receiveResponses(List<Response> responses) {
            items = responses;
        }

        @Override
        public void onRangeUpdated(IntRange range) {
            changed = range;
        }
    }

    private StandIn standIn;
    private Screen screen;
    private Session team;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.signIn("anna.berg@example.com", "anna-pass");
        // get() returns the Robolectric-built activity without driving it through its lifecycle,
        // which is enough for a receiver that only stores fields.
        screen = Robolectric.buildActivity(Screen.class).get();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private Session loadTeam(int id) throws Exception {
        // The callback writes into the team field, so the returned value belongs to this load only
        // once code 720 has arrived; each call overwrites the previous value.
        new LoadBoardTask(board -> team = board, standIn.handler, id).execute();
        assertEquals(720, standIn.awaitCode());
        return team;
    }

    @Test
    public void changedStateShowsInMyWork() throws Exception {
        MyWork myWork = new MyWork();
        // Item 202 is given to the constructor and the new state is set before execute; the
        // fragment is told the changed range, whose minimum is this item.
        UpdateStateTask update = new UpdateStateTask(null, myWork, standIn.handler, 202);
        update.setState(0);
        update.execute();
        assertEquals(534, standIn.awaitCode());
        assertEquals(202, myWork.changed.getMinValue());
        // Reloading after the update checks that the state change reached the server, not only the
        // callback.
        new LoadBoardFiltersTask(myWork, null, standIn.handler).execute();
        assertEquals(660, standIn.awaitCode());
        // Anna's items by priority: 201, 202, 204, 203
        assertEquals(4, myWork.items.size());
        assertEquals("202", myWork.items.get(1).getId());
        assertEquals(0, myWork.items.get(1).getState());
        assertEquals("Release 2.0", myWork.items.get(1).getWorkstream().getName());
    }

    @Test
    public void invalidStateIsRefused() throws Exception {
        UpdateStateTask update = new UpdateStateTask(null, new MyWork(), standIn.handler, 202);
        // State 7 gets code 535 instead of 534.
        update.setState(7);
        update.execute();
        assertEquals(535, standIn.awaitCode());
    }

    @Test
    public void membersItemsAreParsed() throws Exception {
        FetchActivityTask fetch = new FetchActivityTask(screen, standIn.handler);
        // Both ids must be set before execute; the results reach the screen through
        // receiveRequests.
        fetch.setTeamId(1);
        fetch.setActivityId(2);
        fetch.execute();
        assertEquals(730, standIn.awaitCode());
        assertEquals(2, screen.requests.size());
        Request first = screen.requests.get(0);
        assertEquals(205, first.getActionItemId());
        assertEquals(1, first.getState());
        assertEquals("Release 2.0", first.getWorkStream());
    }

    @Test
    public void teamFunctionsAreParsed() throws Exception {
        new FetchCollectionTask(screen, standIn.handler).execute();
        assertEquals(740, standIn.awaitCode());
        assertEquals(2, screen.categories.size());
        assertEquals("Engineering", screen.categories.get(0).getName());
        assertEquals("Releases", screen.categories.get(0).getLabels().get(1).getText());
    }

    @Test
    public void onlyTheManagerRenamesTheTeam() throws Exception {
        new RenameTeamTask(standIn.handler, 1, "Mobile apps").execute();
        // The rename is confirmed by reloading team 1, not only by the code.
        assertEquals(722, standIn.awaitCode());
        assertEquals("Mobile apps", loadTeam(1).getItem().getName());
        // Team 1 cannot take the name held by team 2, the team the next call renames; the test
        // expects 723 here.
        new RenameTeamTask(standIn.handler, 1, "Website").execute();
        assertEquals(723, standIn.awaitCode());
        // Chloe manages Website
        new RenameTeamTask(standIn.handler, 2, "Web").execute();
        assertEquals(201, standIn.awaitCode());
    }

    @Test
    public void invitedMembersJoinTheTeam() throws Exception {
        InviteMembersTask invite = new InviteMembersTask(screen, standIn.handler);
        invite.setTeamId(2);
        // List.of is immutable, so the ArrayList copy gives the task a mutable list.
        invite.setEmails(new ArrayList<>(List.of("ben.ortiz@example.com", "dana.new@example.com")));
        invite.execute();
        assertEquals(760, standIn.awaitCode());
        // Ben joins; Dana stays invited, which only the team's manager sees
        assertEquals(3, loadTeam(2).getItems().size());
        invite = new InviteMembersTask(screen, standIn.handler);
        invite.setTeamId(2);
        // This run pairs an address already in the team with a malformed one. The screen receives
        // two entries, which are checked with startsWith so that text may follow each address.
        invite.setEmails(new ArrayList<>(List.of("ben.ortiz@example.com", "not-an-address")));
        invite.execute();
        assertEquals(761, standIn.awaitCode());
        assertEquals(2, screen.emails.size());
        assertTrue(screen.emails.get(0).startsWith("ben.ortiz@example.com"));
    }
}
