/*
 * Holds one objective's details as strings, together with its list of metric rows. A caller fills
 * it through the setters and reads back a subset: state, metrics, percentage, owner name,
 * objective id and color. Nothing is computed or checked, so dates, percentage and color stay
 * exactly the strings they were given, and every field is null until it is set.
 */
package app.decor;

import app.list.ListItem;

import java.util.ArrayList;

public class ObjectiveDetailItem extends ListItem {

    private String title;
    private String startDate;
    private String endDate;
    private String subtitle;
    private String description;
    /**
     * Kept as text; any formatting, such as adding a percent sign, is left to whatever displays
     * it.
     */
    private String percentage;
    private String teamName;
    private String ownerId;
    private String ownerName;
    private String priority;
    private String status;
    private String progress;
    private String type;
    private String objectiveId;
    /**
     * Stored as a raw string and not parsed here.
     */
    private String color;
    private String note;
    private String dueDate;
    private String createdAt;
    /**
     * setMetrics stores the caller's list itself, not a copy, so later changes to that list show
     * through getMetrics, and changes made through getMetrics reach the caller.
     */
    private ArrayList<ListItem> metrics;
    private String state;
    private String imageUrl;
    private String completedDate;

    public String getState() {
        return state;
    }

    /**
     * Returns null until setMetrics is called.
     */
    public ArrayList<ListItem> getMetrics() {
        return metrics;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getObjectiveId() {
        return objectiveId;
    }

    public String getColor() {
        return color;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMetrics(ArrayList<ListItem> metrics) {
        this.metrics = metrics;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setObjectiveId(String objectiveId) {
        this.objectiveId = objectiveId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }
}
