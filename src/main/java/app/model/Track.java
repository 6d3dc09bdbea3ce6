/*
 * Holds one work-stream action item as a ListItem subclass with plain accessors. The one derived
 * value is displayName, which joins firstName and lastName for display.
 */
package app.model;

import app.list.ListItem;

/**
 * An action item of a work stream.
 */
public class Track extends ListItem {
    private int attachmentCount;
    private String teamName;
    private int boardId;
    private int commentCount;
    /**
     * canDelete and canPush are kept as ints, not booleans, and are stored exactly as given.
     */
    private int canDelete;
    /**
     * dueDate is a long while activityDueDate is a String; the two are set separately and never
     * converted into each other here.
     */
    private long dueDate;
    private int state;
    private String lastName;
    private String activityDueDate;
    private String firstName;
    private int canPush;
    private String workStream;
    private int teamId;
    private int activityId;
    private int rag;
    private int priorityLevel;
    private String description;
    /**
     * userId and ownerId are separate ints, and nothing here requires them to match.
     */
    private int userId;
    private int ownerId;
    private String userName;

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCanDelete(int canDelete) {
        this.canDelete = canDelete;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getActivityDueDate() {
        return activityDueDate;
    }

    public void setActivityDueDate(String activityDueDate) {
        this.activityDueDate = activityDueDate;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getCanPush() {
        return canPush;
    }

    public void setCanPush(int canPush) {
        this.canPush = canPush;
    }

    public String getWorkStream() {
        return workStream;
    }

    public void setWorkStream(String workStream) {
        this.workStream = workStream;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The owner's first and last name, or "" when neither is known.
     */
    public String displayName() {
        // Starts empty, so the result is "" when both names are null.
        String name = "";
        if (firstName != null) {
            // With firstName "F" and lastName "L", this gives "F" here and "F L" after the next
            // step.
            name = firstName;
        }
        if (lastName != null) {
            // With no first name this yields " L", a leading space that the trim below removes,
            // giving "L".
            name += " " + lastName;
        }
        // trim only clears the ends of the joined text, so spaces inside it stay: firstName "F "
        // with lastName "L" gives "F  L".
        return name.trim();
    }
}
