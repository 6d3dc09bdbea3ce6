/*
 * Holds one action item as a plain bean. Each accessor stores or returns its field unchanged, with
 * no validation and no derived values. Because it extends ListItem, an instance can be passed
 * wherever a ListItem is expected.
 */
package app.model;

import app.list.ListItem;

/**
 * An action item of my work and today lists.
 */
public class Response extends ListItem {
    private String description;
    /**
     * state, rag and priorityLevel are raw ints with no range check here, so any int a caller sets
     * is stored and returned as is, and each reads 0 until set.
     */
    private int state;
    private int rag;
    private int priorityLevel;
    /**
     * dueDate and createdAt are longs whose unit this class does not fix; both read 0 until their
     * setters are called.
     */
    private long dueDate;
    private long createdAt;
    private int totalAttachments;
    private int totalComments;
    private String teamName;
    /**
     * The object references start null and stay null until set, so callers reading owner,
     * workstream, description, teamName or parent must allow for null.
     */
    private AssigneeInfo owner;
    private Link workstream;
    private String parent;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRag() {
        return rag;
    }

    public void setRag(int rag) {
        this.rag = rag;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getTotalAttachments() {
        return totalAttachments;
    }

    public void setTotalAttachments(int totalAttachments) {
        this.totalAttachments = totalAttachments;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public AssigneeInfo getOwner() {
        return owner;
    }

    public void setOwner(AssigneeInfo owner) {
        this.owner = owner;
    }

    public Link getWorkstream() {
        return workstream;
    }

    public void setWorkstream(Link workstream) {
        this.workstream = workstream;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
