/*
 * Holds one metric row as plain string fields, plus two edited flags with their edited copies.
 * MetricViewHolder reads the display fields, and its focus listener writes the edited value and
 * comment back through the setters, so user input can be shown again after the row is rebound.
 * Every field starts null or false. No setter validates or converts its input, so colors, counts
 * and totals stay strings until a view parses or formats them.
 */
package app.decor;

import app.list.ListItem;

public class MetricItem extends ListItem {

    private String title;
    private String value;
    private String placeholder;
    private String name;
    private String description;
    private String count;
    private String total;
    private String interval;
    private String timeframe;
    private String intervalUnit;
    private String countColor;
    private String unitColor;
    private String label;
    private String averageUpdates;
    private String remark;
    /**
     * Decides whether MetricViewHolder shows editedValue or value. It changes only through
     * setValueEdited, which the holder calls with true when the value field loses focus.
     */
    private boolean valueEdited;
    /**
     * The same rule applies to the comment. editedComment arrives with its newlines already turned
     * into <br /> by the holder.
     */
    private boolean commentEdited;
    private String editedValue;
    private String editedComment;
    private String lastUpdated;
    private String comment;
    private String subtitle;

    public String getCount() {
        return count;
    }

    /**
     * MetricViewHolder joins this with intervalUnit by a space, so "2" and "weeks" show as "2
     * weeks", and a null part prints as "null".
     */
    public String getInterval() {
        return interval;
    }

    public String getComment() {
        return comment;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getIntervalUnit() {
        return intervalUnit;
    }

    /**
     * MetricViewHolder passes this to Color.parseColor, so it has to be a string that method
     * accepts, such as "#FF0000".
     */
    public String getCountColor() {
        return countColor;
    }

    public String getTitle() {
        return title;
    }

    public String getEditedComment() {
        return editedComment;
    }

    public String getEditedValue() {
        return editedValue;
    }

    public String getAverageUpdates() {
        return averageUpdates;
    }

    /**
     * Shown after "of ", so a total of "5" appears as "of 5".
     */
    public String getTotal() {
        return total;
    }

    public boolean isCommentEdited() {
        return commentEdited;
    }

    public boolean isValueEdited() {
        return valueEdited;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCommentEdited(boolean commentEdited) {
        this.commentEdited = commentEdited;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setValueEdited(boolean valueEdited) {
        this.valueEdited = valueEdited;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setTimeframe(String timeframe) {
        this.timeframe = timeframe;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIntervalUnit(String intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    public void setCountColor(String color) {
        this.countColor = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEditedComment(String comment) {
        this.editedComment = comment;
    }

    public void setEditedValue(String val) {
        this.editedValue = val;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setAverageUpdates(String averageUpdates) {
        this.averageUpdates = averageUpdates;
    }

    public void setUnitColor(String unitColor) {
        this.unitColor = unitColor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
