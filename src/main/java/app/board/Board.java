package app.board;

/**
 * A workstream's board as BoardRequest parses it: the columns are its children.
 */
public class Board extends WorkList {
}
