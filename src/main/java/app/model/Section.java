package app.model;

import java.util.List;

/**
 * A work stream (X) with its action items (Y).
 */
public class Section {
    private Chapter x;
    private List<Track> y;

    public Chapter getX() {
        return x;
    }

    public void setX(Chapter x) {
        this.x = x;
    }

    public List<Track> getY() {
        return y;
    }

    public void setY(List<Track> y) {
        this.y = y;
    }
}
