package app.board;

import java.util.ArrayList;

import app.list.ListItem;

/**
 * List view item entity bean 
 */
public class WorkList extends ListItem {

    /**
     * The text fields start as empty strings, so their getters return "" rather than null before
     * any setter runs. dueDate and assignedBy have no default and start as null.
     */
    private String tasks = "";
    private String description = "";
    private String notes = "";
    private String entityType = "";
    private String createdBy = "";
    private String assignedTo = "";
    private String dueDate;
    private String assignedBy;
    private boolean attachments = false;
    private boolean starred = false;
    /**
     * Counts and the page index start at 0. taskCount and totalTasks are stored separately, and
     * nothing keeps taskCount at or below totalTasks.
     */
    private int taskCount = 0;
    private int pageIndex = 0;
    private int totalTasks = 0;
    private ArrayList<ListItem> children;
    private String color;
    private String highlightedMyItems;
    private String status;
    private boolean archived;
    private String boardType;
    private String parentName;

    /**
     * @return the dueDate
     */
    public String getDueDate() {
        return dueDate;
    }

    /**
     * @return the tasks
     */
    public String getTasks() {
        return tasks;
    }

    /**
     * @param dueDate
     *            the dueDate to set
     */
    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * @param tasks
     *            the tasks to set
     */
    public void setTasks(String tasks) {
        this.tasks = tasks;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param notes
     *            the notes to set
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * @return the entityType
     */
    public String getEntityType() {
        return entityType;
    }

    /**
     * @param entityType
     *            the entityType to set
     */
    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * @param createdBy
     *            the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @return the assignedTo
     */
    public String getAssignedTo() {
        return assignedTo;
    }

    /**
     * @param assignedTo
     *            the assignedTo to set
     */
    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    /**
     * @return the assignedBy
     */
    public String getAssignedBy() {
        return assignedBy;
    }

    /**
     * @param assignedBy
     *            the assignedBy to set
     */
    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    /**
     * @return the attachments
     */
    public boolean hasAttachments() {
        // Reports the flag only; no attachment data is kept here.
        return attachments;
    }

    /**
     * @param attachments
     *            the attachments to set
     */
    public void setAttachments(boolean attachments) {
        this.attachments = attachments;
    }

    /**
     * @return the taskCount
     */
    public int getTaskCount() {
        return taskCount;
    }

    /**
     * @param taskCount
     *            the taskCount to set
     */
    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    /**
     * @return the pageIndex
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * @param pageIndex
     *            the pageIndex to set
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * @return the starred
     */
    public boolean isStarred() {
        return starred;
    }

    /**
     * @param starred
     *            the starred to set
     */
    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * @param children
     *            the children to set
     */
    public void setChildren(ArrayList<ListItem> children) {
        // Keeps the given list itself rather than a copy, so later changes by the caller show
        // through getChildren. children stays null until this is called.
        this.children = children;
    }

    /**
     * @return the children
     */
    public ArrayList<ListItem> getChildren() {
        return children;
    }

    /**
     * @return the totalTasks
     */
    public int getTotalTasks() {
        return totalTasks;
    }

    /**
     * @param totalTasks
     *            the totalTasks to set
     */
    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getHighlightedMyItems() {
        return highlightedMyItems;
    }

    public void setHighlightedMyItems(String highlightedMyItems) {
        this.highlightedMyItems = highlightedMyItems;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
