/*
 * A team member row, or a pending invitee when pendingInvite is set. It carries three ids (team
 * member, user, team), a role as both an int code and a name, a manager flag, and per-member
 * counts of action items by category. Every count is a plain int filled in by the caller; nothing
 * here derives one value from another.
 */
package app.model;

import app.list.ListItem;

/**
 * A team member or a pending invitee.
 */
public class Preferences extends ListItem {
    /**
     * Separate from userId and teamId; all three default to 0 until set.
     */
    private int teamMemberId;
    private int userId;
    private int teamId;
    /**
     * The numeric role code. roleName is set separately, so nothing here keeps the code and the
     * text in step.
     */
    private int role;
    private String userName;
    private String title;
    private String picture;
    private String email;
    /**
     * Stored beside role rather than derived from it.
     */
    private boolean manager;
    private String roleName;
    /**
     * All counts default to 0, so a count the caller never filled looks the same as a real zero.
     */
    private int priorityCount;
    private int redCount;
    private int doingCount;
    private int pendingCount;
    private int nextCount;
    private int doneCount;
    private int lateCount;
    private int peopleCount;
    /**
     * false by default, so a row counts as a member unless the caller marks it as an invitee.
     */
    private boolean pendingInvite;

    public int getTeamMemberId() {
        return teamMemberId;
    }

    public void setTeamMemberId(int teamMemberId) {
        this.teamMemberId = teamMemberId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getPriorityCount() {
        return priorityCount;
    }

    public void setPriorityCount(int priorityCount) {
        this.priorityCount = priorityCount;
    }

    public int getRedCount() {
        return redCount;
    }

    public void setRedCount(int redCount) {
        this.redCount = redCount;
    }

    public int getDoingCount() {
        return doingCount;
    }

    public void setDoingCount(int doingCount) {
        this.doingCount = doingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void setNextCount(int nextCount) {
        this.nextCount = nextCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public int getLateCount() {
        return lateCount;
    }

    public void setLateCount(int lateCount) {
        this.lateCount = lateCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public boolean isPendingInvite() {
        return pendingInvite;
    }

    public void setPendingInvite(boolean pendingInvite) {
        this.pendingInvite = pendingInvite;
    }
}
