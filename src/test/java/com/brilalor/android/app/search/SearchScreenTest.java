package com.brilalor.android.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.R;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    private StubServer server;
    private SearchActivity search;
    private RecyclerView results;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("from_index", 100)).setup().get();
        results = search.findViewById(R.id.searchRecyclerView);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void searchFor(String term) throws InterruptedException {
        ((EditText) search.findViewById(R.id.etObjectiveSearch)).setText(term);
        search.findViewById(R.id.searchIcon).performClick();
        // The answer arrives asynchronously, so this polls until the list is shown and its adapter
        // holds at least one row.
        StubSession.await(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null
                && results.getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper();
        // A RecyclerView only creates view holders for laid-out rows. Without this exact 1080 by
        // 4000 layout, findViewHolderForAdapterPosition would return null and the clicks below
        // would fail.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 4000);
    }

    @Test
    public void searchingEverythingFindsEachKindAndOpensIt() throws Exception {
        searchFor("review");
        assertTrue(results.getAdapter().getItemCount() >= 2);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            results.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Each click starts one activity, and getNextStartedActivity removes it from the
            // queue, so each pass of the loop reads the intent of its own click. Short class names
            // are relative to the app package, hence the leading dot.
            Intent next = shadowOf(search).getNextStartedActivity();
            opened.add(next.getComponent().getShortClassName());
        }
        assertTrue(opened.toString(), opened.contains(".actionitem.ActionItemDetailsActivity"));
        assertTrue(opened.toString(), opened.contains(".newmeeting.NewMeetingDetailsActivity"));
    }

    @Test
    public void searchingInMeetingsFindsOnlyMeetings() throws Exception {
        // The meeting modifier limits the next search to meetings, so every row must open a
        // meeting details screen.
        search.findViewById(R.id.meeting_modifier).performClick();
        searchFor("weekly");
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            results.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertTrue(shadowOf(search).getNextStartedActivity().getComponent().getClassName().contains("MeetingDetails"));
        }
        assertEquals(2, results.getAdapter().getItemCount());
    }

    @Test
    public void anItemCreatedInTheAppIsFoundAndOpens() throws Exception {
        com.brilalor.android.app.actionitem.ActionItemDetailsActivity created = Robolectric.buildActivity(
                com.brilalor.android.app.actionitem.ActionItemDetailsActivity.class, new Intent().putExtra("mode", "create_mode")
                        .putExtra("ws_id", 1).putExtra("ws_name", "Release 2.0").putExtra("from_index", 1)).setup().get();
        ((TextView) created.findViewById(R.id.action_item_name)).setText("Book the launch room");
        created.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_ai_save));
        // Waiting until the screen finishes keeps the search from running before the save
        // completes.
        StubSession.await(created::isFinishing);
        searchFor("launch room");
        assertEquals(1, results.getAdapter().getItemCount());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent started by the click is built into a real details screen. Its name field is
        // then awaited, because the item loads after setup.
        android.app.Activity found = Robolectric.buildActivity(com.brilalor.android.app.actionitem.ActionItemDetailsActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        TextView name = found.findViewById(R.id.action_item_name);
        StubSession.await(() -> "Book the launch room".equals(name.getText().toString()));
    }

    @Test
    public void anEmptyTermIsRefused() {
        search.findViewById(R.id.searchIcon).performClick();
        ShadowLooper.idleMainLooper();
        // With no text typed, clicking search shows an alert with this message instead of
        // searching.
        assertEquals("Please enter term to search", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
