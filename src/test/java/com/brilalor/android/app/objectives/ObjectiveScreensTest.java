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
import com.brilalor.android.app.login.WBSplashActivity;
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
        server = StubSession.start("anna.berg@example.com", "anna-pass");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the app signed in, as the launcher does, and opens OKRs from Today's side menu. */
    private static Intent fromTheMenu() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", 0)
                .edit().putBoolean("logged_in", true).commit();
        WBSplashActivity splash = Robolectric.buildActivity(WBSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, started(splash)).setup().get();
        today.onMenuItemSelected(4);
        return started(today);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("not shown", done.getAsBoolean());
    }

    private static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts the view tree shows, joined by '|'. */
    private static String texts(View view) {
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
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Clicks the view with the id in the list's row at the position, as a user taps it. */
    private static void tap(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    private static ObjectiveDetailsActivity openFirstObjective() throws InterruptedException {
        ObjectivesActivity screen = open(ObjectivesActivity.class, fromTheMenu());
        RecyclerView okrs = screen.findViewById(R.id.myObjectiveList);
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
        await(() -> rows(list) == 5);
        tap(list, 1, R.id.content_layout);
        Intent toKeyResult = started(details);
        assertEquals(KeyResultActivity.class.getName(), toKeyResult.getComponent().getClassName());
        assertEquals("1", toKeyResult.getStringExtra("metric_id"));

        tap(list, 3, R.id.workstreamLayout);
        CommentActivity comments = open(CommentActivity.class, started(details));
        RecyclerView shown = comments.findViewById(R.id.commentsList);
        await(() -> rows(shown) == 2);
        comments.findViewById(R.id.addButton).performClick();
        assertEquals(comments.getString(R.string.text_check_comment), shownMessage());
        ((TextView) comments.findViewById(R.id.addComment)).setText("Done with the profiling?");
        comments.findViewById(R.id.addButton).performClick();
        await(() -> rows(shown) == 3);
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
        Intent fromKeyResult = new Intent().putExtra("metric_id", "1").putExtra("from_index", 4);
        KeyResultUpdateActivity update = open(KeyResultUpdateActivity.class, fromKeyResult);
        RecyclerView rows = update.findViewById(R.id.kRUpdateRecyclerView);
        await(() -> rows(rows) > 2);
        shadowOf(update).clickMenuItem(R.id.action_update);
        assertEquals("No changes found to update. Please update the Key Result",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        enterTheFirstValueAndSend(update, rows);
    }

    /** Types a value and a comment in the first editable row, sends them and confirms the answer. */
    private static void enterTheFirstValueAndSend(Activity update, RecyclerView rows) throws InterruptedException {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 4000);
        View root = rows.getRootView();
        for (int id : new int[] {R.id.etMetricDataValue, R.id.etMetricDataComment}) {
            TextView field = (TextView) shown(root, id);
            field.requestFocus();
            field.setText(id == R.id.etMetricDataValue ? "1.5" : "Profiled again");
            field.clearFocus();
        }
        shadowOf(update).clickMenuItem(R.id.action_update);
        String done = update.getString(R.string.key_result_update_msg);
        await(() -> done.equals(shownMessage()));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
    }

    @Test
    public void theDueBannerUpdatesEveryDueKeyResultAtOnce() throws Exception {
        ObjectivesActivity screen = open(ObjectivesActivity.class, fromTheMenu());
        View banner = screen.findViewById(R.id.updatekr_layout);
        await(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        KeyResultUpdateAllActivity all = open(KeyResultUpdateAllActivity.class, started(screen));
        RecyclerView rows = all.findViewById(R.id.kRUpdateRecyclerView);
        await(() -> rows(rows) > 1);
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

    private static String shownMessage() {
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
        View banner = screen.findViewById(R.id.updatekr_layout);
        await(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertEquals(KeyResultUpdateAllActivity.class.getName(), started(screen).getComponent().getClassName());
    }
}
