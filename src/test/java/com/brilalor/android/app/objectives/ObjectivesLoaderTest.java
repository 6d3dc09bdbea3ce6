package com.brilalor.android.app.objectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.decor.SwipeObjectiveItem;
import app.list.ListItem;
import app.service.DataFactory.DataType;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectivesLoaderTest extends StandInTest {

    /**
     * Shared setup for the own-objectives fetch. The list given to setGoalItems stands for rows
     * already on screen, and the first test relies on it to get the following page. The filter
     * number is passed on unchanged.
     */
    private ObjectivesLoader fetchMine(int filter, ArrayList<ListItem> shown) throws InterruptedException {
        ObjectivesLoader loader = prepare(DataType.MY_OBJECTIVES, "fetch_my_objectives");
        loader.setGoalItems(shown);
        loader.setIgnoreCache(true);
        loader.setFilter(filter);
        return send(loader);
    }

    private static String rows(List<ListItem> items) {
        StringBuilder text = new StringBuilder();
        for (ListItem item : items) {
            // Goal rows print as their id and every other row as its key in brackets, so "[Mobile]
            // 1 3" is a header followed by goals 1 and 3. trim drops the trailing space, and an
            // empty list gives an empty string.
            text.append(item instanceof SwipeObjectiveItem ? item.getId() : "[" + item.getKey() + "]").append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void myObjectivesComeGroupedUnderTeamHeadersAndPageByContentRows() throws Exception {
        ArrayList<ListItem> shown = new ArrayList<>();
        ObjectiveListData page = fetchMine(4, shown).getTeamObjective();
        assertEquals("[Mobile] 1 3 [Website] 2", rows(page.getObjectives()));
        assertEquals(4, page.getTotalCount());
        assertEquals("2", page.getMetricUpdateCount());
        // Index 1 is the first goal, because index 0 is the Mobile header.
        SwipeObjectiveItem first = (SwipeObjectiveItem) page.getObjectives().get(1);
        assertEquals("Ship a faster app", first.getTitle());
        assertEquals("30", first.getPercentage());
        assertEquals("#C62828", first.getColor());

        // one header and one goal shown: the next page starts at the second goal, without the
        // header already shown
        shown.addAll(page.getObjectives().subList(0, 2));
        assertEquals("[Website] 2 3", rows(fetchMine(4, shown).getTeamObjective().getObjectives()));
    }

    @Test
    public void savedFilterAppliesWhenTheScreenHasNone() throws Exception {
        ObjectivesLoader loader = prepare(DataType.MY_OBJECTIVES, "save_okr_filter", "selected_filter", 1);
        send(loader);
        assertEquals("save_okr_filter", action());

        // Passing 0 here leaves the choice to the filter saved above, which narrows the total from
        // 4 to 1.
        ObjectiveListData page = fetchMine(0, new ArrayList<>()).getTeamObjective();
        assertEquals(1, page.getTotalCount());
        assertEquals("[Mobile] 1 3", rows(page.getObjectives()));
    }

    @Test
    public void userObjectivesCarryTheUserAndAnUnknownUserGivesTheError() throws Exception {
        ObjectivesLoader loader = prepare(DataType.OBJECTIVES, "fetch_user_objectives", "user_id", "2");
        loader.setGoalItems(new ArrayList<>());
        ObjectiveListData data = send(loader).getTeamObjective();
        assertEquals("Ben Ortiz", data.getDescription());
        // The user's id comes back as the name, and the user's display name as the description.
        assertEquals("2", data.getName());
        assertEquals("[Mobile] 3", rows(data.getObjectives()));

        loader = prepare(DataType.OBJECTIVES, "fetch_user_objectives", "user_id", "99");
        loader.setGoalItems(new ArrayList<>());
        send(loader);
        assertNull(loader.getTeamObjective());
        assertEquals("No such user.", loader.getErrorMessage());
    }

    @Test
    public void orgObjectivesAreTeamRowsWithTheirProgress() throws Exception {
        ObjectivesLoader loader = prepare(DataType.OBJECTIVES, "org_objectives");
        loader.setOrgItems(new ArrayList<>());
        loader.setIgnoreCache(true);
        List<ListItem> teams = send(loader).getOrgObjectives();
        assertEquals(2, teams.size());
        ObjectiveItem mobile = (ObjectiveItem) teams.get(0);
        assertEquals("Mobile", mobile.getTitle());
        assertEquals("2 objectives", mobile.getSubtitle());
        // Mobile: goal 1 at 30 %, goal 3 at 0 %
        assertEquals("15", mobile.getStatus());
        assertEquals("#C62828", mobile.getProgress());
        assertEquals("Website", ((ObjectiveItem) teams.get(1)).getTitle());
    }
}
