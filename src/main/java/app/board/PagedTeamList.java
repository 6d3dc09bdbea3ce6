package app.board;

import java.util.ArrayList;

import app.list.ListItem;

/**
 * EntityBean representing the team list in pages of fixed size
 */
public class PagedTeamList extends ListItem {
	/**
	 * pageIndex and pageSize start at 0 and lastKey starts as an empty string. teams stays null
	 * until setTeams runs.
	 */
	private int pageIndex = 0;
	private int pageSize = 0;
	private String lastKey = "";
	private ArrayList<ListItem> teams;

    /**
     * @return the pageIndex
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * @param pageIndex
     *            the pageIndex to set
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * @return the lastKey
     */
    public String getLastKey() {
        return lastKey;
    }

    /**
     * @param lastKey
     *            the lastKey to set
     */
    public void setLastKey(String lastKey) {
        this.lastKey = lastKey;
    }

    /**
     * @return the pageSize
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @param pageSize
     *            the pageSize to set
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @return the teams
     */
    public ArrayList<ListItem> getTeams() {
        return teams;
    }

    /**
     * @param teams
     *            the teams to set
     */
    public void setTeams(ArrayList<ListItem> teams) {
        // Keeps the given list itself rather than a copy.
        this.teams = teams;
    }

}
