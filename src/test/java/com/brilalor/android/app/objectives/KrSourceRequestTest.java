/*
 * Reads each kind of key result source through KrSourceRequest and checks which KeyResultItem
 * getters carry each kind's values. A kind reuses general fields such as created-at, owner name or
 * description for its own data. A metric the server does not know sets failed.
 */
package com.brilalor.android.app.objectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.service.DataFactory.DataType;
import java.util.List;
import app.list.ListItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KrSourceRequestTest extends StandInTest {

    private List<ListItem> sources(String kind, String metricId) throws InterruptedException {
        return this.<KrSourceRequest>run(DataType.KEY_RESULT_SOURCES, kind, "metric_id", metricId).getSources();
    }

    @Test
    public void eachKindOfSourceIsReadInItsShape() throws Exception {
        KeyResultItem rollUp = (KeyResultItem) sources("fetch_roll_up_okr_source", "1").get(0);
        // A roll-up source is marked by its item type's ordinal in the priority field, with the
        // objective's title in created-at and the string 3 in updated-at.
        assertEquals(ListItem.ItemType.ROLL_UP_OKR_SOURCE.ordinal(), rollUp.getPriority());
        assertEquals("Fewer crashes", rollUp.getCreatedAt());
        assertEquals("3", rollUp.getUpdatedAt());

        KrSourceRequest request = run(DataType.KEY_RESULT_SOURCES, "fetch_cascade_kr_source", "metric_id", "2");
        KeyResultItem child = (KeyResultItem) request.getSources().get(0);
        assertEquals("Crash-free sessions", child.getOwnerName());
        // The 4 in due date is the metric_id that the screens test opens when this child row is
        // tapped.
        assertEquals("4", child.getDueDate());
        assertEquals(3, child.getRank());
        // The pending owners' names are joined, each after a space, hence the leading space; the
        // sources screen shows this text after "1 pending:".
        assertEquals(" Ben Ortiz", request.getPendingOwnerNames());

        KeyResultItem stream = (KeyResultItem) sources("fetch_ws_kr_source", "5").get(0);
        assertEquals("Relaunch", stream.getTitle());
        assertEquals("3", stream.getSubtitle());
        assertEquals("Website", stream.getNameAlias());

        KeyResultItem updater = (KeyResultItem) sources("fetch_group_kr_source", "3").get(0);
        assertEquals("Chloe Ng", updater.getDescription());
        assertFalse(updater.isEditable());
    }

    @Test
    public void unknownKeyResultIsAnError() throws Exception {
        run(DataType.KEY_RESULT_SOURCES, "fetch_group_kr_source", "metric_id", "99");
        assertNotNull(failed);
    }
}
