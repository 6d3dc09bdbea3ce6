/*
 * Holds one task record as strings, on top of ListItem. It covers naming and state (name, type,
 * status, goal, boardType, progress), people (owner, ownerId, ownerName, assignedBy, createdBy,
 * userId), its workstream and team, and counters for done, doing, next, late and red items. The
 * class declares setters only, and each setter overwrites one field with the argument as given,
 * null included.
 */
package app.board;

import app.list.ListItem;

/**
 * EntityBean representing a single record (line item) in a list of data
 */
public class TaskDetail extends ListItem {

    /**
     * Every value, the dates included, is kept as the string given. None is parsed, trimmed
     * or checked, and each stays null until its setter runs.
     */
    private String ownerId;
    /**
     * ownerName sits beside ownerId and owner. Each has its own setter, so setting one leaves the
     * other two unchanged.
     */
    private String ownerName;
    private String notes;
    private String type;
    private String completionDate;
    private String name;
    private String status;
    private String goal;
    private String boardType;
    private String progress;
    /**
     * Counters such as doneCount "3" and doingCount "2" stay as separate strings. No total or sum
     * is derived from them here, and totalActionItems holds whatever string was set.
     */
    private String doneCount;
    private String assignedBy;
    private String createdBy;
    private String createdDate;
    private String doingCount;
    /**
     * workstreamId and workstreamName are set separately, and nothing keeps the name in step with
     * the id. The same holds for teamId and teamName.
     */
    private String workstreamId;
    private String workstreamName;
    private String teamId;
    private String teamName;
    private String owner;
    private String userId;
    private String value;
    private String totalActionItems;
    private String redCount;
    private String priorityLevel;
    private String nextCount;
    private String lateCount;

    /**
     * Calling a setter again replaces the earlier value, and passing null returns the field to its
     * starting null.
     */
    public void setWorkstreamId(String str) {
        this.workstreamId = str;
    }

    public void setWorkstreamName(String str) {
        this.workstreamName = str;
    }

    public void setGoal(String str) {
        this.goal = str;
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

    public void setType(String str) {
        this.type = str;
    }

    public void setCreatedDate(String str) {
        this.createdDate = str;
    }

    public void setDoneCount(String str) {
        this.doneCount = str;
    }

    public void setTeamName(String str) {
        this.teamName = str;
    }

    public void setCompletionDate(String str) {
        this.completionDate = str;
    }

    public void setDoingCount(String str) {
        this.doingCount = str;
    }

    public void setProgress(String str) {
        this.progress = str;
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

    public void setBoardType(String str) {
        this.boardType = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setStatus(String str) {
        this.status = str;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTotalActionItems(String totalActionItems) {
        this.totalActionItems = totalActionItems;
    }

    public void setRedCount(String redCount) {
        this.redCount = redCount;
    }

    public void setPriorityLevel(String priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public void setNextCount(String nextCount) {
        this.nextCount = nextCount;
    }

    public void setLateCount(String lateCount) {
        this.lateCount = lateCount;
    }
}
