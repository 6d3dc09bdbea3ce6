/*
 * Plain data holder for a meeting topic or takeaway in the shared list. Each field starts as null,
 * false or zero and changes only through its setter. No setter checks or converts its argument, so
 * the number-like values percent, percentage and progress stay separate strings. getId is backed
 * by itemId, so an item's identity is whatever setItemId last stored.
 */
package app.meeting.holders;

import app.list.ListItem;

public class MeetingTopic extends ListItem {
    private String addedBy;
    private String text;
    private String percent;
    private String contentHtml;
    private String meetingId;
    private String type;
    private String ownerName;
    private String colorHex;
    private String description;
    private boolean done;
    private String itemId;
    private String dueDate;
    private String state;
    /**
     * Numeric status kept beside the string state. The two are set on their own and never
     * reconciled here.
     */
    private int statusCode;
    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public void setContentHtml(final String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setMeetingId(final String meetingId) {
        this.meetingId = meetingId;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(final String ownerName) {
        this.ownerName = ownerName;
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(final String colorHex) {
        this.colorHex = colorHex;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setItemId(final String itemId) {
        this.itemId = itemId;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(final boolean done) {
        this.done = done;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(final String addedBy) {
        this.addedBy = addedBy;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(final String percent) {
        this.percent = percent;
    }

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(final String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Returns itemId, which is null until setItemId is called. There is no getItemId, so this is
     * the only way to read it.
     */
    public String getId() {
        return itemId;
    }

    private String rag;
    /**
     * An int status separate from both statusCode and state. Each is written only by its own
     * setter.
     */
    private int taskStatus;
    private String filePath;
    private String fileName;
    /**
     * Stored as given. Nothing here checks that it parses as a color.
     */
    private String progressColor;
    private String achievedTargetText;
    private String totalTargetText;
    private String percentage;
    private String achieveBy;
    /**
     * Free-form string, not a number. Callers format or parse it themselves.
     */
    private String progress;

    public String getRag() {
        return rag;
    }

    public void setRag(String rag) {
        this.rag = rag;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
    }

    public String getAchievedTargetText() {
        return achievedTargetText;
    }

    public void setAchievedTargetText(String achievedTargetText) {
        this.achievedTargetText = achievedTargetText;
    }

    public String getTotalTargetText() {
        return totalTargetText;
    }

    public void setTotalTargetText(String totalTargetText) {
        this.totalTargetText = totalTargetText;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getAchieveBy() {
        return achieveBy;
    }

    public void setAchieveBy(String achieveBy) {
        this.achieveBy = achieveBy;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
