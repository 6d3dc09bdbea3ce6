/*
 * Holds the display data for one key result row: title, owner name and label, achieved and target
 * text, a color string, and the status, type and kind codes. KeyResultViewHolder reads each value
 * through the getters when it binds the row and never changes them. Everything is plain stored
 * state with no validation, so nulls and any integer pass through unchanged.
 */
package app.decor;

import app.list.ListItem;

public class KeyResultItem extends ListItem {

    /**
     * Parsed with Color.parseColor when the row is bound, so it must hold a color string that
     * method accepts, such as "#RRGGBB".
     */
    private String color;
    private String title;
    private String ownerName;
    private String ownerLabel;
    private String achieveText;
    /**
     * When false the target text is hidden and targetText is not read.
     */
    private boolean hasTarget;
    private String targetText;
    private String label;
    private boolean showExclude;
    /**
     * Status, type and kind together pick the source icon in KeyResultViewHolder; status 0 or 100
     * defers the choice to type.
     */
    private int status;
    private int type;
    private int kind;
    private String interval;

    public String getAchieveText() {
        return achieveText;
    }

    public void setAchieveText(String achieveText) {
        this.achieveText = achieveText;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getOwnerLabel() {
        return ownerLabel;
    }

    public void setOwnerLabel(String ownerLabel) {
        this.ownerLabel = ownerLabel;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setShowExclude(boolean showExclude) {
        this.showExclude = showExclude;
    }

    public int getKind() {
        return kind;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setKind(int mKind) {
        this.kind = mKind;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTargetText() {
        return targetText;
    }

    public String getLabel() {
        return label;
    }

    public boolean getShowExclude() {
        return showExclude;
    }

    public boolean getHasTarget() {
        return hasTarget;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHasTarget(boolean hasTarget) {
        this.hasTarget = hasTarget;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }

}
