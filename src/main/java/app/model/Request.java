/*
 * An action item row. It holds ids (the item, its owner, its creator, its board and a repeat id),
 * a description and note, and long timestamps for creation, due date and last change. It also has
 * int codes for state, type, RAG and priority, attachment and comment counts, and display names
 * for the work stream, owner and team. Fields keep values exactly as set, and no method checks or
 * converts them.
 */
package app.model;

import app.list.ListItem;

/**
 * An action item of a team member.
 */
public class Request extends ListItem {
    private int actionItemId;
    private int ownerId;
    private String description;
    /**
     * A long with no unit fixed here; it is compared meaningfully with dueDate and lastModified
     * only if the caller fills all three in the same unit.
     */
    private long createdAt;
    /**
     * State, type, rag and priorityLevel are bare int codes with no named constants here, so their
     * meaning comes from whoever sets them.
     */
    private int state;
    private long dueDate;
    private int type;
    private int rag;
    private String note;
    private int priorityLevel;
    private long lastModified;
    private int createdBy;
    private int repeat;
    private int repeatId;
    private String repeatOccurrence;
    /**
     * The counts default to 0, so a row built without them reports no attachments and no comments.
     */
    private int attachCount;
    private int commentCount;
    private int boardId;
    /**
     * The work stream and team are held as names, not ids; boardId is the only int reference here
     * besides the person ids.
     */
    private String workStream;
    /**
     * The owner's name is split into first and last parts, while ownerId stays the numeric key for
     * the owner.
     */
    private String ownerFirstName;
    private String ownerLastName;
    private String teamName;

    public int getActionItemId() {
        return actionItemId;
    }

    public void setActionItemId(int actionItemId) {
        this.actionItemId = actionItemId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRag() {
        return rag;
    }

    public void setRag(int rag) {
        this.rag = rag;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setRepeatId(int repeatId) {
        this.repeatId = repeatId;
    }

    public void setRepeatOccurrence(String repeatOccurrence) {
        this.repeatOccurrence = repeatOccurrence;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public String getWorkStream() {
        return workStream;
    }

    public void setWorkStream(String workStream) {
        this.workStream = workStream;
    }

    public void setOwnerFirstName(String ownerFirstName) {
        this.ownerFirstName = ownerFirstName;
    }

    public String getOwnerLastName() {
        return ownerLastName;
    }

    public void setOwnerLastName(String ownerLastName) {
        this.ownerLastName = ownerLastName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
