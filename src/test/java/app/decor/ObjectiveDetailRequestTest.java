/*
 * Checks that the objective detail reply becomes a GoalItem whose children are a header, the key
 * results, and Comments and Workstreams rows, with Workstreams present only when the objective has
 * some. It also checks the error text for an unknown goal id. StandInTest's run helper sends the
 * action with goal_id and returns the request.
 */
package app.decor;

import static org.junit.Assert.assertEquals;

import app.list.ListItem;
import app.service.DataFactory.DataType;
import com.brilalor.android.app.objectives.StandInTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectiveDetailRequestTest extends StandInTest {

    /**
     * The detail appears among its own children, so an identity check marks the header; other rows
     * print their key, or their id when the key is null, separated by spaces.
     */
    private static String rows(GoalItem detail) {
        StringBuilder text = new StringBuilder();
        for (ListItem item : detail.getChildren()) {
            text.append(item == detail ? "[header]" : item.getKey() != null ? item.getKey() : item.getId()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void detailListsHeaderKeyResultsCommentsAndWorkstreamsOnlyWhenThereAreSome() throws Exception {
        GoalItem detail = this.<ObjectiveDetailRequest>run(DataType.OBJECTIVE_DETAIL, "fetch_objective_detail",
                "goal_id", "1").getObjectiveDetail();
        assertEquals("[header] 1 2 Comments Workstreams", rows(detail));
        assertEquals("Ship a faster app", detail.getGoal());
        assertEquals("30", detail.getPercentage());
        assertEquals("2", ((KeyResultItem) detail.getChildren().get(3)).getInterval());

        detail = this.<ObjectiveDetailRequest>run(DataType.OBJECTIVE_DETAIL, "fetch_objective_detail",
                "goal_id", "2").getObjectiveDetail();
        assertEquals("[header] 3 5 Comments", rows(detail));
    }

    @Test
    public void unknownObjectiveGivesTheErrorText() throws Exception {
        ObjectiveDetailRequest request = run(DataType.OBJECTIVE_DETAIL, "fetch_objective_detail", "goal_id", "99");
        assertEquals("No such objective.", request.getErrorMessage());
    }
}
