/*
 * Tests of the TeamWorkRequest that DataFactory returns for TEAM_WORK, run against a StandIn
 * signed in per test. send wraps at most one parameter in a map and passes the action name to
 * StandIn.send, whose boolean is the request's success. The helpers fetch first and then read the
 * parsed lists off the request object, so each getter in a test shows the state left by the latest
 * send.
 */
package com.brilalor.android.app.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.PagedTeamList;
import app.board.TaskDetail;
import app.board.TeamItem;
import app.list.ListItem;
import app.model.Record;
import app.service.DataFactory;
import com.brilalor.android.app.BrilaLorApplication;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandIn;

/** Teams and their work streams, as TeamsFragment, WorkStreamsActivity and AddTeamActivity send them. */
@RunWith(RobolectricTestRunner.class)
public class TeamWorkRequestTest {

    private StandIn standIn;
    private TeamWorkRequest teamWork;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.signIn("anna.berg@example.com", "anna-pass");
        // The cast fails with ClassCastException if the factory returns another request type for
        // TEAM_WORK.
        teamWork = (TeamWorkRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private boolean send(String action, String name, Object value) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // A null name sends an empty map, which is how the list fetches without parameters are
        // made.
        if (name != null) {
            params.put(name, value);
        }
        return standIn.send(teamWork, action, params);
    }

    private List<String> teamNames() throws Exception {
        // The fetch must succeed before getTeams is read, otherwise the names would come from an
        // earlier response.
        assertTrue(send("fetch_team_worklist", null, null));
        List<String> names = new ArrayList<>();
        for (ListItem team : teamWork.getTeams()) {
            names.add(((TeamItem) team).getTeamName());
        }
        return names;
    }

    private List<String> streamIds(String team) throws Exception {
        // The team id goes out as a String. "1" gives the stream ids "1","2".
        assertTrue(send("fetch_workstreams", "team_id", team));
        List<String> ids = new ArrayList<>();
        for (ListItem stream : teamWork.getTeamDetail().getWorkStreams()) {
            ids.add(stream.getId());
        }
        return ids;
    }

    @Test
    public void teamWorkListIsParsed() throws Exception {
        assertEquals(List.of("Mobile", "Website"), teamNames());
        TeamItem mobile = (TeamItem) teamWork.getTeams().get(0);
        assertEquals("1", mobile.getId());
        // The member count is parsed as the string "3", independently of getMembers, which holds
        // two entries.
        assertEquals("3", mobile.getMemberCount());
        assertEquals("1", mobile.getManagerId());
        assertEquals(2, mobile.getMembers().size());
        TaskDetail release = (TaskDetail) mobile.getMembers().get(0);
        assertEquals("1", release.getId());
    }

    @Test
    public void teamListSeparatesMyTeams() throws Exception {
        assertTrue(send("fetch_team_list", null, null));
        // Of the fetched teams, only "Mobile" lands in the primary list.
        assertEquals(1, teamWork.getTeamListResult().getPrimary().size());
        assertEquals("Mobile", teamWork.getTeamListResult().getPrimary().get(0).getName());
    }

    @Test
    public void teamWorkStreamsAreParsed() throws Exception {
        assertEquals(List.of("1", "2"), streamIds("1"));
        PagedTeamList team = teamWork.getTeamDetail();
        assertEquals("1", team.getId());
        // The team detail reports its member count as an int (3), unlike TeamItem's string.
        assertEquals(3, team.getMemberCount());
        assertEquals("Mobile", team.getTeamName());
        Record release = (Record) team.getWorkStreams().get(0);
        assertEquals("Release 2.0", release.getName());
        // Fetching work streams also fills the session's items, three for this team.
        assertEquals(3, BrilaLorApplication.session.getItems().size());
        // An unknown team id makes the send report failure (false).
        assertFalse(send("fetch_workstreams", "team_id", "99"));
    }
}
