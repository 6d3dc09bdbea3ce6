/*
 * Signs in per test, as different users, and drives the BOARD_VIEW request. Each action is sent
 * through StandIn with a parameter map built from alternating key and value arguments. Boards are
 * read back by reloading them and searching their columns by title. Several tests reload a board
 * after a change to confirm the server kept it.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.list.ListItem;
import app.model.Chapter;
import app.service.DataFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandIn;

/** Work stream boards and the my work board, as BoardViewFragment and MyBrilaLorFragment send them. */
@RunWith(RobolectricTestRunner.class)
public class BoardRequestTest {

    private StandIn standIn;
    private BoardRequest boards;

    private void signIn(String email, String password) throws Exception {
        standIn = StandIn.signIn(email, password);
        boards = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Reads the arguments as key then value. Keys must be Strings, while values may be any object,
     * such as the Integer done_items. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, Object> params(Object... pairs) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private boolean send(String action, Object... pairs) throws Exception {
        return standIn.send(boards, action, params(pairs));
    }

    private Board board(String ws) throws Exception {
        // A null work stream id loads the my work board instead of a team board. The send must
        // succeed, and getBoard returns the board parsed last.
        assertTrue(ws == null ? send("my_work_board_view") : send("ai_board", "team_work_id", ws));
        return boards.getBoard();
    }

    /**
     * Matches the exact group name and returns null when no column has it, which tests use to
     * check that a column is hidden.
     */
    private static Column column(Board board, String title) {
        for (ListItem column : board.getChildren()) {
            if (((Column) column).getGroupName().equals(title)) {
                return (Column) column;
            }
        }
        return null;
    }

    private static List<String> ids(Column column) {
        List<String> ids = new ArrayList<>();
        // A column without items has null children, so it is treated as an empty list.
        for (ListItem item : column.getChildren() == null ? new ArrayList<ListItem>() : column.getChildren()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void teamBoardIsParsed() throws Exception {
        signIn("anna.berg@example.com", "anna-pass");
        Board board = board("1");
        assertEquals("1", board.getBoardType());
        assertEquals("Release 2.0", board.getDescription());
        assertEquals("1", board.getParentName());
        assertEquals("1", board.getDueDate());
        assertEquals(4, board.getChildren().size());
        assertEquals("NEXT", ((Column) board.getChildren().get(0)).getGroupName());
        assertEquals("2", ((Column) board.getChildren().get(0)).getStatusCode());
        assertEquals(List.of("201", "205"), ids(column(board, "DOING")));
        WorkItem item = (WorkItem) column(board, "DOING").getChildren().get(0);
        assertEquals("Write the 2.0 release notes", item.getDescription());
        assertEquals("1", item.getOwnerId());
        assertEquals("Anna Berg", item.getSummary());
        assertEquals(2, item.getPageIndex());
        // Anna manages the team; the board is a progress board, so NEXT and PAUSE are present
        assertEquals(1, board.getTaskCount());
        assertTrue(board.isStarred());
        assertTrue(board.isArchived());
    }

    @Test
    public void coManagerFlagArrives() throws Exception {
        signIn("ben.ortiz@example.com", "ben-pass");
        Board board = board("1");
        // The same board seen by another member gives 0 here, where the first test got 1.
        assertEquals(0, board.getTaskCount());
        assertEquals(1, board.getPageIndex());
    }

    @Test
    public void boardOfAnotherTeamIsRefused() throws Exception {
        signIn("ben.ortiz@example.com", "ben-pass");
        // This user is refused team work 3.
        assertFalse(send("ai_board", "team_work_id", "3"));
    }

    @Test
    public void movedItemShowsInItsNewColumn() throws Exception {
        signIn("anna.berg@example.com", "anna-pass");
        // Item 205 moves from column id 1 to column id 0, and the reload shows that column id 0 is
        // the one titled DONE.
        assertTrue(send("change_column", "act_id", "205", "column_id", "1", "new_column_id", "0", "team_work_id", "1"));
        Board board = board("1");
        assertEquals(List.of("201"), ids(column(board, "DOING")));
        // 1 is a done sub-action of 201
        assertEquals(List.of("1", "204", "205"), ids(column(board, "DONE")));
        // on a custom board the column is the board's own
        assertTrue(send("change_column", "act_id", "206", "column_id", "21", "new_column_id", "23", "team_work_id", "2"));
        assertEquals(List.of("206"), ids(column(board("2"), "Shipped")));
        // The source is now 23 because the earlier move put 206 there; a target of 99 is refused.
        assertFalse(send("change_column", "act_id", "206", "column_id", "23", "new_column_id", "99", "team_work_id", "2"));
    }

    @Test
    public void addedItemShowsInItsColumn() throws Exception {
        signIn("anna.berg@example.com", "anna-pass");
        // a progress board sends the column as the state, a custom board as the board column
        assertTrue(send("add_ai", "board_type", "1", "team_work_id", "1", "column_id", "4", "self_id", "1",
                "description", "Update the store listing"));
        // after the paused sub-action 2 of 201
        assertEquals("Update the store listing", ((WorkItem) column(board("1"), "PAUSE").getChildren().get(1)).getDescription());
        // On board 2, column id 23 is Shipped, so the new item lands at the top of that column.
        assertTrue(send("add_ai", "board_type", "2", "team_work_id", "2", "column_id", "23", "self_id", "1",
                "description", "Welcome e-mail"));
        assertEquals("Welcome e-mail", ((WorkItem) column(board("2"), "Shipped").getChildren().get(0)).getDescription());
    }

    @Test
    public void customBoardColumnsAreAddedRenamedAndDeleted() throws Exception {
        signIn("anna.berg@example.com", "anna-pass");
        assertTrue(send("save_column", "team_work_id", "2", "column_name", "Testing"));
        // A new column comes back with null children rather than an empty list.
        Column added = column(board("2"), "Testing");
        assertNull(added.getChildren());
        // Columns are addressed by their status code, read from the reload.
        assertTrue(send("update_column", "team_work_id", "2", "column_id", added.getStatusCode(), "column_name", "QA"));
        // Renaming keeps the count at four: the three columns plus the added one.
        assertEquals(4, board("2").getChildren().size());
        assertTrue(send("delete_column", "column_id", column(board("2"), "QA").getStatusCode()));
        assertEquals(3, board("2").getChildren().size());
        assertFalse(send("delete_column", "column_id", "21"));
        // Adding a column to board 1, a progress board, is refused.
        assertFalse(send("save_column", "team_work_id", "1", "column_name", "Extra"));
    }

    @Test
    public void boardFiltersAndPreferencesAreKept() throws Exception {
        signIn("anna.berg@example.com", "anna-pass");
        // done_items is sent as an Integer, and getStatus later returns it as the string 7.
        assertTrue(send("board_filters", "sub_actions", "1", "highlight_my_items", "0", "done_items", 7));
        assertTrue(send("board_preferences", "tag_id", "1", "team_id", "1", "pause_visible", "on", "next_visible", "off"));
        Board board = board("1");
        assertEquals("1", board.getColor());
        assertEquals("7", board.getStatus());
        assertEquals(3, board.getChildren().size());
        assertNull(column(board, "PAUSE"));
    }

    @Test
    public void myWorkBoardShowsMyItemsAndTheirMoves() throws Exception {
        signIn("anna.berg@example.com", "anna-pass");
        Board board = board(null);
        assertEquals(List.of("201"), ids(column(board, "DOING")));
        assertTrue(((WorkItem) column(board, "DOING").getChildren().get(0)).isVisible());
        assertTrue(send("change_my_work_ai_column", "act_id", "202", "new_column_id", "1"));
        assertTrue(send("update_my_work_column", "column_id", "1", "column_name", "Today"));
        assertTrue(send("my_work_board_filters", "sub_actions", "1", "done_items", 3));
        board = board(null);
        // The renamed column is found as TODAY, in upper case, and now holds 202 after 201.
        assertEquals(List.of("201", "202"), ids(column(board, "TODAY")));
        assertEquals("3", board.getStatus());
        // Ben's item is not in Anna's work
        assertFalse(send("change_my_work_ai_column", "act_id", "205", "new_column_id", "0"));
    }

    @Test
    public void workStreamListCarriesColumns() throws Exception {
        signIn("ben.ortiz@example.com", "ben-pass");
        assertTrue(send("workstream_list"));
        List<Chapter> streams = boards.getWorkstreams();
        assertEquals(2, streams.size());
        Chapter onboarding = streams.get(1);
        assertEquals("2", onboarding.getId());
        assertEquals("Onboarding", onboarding.getName());
        assertEquals(1, onboarding.getTeamId());
        assertEquals("Mobile", onboarding.getTitle());
        // The filters of a work stream are its board columns; the first has id 21, the column used
        // in the custom board moves.
        assertEquals(3, onboarding.getFilters().size());
        assertEquals("21", onboarding.getFilters().get(0).getId());
    }
}
