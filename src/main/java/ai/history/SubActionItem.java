package ai.history;

import app.list.ListItem;

/**
 * A checklist entry under an action item: text, checked state, and a reference and status that can
 * be set but have no getter here.
 */
public class SubActionItem extends ListItem {

    private String reference;

    private String text;

    private boolean checked;

    private String status;

    public String getText() {
        return text;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
