/*
 * Drives NotificationPresenter directly against a signed-in stub server, with a StubSession.Answer
 * as its callback. Each request reports through that answer, and await returns its success tag or
 * retry flag. After that, the presenter's lists, emoji ids and error message are read. Tests cover
 * the full list and paging from it, the two filters, reactions, and the retry path when the stored
 * token is bad.
 */
package com.brilalor.android.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.list.ListItem;
import app.model.TaskDetails;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StubServer;
import stubs.StubSession;

/** NotificationRequest through NotificationPresenter, as NotificationsFragment uses it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRequestTest {

    private StubServer server;
    /**
     * One answer serves every request in a test. Each request is awaited before the next is made,
     * so each result read belongs to the request just sent.
     */
    private final StubSession.Answer answer = new StubSession.Answer();
    private NotificationPresenter presenter;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        presenter = new NotificationPresenter(answer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts every item to TaskDetails, so a list holding any other ListItem type would throw
     * ClassCastException here.
     */
    private List<String> ids(List<ListItem> items) {
        List<String> ids = new ArrayList<>();
        for (ListItem item : items) {
            ids.add(((TaskDetails) item).getId());
        }
        return ids;
    }

    @Test
    public void listsNewestFirstAndPagesFromTheLoadedCount() throws Exception {
        // An empty list of loaded items asks for the first page.
        presenter.requestNotifications("show_all_notifications", new ArrayList<>());
        assertEquals("show_all_notifications", answer.await().success);
        List<ListItem> first = presenter.getAllNotifications();
        // The seed gives six items in exactly this order, and emoji ids 1 to 3.
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "129"), ids(first));
        assertEquals(Arrays.asList(1, 2, 3), presenter.getEmojiIds());
        TaskDetails assigned = (TaskDetails) first.get(0);
        assertEquals("Ben Ortiz", assigned.getUserFullName());
        assertEquals("activity", assigned.getType());
        assertEquals("assigned", assigned.getActionType());
        assertEquals(202, assigned.getActivityId());
        // Emoji group 1 of the first item already holds the user who assigned it.
        assertEquals("Ben Ortiz", assigned.getGroups().get(1).get(0).getUserName());
        TaskDetails meeting = (TaskDetails) first.get(2);
        assertEquals("102", meeting.getMeetingId());
        assertEquals("1", meeting.getMeetingType());

        // Passing the first three loaded items as already loaded makes the next page start after
        // them. Only the last three of the six come back: 104, 105 and 129.
        presenter.requestNotifications("show_all_notifications", new ArrayList<>(first.subList(0, 3)));
        answer.await();
        assertEquals(Arrays.asList("104", "105", "129"), ids(presenter.getAllNotifications()));
    }

    @Test
    public void filtersAssignedAndOkrNotifications() throws Exception {
        presenter.requestNotifications("assignee_notifications", new ArrayList<>());
        answer.await();
        assertEquals(Arrays.asList("101", "105"), ids(presenter.getAssignedNotifications()));

        presenter.requestNotifications("okr_notifications", new ArrayList<>());
        answer.await();
        List<ListItem> okr = presenter.getAssignedNotifications();
        assertEquals(Arrays.asList("102", "129"), ids(okr));
        assertEquals("1", ((TaskDetails) okr.get(0)).getMetricId());
        assertEquals("1", ((TaskDetails) okr.get(0)).getGoalId());
    }

    @Test
    public void reactionStoresTheEmojisUsersOrTheServersError() throws Exception {
        presenter.requestNotifications("show_all_notifications", new ArrayList<>());
        answer.await();
        TaskDetails mention = (TaskDetails) presenter.getAllNotifications().get(4);

        // With 1 as the second argument, the signed-in user appears in group 2. With 2 as the
        // second argument, group 2 is empty again. An emoji id of 9, outside the ids 1 to 3, makes
        // the server's error text the error message.
        presenter.requestReaction(mention, 1, 2);
        assertEquals("notifications_reactions", answer.await().success);
        // A successful reaction leaves the error message empty.
        assertEquals("", presenter.getErrorMessage());
        assertEquals("Anna Berg", mention.getGroups().get(2).get(0).getUserName());

        presenter.requestReaction(mention, 2, 2);
        answer.await();
        assertTrue(mention.getGroups().get(2).isEmpty());

        presenter.requestReaction(mention, 1, 9);
        answer.await();
        assertEquals("Unknown reaction.", presenter.getErrorMessage());
    }

    @Test
    public void withoutValidTokenTheScreenIsToldToRetry() throws Exception {
        // Overwrites the stored auth token before the request. The answer must then carry retry
        // rather than a success tag.
        org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", 0)
                .edit().putString("auth_token", "expired").commit();
        presenter.requestNotifications("show_all_notifications", new ArrayList<>());
        assertTrue(answer.await().retry);
    }
}
