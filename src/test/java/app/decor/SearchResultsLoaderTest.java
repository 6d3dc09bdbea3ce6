/*
 * Tests the objective search loader. Results for a text come back ordered users, then teams, then
 * goals. A reply is dropped when the search text changed while it was in flight. prepare and send
 * come from StandInTest, and start and await split a send so the test can change params between
 * them.
 */
package app.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.list.ListItem;
import app.service.DataFactory.DataType;
import com.brilalor.android.app.objectives.StandInTest;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsLoaderTest extends StandInTest {

    /**
     * Each row prints as its ItemType name, looked up from the priority ordinal, then its interval
     * value, as in "SEARCH_TEAM Mobile; ".
     */
    private static String rows(ArrayList<ListItem> results) {
        StringBuilder text = new StringBuilder();
        for (ListItem item : results) {
            text.append(ListItem.ItemType.values()[item.getPriority()]).append(' ')
                    .append(((ObjectiveItem) item).getIntervalValue()).append("; ");
        }
        return text.toString();
    }

    @Test
    public void resultsComeAsUsersTeamsThenGoals() throws Exception {
        SearchResultsLoader loader = prepare(DataType.OBJECTIVE_SEARCH, "fetch_comments", "search_str", "o");
        loader.setItems(new ArrayList<>());
        ArrayList<ListItem> results = send(loader).getSearchResults();
        assertEquals("SEARCH_USER Ben Ortiz; SEARCH_USER Chloe Ng; SEARCH_TEAM Mobile; SEARCH_GOAL Grow sign-ups; ",
                rows(results));
        assertEquals("Chloe Ng", ((ObjectiveItem) results.get(3)).getNarrative());
        assertTrue(loader.getSearchDone());
    }

    @Test
    public void aReplyForAnOlderTextIsDropped() throws Exception {
        SearchResultsLoader loader = prepare(DataType.OBJECTIVE_SEARCH, "fetch_comments", "search_str", "ben");
        loader.setItems(new ArrayList<>());
        start(loader);
        // the user typed on before the reply came
        loader.getParams().put("search_str", "bern");
        await();
        assertTrue(loader.getSearchResults().isEmpty());
        assertFalse(loader.getSearchDone());
    }
}
