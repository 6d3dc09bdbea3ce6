package app.board;

/**
 * One column of a board: its id, status code, title and its cards as children.
 */
public class Column extends TaskGroup {
}
