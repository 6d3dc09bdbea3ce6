/*
 * Drives the BOARDS request for board 1 by default. send adds key_board_Id 1 before the caller's
 * pairs, so any pair with that key overrides it. columns() reloads the board details and flattens
 * them into card texts per column, and most edits are checked by comparing that result. Each
 * reload replaces the details that columnId reads, so columnId needs a load first.
 */
package app.board2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.TaskGroup;
import app.list.ListItem;
import app.service.DataFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandIn;

/** The board menu and the shared boards, as the board screens send them, signed in as Anna. */
@RunWith(RobolectricTestRunner.class)
public class BoardDataHandlerTest {

    private StandIn standIn;
    private BoardDataHandler boards;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.signIn("anna.berg@example.com", "anna-pass");
        boards = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private boolean send(String action, Object... pairs) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_board_Id", "1");
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return standIn.send(boards, action, params);
    }

    /** The card texts of each column of board 1, column by column. */
    private List<List<String>> columns() throws Exception {
        // Fails the test if the load is refused; column_width is sent as an Integer.
        assertTrue(send("board_details", "column_width", 300));
        List<List<String>> columns = new ArrayList<>();
        for (ListItem column : boards.getBoardDetails().getColumns()) {
            List<String> cards = new ArrayList<>();
            columns.add(cards);
            // Columns without cards have null children and come out as empty lists.
            for (ListItem card : ((TaskGroup) column).getChildren() == null ? new ArrayList<ListItem>() : ((TaskGroup) column).getChildren()) {
                cards.add(((BoardItem) card).getDescription());
            }
        }
        return columns;
    }

    private String columnId(int index) {
        return boards.getBoardDetails().getColumns().get(index).getId();
    }

    @Test
    public void boardMenuIsParsed() throws Exception {
        assertTrue(send("board_list"));
        // getBoards mixes work stream items and plain board items, so each entry is cast to the
        // type expected at its position.
        BoardDataSource menu = boards.getBoardMenu();
        assertEquals(2, menu.getBoards().size());
        assertEquals("Release 2.0", ((WorkstreamItem) menu.getBoards().get(0)).getName());
        assertEquals("Roadmap", ((ExtendedBoardItem) menu.getBoards().get(1)).getTitle());
        assertEquals(2, menu.getVisualBoards().size());
        assertEquals("Sprint retro", ((ExtendedBoardItem) menu.getVisualBoards().get(0)).getTitle());
        BoardGroup mobile = (BoardGroup) menu.getTeams().get(0);
        assertEquals("Mobile", mobile.getName());
        assertEquals("3", mobile.getMemberCount());
        WorkstreamItem release = (WorkstreamItem) mobile.getBoards().get(0);
        assertEquals("2", release.getDoingCount());
        assertEquals("2", release.getRiskCount());
        assertEquals("1", release.getTeamId());
        // visual boards and team work streams, for the search
        assertEquals(5, boards.getAllBoards().size());
    }

    @Test
    public void reorderedFavoritesKeepTheirOrder() throws Exception {
        // The ids are sent in the wanted order, and reloading the menu checks that the order was
        // saved.
        assertTrue(send("sort_board_favorites", "fav_board_list", new ArrayList<Object>(List.of("2", "1"))));
        assertTrue(send("board_list"));
        assertEquals("Roadmap", ((ExtendedBoardItem) boards.getBoardMenu().getBoards().get(0)).getTitle());
    }

    @Test
    public void boardDetailsAreParsed() throws Exception {
        // columns() both loads board 1 and returns its cards, so the calls below read the details
        // it parsed.
        assertEquals(List.of(List.of("Fast code reviews"), List.of("Flaky tests", "Late designs")), columns());
        Board board = boards.getBoardDetails().getBoard();
        assertEquals("Sprint retro", board.getName());
        assertTrue(board.isEditable());
        TaskGroup wentWell = (TaskGroup) boards.getBoardDetails().getColumns().get(0);
        assertEquals("Went well", wentWell.getGroupName());
        assertEquals("#388E3C", wentWell.getOwner());
        // Overriding key_board_Id with 9 gets a refusal.
        assertFalse(send("board_details", "key_board_Id", "9", "column_width", 300));
    }

    @Test
    public void movedCardShowsInItsNewColumn() throws Exception {
        columns();
        // id_list gives the target column's card order after the move, which is why the moved card
        // comes first.
        assertTrue(send("change_column", "item_id", "303", "column_id", columnId(1), "new_column_id", columnId(0),
                "id_list", new ArrayList<Object>(List.of("303", "301"))));
        assertEquals(List.of(List.of("Late designs", "Fast code reviews"), List.of("Flaky tests")), columns());
        // The same move sent again, without id_list, is refused.
        assertFalse(send("change_column", "item_id", "303", "column_id", columnId(1), "new_column_id", columnId(0)));
    }

    @Test
    public void columnsAreAddedRenamedAndDeleted() throws Exception {
        assertTrue(send("save_column", "column_name", "Actions"));
        // The new column comes last, so index 2 addresses it in the rename below.
        assertEquals(3, columns().size());
        assertTrue(send("update_column", "column_id", columnId(2), "column_name", "Next steps"));
        columns();
        assertEquals("Next steps", ((TaskGroup) boards.getBoardDetails().getColumns().get(2)).getGroupName());
        assertTrue(send("delete_column", "column_id", columnId(0)));
        // Deleting the first column removes its card as well, while the added column stays, empty.
        assertEquals(List.of(List.of("Flaky tests", "Late designs"), List.of()), columns());
    }

    @Test
    public void cardsAreAddedEditedAndDeleted() throws Exception {
        columns();
        // Without item_id, save_free_text adds a card at the end of the column; with item_id it
        // replaces that card's text.
        assertTrue(send("save_free_text", "column_id", columnId(0), "description", "Pairing"));
        assertTrue(send("save_free_text", "column_id", columnId(1), "item_id", "302", "description", "Flaky UI tests"));
        assertTrue(send("delete_board_item", "item_id", "303"));
        assertEquals(List.of(List.of("Fast code reviews", "Pairing"), List.of("Flaky UI tests")), columns());
        // A second delete of the same card is refused.
        assertFalse(send("delete_board_item", "item_id", "303"));
    }

    @Test
    public void onlyTheOwnerEditsTheBoardHeader() throws Exception {
        assertTrue(send("filter_save_board_info", "board_name", "Retro", "board_info", "Every other Friday"));
        columns();
        assertEquals("Retro", boards.getBoardDetails().getBoard().getName());
        assertEquals("Every other Friday", boards.getBoardDetails().getBoard().getDescription());
        // Board 2 loads but is not editable for this user, and saving its header is refused.
        assertTrue(send("board_details", "key_board_Id", "2", "column_width", 300));
        assertFalse(boards.getBoardDetails().getBoard().isEditable());
        assertFalse(send("filter_save_board_info", "key_board_Id", "2", "board_name", "Mine now"));
    }
}
