package app.model;

import app.list.ListItem;

import java.util.ArrayList;

/**
 * A team with its work streams (Y): X is the team name.
 */
public class Playlist extends ListItem implements Comparable<Playlist> {
    private String x;
    private ArrayList<Chapter> y;

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public ArrayList<Chapter> getY() {
        return y;
    }

    public void setY(ArrayList<Chapter> y) {
        this.y = y;
    }

    /**
     * Teams sort by name, ignoring case.
     */
    @Override
    public int compareTo(Playlist other) {
        return String.CASE_INSENSITIVE_ORDER.compare(x, other.x);
    }
}
