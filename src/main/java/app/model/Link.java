package app.model;

import java.io.Serializable;

/**
 * A work stream reference of an action item: X is the id, Y the name.
 */
public class Link implements Serializable {
    private int x;
    private String y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }
}
