/*
 * Holds the fields of one objective as Strings plus three nullable Boolean flags. Each field is
 * set and read on its own, with no checks or conversion.
 */
package app.decor;

import app.list.ListItem;

public class ObjectiveItem2 extends ListItem{

    private String title;
    /**
     * This field has a setter but no getter in this class, as do goalStatus, status,
     * priorityLevel, ownerName, type, ownerTitle, endDate and archived.
     */
    private String teamName;
    private String goalStatus;
    private String achieveBy;
    private String status;
    private String priorityLevel;
    /**
     * Percentage and progress are both kept as text; nothing here parses them or checks their
     * range.
     */
    private String percentage;
    private String ownerName;
    private String type;
    private String ownerTitle;
    private String endDate;
    /**
     * These are boxed Booleans, like archived and locked, so each is null until its setter runs;
     * there is no default of false.
     */
    private Boolean onTrack;
    private String progress;
    private String ownerId;
    private String description;
    private Boolean archived;
    private Boolean locked;
    /**
     * Stored exactly as given; nothing here checks its format.
     */
    private String imageUrl;


    public String getDescription() {
        return description;
    }

    public String getAchieveBy() {
        return achieveBy;
    }

    /**
     * Returns null when the flag was never set, and unboxing that in an if or into a boolean
     * variable throws NullPointerException.
     */
    public Boolean isLocked() {
        return locked;
    }

    public Boolean isOnTrack() {
        return onTrack;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getProgress() {
        return progress;
    }

    public String getTitle() {
        return title;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setOnTrack(Boolean onTrack) {
        this.onTrack = onTrack;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setPriorityLevel(String priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public void setGoalStatus(String goalStatus) {
        this.goalStatus = goalStatus;
    }

    public void setAchieveBy(String achieveBy) {
        this.achieveBy = achieveBy;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setOwnerTitle(String ownerTitle) {
        this.ownerTitle = ownerTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
