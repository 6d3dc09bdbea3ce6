/*
 * A list row for a member: user id, first and last name, team id and name, image URL, an int self
 * field and a collapsed flag. It has only getters and setters and no equals, so two rows are equal
 * only when they are the same object.
 */
package app.model;

import app.list.ListItem;

/**
 * A member with user id, name, last name and team name.
 */
public class Header extends ListItem {
    private int userId;
    private String name;
    private String lastName;
    /**
     * An int, not a boolean; it holds whatever value the caller stores.
     */
    private int self;
    private int teamId;
    private String teamName;
    private String imageUrl;
    /**
     * Per-row display state that starts false, so a new row begins not collapsed.
     */
    private boolean collapsed;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getSelf() {
        return self;
    }

    public void setSelf(int self) {
        this.self = self;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
