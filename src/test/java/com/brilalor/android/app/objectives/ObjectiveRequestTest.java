/*
 * Exercises ObjectiveRequest on the key result actions: fetching a metric with its comments,
 * adding and paging comments, listing and sending value updates for one key result or for all due
 * ones, pinging a user and searching mentions. Writes go to the server and a later fetch reads
 * them back, so the assertions in a method depend on the order of its requests. Lists are checked
 * by their row shape: header rows carry a key, value rows an id.
 */
package com.brilalor.android.app.objectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.decor.MetricItem;
import app.decor.MetricValueItem;
import app.list.ListItem;
import app.model.Header;
import app.service.DataFactory.DataType;
import java.net.URLEncoder;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectiveRequestTest extends StandInTest {

    private GoalDetail metric(String id) throws InterruptedException {
        return this.<ObjectiveRequest>run(DataType.KEY_RESULT, "fetch_metric", "metric_id", id).getMetric();
    }

    /**
     * Renders a list as space-separated tokens, a MetricValueItem's id or a header's key in
     * brackets, e.g. "[YOUR UPDATE] 0 [PRIOR UPDATES] 2 1"; the final trim drops the trailing
     * space.
     */
    private static String rows(List<ListItem> items) {
        StringBuilder text = new StringBuilder();
        for (ListItem item : items) {
            text.append(item instanceof MetricValueItem ? item.getId() : "[" + item.getKey() + "]").append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void metricParsesTheKeyResultAndAnUnknownOneGivesTheError() throws Exception {
        GoalDetail kr = metric("1");
        assertEquals("Cold start under 2 s", kr.getTitle());
        assertEquals("Anna Berg", kr.getSubtitle());
        // The values come back from getters with other names: the two percentage strings from
        // getGoalName and getOwnerName, and the string 1 from getOwnerPicture.
        assertEquals("100 %", kr.getGoalName());
        assertEquals("60 %", kr.getOwnerName());
        assertEquals("1", kr.getOwnerPicture());
        assertEquals(7, kr.getPeriodInfo().getTotal());
        assertEquals(1, kr.getTotalCount());
        // The key result's single comment is its first child, read as an ObjectiveDetail with its
        // text and id.
        ObjectiveDetail comment = (ObjectiveDetail) kr.getChildren().get(0);
        assertEquals("First profiling pass", comment.getComment());
        assertEquals("3", comment.getCommentId());

        // An unknown metric leaves getMetric null and carries the server's message in
        // getErrorMessage.
        ObjectiveRequest request = run(DataType.KEY_RESULT, "fetch_metric", "metric_id", "99");
        assertNull(request.getMetric());
        assertEquals("No such key result.", request.getErrorMessage());
    }

    @Test
    public void addedCommentIsListedFirstAndCommentsPageByOffset() throws Exception {
        run(DataType.KEY_RESULT, "add_comment", "goal_id", "1", "metric_id", "1", "comment", URLEncoder.encode("Looks good", "UTF-8"));
        assertEquals("add_comment", action());

        // The same request object is sent twice, and getComments shows the last send. Offset 0
        // lists both comments with the newly added one first; offset 1 skips one, so the older
        // comment leads.
        ObjectiveRequest request = prepare(DataType.KEY_RESULT, "fetch_metric_comments", "metric_id", "1");
        request.setOffset(0);
        assertEquals(2, send(request).getComments().size());
        assertEquals("Looks good", ((ObjectiveDetail) request.getComments().get(0)).getComment());
        request.setOffset(1);
        assertEquals("First profiling pass", ((ObjectiveDetail) send(request).getComments().get(0)).getComment());
    }

    @Test
    public void updateListsMyPeriodFirstThenPriorUpdatesAndStoresANewValue() throws Exception {
        ObjectiveRequest request = run(DataType.KEY_RESULT, "fetch_key_result_update", "metric_id", "1");
        List<ListItem> updates = request.getMetricDetail().getMetrics();
        // Positions 0 and 2 are headers; position 1 is the signed-in user's row for the current
        // period with id 0, followed by prior rows 2 and 1.
        assertEquals("[YOUR UPDATE] 0 [PRIOR UPDATES] 2 1", rows(updates));
        assertEquals(ListItem.ItemType.KR_UPDATE_DEFAULT.ordinal(), updates.get(1).getPriority());

        JSONObject body = new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("id", "0").put("value", "75").put("comment", "Faster now")));
        // The update names row id 0 and gives the value as a string; read back, the value comes
        // formatted as the double 75.0.
        run(DataType.KEY_RESULT, "send_key_result_update", "metric_id", "1", "json_object_update", body);
        assertNull(failed);
        updates = this.<ObjectiveRequest>run(DataType.KEY_RESULT, "fetch_key_result_update", "metric_id", "1").getMetricDetail().getMetrics();
        assertEquals("75.0", ((MetricValueItem) updates.get(1)).getValue());
        // my update of this period is the new value; the prior ones follow
        assertEquals("[PRIOR UPDATES] 2 1", rows(updates.subList(2, 5)));

        // a range KR (counting 6) gives range rows carrying the upper limit
        updates = this.<ObjectiveRequest>run(DataType.KEY_RESULT, "fetch_key_result_update", "metric_id", "4").getMetricDetail().getMetrics();
        assertEquals(ListItem.ItemType.KR_UPDATE_RANGE.ordinal(), updates.get(1).getPriority());
        assertEquals("100", ((MetricValueItem) updates.get(1)).getDetail());
    }

    @Test
    public void dueKeyResultsAreUpdatedAllAtOnceAndOthersAreRefused() throws Exception {
        List<ListItem> due = this.<ObjectiveRequest>run(DataType.KEY_RESULT, "fetch_key_result_update_all").getKeyResults();
        // Two key results are due, and the one at position 1 is a yes/no type shown in the
        // all-at-once form.
        assertEquals(2, due.size());
        assertEquals(ListItem.ItemType.KR_UPDATE_YES_NO_ALL.ordinal(), due.get(1).getPriority());
        assertEquals("Release 2.0 shipped", ((MetricItem) due.get(1)).getTitle());

        JSONObject body = new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("metric_id", "2").put("metric_data_id", "0").put("value", "1").put("comment", "")));
        // Metric 2's value 1 takes it off the due list, which drops from 2 entries to 1.
        run(DataType.KEY_RESULT, "send_key_result_update_all", "json_object_update_all", body);
        assertNull(failed);
        due = this.<ObjectiveRequest>run(DataType.KEY_RESULT, "fetch_key_result_update_all").getKeyResults();
        assertEquals(1, due.size());

        body = new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("metric_id", "3").put("metric_data_id", "0").put("value", "400").put("comment", "")));
        // The second send targets metric 3 and sets failed, so the server does not take a value
        // for it through this action.
        run(DataType.KEY_RESULT, "send_key_result_update_all", "json_object_update_all", body);
        assertNotNull(failed);
    }

    @Test
    public void pingReachesTheUserAndMentionsMatchTheName() throws Exception {
        // The ping succeeds for user 2 and sets failed for user 99.
        run(DataType.KEY_RESULT, "ping_metric", "metric_id", "1", "user_id", "2");
        assertNull(failed);
        run(DataType.KEY_RESULT, "ping_metric", "metric_id", "1", "user_id", "99");
        assertNotNull(failed);

        // The term "or" matches exactly one user's name.
        List<ListItem> users = this.<ObjectiveRequest>run(DataType.KEY_RESULT, "fetch_comments_mention_user",
                "org_user_name", "or").getUsers();
        assertEquals(1, users.size());
        assertEquals("Ben Ortiz", ((Header) users.get(0)).getName());
    }
}
