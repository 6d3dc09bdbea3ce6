/*
 * Exercises the Today DashboardFilter against a stub server signed in as the first seeded user. It
 * covers the parsing of the day's action items and header rows, the placeholder row for an empty
 * day, the remind-time and delete requests, and the CacheTimeFilter counts. Every request goes
 * through StandIn.send, which runs the filter with an action and params and reports whether it
 * succeeded. itemsDue and send build those params, and seedDay turns the seed's day into the date
 * string the request carries.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.list.ListItem;
import app.model.Response;
import app.model.Stats;
import app.service.DataFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandIn;

/** Today's list (and the cache times Today loads first) against the server stand-in, signed in as Anna. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFilterTest {

    private StandIn standIn;
    private DashboardFilter today;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.signIn("anna.berg@example.com", "anna-pass");
        // The helpers below all send on this TODAY filter, so getData reflects the most recent
        // reply.
        today = (DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Fetches the given date and keeps only the Response rows; header and placeholder rows are
     * skipped, so an empty day gives an empty list.
     */
    private List<Response> itemsDue(String date) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("date", date);
        assertTrue(standIn.send(today, "fetch_today", params));
        List<Response> items = new ArrayList<>();
        for (ListItem row : today.getData().getActionItems()) {
            if (row instanceof Response) {
                items.add((Response) row);
            }
        }
        return items;
    }

    private boolean send(String action, String id, String name, Object value) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action_item_id", id);
        // A null name sends only the item id, as the delete request does.
        if (name != null) {
            params.put(name, value);
        }
        return standIn.send(today, action, params);
    }

    @Test
    public void todaysListIsParsed() throws Exception {
        List<Response> items = itemsDue(seedDay(0));
        List<ListItem> rows = today.getData().getActionItems();
        // Rows carry their ItemType ordinal as priority, so the header at row 0 is checked through
        // that ordinal.
        assertEquals(ListItem.ItemType.MY_LIST_ACTION_ITEMS_HEADER.ordinal(), rows.get(0).getPriority());
        assertEquals(2, items.size());
        Response first = items.get(0);
        assertEquals("201", first.getId());
        assertEquals("Write the 2.0 release notes", first.getDescription());
        assertEquals(1, first.getState());
        // The expected due time is the seed's instant plus SEED_SHIFT, the same shift seedDay adds
        // to the day.
        assertEquals(1797328800L + stubs.StubServer.SEED_SHIFT, first.getDueDate());
        assertEquals(2, first.getRag());
        assertEquals("Mobile", first.getTeamName());
        assertEquals("Release 2.0", first.getWorkstream().getName());
        // without new meetings, today lists the day's meetings after their header (none here)
        assertEquals(2, today.getData().getMeetings().size());
    }

    @Test
    public void aDayWithoutItemsShowsThePlaceholder() throws Exception {
        assertTrue(itemsDue(seedDay(5)).isEmpty());
        List<ListItem> rows = today.getData().getActionItems();
        // An empty day still yields two rows, and the one at index 1 is the no-action-items
        // placeholder.
        assertEquals(2, rows.size());
        assertEquals(ListItem.ItemType.MY_LIST_NO_ACTION_ITEMS.ordinal(), rows.get(1).getPriority());
    }

    @Test
    public void remindMeIsRefusedForAnUnknownItem() throws Exception {
        assertTrue(send("send_action_item_remind_time", "201", "remind_time", "2026-12-15 09:00"));
        // The same request for id 999, which the seed does not hold, is refused.
        assertFalse(send("send_action_item_remind_time", "999", "remind_time", "2026-12-15 09:00"));
    }

    @Test
    public void deletedItemLeavesToday() throws Exception {
        assertTrue(send("delete_action_item", "201", null, null));
        // After the delete, 202 comes first, and deleting 201 a second time fails because the item
        // is gone.
        assertEquals("202", itemsDue(seedDay(0)).get(0).getId());
        assertFalse(send("delete_action_item", "201", null, null));
    }

    @Test
    public void cacheTimesAreParsed() throws Exception {
        CacheTimeFilter cacheTime = (CacheTimeFilter) DataFactory.createInstance(DataFactory.DataType.CACHE_TIME);
        // The cache-time filter is sent with empty params, and its counts come back together in
        // one Stats object.
        assertTrue(standIn.send(cacheTime, "filter_cache_time", new HashMap<>()));
        Stats stats = cacheTime.getCounts();
        assertEquals(5, stats.getTotal());
        assertEquals(5, stats.getHits());
        assertEquals(60, stats.getEvictions());
        assertEquals(30, stats.getSize());
        assertEquals(15, stats.getBytes());
        assertEquals(120, stats.getPeak());
        assertEquals(2, stats.getErrors());
    }

    /** The seed's day (moved to today by the stand-in) plus the days given, as the app sends it. */
    private static String seedDay(int days) {
        // Formats in UTC with a US locale so the string does not change with the machine's zone or
        // locale; days * 86400 adds whole days in seconds before the * 1000 to millis, so days 5
        // adds 432000 seconds.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date((1797292800L + stubs.StubServer.SEED_SHIFT + days * 86400L) * 1000));
    }
}
