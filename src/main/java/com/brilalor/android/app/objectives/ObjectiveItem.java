/*
 * A plain holder for the text of one objective list row. Setters store values unchanged, and every
 * field stays null until it is set. Title, subtitle, status and progress can also be read back
 * here.
 */
package com.brilalor.android.app.objectives;

import app.list.ListItem;

class ObjectiveItem extends ListItem {

    /**
     * progress is kept as a string, so any numeric use needs parsing by the caller.
     */
    private String title, status, progress, subtitle, description, dueDate, ownerName;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStatus() {
        return status;
    }

    public String getProgress() {
        return progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The argument is stored in the subtitle field.
     */
    public void setSubtitle(String subTitle) {
        this.subtitle = subTitle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
