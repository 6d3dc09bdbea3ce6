package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        return standIn.send(DataFactory.getInstance(DataFactory.DataType.TEAM), "add_team_member", params);
    }

    @Test
    public void addedTeamListsItsWorkStreamsAndMembers() throws Exception {
        assertTrue(addTeam("Payments & Billing", "ben.ortiz@example.com", "dana.new@example.com"));
        TeamWorkRequest teamWork = (TeamWorkRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);
        assertTrue(standIn.send(teamWork, "fetch_team_worklist", new HashMap<>()));
        TeamItem team = (TeamItem) teamWork.getTeams().get(2);
        assertEquals("Payments & Billing", team.getTeamId());
        assertEquals("2", team.getName());
        assertEquals(2, team.getMembers().size());
        assertEquals(String.valueOf(1), team.getManagerId());
    }

    @Test
    public void takenTeamNameIsRefused() throws Exception {
        assertFalse(addTeam("Mobile"));
    }
}
