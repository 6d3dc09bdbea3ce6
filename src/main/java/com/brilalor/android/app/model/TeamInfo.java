/*
 * Serializable summary of one team: its id, Team object, work streams and members, a delete
 * permission, reporting interval and text, and a set of item counts. Fields are plain state read
 * and written through paired accessors, with no validation or derived values.
 */
package com.brilalor.android.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so the Team, TeamWorkStream and TeamMember
 * objects and the lists held here must themselves be serializable, or writing a TeamInfo fails
 * with NotSerializableException.
 */
public class TeamInfo implements Serializable{

    private int teamId;
    /**
     * Null until setWorkStreams runs; the list is held by reference, so changes the caller makes
     * after setting show up here.
     */
    private List<TeamWorkStream> workStreams;
    private List<TeamMember> teamMembers;
    /**
     * A boolean here, whereas ActionItemWSListInfo keeps its canDelete as an int.
     */
    private boolean canDelete;
    private  String reportingInterval;
    private String reportingText;
    private Team team;
    private int priority;
    /**
     * These counters start at 0 and hold whatever totals are set; nothing here checks them against
     * the lists or each other.
     */
    private int red;
    private int doing;
    private int pending;
    private int next;
    private int done;

    private int late;
    private int people;

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public List<TeamWorkStream> getWorkStreams() {
        return workStreams;
    }

    public void setWorkStreams(List<TeamWorkStream> workStreams) {
        this.workStreams = workStreams;
    }

    public List<TeamMember> getTeamMembers() {
        return teamMembers;
    }

    public void setTeamMembers(List<TeamMember> teamMembers) {
        this.teamMembers = teamMembers;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public String getReportingInterval() {
        return reportingInterval;
    }

    public void setReportingInterval(String reportingInterval) {
        this.reportingInterval = reportingInterval;
    }

    public String getReportingText() {
        return reportingText;
    }

    public void setReportingText(String reportingText) {
        this.reportingText = reportingText;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getDoing() {
        return doing;
    }

    public void setDoing(int doing) {
        this.doing = doing;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getLate() {
        return late;
    }

    public void setLate(int late) {
        this.late = late;
    }

    public int getPeople() {
        return people;
    }

    public void setPeople(int people) {
        this.people = people;
    }
}
