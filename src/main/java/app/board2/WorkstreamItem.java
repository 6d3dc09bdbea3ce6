/*
 * Holds one workstream row of the board menu as string fields with getters and setters. Counts,
 * pace and dates stay as the strings the parser supplies; nothing here parses or checks them. The
 * fragment reads the id, name and teamId when the row is tapped.
 */
package app.board2;

import app.list.ListItem;

/**
 * A workstream row of the board menu with its counts, pace, priority and start date.
 */
public class WorkstreamItem extends ListItem {
    private String name;
    private String fullName;
    private String ownerName;
    /**
     * The counts are strings, not ints, so any arithmetic or comparison needs parsing first; null
     * means the value was never set.
     */
    private String lateCount;
    private String doingCount;
    private String riskCount;
    private String pace;
    /**
     * priorityText is display text, separate from ListItem.getPriority, which the fragment
     * compares with ItemType ordinals to tell row kinds apart.
     */
    private String priorityText;
    /**
     * The start date is kept as received, with no format enforced.
     */
    private String startDate;
    /**
     * teamId decides whether the workstream opens as personal: in onItemClicked, null, empty or a
     * value that parses to 0 counts as personal.
     */
    private String teamId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getLateCount() {
        return lateCount;
    }

    public void setLateCount(String lateCount) {
        this.lateCount = lateCount;
    }

    public String getDoingCount() {
        return doingCount;
    }

    public void setDoingCount(String doingCount) {
        this.doingCount = doingCount;
    }

    public String getRiskCount() {
        return riskCount;
    }

    public void setRiskCount(String riskCount) {
        this.riskCount = riskCount;
    }

    public String getPace() {
        return pace;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public String getPriorityText() {
        return priorityText;
    }

    public void setPriorityText(String priorityText) {
        this.priorityText = priorityText;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
