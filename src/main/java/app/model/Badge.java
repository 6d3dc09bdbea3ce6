package app.model;

import android.graphics.drawable.Drawable;

import app.list.ListItem;

/**
 * A side menu row: its title, its icon, and the icon shown while it is the current screen.
 */
public class Badge extends ListItem {
    private String title;
    private Drawable icon;
    private Drawable activeIcon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getActiveIcon() {
        return activeIcon;
    }

    public void setActiveIcon(Drawable activeIcon) {
        this.activeIcon = activeIcon;
    }
}
