/*
 * Robolectric tests for the home-screen widget. setUp signs a user in against a stub server,
 * launches Today and waits for its refresh broadcast to the widget provider. It then builds the
 * row factory from WidgetDataService and loads its data. Tests read rows through that factory: one
 * lists them, one mounts them in a created widget's ListView and clicks one, and one clears the
 * app's data and reloads. tearDown stops the server after each test.
 */
package com.brilalor.android.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import app.cards.DashboardFilter;
import app.list.ListItem;
import app.model.Response;
import app.service.DataFactory;
import com.brilalor.android.app.R;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.today.TodayActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import stubs.StubServer;
import stubs.StubSession;

/** The home-screen widget of the signed-in app: today's items, a tap that opens one, Today's refresh. */
@RunWith(RobolectricTestRunner.class)
public class TodayWidgetTest {

    private StubServer server;
    /**
     * Created and loaded once per test in setUp; a test that changes the app's data must call
     * onDataSetChanged again before reading rows.
     */
    private RemoteViewsService.RemoteViewsFactory rows;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        Robolectric.buildActivity(TodayActivity.class, StubSession.launch()).setup();
        // The broadcast means Today has finished loading, so the factory below has data to read;
        // await fails with "no answer" after about 1000 looper turns.
        StubSession.await(() -> refreshSent() != null);
        rows = Robolectric.buildService(WidgetDataService.class).create().get().onGetViewFactory(new Intent());
        // onCreate and then onDataSetChanged, in the order a widget host calls them, so getCount
        // and getViewAt see the loaded items.
        rows.onCreate();
        rows.onDataSetChanged();
    }

    @After
    public void tearDown() {
        // stop first runs the beforeStop hook set in startSignedOut, which waits for requests
        // still in flight, so none lands in the next test.
        server.stop();
    }

    /** The refresh broadcast Today sent to the widget, if any. */
    private static Intent refreshSent() {
        // Returns the first matching broadcast, or null if Today sent none to the provider with
        // refresh_data true.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getComponent() != null && TodayWidgetProvider.class.getName().equals(sent.getComponent().getClassName())
                    && sent.getBooleanExtra("refresh_data", false)) {
                return sent;
            }
        }
        return null;
    }

    /** The row as the widget host shows it inside the widget's list. */
    private View row(int position, ViewGroup list) {
        RemoteViews views = rows.getViewAt(position);
        // Marks the views as a child of a widget collection, as the host does for list rows,
        // before they are inflated.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(RuntimeEnvironment.getApplication(), list);
    }

    private static String todayItemId(String name) {
        // Searches only the TODAY data set and only Response items, matching on description.
        for (ListItem item : ((DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY)).getData().getActionItems()) {
            if (item instanceof Response && name.equals(((Response) item).getDescription())) {
                return item.getId();
            }
        }
        throw new AssertionError("not on today: " + name);
    }

    @Test
    public void theWidgetListsTodaysItems() {
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refreshSent().getAction());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((TextView) row(i, null).findViewById(R.id.list_item_ai_description)).getText().toString());
        }
        // Passing the names as the message shows every row that was found when the check fails.
        assertTrue(names.toString(), names.size() > 1 && names.contains("Write the 2.0 release notes"));
    }

    @Test
    public void aTapOnARowOpensItsItem() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(TodayWidgetProvider.class, R.layout.today_widget);
        ListView list = widgets.getViewFor(id).findViewById(R.id.widget_list_View);
        // The host fills the widget's list with the rows of the factory.
        list.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return rows.getCount(); }
            @Override public Object getItem(int position) { return null; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) { return row(position, parent); }
        });
        // Without measure and layout the list creates no child views, so getChildAt would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int position = 0;
        // Walks the laid-out children; if the name is not among them, getChildAt returns null and
        // the test fails with an exception.
        while (!"Write the 2.0 release notes".equals(((TextView) list.getChildAt(position).findViewById(R.id.list_item_ai_description)).getText().toString())) {
            position++;
        }
        // The position doubles as the item id, matching getItemId above.
        list.performItemClick(list.getChildAt(position), position, position);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActionItemDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(todayItemId("Write the 2.0 release notes"), opened.getStringExtra("action_item_id"));
        assertEquals("update_mode", opened.getStringExtra("mode"));
    }

    @Test
    public void afterSignOutTheRefreshedWidgetShowsNoRows() {
        // Sign-out (Settings) clears the app's data, then sends the refresh.
        DataFactory.clearAll();
        // Reloads the factory from the cleared data, as the refresh broadcast would.
        rows.onDataSetChanged();
        assertEquals(0, rows.getCount());
    }
}
