/*
 * Fetches the signed-in user's key results under a given filter and flattens the answer into one
 * line: the total count, then each objective key in brackets followed by the titles of its key
 * results. One assertion can then compare a whole answer. Saving a filter changes what filter 0
 * returns, so the order of fetches and the save matters.
 */
package com.brilalor.android.app.objectives;

import static org.junit.Assert.assertEquals;

import app.decor.KeyResultItem;
import app.list.ListItem;
import app.service.DataFactory.DataType;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyResultsRequestTest extends StandInTest {

    private String fetch(int filter) throws InterruptedException {
        KeyResultsRequest request = prepare(DataType.MY_KEY_RESULTS, "fetch_key_results");
        // A fresh request with an empty existing list on each call keeps rows from an earlier
        // fetch out of this one.
        request.setExistingKeyResults(new ArrayList<>());
        request.setIgnoreCache(true);
        request.setFilter(filter);
        ObjectiveListData data = send(request).getSubscriptionSettings();
        StringBuilder text = new StringBuilder(String.valueOf(data.getTotalCount()));
        for (ListItem item : data.getSubObjectives()) {
            text.append(' ').append(item instanceof KeyResultItem ? ((KeyResultItem) item).getTitle() : "[" + item.getKey() + "]");
        }
        return text.toString();
    }

    @Test
    public void keyResultsByFilterUnderTheirObjectiveAndTheSavedFilter() throws Exception {
        signIn("ben.ortiz@example.com", "ben-pass");
        // Filter 1 lists two objectives, each heading one key result, while the total count
        // leading the line is 1.
        assertEquals("1 [Ship a faster app] Cold start under 2 s [Fewer crashes] Crash-free sessions", fetch(1));
        assertEquals("2 [Fewer crashes] Crash-free sessions", fetch(2));

        send(prepare(DataType.MY_KEY_RESULTS, "save_kr_filter", "selected_filter", 2));
        assertEquals("save_kr_filter", action());
        // Filter 0 answers like filter 2 once 2 has been saved, so 0 takes the saved filter.
        assertEquals("2 [Fewer crashes] Crash-free sessions", fetch(0));
    }
}
