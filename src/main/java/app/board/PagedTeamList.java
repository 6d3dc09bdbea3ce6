package app.board;

import java.util.ArrayList;

import app.list.ListItem;

/**
 * EntityBean representing one team's detail: its name, counts and work streams
 */
public class PagedTeamList extends ListItem {
	/**
	 * memberCount and workStreamCount start at 0 and teamName starts as an empty string.
	 * workStreams stays null until setWorkStreams runs.
	 */
	private int memberCount = 0;
	private int workStreamCount = 0;
	private String teamName = "";
	private ArrayList<ListItem> workStreams;

    /**
     * @return the memberCount
     */
    public int getMemberCount() {
        return memberCount;
    }

    /**
     * @param memberCount
     *            the memberCount to set
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * @return the teamName
     */
    public String getTeamName() {
        return teamName;
    }

    /**
     * @param teamName
     *            the teamName to set
     */
    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * @return the workStreamCount
     */
    public int getWorkStreamCount() {
        return workStreamCount;
    }

    /**
     * @param workStreamCount
     *            the workStreamCount to set
     */
    public void setWorkStreamCount(int workStreamCount) {
        this.workStreamCount = workStreamCount;
    }

    /**
     * @return the workStreams
     */
    public ArrayList<ListItem> getWorkStreams() {
        return workStreams;
    }

    /**
     * @param workStreams
     *            the workStreams to set
     */
    public void setWorkStreams(ArrayList<ListItem> workStreams) {
        // Keeps the given list itself rather than a copy.
        this.workStreams = workStreams;
    }

}
