/*
 * Checks GoalCommentRequest against goal 1's comments as the server holds them: listing them with
 * per-comment flags, adding one, editing by its author only, and searching users to mention. The
 * helpers run fetch_comments again on every call, so each read shows the server's state after the
 * earlier requests in the same test.
 */
package com.brilalor.android.app.objectives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.decor.ObjectiveItem2;
import app.model.Header;
import app.service.DataFactory.DataType;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoalCommentRequestTest extends StandInTest {

    private CommentSection comments() throws InterruptedException {
        return this.<GoalCommentRequest>run(DataType.COMMENTS, "fetch_comments", "goal_id", "1").getCommentSection();
    }

    /**
     * The index is a list position, not a comment id: comment id 2 sits at position 1, as the
     * update test shows.
     */
    private ObjectiveItem2 comment(int index) throws InterruptedException {
        return (ObjectiveItem2) comments().getComments().get(index);
    }

    @Test
    public void commentsCarryWhatIMayDoWithThem() throws Exception {
        CommentSection section = comments();
        assertEquals(2, section.getCommentCount());
        ObjectiveItem2 bens = (ObjectiveItem2) section.getComments().get(0);
        ObjectiveItem2 mine = (ObjectiveItem2) section.getComments().get(1);
        assertEquals("Let us move it first.", mine.getDescription());
        // Position 0 holds the other user's comment and position 1 the signed-in user's, and
        // isOnTrack is true only on the latter.
        assertTrue(mine.isOnTrack());
        assertFalse(bens.isOnTrack());
        // the objective's owner may delete any of its comments
        assertTrue(bens.isLocked());
    }

    @Test
    public void addedCommentIsListedAndOnlyTheAuthorEditsOne() throws Exception {
        run(DataType.COMMENTS, "add", "goal_id", "1", "comment", URLEncoder.encode("Done with the profiling?", "UTF-8"),
                "tagged_used_ids", new ArrayList<>(Collections.singletonList("2")));
        // action() is expected to name the action just sent, so this checks that the add reached
        // the server as "add".
        assertEquals("add", action());
        // The new comment is appended after the two existing ones, at position 2.
        assertEquals("Done with the profiling?", comment(2).getDescription());

        run(DataType.COMMENTS, "update", "goal_id", "1", "comment_id", "2", "comment", URLEncoder.encode("Move it this week.", "UTF-8"));
        assertEquals("Move it this week.", comment(1).getDescription());

        // Comment id 1 belongs to the other user, so the server refuses the edit and sets failed;
        // the text at position 0 stays as it was.
        run(DataType.COMMENTS, "update", "goal_id", "1", "comment_id", "1", "comment", "Not mine");
        assertNotNull(failed);
        assertEquals("Profiling shows the database on the main thread.", comment(0).getDescription());
    }

    @Test
    public void mentionUsersMatchTheTerm() throws Exception {
        GoalCommentRequest request = run(DataType.COMMENTS, "fetch_comments_mention_user", "org_user_name", "ch");
        assertEquals(1, request.getMentionUsers().size());
        assertEquals("Chloe Ng", ((Header) request.getMentionUsers().get(0)).getName());
    }
}
