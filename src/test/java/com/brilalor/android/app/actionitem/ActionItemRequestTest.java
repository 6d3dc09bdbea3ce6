/*
 * Checks the request object behind the action-item screens against a signed-in stub server, one
 * action at a time. Each test sends a named action with a parameter map through the ACTION_ITEM
 * request from DataFactory, then reads the parsed answer back from getters on that same object.
 * The error, if any, is read from the stub's error field, which ok() requires to be null. The
 * history tests use ActionItemHistoryLoader through standIn.answer instead. A stub is signed in
 * before each test and stopped after it, and the expected values are those of the items the stub
 * serves (201, 202, 204, 207).
 */
package com.brilalor.android.app.actionitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.history.AIHistoryData;
import ai.history.ActionItem;
import ai.history.CommentItem;
import app.list.ListItem;
import app.model.Header;
import app.model.Track;
import app.service.DataFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ActionItemRequestTest {

    /**
     * The signed-in stub for the current test; send() goes through it and its error field tells
     * whether the last action failed.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.signIn("anna.berg@example.com", "anna-pass");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Sends one action as the screens do, on the shared request, and waits for its answer. */
    private ActionItemRequest send(String action, Object... params) throws InterruptedException {
        // The answer is read from this same object after the send, so the request itself is
        // returned rather than a separate result.
        ActionItemRequest request = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        HashMap<String, Object> map = new HashMap<>();
        // params alternate name and value, for example ("ai_id", "207", "state", 4) gives
        // {ai_id="207", state=4}. An odd count throws ArrayIndexOutOfBoundsException at params[i +
        // 1], and a repeated name keeps the later value.
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        standIn.send(request, action, map);
        return request;
    }

    private ActionItemRequest ok(String action, Object... params) throws InterruptedException {
        ActionItemRequest request = send(action, params);
        // A null error means the action succeeded; when it is not null, the stub's message is put
        // in the failure text so the cause shows.
        assertNull(action + " failed: " + (standIn.error != null ? standIn.error.getMessage() : ""), standIn.error);
        return request;
    }

    private ActionItem fetch(String id) throws InterruptedException {
        return ok("fetch_ai", "ai_id", id).getActionItem();
    }

    @Test
    public void fetchParsesTheFieldsTheDetailsScreenReads() throws Exception {
        ActionItem item = fetch("201");
        assertEquals("201", item.getId());
        assertEquals("Write the 2.0 release notes", item.getName());
        // The four values are compared as one list so a single failure shows all of them.
        assertEquals(Arrays.asList("1", "2", "1", "2"),
                Arrays.asList(item.getState(), item.getLevel(), item.getPriorityName(), item.getSortOrder()));
        // The owner value is a seeded number moved by StubServer.SEED_SHIFT, so the expectation
        // follows whatever shift the stub applies.
        assertEquals(String.valueOf(1797328800L + stubs.StubServer.SEED_SHIFT), item.getOwner());
        assertEquals("1", item.getAssignee());
        assertEquals("Anna Berg", item.getLabel());
        assertEquals(Arrays.asList("1", "Mobile", "1", "Release 2.0"),
                Arrays.asList(item.getLinkUrl(), item.getTitle(), item.getNotes(), item.getCreator()));
        assertEquals(1, item.getUnits());
        assertEquals(2, item.getQuantity());
        assertEquals(3, item.getCommentCount());
        assertEquals(2, item.getLikeCount());
        assertEquals(1, item.getPosition());
        assertTrue(item.isFlagged());
    }

    @Test
    public void createThenFetchReturnsTheNewItem() throws Exception {
        // The checklist and comments go into the map as JSONArray values, unlike the other
        // parameters, which are strings.
        JSONArray checklist = new JSONArray().put(new JSONObject().put("subTaskDesc", "Draft").put("isChecked", true));
        JSONArray comments = new JSONArray().put(new JSONObject().put("commentDesc", "First!"));
        ActionItemRequest request = ok("create_ai", "assign", "2", "description", "Plan the beta",
                "due_date", "Jan 5, 2030", "note", "<p>Beta</p>", "priority", "1", "rag", "1", "state", "2",
                "effort", "3", "workstream", "2", "actionType", "createAI", "loopAddedMembers", "1~3",
                "checklist", checklist, "comments", comments);
        String id = request.getNewActionItemId();
        // The new id comes from the create answer and must be there before the item can be fetched
        // back.
        assertFalse(id.isEmpty());

        ActionItem item = fetch(id);
        assertEquals("Plan the beta", item.getName());
        assertEquals("<p>Beta</p>", item.getSummary());
        assertEquals("1893801600", item.getOwner());
        assertEquals("2", item.getAssignee());
        assertEquals("2", item.getNotes());
        // Together with the update test this shows how the fields map: state→getState,
        // rag→getLevel, priority→getPriorityName, effort→getSortOrder. Here state 2, rag 1,
        // priority 1 and effort 3 give ("2", "1", "1", "3").
        assertEquals(Arrays.asList("2", "1", "1", "3"),
                Arrays.asList(item.getState(), item.getLevel(), item.getPriorityName(), item.getSortOrder()));
        assertEquals(1, item.getUnits());
        assertEquals(1, item.getQuantity());
        assertEquals(1, item.getCommentCount());
        assertEquals(2, item.getLikeCount());
    }

    @Test
    public void updateIsStored() throws Exception {
        ok("update_ai", "ai_id", "207", "assign", "3", "description", "Shorten the form", "note", "Two fields",
                "priority", "1", "rag", "2", "state", "1", "effort", "1", "workstream", "1", "due_date", "Mar 2, 2031");
        ActionItem item = fetch("207");
        assertEquals("Shorten the form", item.getName());
        assertEquals("Two fields", item.getSummary());
        assertEquals("3", item.getAssignee());
        assertEquals("1", item.getNotes());
        assertEquals(Arrays.asList("1", "2", "1", "1"),
                Arrays.asList(item.getState(), item.getLevel(), item.getPriorityName(), item.getSortOrder()));
        assertEquals("1930176000", item.getOwner());
    }

    @Test
    public void deletedItemIsRefusedAndTheErrorBodyIsRead() throws Exception {
        ok("delete_ai", "ai_id", "204");
        // send rather than ok, because this fetch is expected to fail; the message is then read
        // from the error body on the request.
        ActionItemRequest request = send("fetch_ai", "ai_id", "204");
        assertNotNull(standIn.error);
        assertEquals("Action item not found.", request.getErrorMessage());
    }

    @Test
    public void stateUpdateIsStoredAndAPingInTheHistory() throws Exception {
        // The state goes in as an int here, and the ping's ai_id as an int, so the map carries
        // numbers as well as strings.
        ok("update_ai_state", "ai_id", "207", "state", 4);
        assertEquals("4", fetch("207").getState());
        ok("ping_ai", "ai_id", 207);

        ActionItemHistoryLoader loader = new ActionItemHistoryLoader();
        standIn.answer(listener -> loader.fetchHistory("207", new ArrayList<>(), listener));
        ArrayList<ListItem> rows = loader.getHistory().getHistoryItems();
        // Only the ping shows up as a history row; the state change made just before adds none.
        assertEquals(1, rows.size());
        assertEquals("pinged Ben Ortiz", ((AIHistoryData) rows.get(0)).getHistoryText());
    }

    @Test
    public void historyPagesFromTheRowsAlreadyHeld() throws Exception {
        ActionItemHistoryLoader loader = new ActionItemHistoryLoader();
        ArrayList<ListItem> held = new ArrayList<>();
        // An empty held list asks for the first page of the history.
        standIn.answer(listener -> loader.fetchHistory("201", held, listener));
        assertEquals("Write the 2.0 release notes", loader.getHistory().getDescription());
        List<ListItem> first = loader.getHistory().getHistoryItems();
        assertEquals(3, first.size());
        assertEquals("Anna Berg", ((AIHistoryData) first.get(0)).getUserName());

        // With the first two rows held, the loader asks only for what follows them, so the next
        // answer is the one row left of the three.
        held.addAll(first.subList(0, 2));
        standIn.answer(listener -> loader.fetchHistory("201", held, listener));
        List<ListItem> next = loader.getHistory().getHistoryItems();
        assertEquals(1, next.size());
        assertEquals("created the action item", ((AIHistoryData) next.get(0)).getHistoryText());
    }

    @Test
    public void commentsComeParentThenItsReplies() throws Exception {
        List<ListItem> comments = ok("fetch_action_items_comments", "ai_id", 201).getComments();
        assertEquals(3, comments.size());
        // A comment row's priority holds its ItemType ordinal, and that is what tells a parent
        // comment from a reply.
        int parent = ListItem.ItemType.AI_PARENT_COMMENT.ordinal();
        int child = ListItem.ItemType.AI_CHILD_COMMENT.ordinal();
        assertEquals(Arrays.asList(parent, child, parent),
                Arrays.asList(comments.get(0).getPriority(), comments.get(1).getPriority(), comments.get(2).getPriority()));
        CommentItem reply = (CommentItem) comments.get(1);
        assertEquals("4", reply.getCommentId());
        assertEquals("Thanks, reading it now.", reply.getComment());
        assertEquals("Anna Berg", reply.getCommenterName());
    }

    @Test
    public void commentIsAddedRepliedToEditedAndDeleted() throws Exception {
        ok("add_action_item_comment", "ai_id", "207", "comment_string", "Hi @Ben",
                "tagged_used_ids", new ArrayList<>(Arrays.asList("2")));
        // Item 207 starts with no comments (the count is 0 after the delete), so the new comment
        // is the first row.
        CommentItem added = (CommentItem) ok("fetch_action_items_comments", "ai_id", 207).getComments().get(0);
        assertEquals("Hi @Ben", added.getComment());

        ok("reply_action_item_comment", "ai_id", "207", "parent_comment_id", added.getCommentId(),
                "comment_string", "On it");
        ok("edit_action_item_comment", "comment_id", added.getCommentId(), "comment_string", "Hello @Ben");
        List<ListItem> comments = ok("fetch_action_items_comments", "ai_id", 207).getComments();
        assertEquals("Hello @Ben", ((CommentItem) comments.get(0)).getComment());
        assertEquals("On it", ((CommentItem) comments.get(1)).getComment());
        assertEquals(ListItem.ItemType.AI_CHILD_COMMENT.ordinal(), comments.get(1).getPriority());

        // the ids go in the body of the DELETE; the reply goes with its comment
        ok("delete_action_item_comment", "comment_id", added.getCommentId());
        // Zero rows means the reply was removed together with its parent.
        assertEquals(0, ok("fetch_action_items_comments", "ai_id", 207).getComments().size());
    }

    @Test
    public void loopMembersAreSearchedAddedAndRemoved() throws Exception {
        // An item with no loop members gives null, not an empty list.
        assertNull(ok("tw_fetch_looped_members", "ai_id", "202").getLoopMembers());
        List<ListItem> found = ok("tw_fetch_add_to_loop_mem", "loop_member_name", "chl").getAddToLoopMembers();
        assertEquals(1, found.size());
        assertEquals("Chloe Ng", ((Header) found.get(0)).getName());

        ok("add_member_to_loop", "ai_id", "207", "member_id", found.get(0).getId());
        // After Chloe is added and member 1 is removed, only member 3 is left.
        ok("delete_member_from_loop", "ai_id", "207", "member_id", "1");
        List<ListItem> loop = ok("tw_fetch_looped_members", "ai_id", "207").getLoopMembers();
        assertEquals(1, loop.size());
        assertEquals("3", loop.get(0).getId());
        assertEquals("Chloe Ng", ((Header) loop.get(0)).getName());
    }

    @Test
    public void searchesReadUsersAndAnEmptyAnswerClearsAssignees() throws Exception {
        ActionItemRequest request = ok("tw_assignee_mem", "assignee_term", "ben");
        assertEquals("2", request.getAssignees().get(0).getId());
        // A search with no match sets the assignees to null, replacing the earlier answer on the
        // shared request.
        assertNull(ok("tw_assignee_mem", "assignee_term", "nobody").getAssignees());

        List<ListItem> mentions = ok("fetch_comments_mention_user", "org_user_name", "ann").getMentionUsers();
        assertEquals(1, mentions.size());
        assertEquals("1", mentions.get(0).getId());
        assertEquals("Anna Berg", ((Header) mentions.get(0)).getName());
    }

    @Test
    public void workStreamsGiveTheDefaultWorkStream() throws Exception {
        assertEquals("1", ok("tw_ws_mem").getWorkspace().getDefaultWorkspaceId());
    }

    @Test
    public void teamWorkListsOpenOrDoneItemsOfTheWorkStream() throws Exception {
        // The open states are passed as one comma-separated string; the done list is asked for
        // with state "0".
        List<Track> open = ok("ai_team_work", "team_work_id", "1", "state", "1,2,4").getTeamWork().getActionItems();
        assertEquals(3, open.size()); // 201, 202, 205
        assertEquals(201, open.get(0).getActivityId());
        List<Track> finished = ok("ai_team_work_done", "team_work_id", "1", "state", "0").getTeamWork().getActionItems();
        assertEquals(1, finished.size());
        assertEquals(204, finished.get(0).getActivityId());
    }
}
