/*
 * Signs in against a stub server, opens NotificationActivity with a from_index of 0, and checks
 * paging. The first load must show exactly 20 rows. Scrolling the list past its end must add the
 * remaining two rows, whose ids are checked in order.
 */
package com.brilalor.android.app.notifications;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;
import stubs.StubSession;

/** The notification list loads 20 at a time: scrolling to its end loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPagingTest {

    /**
     * Set by the test itself rather than in a setup method. tearDown stops it after each test.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Chloe has 22 notifications in the stand-in's seed
        server = StubSession.start("chloe.ng@example.com", "chloe-pass");
        StubSession.launch();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra("from_index", 0)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view_notifications);
        StubSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(20, list.getAdapter().getItemCount());

        // Measuring and laying out at exact sizes gives the list a fixed 1080×1200 viewport, so
        // scrollBy has laid-out rows to move past.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        // 100000 pixels is far more than 20 rows fill in a 1200-pixel viewport, so the scroll
        // reaches the last row.
        list.scrollBy(0, 100000);
        // Waits until the second page has been appended: 20 rows plus 2.
        StubSession.await(() -> list.getAdapter().getItemCount() == 22);
        app.list.MultiTypeAdapter rows = (app.list.MultiTypeAdapter) list.getAdapter();
        assertEquals("127", rows.getItem(20).getId());
        assertEquals("128", rows.getItem(21).getId());
    }
}
