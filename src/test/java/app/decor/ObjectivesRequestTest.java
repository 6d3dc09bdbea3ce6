/*
 * Tests paging of a team's objectives: the request holds the list of rows already shown, and each
 * send returns the next page after them. The first page has two objectives and sets the current
 * team. Once the first objective is in the shown list, the next page holds only the second. An
 * unknown team id ends in an error.
 */
package app.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.list.ListItem;
import app.service.DataFactory.DataType;
import com.brilalor.android.app.objectives.StandInTest;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectivesRequestTest extends StandInTest {

    @Test
    public void teamObjectivesPageFromTheRowsShown() throws Exception {
        ObjectivesRequest request = prepare(DataType.TEAM_OBJECTIVES, "fetch_objectives", "team_id", "1");
        ArrayList<ListItem> shown = new ArrayList<>();
        // Later changes to shown are seen by the request: after the first row is added, the next
        // send returns one row.
        request.setItems(shown);
        ArrayList<ListItem> page = send(request).getItems();
        assertEquals(2, page.size());
        assertEquals("Mobile", request.getCurrentTeam().getTeamName());
        TeamObjectiveItem first = (TeamObjectiveItem) page.get(0);
        assertEquals("Ship a faster app", first.getGoal());
        assertEquals("Anna Berg", first.getOwnerFullName());

        shown.add(first);
        page = send(request).getItems();
        assertEquals(1, page.size());
        assertEquals("Fewer crashes", ((TeamObjectiveItem) page.get(0)).getGoal());
    }

    @Test
    public void unknownTeamIsAnError() throws Exception {
        ObjectivesRequest request = prepare(DataType.TEAM_OBJECTIVES, "fetch_objectives", "team_id", "99");
        request.setItems(new ArrayList<>());
        send(request);
        // A non-null failed means the send ended in an error.
        assertNotNull(failed);
    }
}
