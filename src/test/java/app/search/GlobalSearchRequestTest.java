/*
 * Checks global search against the stub server with a signed-in user. The full scope finds goals,
 * activities and members by text, while the meeting, action item and objective scopes each return
 * a single kind. The search helper puts the text in the params and the scope in the key, executes,
 * waits on a StubSession.Answer, and turns each SearchItem into "type:id:title" so whole result
 * lists compare as strings.
 */
package app.search;

import static org.junit.Assert.assertEquals;

import app.list.ListItem;
import app.request.CompositeKey;
import app.service.DataFactory;
import globalsearch.SearchItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;
import stubs.StubSession;

/** GlobalSearchRequest as SearchActivity uses it: the text in search_str, the scope in the key. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchRequestTest {

    private StubServer server;
    /**
     * One Answer serves every search in a test; await returns after each reply, and its success
     * value is the scope of the request that answered.
     */
    private final StubSession.Answer answer = new StubSession.Answer();

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> search(String scope, String text) throws InterruptedException {
        // searchItems calls getInstance again after search to read the results, which relies on it
        // returning this same GLOBAL_SEARCH instance.
        GlobalSearchRequest request = (GlobalSearchRequest) DataFactory.getInstance(DataFactory.DataType.GLOBAL_SEARCH);
        HashMap<String, Object> params = new HashMap<>();
        params.put("search_str", text);
        request.setParams(params);
        request.setKey(new CompositeKey("default", scope));
        request.setListener(answer);
        request.execute(true);
        assertEquals(scope, answer.await().success);
        List<String> found = new ArrayList<>();
        for (ListItem item : request.getResults()) {
            SearchItem hit = (SearchItem) item;
            found.add(hit.getType() + ":" + hit.getId() + ":" + hit.getTitle());
        }
        return found;
    }

    @Test
    public void findsSeededItemsOfEveryKindByText() throws Exception {
        List<String> found = search("fetch_global_search", "release");
        assertEquals(List.of("goal:2:Release 2.0 shipped", "activity:201:Write the 2.0 release notes"), found);
        assertEquals(List.of("member:2:Ben Ortiz"), search("fetch_global_search", "ben o"));
    }

    @Test
    public void scopesKeepOneKind() throws Exception {
        assertEquals(List.of("meeting:103:Design review"), search("meeting_search", "review"));
        assertEquals(List.of("activity:202:Review the crash report"), search("ai_search", "review"));
        // A metric hit under objective_search has subtype metric and carries its own metric id.
        SearchItem metric = (SearchItem) searchItems("objective_search", "crash-free").get(0);
        assertEquals("metric", metric.getSubtype());
        assertEquals("4", metric.getMetricId());
    }

    private List<ListItem> searchItems(String scope, String text) throws InterruptedException {
        search(scope, text);
        return ((GlobalSearchRequest) DataFactory.getInstance(DataFactory.DataType.GLOBAL_SEARCH)).getResults();
    }
}
