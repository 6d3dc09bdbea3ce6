/*
 * Sends add_team_member through the TEAM request as a form-style list of name-value pairs. Most
 * tests judge the result by the boolean StandIn.send returns. The last test instead uses listener
 * callbacks on one request object reused for two sends. The first test reads the new team back
 * from a fetch_team_worklist sent through the TEAM_WORK request.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.service.DataFactory;
import com.brilalor.android.app.teamwork.TeamWorkRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandIn;
import stubs.StubSession;

/** Creating a team with its work streams and members, as AddTeamMemberActivity sends it. */
@RunWith(RobolectricTestRunner.class)
public class AddTeamMemberRequestTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.signIn("anna.berg@example.com", "anna-pass");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private boolean addTeam(String name, String... emails) throws Exception {
        return standIn.send(DataFactory.getInstance(DataFactory.DataType.TEAM), "add_team_member", params(name, emails));
    }

    /**
     * Builds the pairs in a fixed order: team name, organization 1, default board type 1, one work
     * stream, one inviteeEmailIds[] pair per email, then one board_type[]. Bracketed keys repeat
     * for array values, so an empty emails array sends no invitee pair at all.
     */
    private static HashMap<String, Object> params(String name, String... emails) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("orgId", "1"));
        pairs.add(new BasicNameValuePair("default_board_type", "1"));
        pairs.add(new BasicNameValuePair("wsIds[]", "2"));
        pairs.add(new BasicNameValuePair("wsNames[]", "Fraud checks"));
        for (String email : emails) {
            pairs.add(new BasicNameValuePair("inviteeEmailIds[]", email));
        }
        pairs.add(new BasicNameValuePair("board_type[]", "2"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_add_team_list", pairs);
        return params;
    }

    @Test
    public void addedTeamListsItsWorkStreamsAndMembers() throws Exception {
        assertTrue(addTeam("Payments & Billing", "ben.ortiz@example.com", "dana.new@example.com"));
        TeamWorkRequest teamWork = (TeamWorkRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);
        assertTrue(standIn.send(teamWork, "fetch_team_worklist", new HashMap<>()));
        // The new team is read at index 2 of the listed teams, and its member count comes back as
        // a string.
        TeamItem team = (TeamItem) teamWork.getTeams().get(2);
        assertEquals("Payments & Billing", team.getTeamName());
        assertEquals("2", team.getMemberCount());
        assertEquals(2, team.getMembers().size());
        assertEquals(String.valueOf(1), team.getManagerId());
    }

    @Test
    public void takenTeamNameIsRefused() throws Exception {
        // The name of an existing team makes send return false.
        assertFalse(addTeam("Mobile"));
    }

    @Test
    public void aRefusalCarriesTheKeyOfTheRequestItAnswersWhileAnotherIsSent() throws Exception {
        BaseRequest request = DataFactory.getInstance(DataFactory.DataType.TEAM);
        CompositeKey refused = new CompositeKey("first", "add_team_member");
        // One-element arrays give the anonymous listeners writable slots, since captured locals
        // must be effectively final.
        Object[] answeredKey = {null};
        int[] complete = {0};
        request.setParams(params("Mobile"));
        request.setKey(refused);
        request.setListener(new EmptyResponseListener() {
            public void onSuccess(Object payload) {
            }

            public void onError(ErrorInfo error, Object payload) {
                answeredKey[0] = payload;
            }

            public void onCancel() {
            }

            public void onComplete() {
                complete[0]++;
            }
        });
        // The first send is started before the params, key and listener are replaced for the
        // second, and the same request object runs both.
        request.execute(false);
        request.setParams(params("Design"));
        request.setKey(new CompositeKey("second", "add_team_member"));
        request.setListener(new EmptyResponseListener() {
            public void onSuccess(Object payload) {
            }

            public void onError(ErrorInfo error, Object payload) {
            }

            public void onCancel() {
            }

            public void onComplete() {
                complete[0]++;
            }
        });
        request.execute(false);
        // Waiting for two onComplete calls ensures both answers have arrived before the key is
        // checked.
        StubSession.await(() -> complete[0] == 2);
        assertEquals(refused, answeredKey[0]);
    }
}
