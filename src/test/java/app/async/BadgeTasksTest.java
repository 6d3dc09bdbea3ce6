/*
 * Runs three background tasks against a session started for one user, and checks the message code
 * each task posts to a main-looper handler along with what the task hands to its receiver. The
 * handler only records msg.what in code. awaitCode waits for that field to become nonzero and then
 * resets it to 0, so a test that runs two tasks reads each code separately.
 */
package app.async;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import app.callback.EmailListReceiver;
import app.model.Credential;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;
import stubs.StubSession;

/** The badge and invitation tasks, with the handler codes their screens act on. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTasksTest {

    private StubServer server;
    private int code;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            code = msg.what;
        }
    };

    /** InviteToBrilaLorActivity's part: it receives the refused addresses. */
    public static class InviteScreen extends Activity implements EmailListReceiver {
        List<String> emails;

        @Override
        public void receiveEmails(List<String> emails) {
            this.emails = emails;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int awaitCode() throws InterruptedException {
        StubSession.await(() -> code != 0);
        int got = code;
        code = 0;
        return got;
    }

    @Test
    public void receiversAreMyTeamMates() throws Exception {
        // A one-element array lets the lambda store the list, since Java lambdas can capture only
        // effectively final locals.
        List<Credential>[] received = new List[1];
        new FetchTaskListTask(credentials -> received[0] = credentials, handler).execute();
        assertEquals(784, awaitCode());
        assertEquals(2, received[0].size());
        assertEquals(2, received[0].get(0).getVersion());
        assertEquals("Chloe", received[0].get(1).getName());
    }

    @Test
    public void anUnknownBadgeIsRefused() throws Exception {
        SubmitRatingTask task = new SubmitRatingTask(handler);
        task.setRank(9);
        task.setMemberId(2);
        task.setComment("");
        task.execute();
        assertEquals(783, awaitCode());
    }

    @Test
    public void invitesNewAddressesAndNamesTheTakenOnes() throws Exception {
        InviteScreen screen = new InviteScreen();
        InviteEmailsTask task = new InviteEmailsTask(screen, handler);
        task.setEmails(Arrays.asList("dana@example.com", "eli@example.com"));
        task.execute();
        assertEquals(770, awaitCode());

        // A new task object is built for the second run rather than executing the first one again.
        task = new InviteEmailsTask(screen, handler);
        // The middle address was invited by the first run, so this run relies on that one having
        // finished. The screen receives only the first two addresses, in the order they were sent.
        task.setEmails(Arrays.asList("ben.ortiz@example.com", "dana@example.com", "finn@example.com"));
        task.execute();
        assertEquals(771, awaitCode());
        assertEquals(Arrays.asList("ben.ortiz@example.com", "dana@example.com"), screen.emails);
    }
}
