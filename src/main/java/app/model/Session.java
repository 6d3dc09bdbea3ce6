/*
 * Holds one team's summary as plain fields: its id, work streams, item list, TeamItem record and a
 * set of int counters, each stored and returned unchanged by its accessor. Nothing here derives
 * one field from another, so the counters, lists and teamId stay consistent only if the caller
 * sets them that way.
 */
package app.model;

import app.list.ListItem;

import java.util.List;

/**
 * One team's details: its work streams, members, team and action item counters.
 */
public class Session {
    private int teamId;
    /**
     * Null until setWorkStreams is called; the setter keeps the caller's list itself, not a copy.
     */
    private List<Record> workStreams;
    private boolean active;
    /**
     * Typed as ListItem, so it can mix any subclass, such as Track, Response or TeamItem, in one
     * list.
     */
    private List<ListItem> items;
    /**
     * A String, unlike TeamItem's int repInterval; no conversion between the two happens here.
     */
    private String reportingInterval;
    private TeamItem item;
    /**
     * Each counter is a separate int that reads 0 until set; none is computed from items or
     * workStreams, so they go stale if the lists change without the counters being set again.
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
     * This teamId is held apart from item's own teamId, and nothing here keeps the two in step.
     */
    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public List<Record> getWorkStreams() {
        return workStreams;
    }

    public void setWorkStreams(List<Record> workStreams) {
        this.workStreams = workStreams;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<ListItem> getItems() {
        return items;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public String getReportingInterval() {
        return reportingInterval;
    }

    public void setReportingInterval(String reportingInterval) {
        this.reportingInterval = reportingInterval;
    }

    public TeamItem getItem() {
        return item;
    }

    public void setItem(TeamItem item) {
        this.item = item;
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

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public int getNextCount() {
        return nextCount;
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

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }
}
