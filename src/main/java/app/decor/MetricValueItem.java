/*
 * Carries one metric data row for MetricDataViewHolder: its display text, the stored value and
 * comment, an optional progress type, and edited copies of the value and comment, each with a flag
 * saying whether to show the copy instead of the original. The holder's focus listener fills the
 * edited copies and bind reads them back, so edits survive the row being scrolled away and
 * rebound.
 */
package app.decor;

import app.list.ListItem;

public class MetricValueItem extends ListItem {

    private String dataText;
    private String value;
    private String comment;
    private String editedValue;
    private String editedComment;
    private boolean valueEdited;
    private boolean commentEdited;
    private String progressType;
    private String detail;

    public String getComment() {
        return comment;
    }

    public String getDataText() {
        return dataText;
    }

    public String getValue() {
        return value;
    }

    public String getEditedComment() {
        return editedComment;
    }

    public String getEditedValue() {
        return editedValue;
    }

    /**
     * A null or empty value hides the progress label in the holder.
     */
    public String getProgressType() {
        return progressType;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isCommentEdited() {
        return commentEdited;
    }

    public boolean isValueEdited() {
        return valueEdited;
    }

    public void setCommentEdited(boolean commentEdited) {
        this.commentEdited = commentEdited;
    }

    public void setValueEdited(boolean valueEdited) {
        this.valueEdited = valueEdited;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Receives comment text whose newlines the holder has already replaced with <br />.
     */
    public void setEditedComment(String comment) {
        this.editedComment = comment;
    }

    public void setEditedValue(String val) {
        this.editedValue = val;
    }

    public void setProgressType(String progressType) {
        this.progressType = progressType;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
