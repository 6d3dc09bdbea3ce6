/*
 * A team row holding its name and its Chapter work streams, sortable by name without regard to
 * case.
 */
package app.model;

import app.list.ListItem;

import java.util.ArrayList;

/**
 * A team with its name and work streams.
 */
public class Playlist extends ListItem implements Comparable<Playlist> {
    private String teamName;
    private ArrayList<Chapter> workStreams;

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public ArrayList<Chapter> getWorkStreams() {
        return workStreams;
    }

    public void setWorkStreams(ArrayList<Chapter> workStreams) {
        this.workStreams = workStreams;
    }

    /**
     * Teams sort by name, ignoring case.
     */
    @Override
    public int compareTo(Playlist other) {
        // CASE_INSENSITIVE_ORDER throws NullPointerException if either teamName is null, so every
        // team needs a name before sorting. With this order "alpha" sorts before "Beta".
        return String.CASE_INSENSITIVE_ORDER.compare(teamName, other.teamName);
    }
}
