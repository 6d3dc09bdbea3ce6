/*
 * Drives the sign-up screens end to end under Robolectric against a signed-out StubSession server,
 * and checks both what the screens show and what the server records. Each test builds
 * RegisterActivity with a filled-in form and taps start. It then builds each next screen from the
 * Intent the previous one started, because Robolectric records started activities but never
 * launches them. Results are read back through StubSession's data helpers and a raw password-grant
 * login, and the Today and Teams screens are opened to check the new account's items and team.
 */
package com.brilalor.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.model.Response;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.R;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.today.TodayActivity;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.StubServer;
import stubs.StubSession;

/** Sign up: the older screens, launched directly (nothing in the program starts them). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubSession.startSignedOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Screen work may finish after the tap, so this polls until the shadow has recorded a started
     * activity and then takes it. getNextStartedActivity consumes the recorded Intent, so the next
     * call waits for a later start.
     */
    private static Intent awaitStarted(Activity from) throws InterruptedException {
        StubSession.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The last dialog stays the latest one until another is shown. Passing it in, or null the
     * first time, makes sure the message read answers the latest tap. Progress dialogs shown
     * during a request are skipped, and the message is trimmed before it is compared.
     */
    private static String awaitDialogAfter(AlertDialog before) throws InterruptedException {
        StubSession.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim();
    }

    /**
     * setup() creates, starts and resumes a fresh screen before all four fields are filled; tests
     * then blank or change one field to provoke a single refusal.
     */
    private RegisterActivity fillIn(String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edit_text_first_name, "Nora");
        type(register, R.id.edit_text_last_name, "Lind");
        type(register, R.id.edit_text_email, email);
        type(register, R.id.edit_text_password, "nora-pass");
        return register;
    }

    /** The stand-in's password grant: the access token, or null when refused. */
    private String signIn(String email, String password) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.getBaseUrl() + "/wb/index.php/api/login").openConnection();
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = login.getOutputStream()) {
            out.write(("grant_type=password&username=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The reply is parsed as JSON whatever the outcome. Null comes back when data.data is
        // missing, and also when that object has no access_token.
        return answer.getJSONObject("data").optJSONObject("data") == null ? null
                : answer.getJSONObject("data").getJSONObject("data").optString("access_token", null);
    }

    /** From the Today screen sign-up opens, the new user adds two items: both stored in one work stream, and listed on Today. */
    private void addTwoItemsFromToday(Intent toToday) throws Exception {
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, toToday).setup().get();
        for (String name : new String[] {"Call the bank", "Book the venue"}) {
            // Each round returns to the same Today screen, so the add control is awaited before
            // every tap. The details screen is built from the Intent Today started, and the loop
            // waits until saving makes it finish.
            StubSession.await(() -> today.findViewById(R.id.image_view_click_to_add_ai) != null);
            today.findViewById(R.id.image_view_click_to_add_ai).performClick();
            ActionItemDetailsActivity details = Robolectric.buildActivity(ActionItemDetailsActivity.class, awaitStarted(today)).setup().get();
            ((TextView) details.findViewById(R.id.action_item_name)).setText(name);
            details.onOptionsItemSelected(new RoboMenuItem(R.id.action_ai_save));
            StubSession.await(details::isFinishing);
        }
        // The new items are taken to be the last two entries of boards.actionItems, in the order
        // they were added. Both must carry the same ws value, and the second must be owned by the
        // new user's id.
        int me = StubSession.user(server, "nora.lind@example.com").getInt("id");
        JSONArray items = StubSession.data(server).getJSONObject("boards").getJSONArray("actionItems");
        JSONObject first = items.getJSONObject(items.length() - 2);
        JSONObject second = items.getJSONObject(items.length() - 1);
        assertEquals("Call the bank", first.getString("description"));
        assertEquals("Book the venue", second.getString("description"));
        assertEquals(me, second.getInt("owner"));
        assertEquals(first.getInt("ws"), second.getInt("ws"));

        // A second Today screen built from the same Intent shows what the server now lists. A
        // RecyclerView binds rows only during layout, so each poll lays it out at 1080 by 4000 and
        // reads descriptions from rows whose content_layout carries a Response tag. It clears the
        // list first, so it counts afresh until exactly two rows show.
        TodayActivity again = Robolectric.buildActivity(TodayActivity.class, toToday).setup().get();
        List<String> listed = new ArrayList<>();
        StubSession.await(() -> {
            listed.clear();
            RecyclerView list = again.findViewById(R.id.recyclerView);
            if (list == null) {
                return false;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i).findViewById(R.id.content_layout);
                if (row != null && row.getTag() instanceof Response) {
                    listed.add(((Response) row.getTag()).getDescription());
                }
            }
            return listed.size() == 2;
        });
        assertEquals(Arrays.asList("Call the bank", "Book the venue"), listed);
    }

    @Test
    public void signUpWithATeamStoresTheUserAndOpensToday() throws Exception {
        RegisterActivity register = fillIn("nora.lind@example.com");
        register.findViewById(R.id.button_start).performClick();
        Intent toTeam = awaitStarted(register);
        assertEquals(RegisterTeamActivity.class.getName(), toTeam.getComponent().getClassName());
        // The first step only moves on to RegisterTeamActivity; no account exists until a later
        // step completes sign-up.
        assertNull("the first step creates no one yet", StubSession.user(server, "nora.lind@example.com"));

        RegisterTeamActivity team = Robolectric.buildActivity(RegisterTeamActivity.class, toTeam).setup().get();
        type(team, R.id.edit_text_team_name, "Nordic Sales");
        // One address is added through button_add_member, and a second is left in the field when
        // all done is tapped. The assertions below show that the first became member id 2 next to
        // the new user, while the second is stored only as an invitee.
        type(team, R.id.edit_text_last_email, "ben.ortiz@example.com");
        team.findViewById(R.id.button_add_member).performClick();
        type(team, R.id.edit_text_last_email, "new.hire@example.com");
        team.findViewById(R.id.button_all_done).performClick();
        Intent toToday = awaitStarted(team);
        assertEquals(TodayActivity.class.getName(), toToday.getComponent().getClassName());

        JSONObject user = StubSession.user(server, "nora.lind@example.com");
        assertEquals("Nora", user.getString("firstname"));
        // The team just created is the last entry of the server's team list.
        JSONObject created = StubSession.teams(server).getJSONObject(StubSession.teams(server).length() - 1);
        assertEquals("Nordic Sales", created.getString("name"));
        assertEquals(new JSONArray().put(user.getInt("id")).put(2).toString(), created.getJSONArray("members").toString());
        assertEquals("[\"new.hire@example.com\"]", created.getJSONArray("invitees").toString());
        // Sign-up also leaves the app signed in: the profile description holds the email, the work
        // stream members are marked loaded, and the logged_in preference is true. The chosen
        // password then works for a password-grant login.
        BrilaLorApplication app = (BrilaLorApplication) team.getApplication();
        assertEquals("nora.lind@example.com", app.getUserInfo().getDescription());
        assertTrue(app.isWorkStreamMembersLoaded());
        assertTrue(BrilaLorApplication.getPreferences().getBoolean("logged_in", false));
        assertNotNull(signIn("nora.lind@example.com", "nora-pass"));

        // the new user's Teams screen lists the team
        Activity teams = Robolectric.buildActivity(com.brilalor.android.app.teamwork.TeamsActivity.class,
                new Intent().putExtra("from_index", 6)).setup().get();
        com.woxthebox.draglistview.DragListView list = teams.findViewById(R.id.drag_list_view);
        // The drag list's adapter fills in after a load, so the test waits for exactly one team.
        // It then lays out the inner RecyclerView so that its first row exists before team_name is
        // read.
        StubSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.getRecyclerView().measure(1080, 1920);
        list.getRecyclerView().layout(0, 0, 1080, 1920);
        assertEquals("Nordic Sales", ((android.widget.TextView) list.getRecyclerView().getChildAt(0).findViewById(R.id.team_name)).getText().toString());
        addTwoItemsFromToday(toToday);
    }

    @Test
    public void signUpRefusesAnEmptyFieldAndATakenEmail() throws Exception {
        RegisterActivity register = fillIn("anna.berg@example.com");
        type(register, R.id.edit_text_first_name, "");
        register.findViewById(R.id.button_start).performClick();
        // With null as the reference, the first non-progress dialog counts, here the
        // blank-first-name message.
        assertEquals(register.getString(R.string.text_message_first_name_blank), awaitDialogAfter(null));

        type(register, R.id.edit_text_first_name, "Nora");
        // The blank-name dialog is still the latest one, so it becomes the reference. The next
        // dialog refuses an address that already has an account, and no screen is started.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        register.findViewById(R.id.button_start).performClick();
        assertEquals("This email address is already registered.", awaitDialogAfter(before));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void teamStepRefusesAShortNameAndSkipSignsUpWithoutNamingATeam() throws Exception {
        RegisterActivity register = fillIn("nora.lind@example.com");
        register.findViewById(R.id.button_start).performClick();
        RegisterTeamActivity team = Robolectric.buildActivity(RegisterTeamActivity.class, awaitStarted(register)).setup().get();
        // A two-letter team name is refused with the too-short message. Skip then completes
        // sign-up without a team, so the account exists and its password signs in.
        type(team, R.id.edit_text_team_name, "NS");
        team.findViewById(R.id.button_all_done).performClick();
        assertEquals(team.getString(R.string.text_message_team_name_short), awaitDialogAfter(null));

        team.findViewById(R.id.button_skip).performClick();
        Intent toToday = awaitStarted(team);
        assertEquals(TodayActivity.class.getName(), toToday.getComponent().getClassName());
        assertNotNull(StubSession.user(server, "nora.lind@example.com"));
        assertNotNull(signIn("nora.lind@example.com", "nora-pass"));
        addTwoItemsFromToday(toToday);
    }
}
