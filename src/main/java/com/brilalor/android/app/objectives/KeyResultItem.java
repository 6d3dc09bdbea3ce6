/*
 * A mutable holder for one key result's display and permission data, used as a list row. Every
 * setter stores its argument as given, with no parsing or validation. Each getter returns the
 * stored value, which is null for strings, false for flags and 0 for completionPercent until it is
 * set. Values such as dates, targetValue and currentValue are kept as strings, so any arithmetic
 * or date handling must be done by the code that reads them.
 */
package com.brilalor.android.app.objectives;

import app.list.ListItem;

class KeyResultItem extends ListItem {

    /**
     * These are display strings. Dates stay in whatever text form the caller supplies.
     */
    private String title, subtitle, imageUrl, nameAlias, description, ownerName, startDate, dueDate;
    /**
     * status, unit and colorCode are free text here. No set of allowed values is enforced.
     */
    private String owner, colorCode, parentId, completedAt, lastModifiedBy, status, unit;
    /**
     * targetValue and currentValue are strings, so comparing them needs parsing by the caller.
     */
    private String targetValue, comment, createdAt, updatedAt, currentValue, period;
    /**
     * These permission and state flags default to false until a setter runs.
     */
    private boolean canUpdate, archived, editable, hasComments;
    /**
     * No range is enforced, so values below 0 or above 100 are stored as given.
     */
    private int completionPercent;

    /**
     * Reads the same field as isCanUpdate(), so the two always return the same value.
     */
    boolean canUpdate() {
        return canUpdate;
    }

    boolean isEditable() {
        return editable;
    }

    boolean hasComments() {
        return hasComments;
    }

    String getOwner() {
        return owner;
    }

    String getCurrentValue() {
        return currentValue;
    }

    String getStartDate() {
        return startDate;
    }

    String getUpdatedAt() {
        return updatedAt;
    }

    String getCreatedAt() {
        return createdAt;
    }

    String getOwnerName() {
        return ownerName;
    }

    String getCompletedAt() {
        return completedAt;
    }

    String getTargetValue() {
        return targetValue;
    }

    String getDueDate() {
        return dueDate;
    }

    String getUnit() {
        return unit;
    }

    String getDescription() {
        return description;
    }

    int getCompletionPercent() {
        return completionPercent;
    }

    String getPeriod() {
        return period;
    }

    String getColorCode() {
        return colorCode;
    }

    String getComment() {
        return comment;
    }

    String getParentId() {
        return parentId;
    }

    String getLastModifiedBy() {
        return lastModifiedBy;
    }

    String getStatus() {
        return status;
    }

    /**
     * Public, unlike most accessors here, which are visible only within the package.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    String getSubtitle() {
        return subtitle;
    }

    String getTitle() {
        return title;
    }

    String getNameAlias() {
        return nameAlias;
    }

    boolean isArchived() {
        return archived;
    }

    void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns the canUpdate field, the same as canUpdate().
     */
    boolean isCanUpdate() {
        return canUpdate;
    }

    void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    void setEditable(boolean editable) {
        this.editable = editable;
    }

    void setHasComments(boolean hasComments) {
        this.hasComments = hasComments;
    }

    void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    void setUnit(String unit) {
        this.unit = unit;
    }

    void setDescription(String description) {
        this.description = description;
    }

    /**
     * The parameter is stored as completionPercent unchanged.
     */
    void setCompletionPercent(int percent) {
        completionPercent = percent;
    }

    /**
     * The argument is stored in the period field.
     */
    void setPeriod(String name) {
        period = name;
    }

    void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    void setComment(String comment) {
        this.comment = comment;
    }

    void setArchived(boolean archived) {
        this.archived = archived;
    }

    void setParentId(String parentId) {
        this.parentId = parentId;
    }

    void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    void setStatus(String status) {
        this.status = status;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    void setTitle(String title) {
        this.title = title;
    }

    /**
     * The argument is stored in the nameAlias field.
     */
    void setNameAlias(String name) {
        this.nameAlias = name;
    }

    void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
