/*
 * Holds one action item row as a plain bean: its activity id and dates, RAG, priority and state
 * codes, board, team and assignee names, permission flags and comment and attachment counts. Each
 * field is read and written through its own accessor with no checks, and getName is the only
 * member that derives a value, joining the first and last names for display.
 */
package com.brilalor.android.app.model;

public class ActionItemWSListInfo {

    private String activityCreatedAt;
    private String activityDueDate;
    private int activityId;
    /**
     * Raw code that RagType.valueOf turns into Green for 0, Amber for 1 or Red for 2, throwing for
     * anything else.
     */
    private int rag;
    /**
     * Raw code for PriorityType.valueOf, where 1, 2 and 3 are the three levels; the default 0,
     * left when the setter never runs, would throw there.
     */
    private int priority;
    /**
     * Raw code for StateType.valueOf: 0 Done, 1 Doing, 2 Next, while both 3 and 4 give Pause.
     */
    private int state;
    private String description;
    private int boardId;
    private String board;
    private int userId;
    private String userName;
    private String firstName;
    private String lastName;
    private int owner;
    private String overDue;
    /**
     * Kept as a long beside the string activityDueDate; they are separate fields and nothing here
     * keeps them in step.
     */
    private long actualDueDate;
    /**
     * An int flag, unlike the boolean canDelete in TeamInfo.
     */
    private int canDelete;
    private int canPush;
    private int totalComments;
    private int teamId;
    private String teamName;
    private int totalAttachments;


    /**
     * Starts from an empty string and appends whichever parts are non-null, so first "X" and last
     * "Y" give "X Y", and both null give "" rather than null.
     */
    public String getName() {
        String name = "";
        if (getFirstName() != null) {
            name = getFirstName();
        }
        // The space is added whenever a last name exists, so a null first name with last "Y" gives
        // " Y" with a leading space.
        if (getLastName() != null) {
            name = name + " " + getLastName();
        }

        return name;
    }

    public int getTotalAttachments() {
        return totalAttachments;
    }

    public void setTotalAttachments(int totalAttachments) {
        this.totalAttachments = totalAttachments;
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

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public int getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(int canDelete) {
        this.canDelete = canDelete;
    }

    public long getActualDueDate() {
        return actualDueDate;
    }

    public void setActualDueDate(long actualDueDate) {
        this.actualDueDate = actualDueDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLastName() {
        return lastName;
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

    public String getFirstName() {
        return firstName;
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

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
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

    public String getActivityCreatedAt() {
        return activityCreatedAt;
    }

    public void setActivityCreatedAt(String activityCreatedAt) {
        this.activityCreatedAt = activityCreatedAt;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public String getOverDue() {
        return overDue;
    }

    public void setOverDue(String overDue) {
        this.overDue = overDue;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
