/*
 * Holds a parsed board-details reply: the board and its columns, which BoardDataHandler fills with
 * TaskGroups; either one may be null.
 */
package app.board2;

import java.util.ArrayList;

import app.list.ListItem;

public class BoardDetails extends ListItem {

    private Board board;

    private String title = "";
    private ArrayList<ListItem> columns;

    public Board getBoard() {
        return this.board;
    }

    public ArrayList<ListItem> getColumns() {
        return this.columns;
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    public void setColumns(ArrayList<ListItem> columns) {
        this.columns = columns;
    }
}
