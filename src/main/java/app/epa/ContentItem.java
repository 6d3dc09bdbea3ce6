/*
 * Plain data holder that extends ListItem with text fields (subtitle, content, owner, goal, date,
 * picture URL, value, role) and completed and pinned flags; each accessor reads or writes one
 * field directly, with no checks or copies, so nulls pass through unchanged.
 */
package app.epa;

import app.list.ListItem;

public class ContentItem extends ListItem {

    private String subtitle;
    private String content;

    /**
     * Set to false explicitly, though pinned gets the same false from the Java default;
     * setCompleted can change it at any time.
     */
    private boolean completed = false;
    private boolean pinned;

    private String owner;
    private String goal;
    private String date;

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public boolean getCompleted() {
        return completed;
    }

    public boolean getPinned() {
        return pinned;
    }

    public void setSubtitle(String arg) {
        this.subtitle = arg;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setContent(String arg) {
        this.content = arg;
    }

    public void setCompleted(boolean arg) {
        this.completed = arg;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    private String pictureUrl;
    private String value;
    private String role;

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
