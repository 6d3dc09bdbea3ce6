/*
 * Drives the member profile data fetcher against a stub server started for a signed-in session,
 * keyed and parameterised the way the profile screens do. Each fetch sets the profile id
 * parameter, a composite key whose second part names the action, and one shared listener, then
 * executes and blocks on that listener. The fetcher is reused across fetches, so later actions are
 * checked on the profile object an earlier getProfile returned. A rating submitted through the
 * rating task is then expected to appear as a badge in the receiver's profile.
 */
package com.brilalor.android.app.memberprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import app.async.SubmitRatingTask;
import app.decor.SwipeObjectiveItem;
import app.request.CompositeKey;
import app.service.DataFactory;
import com.brilalor.android.app.objectives.GoalDetail;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;
import stubs.StubSession;

/** MemberProfileFetcher keyed and parameterised as the member profile fragments do. */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileFetcherTest {

    private StubServer server;
    /**
     * One listener serves every fetch of a test; fetch hands it to the fetcher each time and
     * returns whatever its await yields.
     */
    private final StubSession.Answer answer = new StubSession.Answer();
    private MemberProfileFetcher fetcher;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        // The cast relies on the factory mapping MEMBER_PROFILE to a MemberProfileFetcher; any
        // other type would throw ClassCastException here.
        fetcher = (MemberProfileFetcher) DataFactory.getInstance(DataFactory.DataType.MEMBER_PROFILE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Params and key are set before execute, and await blocks right after it, so the returned
     * answer is the one for this action and profile id.
     */
    private StubSession.Answer fetch(String action, String profileId) throws InterruptedException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_profile_id", profileId);
        fetcher.setParams(params);
        fetcher.setKey(new CompositeKey("member_profile", action));
        fetcher.setListener(answer);
        fetcher.execute(true);
        return answer.await();
    }

    @Test
    public void profileIsParsedIntoWhatTheScreenShows() throws Exception {
        // A successful fetch reports the action name it ran as success, so comparing it to the
        // action string confirms which request finished.
        assertEquals("fetch_member_profile", fetch("fetch_member_profile", "2").success);
        MemberProfile profile = fetcher.getProfile();
        assertEquals("2", profile.getUserId());
        assertEquals("Ben Ortiz", profile.getFullName());
        assertEquals("Anna Berg", profile.getManagerName());
        assertEquals("1", profile.getManagerId());
        assertEquals("Android and coffee.", profile.getAboutMe());
        // Progress and counts come back as strings: 0% achieved, 0 completed and 2 pending for
        // this member.
        assertEquals("0%", profile.getProgress());
        assertEquals("0", profile.getCompletedCount());
        assertEquals("2", profile.getPendingCount());
        // The key-result list holds general items, so the first one is cast to GoalDetail; owner
        // name 0 and goal name "of 100" are the values the parser puts in those fields for this
        // key result.
        GoalDetail keyResult = (GoalDetail) profile.getKeyResultList().get(0);
        assertEquals("4", keyResult.getKey());
        assertEquals("0", keyResult.getOwnerName());
        assertEquals("of 100", keyResult.getGoalName());
        // "Fewer crashes" is due 2030-01-01 (1893456000)
        assertEquals((1893456000L - System.currentTimeMillis() / 1000) / 86400,
                ((SwipeObjectiveItem) profile.getObjectives().get(0)).getDaysLeft());
        MemberProfileBadge badge = profile.getBadges().get(0);
        assertEquals("Problem Solver", badge.getName());
        // getFrom returns the giver's name already formatted with a leading dash and space, not
        // the bare name.
        assertEquals("- Anna Berg", badge.getFrom());
        assertEquals("1", profile.getBadgesReceived());
        assertEquals("Release 2.0", profile.getRecentWorkstreams().get(0).getWorkstreamName());
        assertEquals(2, profile.getTeam().length());
    }

    @Test
    public void tabsRefreshTheirListOnTheLoadedProfile() throws Exception {
        // The profile reference is taken once; the later fetches with other actions must update
        // this same object for the assertions below to hold.
        fetch("fetch_member_profile", "2");
        MemberProfile profile = fetcher.getProfile();

        assertEquals("fetch_member_objectives", fetch("fetch_member_objectives", "1").success);
        assertEquals("1", profile.getObjectives().get(0).getKey());
        // Fetching objectives leaves the key-result list at its single entry; only the key-result
        // action extends it, so a second entry with key 2 appears.
        assertEquals(1, profile.getKeyResultList().size());

        fetch("fetch_member_key_results", "1");
        assertEquals("2", profile.getKeyResultList().get(1).getKey());
    }

    @Test
    public void anUnknownMemberIsAnError() throws Exception {
        // Id 99 is no member on the stub server, so the listener gets an error instead of a
        // success.
        assertNotNull(fetch("fetch_member_profile", "99").error);
    }

    @Test
    public void aGivenBadgeShowsInTheReceiversProfile() throws Exception {
        // One-element array so the anonymous handler can store the result that the test then
        // polls.
        int[] outcome = {0};
        // The handler runs on the main looper and records the message's what code; 0 means no
        // message has arrived yet.
        SubmitRatingTask task = new SubmitRatingTask(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                outcome[0] = msg.what;
            }
        });
        // The fetch below loads member 3's profile, whose first badge must be the one created by
        // this rating, recognised by its comment.
        task.setRank(3);
        task.setMemberId(3);
        task.setTeamId(1);
        task.setActId(11);
        task.setComment("Thanks for the new icons");
        task.execute();
        // Polls until the handler has stored a nonzero what code, then checks it is the expected
        // one.
        StubSession.await(() -> outcome[0] != 0);
        assertEquals(782, outcome[0]);

        fetch("fetch_member_profile", "3");
        MemberProfileBadge badge = fetcher.getProfile().getBadges().get(0);
        assertEquals("Go-Getter", badge.getName());
        assertEquals("go_getter.png", badge.getImageUrl());
        assertEquals("Thanks for the new icons", badge.getComment());
    }
}
