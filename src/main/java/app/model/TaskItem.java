package app.model;

import app.list.ListItem;

/**
 * Task item details
 */
public class TaskItem extends ListItem {
    private int userId;
    private String userName;
    private String picture;

    /**
     * Get user id
     *
     * @return user id
     */
    public int getUserId() {
        return userId;
    }

    /**
     * Get user name
     *
     * @return user name
     */
    public String getUserName() {
        return userName;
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
     * @param userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Set user name
     *
     * @param userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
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
        return userId == taskItem.userId;
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
