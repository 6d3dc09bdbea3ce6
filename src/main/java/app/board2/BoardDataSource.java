/*
 * Carries the board menu's three sections from the data handler to the fragment that builds
 * adapters from it: each section is a list of ListItem rows plus a header colour string. Fields
 * stay null until set. The getters return the stored lists themselves, so a caller that changes a
 * returned list changes this object's list too.
 */
package app.board2;

import app.list.ListItem;
import java.util.ArrayList;

/**
 * The board menu: default boards, visual boards and team groups, each with its header colour.
 */
public class BoardDataSource {
    private ArrayList<ListItem> boards;
    /**
     * Colours are kept in whatever string form the parser gives; nothing here parses or validates
     * them.
     */
    private String boardsColor;
    private ArrayList<ListItem> visualBoards;
    private String visualBoardsColor;
    private ArrayList<ListItem> teams;
    private String teamsColor;

    public ArrayList<ListItem> getBoards() {
        return boards;
    }

    public void setBoards(ArrayList<ListItem> boards) {
        this.boards = boards;
    }

    public String getBoardsColor() {
        return boardsColor;
    }

    public void setBoardsColor(String boardsColor) {
        this.boardsColor = boardsColor;
    }

    public ArrayList<ListItem> getVisualBoards() {
        return visualBoards;
    }

    public void setVisualBoards(ArrayList<ListItem> visualBoards) {
        this.visualBoards = visualBoards;
    }

    public String getVisualBoardsColor() {
        return visualBoardsColor;
    }

    public void setVisualBoardsColor(String visualBoardsColor) {
        this.visualBoardsColor = visualBoardsColor;
    }

    public ArrayList<ListItem> getTeams() {
        return teams;
    }

    public void setTeams(ArrayList<ListItem> teams) {
        this.teams = teams;
    }

    public String getTeamsColor() {
        return teamsColor;
    }

    public void setTeamsColor(String teamsColor) {
        this.teamsColor = teamsColor;
    }
}
