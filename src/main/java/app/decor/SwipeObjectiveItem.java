/*
 * Holds one objective row for the swipe list: a title, an owner, the days left, and a percentage
 * with its color string, all of which SwipeObjectiveViewHolder formats for display.
 */
package app.decor;

import app.list.ListItem;

public class SwipeObjectiveItem extends ListItem {

    /**
     * Strings default to empty and daysLeft to 0, so an item with nothing set shows "  .  0 days
     * left" instead of "null". imageUrl has no default and stays null until it is set.
     */
    private int daysLeft = 0;
    private String title = "";
    /**
     * The holder shows "-1" and "--" as "--", puts a percent sign after any other non-empty value,
     * and hides the label when the value is empty.
     */
    private String percentage = "";
    private String color = "";
    private String owner = "";
    private boolean flagged;
    private String note = "";
    private String imageUrl;

    public int getDaysLeft() {
        return daysLeft;
    }

    public String getTitle() {
        return title;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getColor() {
        return color;
    }

    public String getOwner() {
        return owner;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
