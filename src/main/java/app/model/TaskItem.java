package app.model;

import app.list.ListItem;

/**
 * Task item details
 */
public class TaskItem extends ListItem {
    private int x;
    private String y;
    private String picture;

    /**
     * Get user id
     *
     * @return user id
     */
    public int getX() {
        return x;
    }

    /**
     * Get user name
     *
     * @return user name
     */
    public String getY() {
        return y;
    }

    /**
     * Get picture
     *
     * @return picture
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Set user id
     *
     * @param x
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Set user name
     *
     * @param y
     */
    public void setY(String y) {
        this.y = y;
    }

    /**
     * Set picture
     *
     * @param picture
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Equality depends on the user id alone, so items with the same id but different names are equal.
     * The getClass check means a subclass instance never equals a TaskItem.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        TaskItem taskItem = (TaskItem) obj;
        return x == taskItem.x;
    }

    @Override
    public int hashCode() {
        return x;
    }
}
