/*
 * A work stream row of a team. Name, description, priority text, dates, pace, progress and the
 * action item counts are all kept as Strings, beside an int status and weight. Values are stored
 * exactly as received. Nothing here parses the strings, so date layout and number formatting are
 * left to the caller.
 */
package app.model;

import app.list.ListItem;

/**
 * A work stream of a team.
 */
public class Record extends ListItem {
    private String name;
    private String description;
    private String priorityText;
    /**
     * The dates are text, so comparing or ordering them means parsing them first.
     */
    private String startDate;
    private String targetDate;
    private String completionDate;
    private String pace;
    private String progress;
    /**
     * The counts are Strings, not ints, so a missing count is null rather than 0, and any
     * arithmetic needs a parse that can fail on non-numeric text.
     */
    private String nextCount;
    private String priorityCount;
    private String riskCount;
    private String doingEffortCount;
    private String doingCount;
    private String lateCount;
    /**
     * These are the only numeric fields; both default to 0 until set.
     */
    private int status;
    private int weight;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(String completionDate) {
        this.completionDate = completionDate;
    }

    public String getPace() {
        return pace;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getNextCount() {
        return nextCount;
    }

    public void setNextCount(String nextCount) {
        this.nextCount = nextCount;
    }

    public String getPriorityCount() {
        return priorityCount;
    }

    public void setPriorityCount(String priorityCount) {
        this.priorityCount = priorityCount;
    }

    public String getRiskCount() {
        return riskCount;
    }

    public void setRiskCount(String riskCount) {
        this.riskCount = riskCount;
    }

    public void setDoingEffortCount(String doingEffortCount) {
        this.doingEffortCount = doingEffortCount;
    }

    public String getDoingCount() {
        return doingCount;
    }

    public void setDoingCount(String doingCount) {
        this.doingCount = doingCount;
    }

    public String getLateCount() {
        return lateCount;
    }

    public void setLateCount(String lateCount) {
        this.lateCount = lateCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
