/*
 * A team row of the board menu that also holds its workstream boards as a list of child rows;
 * getBoards returns that stored list itself.
 */
package app.board2;

import app.list.ListItem;
import java.util.ArrayList;

/**
 * A team of the board menu with its workstream boards.
 */
public class BoardGroup extends ListItem {
    private String name;
    /**
     * The member count stays a string as supplied; no number is parsed here.
     */
    private String memberCount;
    private ArrayList<ListItem> boards;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public ArrayList<ListItem> getBoards() {
        return boards;
    }

    public void setBoards(ArrayList<ListItem> boards) {
        this.boards = boards;
    }
}
