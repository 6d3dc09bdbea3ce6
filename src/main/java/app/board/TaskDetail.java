package app.board;

import app.list.ListItem;

/**
 * EntityBean representing a single record (line item) in a list of data
 */
public class TaskDetail extends ListItem {

    /**
     * Every value, the three dates included, is kept as the string given. None is parsed, trimmed
     * or checked, and each stays null until its setter runs.
     */
    private String ownerId;
    private String ownerName;
    private String notes;
    private String taskId;
    private String title;
    private String description;
    private String status;
    private String priority;
    private String dueDate;
    private String startDate;
    private String assignedTo;
    private String assignedBy;
    private String createdBy;
    private String createdDate;
    private String updatedDate;
    private String workstreamId;
    private String workstreamName;
    private String teamId;
    private String teamName;
    private String category;
    private String userId;
    private String progress;
    private String owner;
    private String labels;
    private String tags;
    private String comments;
    private String closedAt;

    /**
     * Each setter only overwrites its field. Passing null clears it, and a second call keeps the
     * last value.
     */
    public void setWorkstreamId(String str) {
        this.workstreamId = str;
    }

    public void setWorkstreamName(String str) {
        this.workstreamName = str;
    }

    public void setPriority(String str) {
        this.priority = str;
    }

    public void setOwnerId(String str) {
        this.ownerId = str;
    }

    public void setNotes(String str) {
        this.notes = str;
    }

    public void setOwnerName(String str) {
        this.ownerName = str;
    }

    public void setTaskId(String str) {
        this.taskId = str;
    }

    public void setCreatedDate(String str) {
        this.createdDate = str;
    }

    public void setAssignedTo(String str) {
        this.assignedTo = str;
    }

    public void setTeamName(String str) {
        this.teamName = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setUpdatedDate(String str) {
        this.updatedDate = str;
    }

    public void setStartDate(String str) {
        this.startDate = str;
    }

    public void setTeamId(String str) {
        this.teamId = str;
    }

    public void setAssignedBy(String str) {
        this.assignedBy = str;
    }

    public void setCreatedBy(String str) {
        this.createdBy = str;
    }

    public void setDueDate(String str) {
        this.dueDate = str;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setStatus(String str) {
        this.status = str;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setClosedAt(String closedAt) {
        this.closedAt = closedAt;
    }
}
