/*
 * Drives the objectives screens under Robolectric against a StubServer that each test starts
 * signed in, moving from screen to screen as a user does. A click on one screen fires an intent,
 * started captures it, and open builds the named activity from it. Answers arrive asynchronously,
 * so await and settle poll by idling the main looper and sleeping. The list helpers lay
 * RecyclerViews out at fixed sizes so rows are bound before their texts are read, while dialogs
 * are read through shownMessage and toasts through ShadowToast. The server field is the only state
 * the tests share, and some tests swap it to sign in as a second account.
 */
package com.brilalor.android.app.objectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.today.TodayActivity;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

/** The area's jobs run through its screens, as the side menu opens them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ObjectiveScreensTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each test starts with a fresh server and this account signed
        // in; fromTheMenu then launches the app into that session.
        server = StubSession.start("anna.berg@example.com", "anna-pass");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the app signed in, as the launcher does, and opens OKRs from Today's side menu. */
    private static Intent fromTheMenu() throws InterruptedException {
        // setup drives Today through create, start and resume, so its menu can be used at once.
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, StubSession.launch()).setup().get();
        // onMenuItemSelected is called directly with the OKRs entry's index rather than through a
        // click on the drawer.
        today.onMenuItemSelected(4);
        // Returns the intent Today started rather than an activity, because Robolectric only
        // records started intents, so callers open the screen themselves.
        return started(today);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the intent, which may come from another screen, at the screen wanted; it
        // changes the caller's intent object too. setup then brings the screen to resumed.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all, so
        // answers from other threads have time to be posted back and run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The condition is read once more, so a timeout fails with "not shown" instead of passing
        // silently.
        assertTrue("not shown", done.getAsBoolean());
    }

    private static Intent started(Activity from) throws InterruptedException {
        // A one-slot array keeps the intent between polls. getNextStartedActivity takes the intent
        // off the queue, so once it is seen it must not be asked for again, or the next poll would
        // return null.
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts the view tree shows, joined by '|'. */
    private static String texts(View view) {
        // Only a TextView's own visibility counts; a group's visibility is not checked, so texts
        // inside a hidden group still show up. Each text ends with '|': a row with a title and a
        // count of 1 yields "title|1|", which is why tests look for "|1|".
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The first view with the id that shows (the screen has the same row in several places). */
    private static View shown(View view, int id) {
        // A hidden view hides its whole subtree, so a matching id under it is never returned. The
        // search is depth first, the first visible match wins, and the result is null when nothing
        // matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int rows(RecyclerView list) {
        // Gives 0 until the screen has set an adapter, so polls can start before the list is
        // bound.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Clicks the view with the id in the list's row at the position, as a user taps it. */
    private static void tap(RecyclerView list, int position, int id) {
        // An exact 1000 by 4000 pixel measure and layout make the list bind view holders for the
        // rows that fit in that space.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        // findViewHolderForAdapterPosition gives null for an unbound row, and findViewById gives
        // null for an id the row lacks; either way this line throws and the test fails.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    private static ObjectiveDetailsActivity openFirstObjective() throws InterruptedException {
        ObjectivesActivity screen = open(ObjectivesActivity.class, fromTheMenu());
        RecyclerView okrs = screen.findViewById(R.id.myObjectiveList);
        // Waiting for more than 2 rows makes sure position 1 exists and is bound before the tap.
        await(() -> rows(okrs) > 2);
        tap(okrs, 1, R.id.content);
        Intent toDetails = started(screen);
        assertEquals("1", toDetails.getStringExtra("objective_id"));
        return open(ObjectiveDetailsActivity.class, toDetails);
    }

    @Test
    public void anObjectiveShowsItsKeyResultsAndOpensOneAndItsComments() throws Exception {
        ObjectiveDetailsActivity details = openFirstObjective();
        RecyclerView list = details.findViewById(R.id.metricListRecyclerView);
        // Five rows make up the loaded details list: position 1 is the first key result, and
        // position 3 holds the control that opens the comments.
        await(() -> rows(list) == 5);
        // the header names the owner, then the team
        assertTrue(rowTexts(list), rowTexts(list).contains("|Anna Berg: Mobile|"));
        tap(list, 1, R.id.content_layout);
        Intent toKeyResult = started(details);
        assertEquals(KeyResultActivity.class.getName(), toKeyResult.getComponent().getClassName());
        assertEquals("1", toKeyResult.getStringExtra("metric_id"));

        // Position 3's workstream layout is the control that opens the objective's comments.
        tap(list, 3, R.id.workstreamLayout);
        CommentActivity comments = open(CommentActivity.class, started(details));
        RecyclerView shown = comments.findViewById(R.id.commentsList);
        await(() -> rows(shown) == 2);
        // With the comment field still empty, add is refused and the check-comment message appears
        // in a dialog.
        comments.findViewById(R.id.addButton).performClick();
        assertEquals(comments.getString(R.string.text_check_comment), shownMessage());
        ((TextView) comments.findViewById(R.id.addComment)).setText("Done with the profiling?");
        comments.findViewById(R.id.addButton).performClick();
        // The row count rises from 2 to 3 once the post has been answered.
        await(() -> rows(shown) == 3);
        // Measure specs of 0 leave the height unspecified; the 4000 pixel tall layout that follows
        // binds all three rows so the new text can be read.
        shown.measure(0, 0);
        shown.layout(0, 0, 1000, 4000);
        assertTrue(texts(shown), texts(shown).contains("Done with the profiling?"));
    }

    @Test
    public void aKeyResultShowsItselfTakesACommentAndOpensItsUpdate() throws Exception {
        ObjectiveDetailsActivity details = openFirstObjective();
        RecyclerView list = details.findViewById(R.id.metricListRecyclerView);
        await(() -> rows(list) == 5);
        tap(list, 1, R.id.content_layout);
        KeyResultActivity keyResult = open(KeyResultActivity.class, started(details));
        TextView title = keyResult.findViewById(R.id.keyResultHeader);
        await(() -> "Cold start under 2 s".contentEquals(title.getText()));
        RecyclerView comments = keyResult.findViewById(R.id.comments_recycler_view);
        // before is read only after comments exist, so before plus one counts the posted comment
        // and not the first load.
        await(() -> rows(comments) > 0);
        int before = rows(comments);
        ((TextView) keyResult.findViewById(R.id.add_comment_input_field)).setText("Looks good");
        keyResult.findViewById(R.id.post_comment).performClick();
        await(() -> rows(comments) == before + 1);

        shown(keyResult.getWindow().getDecorView(), R.id.update_button).performClick();
        Intent toUpdate = started(keyResult);
        assertEquals(KeyResultUpdateActivity.class.getName(), toUpdate.getComponent().getClassName());
        assertEquals("1", toUpdate.getStringExtra("metric_id"));
    }

    @Test
    public void aKeyResultsValueIsUpdatedWithACommentAndAnUnchangedFormIsRefused() throws Exception {
        fromTheMenu();
        // The update screen is opened directly with a metric_id extra rather than through the key
        // result screen.
        Intent fromKeyResult = new Intent().putExtra("metric_id", "1").putExtra("from_index", 4);
        KeyResultUpdateActivity update = open(KeyResultUpdateActivity.class, fromKeyResult);
        RecyclerView rows = update.findViewById(R.id.kRUpdateRecyclerView);
        await(() -> rows(rows) > 2);
        // Nothing has been typed yet, so the update is refused with a toast rather than a request.
        shadowOf(update).clickMenuItem(R.id.action_update);
        assertEquals("No changes found to update. Please update the Key Result",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        enterTheFirstValueAndSend(update, rows);
    }

    @Test
    public void aKeyResultUpdateShowsInTheMembersProfile() throws Exception {
        fromTheMenu();
        KeyResultUpdateActivity update = open(KeyResultUpdateActivity.class, new Intent().putExtra("metric_id", "1").putExtra("from_index", 4));
        RecyclerView rows = update.findViewById(R.id.kRUpdateRecyclerView);
        await(() -> rows(rows) > 2);
        enterTheFirstValueAndSend(update, rows);
        // Profile 1, the signed-in account's, is opened after the update was sent, so its achieved
        // count reflects the value 1.5 just stored.
        Activity profile = open(MemberProfileActivity.class,
                new Intent().putExtra("key_profile_id", "1").putExtra("from_index", 8));
        TextView achieved = profile.findViewById(R.id.key_result_row1).findViewById(R.id.key_result_achieved_text);
        await(() -> "1".contentEquals(achieved.getText()));
        // Anna's key results: 1.5 of 100 and 0 of 1
        assertEquals("1%", ((TextView) profile.findViewById(R.id.result_achieved)).getText().toString());
    }

    /** Types a value and a comment in the first editable row, sends them and confirms the answer. */
    private static void enterTheFirstValueAndSend(Activity update, RecyclerView rows) throws InterruptedException {
        // Laying the rows out first creates their input fields, which shown finds only when they
        // are attached and visible.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 4000);
        View root = rows.getRootView();
        for (int id : new int[] {R.id.etMetricDataValue, R.id.etMetricDataComment}) {
            TextView field = (TextView) shown(root, id);
            // Focus moves into the field before the text is set and out of it afterwards, as when
            // a user types and then leaves the field.
            field.requestFocus();
            field.setText(id == R.id.etMetricDataValue ? "1.5" : "Profiled again");
            field.clearFocus();
        }
        shadowOf(update).clickMenuItem(R.id.action_update);
        String done = update.getString(R.string.key_result_update_msg);
        // The success message arrives in a dialog once the server answers; its positive button
        // closes the screen with RESULT_OK, which the checks below read.
        await(() -> done.equals(shownMessage()));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
    }

    @Test
    public void theDueBannerUpdatesEveryDueKeyResultAtOnce() throws Exception {
        KeyResultUpdateAllActivity all = openUpdateAll();
        RecyclerView rows = all.findViewById(R.id.kRUpdateRecyclerView);
        await(() -> rows(rows) > 1);
        // Update-all shares the row ids of the single update screen, so the same helper fills its
        // first row and sends it.
        enterTheFirstValueAndSend(all, rows);
    }

    @Test
    public void theOverflowOpensTheOrgOkrsWithEveryTeam() throws Exception {
        ObjectivesActivity screen = open(ObjectivesActivity.class, fromTheMenu());
        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        OrgObjectivesActivity org = open(OrgObjectivesActivity.class, started(screen));
        RecyclerView teams = org.findViewById(R.id.orgObjectiveRecyclerView);
        await(() -> rows(teams) > 1);
    }

    @Test
    public void theOrgOkrsTurnedShowOneListAndOneSearch() throws Exception {
        ObjectivesActivity screen = open(ObjectivesActivity.class, fromTheMenu());
        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        Intent toOrg = started(screen).setClass(RuntimeEnvironment.getApplication(), OrgObjectivesActivity.class);
        // recreate tears the screen down and builds it again, as a rotation does. The count that
        // follows checks that the restored fragments were not added a second time.
        OrgObjectivesActivity org = Robolectric.buildActivity(OrgObjectivesActivity.class, toOrg).setup().recreate().get();
        // settle lets the recreated screen's requests finish before the fragments are counted.
        settle();
        assertEquals(2, org.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OrgObjectivesFragment || f instanceof app.decor.SearchObjectiveFragment).count());
    }

    private static String shownMessage() {
        // Idling first runs any posted work that shows a dialog. The result is null when no
        // AlertDialog has been shown, and the string "null" if the dialog has no message.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void myOkrsAndMyKeyResultsListTheirItemsAndTheDueBannerOpensUpdateAll() throws Exception {
        ObjectivesActivity screen = open(ObjectivesActivity.class, fromTheMenu());
        RecyclerView okrs = screen.findViewById(R.id.myObjectiveList);
        RecyclerView krs = screen.findViewById(R.id.kr_recycler_view);
        await(() -> rows(okrs) > 2 && rows(krs) > 1);
        okrs.measure(0, 0);
        okrs.layout(0, 0, 1000, 2000);
        assertTrue(texts(okrs), texts(okrs).contains("Ship a faster app"));
        // a key result's icon tells what feeds it: objectives rolling up, or key results it cascades to
        assertEquals(R.drawable.roll_up_okr, icon(krs, "Cold start under 2 s"));
        assertEquals(R.drawable.cascade_kr, icon(krs, "Release 2.0 shipped"));
        View banner = screen.findViewById(R.id.updatekr_layout);
        // The banner is awaited as visible before the click, since it may show only after the
        // lists.
        await(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertEquals(KeyResultUpdateAllActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    /** The resource of the source icon in the first row that shows the text. */
    private static int icon(RecyclerView list, String text) {
        // Called only for its layout, which binds the rows. The loop reads laid-out children, not
        // the adapter, so a row outside the 8000 pixel layout is not found.
        rowTexts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                android.widget.ImageView icon = list.getChildAt(i).findViewById(R.id.data_source_image);
                // getCreatedFromResId gives the resource the drawable was loaded from, which
                // identifies the icon.
                return shadowOf(icon.getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The fragment of the type the screen holds, once its transactions have run. */
    private static <T> T fragment(androidx.fragment.app.FragmentActivity screen, Class<T> type) {
        // Idling first commits pending fragment transactions, such as a bottom sheet just shown,
        // so the fragment manager lists it.
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts the list's rows show, laid out tall enough to bind every row. */
    private static String rowTexts(RecyclerView list) {
        // The list is 8000 pixels tall, twice the height tap uses, so longer lists get every row
        // bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        // A hidden list reads as "", so a contains check on it fails and a not-contains check
        // passes.
        return list.getVisibility() == View.VISIBLE ? texts(list) : "";
    }

    /** The texts of the first row that shows the text. */
    private static String row(RecyclerView list, String text) {
        rowTexts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return texts(list.getChildAt(i));
            }
        }
        // Returns "" when no row shows the text, so callers' contains checks fail rather than
        // throw.
        return "";
    }

    /** Taps the first row that shows the text, as a user taps it. */
    private static void tapRow(RecyclerView list, String text) {
        tapRow(list, text, View.NO_ID);
    }

    /** Taps the view with the id (the row itself for NO_ID) in the first row that shows the text. */
    private static void tapRow(RecyclerView list, String text, int id) {
        rowTexts(list);
        // As in row and icon, only laid-out children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                (id == View.NO_ID ? list.getChildAt(i) : list.getChildAt(i).findViewById(id)).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Picks a row of the bottom sheet a control opened (a filter, a reaction). */
    private static void pick(androidx.fragment.app.FragmentActivity screen, Class<? extends androidx.fragment.app.Fragment> sheet, int row) {
        // The sheet must be on screen: fragment throws if it is not, and a row id missing from the
        // sheet makes the click throw.
        fragment(screen, sheet).getView().findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the requests a screen sent on its own (a filter save, a reaction) reach the stand-in. */
    private static void settle() throws InterruptedException {
        // A fixed wait of 30 rounds, about 300 ms plus looper work, for requests that no visible
        // change marks as done.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void aPickedOkrFilterListsItsObjectivesAndIsKeptForNextTime() throws Exception {
        Intent toOkrs = fromTheMenu();
        ObjectivesActivity screen = open(ObjectivesActivity.class, toOkrs);
        // Both fragments use the id okr_filter_text, so the lookup starts from this fragment's
        // view to reach its own filter label and list.
        View mine = fragment(screen, ObjectivesFragment.class).getView();
        RecyclerView okrs = mine.findViewById(R.id.myObjectiveList);
        TextView filter = mine.findViewById(R.id.okr_filter_text);
        await(() -> rowTexts(okrs).contains("Grow sign-ups"));
        // Before any pick, the fragment shows the default filter's label.
        assertEquals(screen.getString(R.string.teams_i_am_on), filter.getText().toString());

        filter.performClick();
        pick(screen, decor.OkrFilterDialog.class, R.id.filter_1_layout);
        // The list changes only after the new filter's answer arrives, so both conditions are
        // polled together.
        await(() -> rowTexts(okrs).contains("Fewer crashes") && !rowTexts(okrs).contains("Grow sign-ups"));
        assertEquals(screen.getString(R.string.teams_i_manage), filter.getText().toString());
        // settle lets the filter save reach the server before the screen is opened again.
        settle();

        // The same intent opens a second screen, which must show the saved filter and its list
        // rather than the default.
        View again = fragment(open(ObjectivesActivity.class, toOkrs), ObjectivesFragment.class).getView();
        RecyclerView shownAgain = again.findViewById(R.id.myObjectiveList);
        await(() -> rowTexts(shownAgain).contains("Ship a faster app"));
        assertTrue(rowTexts(shownAgain), !rowTexts(shownAgain).contains("Grow sign-ups"));
        assertEquals(screen.getString(R.string.teams_i_manage),
                ((TextView) again.findViewById(R.id.okr_filter_text)).getText().toString());
    }

    @Test
    public void aPickedKeyResultFilterListsItsKeyResultsAndIsKeptForNextTime() throws Exception {
        // This test needs the second account, so the running server is stopped before a new one
        // starts.
        server.stop();
        server = StubSession.start("ben.ortiz@example.com", "ben-pass");
        Intent toOkrs = fromTheMenu();
        ObjectivesActivity screen = open(ObjectivesActivity.class, toOkrs);
        View mine = fragment(screen, KeyResultsFragment.class).getView();
        RecyclerView krs = mine.findViewById(R.id.kr_recycler_view);
        TextView filter = mine.findViewById(R.id.okr_filter_text);
        await(() -> rowTexts(krs).contains("Cold start under 2 s") && rowTexts(krs).contains("Crash-free sessions"));
        assertEquals(screen.getString(R.string.key_results_i_own_update), filter.getText().toString());

        filter.performClick();
        pick(screen, decor.KeyResultFilterDialog.class, R.id.filter_2_layout);
        await(() -> rowTexts(krs).contains("Crash-free sessions") && !rowTexts(krs).contains("Cold start under 2 s"));
        assertEquals(screen.getString(R.string.key_results_i_own), filter.getText().toString());
        settle();

        View again = fragment(open(ObjectivesActivity.class, toOkrs), KeyResultsFragment.class).getView();
        RecyclerView shownAgain = again.findViewById(R.id.kr_recycler_view);
        await(() -> rowTexts(shownAgain).contains("Crash-free sessions"));
        assertTrue(rowTexts(shownAgain), !rowTexts(shownAgain).contains("Cold start under 2 s"));
        assertEquals(screen.getString(R.string.key_results_i_own),
                ((TextView) again.findViewById(R.id.okr_filter_text)).getText().toString());
    }

    @Test
    public void turnedFilterSheetsKeepTheFilterInUseAndStillPick() throws Exception {
        org.robolectric.android.controller.ActivityController<ObjectivesActivity> screen = Robolectric.buildActivity(
                ObjectivesActivity.class, fromTheMenu().setClass(RuntimeEnvironment.getApplication(), ObjectivesActivity.class)).setup();
        StubSession.awaitRequestsInFlight();
        fragment(screen.get(), ObjectivesFragment.class).getView().findViewById(R.id.okr_filter_text).performClick();
        ShadowLooper.idleMainLooper();
        // The screen is rebuilt with the filter sheet still open, so the sheet found afterwards is
        // the restored one.
        screen.recreate();
        StubSession.awaitRequestsInFlight();
        View okrSheet = fragment(screen.get(), decor.OkrFilterDialog.class).getView();
        // The check on filter 4 marks the filter the OKR list was showing before the turn, the one
        // it opened with.
        assertEquals(View.VISIBLE, okrSheet.findViewById(R.id.filter_4_check).getVisibility());
        pick(screen.get(), decor.OkrFilterDialog.class, R.id.filter_1_layout);
        // The fragment is looked up again because recreate replaced the one read before.
        TextView okrFilter = fragment(screen.get(), ObjectivesFragment.class).getView().findViewById(R.id.okr_filter_text);
        assertEquals(screen.get().getString(R.string.teams_i_manage), okrFilter.getText().toString());

        StubSession.awaitRequestsInFlight();
        fragment(screen.get(), KeyResultsFragment.class).getView().findViewById(R.id.okr_filter_text).performClick();
        ShadowLooper.idleMainLooper();
        screen.recreate();
        StubSession.awaitRequestsInFlight();
        View krSheet = fragment(screen.get(), decor.KeyResultFilterDialog.class).getView();
        assertEquals(View.VISIBLE, krSheet.findViewById(R.id.filter_3_check).getVisibility());
        pick(screen.get(), decor.KeyResultFilterDialog.class, R.id.filter_2_layout);
        TextView krFilter = fragment(screen.get(), KeyResultsFragment.class).getView().findViewById(R.id.okr_filter_text);
        assertEquals(screen.get().getString(R.string.key_results_i_own), krFilter.getText().toString());
    }

    /** Opens the org OKRs from My OKRs' overflow, as a user does. */
    private static OrgObjectivesActivity openOrgOkrs() throws InterruptedException {
        ObjectivesActivity screen = open(ObjectivesActivity.class, fromTheMenu());
        shadowOf(screen).clickMenuItem(R.id.action_overflow);
        return open(OrgObjectivesActivity.class, started(screen));
    }

    /** Types the text a key at a time into the org search and waits for the results it shows. */
    private static RecyclerView search(OrgObjectivesActivity org, String text, String shown) throws InterruptedException {
        TextView field = org.findViewById(R.id.etObjectiveSearch);
        // One key at a time makes each key its own edit of the field, as typing does.
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
        }
        RecyclerView results = fragment(org, app.decor.SearchObjectiveFragment.class).getView().findViewById(R.id.searchRecyclerView);
        // the search starts once typing pauses for a second
        for (int i = 0; i < 100 && !rowTexts(results).contains(shown); i++) {
            // Each round advances the main looper clock by 200 ms, so the one-second pause elapses
            // after 5 rounds without waiting that long in real time.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        // A search that never shows the expected text fails here, with the texts that did show as
        // the message.
        assertTrue(rowTexts(results), rowTexts(results).contains(shown));
        return results;
    }

    @Test
    public void theOrgSearchFindsPeopleTeamsAndGoalsAndOpensAGoal() throws Exception {
        OrgObjectivesActivity org = openOrgOkrs();
        // The single letter "o" matches people, a team and goals at once, and the checks below
        // need all three kinds.
        RecyclerView results = search(org, "o", "Grow sign-ups");
        String rows = rowTexts(results);
        assertTrue(rows, rows.contains("Ben Ortiz") && rows.contains("Chloe Ng") && rows.contains("Mobile"));
        // Results are grouped with people first, then teams, then goals.
        assertTrue(rows, rows.indexOf("Ben Ortiz") < rows.indexOf("Mobile") && rows.indexOf("Mobile") < rows.indexOf("Grow sign-ups"));
        // a team shows its goals' mean progress: Ship a faster app 30, Fewer crashes 0
        assertTrue(row(results, "Mobile"), row(results, "Mobile").endsWith("|15|"));
        tapRow(results, "Grow sign-ups");
        Intent toGoal = started(org);
        assertEquals(ObjectiveDetailsActivity.class.getName(), toGoal.getComponent().getClassName());
        assertEquals("2", toGoal.getStringExtra("objective_id"));
    }

    @Test
    public void aPersonFoundInTheSearchShowsTheirObjectives() throws Exception {
        OrgObjectivesActivity org = openOrgOkrs();
        // "chl" narrows the results to a single person, whose row is tapped.
        tapRow(search(org, "chl", "Chloe Ng"), "Chloe Ng");
        UserObjectiveActivity user = open(UserObjectiveActivity.class, started(org));
        View shown = fragment(user, UserObjectivesFragment.class).getView();
        RecyclerView goals = shown.findViewById(R.id.myObjectiveList);
        await(() -> rowTexts(goals).contains("Grow sign-ups"));
        // The user screen lists only that person's goals, not the signed-in user's.
        assertTrue(rowTexts(goals), !rowTexts(goals).contains("Ship a faster app"));
        assertEquals("Chloe Ng", ((TextView) shown.findViewById(R.id.userName)).getText().toString());
        tapRow(goals, "Grow sign-ups", R.id.content);
        assertEquals("2", started(user).getStringExtra("objective_id"));
    }

    @Test
    public void eachPersonFoundInTheSearchOpensTheirProfileFromTheirPhoto() throws Exception {
        // a person's photo opens their profile when they have one
        StubSession.user(server, "ben.ortiz@example.com").put("picture", "/wb/uploads/profile/2.png");
        StubSession.user(server, "chloe.ng@example.com").put("picture", "/wb/uploads/profile/3.png");
        // The pictures are set on the server before the screens open, so the search answers carry
        // them.
        OrgObjectivesActivity org = openOrgOkrs();
        RecyclerView results = search(org, "o", "Chloe Ng");
        tapRow(results, "Ben Ortiz", R.id.userPic);
        // Each photo opens MemberProfileActivity with that person's profile id, 2 and then 3.
        assertProfile("2", started(org));
        tapRow(results, "Chloe Ng", R.id.userPic);
        assertProfile("3", started(org));
    }

    private static void assertProfile(String id, Intent opened) {
        assertEquals(MemberProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("key_profile_id"));
    }

    @Test
    public void aTeamOfTheOrgListShowsItsObjectives() throws Exception {
        OrgObjectivesActivity org = openOrgOkrs();
        RecyclerView teams = org.findViewById(R.id.orgObjectiveRecyclerView);
        await(() -> rowTexts(teams).contains("Mobile") && rowTexts(teams).contains("Website"));
        tapRow(teams, "Mobile");
        Intent toTeam = started(org);
        // team_id travels as an int extra, so it is read with getIntExtra and a default of 0; it
        // is 1 for this team.
        assertEquals(1, toTeam.getIntExtra("team_id", 0));
        ViewTeamObjectivesActivity team = open(ViewTeamObjectivesActivity.class, toTeam);
        // The team's goals reuse the search list id, here inside TeamObjectivesFragment's view.
        RecyclerView goals = fragment(team, app.decor.TeamObjectivesFragment.class).getView().findViewById(R.id.searchRecyclerView);
        await(() -> rowTexts(goals).contains("Ship a faster app") && rowTexts(goals).contains("Fewer crashes"));
        assertTrue(rowTexts(goals), !rowTexts(goals).contains("Grow sign-ups"));
        tapRow(goals, "Fewer crashes");
        assertEquals("3", started(team).getStringExtra("objective_id"));
    }

    /** Presses the positive button of the dialog the screen shows last. */
    private static void confirm() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, such as the request that a confirmed delete sends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aGoalCommentIsEditedAndAnotherDeleted() throws Exception {
        CommentActivity comments = openFirstObjectivesComments();
        RecyclerView shown = comments.findViewById(R.id.commentsList);
        await(() -> rowTexts(shown).contains("Let us move it first."));

        tapRow(shown, "Let us move it first.", R.id.layout_comment_edit);
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.editComment)).setText("Let us move it this sprint.");
        edit.findViewById(R.id.editButton).performClick();
        String edited = comments.getString(R.string.comment_edit_success);
        // After the edit, a success message shows in a dialog, and confirm dismisses it before the
        // list is checked.
        await(() -> edited.equals(shownMessage()));
        confirm();
        await(() -> rowTexts(shown).contains("Let us move it this sprint."));

        tapRow(shown, "Profiling shows the database", R.id.layout_comment_delete);
        // The first confirm answers the dialog the delete tap opens; the second, after the success
        // message, dismisses that message.
        confirm();
        String deleted = comments.getString(R.string.comment_delete_success);
        await(() -> deleted.equals(shownMessage()));
        confirm();
        await(() -> rows(shown) == 1);
        assertTrue(rowTexts(shown), !rowTexts(shown).contains("Profiling shows the database"));
    }

    @Test
    public void aMentionOpeningTheCommentIsDroppedWhenItsAtSignIsDeleted() throws Exception {
        CommentActivity comments = openFirstObjectivesComments();
        android.widget.EditText input = comments.findViewById(R.id.addComment);
        // The text is set and then appended to, so "@be" arrives in two edits, like the start of a
        // mention being typed.
        input.setText("@");
        input.getText().append("be");
        app.model.Header ben = new app.model.Header();
        ben.setId("2");
        ben.setName("Ben Ortiz");
        // onUserClick is called directly with a header for user 2, as picking from the mention
        // list does, and it replaces the typed term with "@" and the name.
        comments.onUserClick(ben, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("@Ben Ortiz", input.getText().toString());
        // Deleting the '@' leaves the name as plain text, and the mention is dropped.
        input.getText().delete(0, 1);
        assertEquals("Ben Ortiz", input.getText().toString());
    }

    @Test
    public void eachCommenterOfAnObjectiveOpensTheirProfileFromTheirPhoto() throws Exception {
        CommentActivity comments = openFirstObjectivesComments();
        RecyclerView shown = comments.findViewById(R.id.commentsList);
        // Two rows: the other user's comment and the signed-in user's, whose photos open profiles
        // 2 and 1.
        await(() -> rows(shown) == 2);
        tapRow(shown, "Profiling shows the database", R.id.image_view_commenter_profile);
        assertProfile("2", started(comments));
        tapRow(shown, "Let us move it first.", R.id.image_view_commenter_profile);
        assertProfile("1", started(comments));
    }

    /** Opens the screen that updates every due key result, through the objectives' banner. */
    private static KeyResultUpdateAllActivity openUpdateAll() throws InterruptedException {
        ObjectivesActivity screen = open(ObjectivesActivity.class, fromTheMenu());
        View banner = screen.findViewById(R.id.updatekr_layout);
        await(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        return open(KeyResultUpdateAllActivity.class, started(screen));
    }

    /** Opens the first objective's comments, as a user does. */
    private static CommentActivity openFirstObjectivesComments() throws InterruptedException {
        ObjectiveDetailsActivity details = openFirstObjective();
        RecyclerView list = details.findViewById(R.id.metricListRecyclerView);
        await(() -> rows(list) == 5);
        tap(list, 3, R.id.workstreamLayout);
        return open(CommentActivity.class, started(details));
    }

    /** Opens the first objective's first key result, as a user does. */
    private static KeyResultActivity openFirstKeyResult(Intent[] opened) throws InterruptedException {
        ObjectiveDetailsActivity details = openFirstObjective();
        RecyclerView list = details.findViewById(R.id.metricListRecyclerView);
        await(() -> rows(list) == 5);
        tap(list, 1, R.id.content_layout);
        // opened is an out-parameter that hands the intent back to the caller, so a test can open
        // the same key result screen again later.
        opened[0] = started(details);
        KeyResultActivity keyResult = open(KeyResultActivity.class, opened[0]);
        TextView title = keyResult.findViewById(R.id.keyResultHeader);
        await(() -> "Cold start under 2 s".contentEquals(title.getText()));
        return keyResult;
    }

    @Test
    public void aKeyResultCommentIsEditedAndAnotherDeleted() throws Exception {
        KeyResultActivity keyResult = openFirstKeyResult(new Intent[1]);
        RecyclerView comments = keyResult.findViewById(R.id.comments_recycler_view);
        TextView input = keyResult.findViewById(R.id.add_comment_input_field);
        input.setText("Looks good");
        keyResult.findViewById(R.id.post_comment).performClick();
        await(() -> rowTexts(comments).contains("Looks good") && rowTexts(comments).contains("First profiling pass"));

        tapRow(comments, "Looks good", R.id.edit_layout);
        // Tapping edit loads the comment's text into the input, and posting then replaces that
        // comment instead of adding one.
        assertEquals("Looks good", input.getText().toString());
        input.setText("Looks good, ship it");
        keyResult.findViewById(R.id.post_comment).performClick();
        await(() -> rowTexts(comments).contains("Looks good, ship it"));
        // The '|' after "Looks good" tells the old text apart from the edited one, which starts
        // with the same words.
        assertTrue(rowTexts(comments), !rowTexts(comments).contains("Looks good|"));
        // the next comment is a new one, not another edit of that one
        input.setText("Another note");
        keyResult.findViewById(R.id.post_comment).performClick();
        await(() -> rowTexts(comments).contains("Another note"));
        assertTrue(rowTexts(comments), rowTexts(comments).contains("Looks good, ship it"));

        tapRow(comments, "First profiling pass", R.id.delete_layout);
        // Deleting a key result comment asks for no confirmation here; the row goes once the
        // server answers.
        await(() -> !rowTexts(comments).contains("First profiling pass"));
        assertTrue(rowTexts(comments), rowTexts(comments).contains("Looks good, ship it"));
    }

    @Test
    public void reactionsToAKeyResultAndToItsCommentAreKept() throws Exception {
        Intent[] toKeyResult = new Intent[1];
        KeyResultActivity keyResult = openFirstKeyResult(toKeyResult);
        keyResult.findViewById(R.id.kr_reaction_layout).performClick();
        pick(keyResult, app.list.ReactionSheet.class, R.id.like_reaction);
        TextView count = keyResult.findViewById(R.id.reaction_count);
        assertEquals("1", count.getText().toString());

        RecyclerView comments = keyResult.findViewById(R.id.comments_recycler_view);
        await(() -> rowTexts(comments).contains("First profiling pass"));
        tapRow(comments, "First profiling pass", R.id.add_reaction);
        pick(keyResult, app.list.ReactionSheet.class, R.id.clap_reaction);
        // The clap shows as a count of 1 in the comment's row, read as "|1|".
        assertTrue(row(comments, "First profiling pass"), row(comments, "First profiling pass").contains("|1|"));
        // settle lets both reactions reach the server before the screen is opened again with the
        // same intent.
        settle();

        // A new screen built from the saved intent has to show both counts of 1, so they come from
        // what the server kept.
        KeyResultActivity again = open(KeyResultActivity.class, toKeyResult[0]);
        TextView countAgain = again.findViewById(R.id.reaction_count);
        RecyclerView commentsAgain = again.findViewById(R.id.comments_recycler_view);
        await(() -> "1".contentEquals(countAgain.getText()) && row(commentsAgain, "First profiling pass").contains("|1|"));
    }

    @Test
    public void aKeyResultsFurtherCommentsListOneIsDeletedAndOneReactedTo() throws Exception {
        fromTheMenu();
        KeyResultActivity keyResult = open(KeyResultActivity.class, new Intent().putExtra("metric_id", "3").putExtra("from_index", 4));
        View more = keyResult.findViewById(R.id.show_more);
        await(() -> more.getVisibility() == View.VISIBLE);
        RecyclerView first = keyResult.findViewById(R.id.comments_recycler_view);
        // The key result screen shows 10 comments and offers show_more for the rest.
        assertEquals(10, rows(first));
        more.performClick();
        KeyResultDataCommentsActivity all = open(KeyResultDataCommentsActivity.class, started(keyResult));
        // the progress dialog is made when the first page is asked for, and gone with its answer
        android.app.Dialog progress = org.robolectric.util.ReflectionHelpers.getField(all, "progressDialog");
        // ReflectionHelpers reads the private field because the screen has no getter for it.
        assertTrue("no progress while the comments load", progress != null);
        RecyclerView list = all.findViewById(R.id.metricDataCommentRecyclerView);
        await(() -> rowTexts(list).contains("The campaign landing page is live.") && rowTexts(list).contains("Sign-ups page A/B test started."));
        assertTrue(!progress.isShowing());
        // settle gives any further page request time to answer before the count is checked to be
        // exactly 2.
        settle();
        assertEquals(rowTexts(list), 2, rows(list));

        tapRow(list, "Sign-ups page A/B test started.", R.id.delete_layout);
        await(() -> !rowTexts(list).contains("Sign-ups page A/B test started."));
        assertEquals(1, rows(list));

        tapRow(list, "The campaign landing page is live.", R.id.add_reaction);
        pick(all, app.list.ReactionSheet.class, R.id.like_reaction);
        assertTrue(row(list, "The campaign landing"), row(list, "The campaign landing").contains("|1|"));
        settle();
        // Leaving with back after the delete and the reaction returns RESULT_OK to the caller.
        all.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
    }

    @Test
    public void aGroupKeyResultsContributorIsPingedAndPickedForTheChart() throws Exception {
        server.stop();
        server = StubSession.start("ben.ortiz@example.com", "ben-pass");
        fromTheMenu();
        KeyResultActivity keyResult = open(KeyResultActivity.class, new Intent().putExtra("metric_id", "4").putExtra("from_index", 4));
        TextView source = keyResult.findViewById(R.id.key_result_source_layout).findViewById(R.id.source_detail_text);
        await(() -> Integer.valueOf(5).equals(source.getTag()));
        source.performClick();
        Intent toSources = started(keyResult);
        KeyResultSourceDetailActivity sources = open(KeyResultSourceDetailActivity.class, toSources);
        RecyclerView list = sources.findViewById(R.id.sources_recycler_view);
        await(() -> rowTexts(list).contains("Ben Ortiz") && rowTexts(list).contains("Chloe Ng"));

        tapRow(list, "Chloe Ng", R.id.ping_button);
        // The ping is answered with a toast naming the pinged user.
        await(() -> "Chloe Ng has been pinged.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        tapRow(list, "Chloe Ng", R.id.basic_source_layout);
        // Tapping the row picks that contributor: the sources screen finishes with profile id 3 in
        // its result.
        assertTrue(sources.isFinishing());
        assertEquals("3", shadowOf(sources).getResultIntent().getStringExtra("key_profile_id"));

        // Robolectric does not pass a finished screen's result back by itself, so receiveResult
        // hands it to the key result screen, which then shows the picked contributor.
        shadowOf(keyResult).receiveResult(toSources, Activity.RESULT_OK, shadowOf(sources).getResultIntent());
        assertEquals(View.VISIBLE, keyResult.findViewById(R.id.group_kr_contributor_layout).getVisibility());
        assertEquals("Response of Chloe Ng", ((TextView) keyResult.findViewById(R.id.group_kr_contributor_name)).getText().toString());
    }

    @Test
    public void aCascadedKeyResultsSourcesOpenTheChildKeyResult() throws Exception {
        fromTheMenu();
        KeyResultActivity keyResult = open(KeyResultActivity.class, new Intent().putExtra("metric_id", "2").putExtra("from_index", 4));
        TextView source = keyResult.findViewById(R.id.key_result_source_layout).findViewById(R.id.source_detail_text);
        // An Integer tag on the source text is the sign awaited before the pending count is read.
        await(() -> source.getTag() instanceof Integer);
        // the key result it cascades to has no value yet
        assertEquals("1 pending", ((TextView) keyResult.findViewById(R.id.cascade_pending_text)).getText().toString());
        source.performClick();
        KeyResultSourceDetailActivity sources = open(KeyResultSourceDetailActivity.class, started(keyResult));
        RecyclerView list = sources.findViewById(R.id.sources_recycler_view);
        await(() -> rowTexts(list).contains("Crash-free sessions"));
        // The sources screen shows the same pending count, followed by the owners' names from the
        // cascade source answer.
        assertEquals("1 pending: Ben Ortiz", ((TextView) sources.findViewById(R.id.cascade_pending_text)).getText().toString());
        tapRow(list, "Crash-free sessions");
        Intent toChild = started(sources);
        assertEquals(KeyResultActivity.class.getName(), toChild.getComponent().getClassName());
        assertEquals("4", toChild.getStringExtra("metric_id"));
    }

    @Test
    public void aWeeklyRollUpKeyResultShowsItsPeriodAndTheObjectivesRollingUp() throws Exception {
        fromTheMenu();
        KeyResultActivity keyResult = open(KeyResultActivity.class, new Intent().putExtra("metric_id", "1").putExtra("from_index", 4));
        RecyclerView rollingUp = keyResult.findViewById(R.id.source_recycler_View);
        // Metric 1 is a weekly roll-up, so once the objectives rolling up are listed, its period
        // reads weekly and the mirror text stays hidden.
        await(() -> rowTexts(rollingUp).contains("Fewer crashes"));
        assertEquals(keyResult.getString(R.string.weekly), ((TextView) keyResult.findViewById(R.id.duration_text)).getText().toString());
        assertEquals(View.GONE, keyResult.findViewById(R.id.mirror_okr_text).getVisibility());
    }

    @Test
    public void aValueThatIsNoNumberIsRefusedInUpdateAllAndTheKeyResultStillLoads() throws Exception {
        KeyResultUpdateAllActivity all = openUpdateAll();
        RecyclerView rows = all.findViewById(R.id.kRUpdateRecyclerView);
        await(() -> rows(rows) > 1);
        rowTexts(rows); // lays the rows out
        // shown searches from the list itself, so the value field found is the first visible one
        // among the update rows.
        TextView value = (TextView) shown(rows, R.id.etMetricDataValue);
        value.requestFocus();
        // A lone "." is no number, so sending is refused with the update-all error dialog.
        value.setText(".");
        value.clearFocus();
        shadowOf(all).clickMenuItem(R.id.action_update);
        String refused = all.getString(R.string.key_result_update_all_error);
        await(() -> refused.equals(shownMessage()));

        // Opening key result 1 afterwards checks that the refusal left nothing that stops it from
        // loading.
        KeyResultActivity keyResult = open(KeyResultActivity.class, new Intent().putExtra("metric_id", "1").putExtra("from_index", 4));
        TextView title = keyResult.findViewById(R.id.keyResultHeader);
        await(() -> "Cold start under 2 s".contentEquals(title.getText()));
    }
}
