/*
 * Uses one BADGE request per test, built in setUp, to send either a badge listing or a user
 * search. The parsed lists are read back from the same request.
 */
package app.board;

import static org.junit.Assert.assertEquals;

import app.model.CacheKey;
import app.model.Tag;
import app.request.CompositeKey;
import app.service.DataFactory;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;
import stubs.StubSession;

/** BadgeRequest as GiveBadgeFragment (badges) and SelectBadgeMemberActivity (user search) use it. */
@RunWith(RobolectricTestRunner.class)
public class BadgeRequestTest {

    private StubServer server;
    private final StubSession.Answer answer = new StubSession.Answer();
    private BadgeRequest request;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        request = (BadgeRequest) DataFactory.getInstance(DataFactory.DataType.BADGE);
        // The listener is set once, so every answer in a test goes through the same Answer object.
        request.setListener(answer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void badgesAreListed() throws Exception {
        request.setParams(new HashMap<>());
        // The second part of the composite key is the action, and answer.await() reports it as
        // success.
        request.setKey(new CompositeKey("type_badge", "fetch_badge"));
        request.execute(true);
        assertEquals("fetch_badge", answer.await().success);
        List<Tag> badges = request.getBadges();
        assertEquals(3, badges.size());
        assertEquals(2, badges.get(1).getLevel());
        assertEquals("problem_solver.png", badges.get(1).getName());
        assertEquals("Problem Solver", badges.get(1).getValue());
    }

    @Test
    public void usersAreFoundByName() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // user_name carries part of a name, and one matching user comes back.
        params.put("user_name", "ortiz");
        request.setParams(params);
        request.setKey(new CompositeKey("type_badge", "fetch_badge_user"));
        request.execute(true);
        assertEquals("fetch_badge_user", answer.await().success);
        List<CacheKey> users = request.getUsers();
        assertEquals(1, users.size());
        assertEquals(2, users.get(0).getVersion());
        assertEquals("Ben", users.get(0).getName());
        assertEquals("Ortiz", users.get(0).getPath());
    }
}
