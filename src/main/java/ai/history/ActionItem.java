/*
 * Plain data holder for one action item in a list: each field is private and is read and written
 * through its own getter and setter, with no logic linking them. Most string fields start as "" or
 * "1", so they read non-null until a setter stores null. Title and subtitle start null, the
 * counters start at 0 and the flag starts false. It extends ListItem so it can be held in the same
 * list adapters as the other items.
 */
package ai.history;

import app.list.ListItem;

public class ActionItem extends ListItem {

    private int position;
    private String summary = "";
    private String notes = "";
    private String description = "";
    /**
     * state and level default to the text "1", not a number. They stay strings through their
     * getters and setters.
     */
    private String state = "1";
    private String level = "1";
    private String linkUrl = "";
    /**
     * The counters start at 0, and their setters store any int, negatives included.
     */
    private int commentCount;
    private int childCount;
    private int likeCount;
    private boolean isFlagged;

    /**
     * Unlike most string fields here, title and subtitle have no initializer, so getTitle and
     * getSubtitle return null until they are set.
     */
    private String title;
    private String subtitle;
    private int units;
    private String creator = "";
    private int quantity;

    private String name             = "";
    /**
     * priority and sortOrder also default to the text "1". The other strings in this group start
     * as "".
     */
    private String priority         = "1";
    private String sortOrder        = "1";
    private String owner            = "";
    private String dueDate          = "";
    private String assignee         = "";
    private String label            = "";

    public int getPosition() {
        return position;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getUnits() {
        return units;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getSummary() {
        return summary;
    }

    public String getLabel() {
        return label;
    }

    public String getAssignee() {
        return assignee;
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * Exposes the priority field under the name getPriorityName. It is separate from ListItem's
     * getPriority, which other holders compare with ItemType ordinals.
     */
    public String getPriorityName() {
        return priority;
    }

    public String getState() {
        return state;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getChildCount() {
        return childCount;
    }

    public String getDescription() {
        return description;
    }

    public String getNotes() {
        return notes;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Writes the isFlagged field read by isFlagged(), using the boolean getter and setter naming
     * pair.
     */
    public void setFlagged(boolean flagged) {
        isFlagged = flagged;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setPriorityName(String priority) {
        this.priority = priority;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

}
