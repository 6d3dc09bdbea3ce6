package app.model;

import android.graphics.drawable.Drawable;

import app.list.ListItem;

/**
 * A side menu row: X is the title, Y the inactive icon, Z the active icon.
 */
public class Badge extends ListItem {
    private String x;
    private Drawable y;
    private Drawable z;

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public Drawable getY() {
        return y;
    }

    public void setY(Drawable y) {
        this.y = y;
    }

    public Drawable getZ() {
        return z;
    }

    public void setZ(Drawable z) {
        this.z = z;
    }
}
