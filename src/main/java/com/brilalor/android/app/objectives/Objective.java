/*
 * Plain model for one objective row. It holds display text fields, two flags, a completion
 * percent, three counters and an optional parent objective. Every setter stores its argument as
 * given with no checks, and no field is computed from another, so callers must keep them
 * consistent.
 */
package com.brilalor.android.app.objectives;

import app.list.ListItem;

/**
 * As a ListItem it can sit in the same lists the view holders bind.
 */
class Objective extends ListItem {

    /**
     * Link to an enclosing objective, which is null until setParent is called.
     */
    private Objective parent;
    private String title;
    private String subtitle;
    private String teamName;
    private String colorHex;
    private String dataStreamName;
    private String statusText;
    private String period;
    private String description;
    private String ownerName;
    private String unit;
    private String dueDate;
    /**
     * Booleans start false, numbers 0 and strings null until their setters run.
     */
    private boolean enabled;
    private boolean editable;
    /**
     * Not clamped, so values outside 0 to 100 are stored as given.
     */
    private int completionPercent;
    private int behind;
    /**
     * done, behind and total are separate fields, and completionPercent is not derived from them.
     */
    private int done;
    private int total;

    boolean isEnabled() {
        return enabled;
    }

    boolean isEditable() {
        return editable;
    }

    int getCompletionPercent() {
        return completionPercent;
    }

    String getDataStreamName() {
        return dataStreamName;
    }

    int getDone() {
        return done;
    }

    int getBehind() {
        return behind;
    }

    int getTotal() {
        return total;
    }

    String getColorHex() {
        return colorHex;
    }

    String getStatusText() {
        return statusText;
    }

    String getTeamName() {
        return teamName;
    }

    String getTitle() {
        return title;
    }

    String getSubtitle() {
        return subtitle;
    }

    String getPeriod() {
        return period;
    }

    Objective getParent() {
        return parent;
    }

    String getDescription() {
        return description;
    }

    String getDueDate() {
        return dueDate;
    }

    String getOwnerName() {
        return ownerName;
    }

    String getUnit() {
        return unit;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setEditable(boolean editable) {
        this.editable = editable;
    }

    void setCompletionPercent(int completionPercent) {
        this.completionPercent = completionPercent;
    }

    void setDataStreamName(String dataStreamName) {
        this.dataStreamName = dataStreamName;
    }

    void setDone(int done) {
        this.done = done;
    }

    void setBehind(int behind) {
        this.behind = behind;
    }

    void setTotal(int total) {
        this.total = total;
    }

    void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    void setPeriod(String period) {
        this.period = period;
    }

    void setParent(Objective parent) {
        this.parent = parent;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    void setUnit(String unit) {
        this.unit = unit;
    }

    void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

}
