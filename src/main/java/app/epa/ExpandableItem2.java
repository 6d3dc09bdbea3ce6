/*
 * List item holding a child list plus expanded and checked flags, each changed only through its
 * setter.
 */
package app.epa;

import java.util.ArrayList;

import app.list.ListItem;

public class ExpandableItem2 extends ListItem {
    /**
     * Null until setChildren runs; the list is kept by reference, not copied.
     */
    private ArrayList<ListItem> children;
    private boolean expanded;
    private boolean checked;

    public ArrayList<ListItem> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setChildren(ArrayList<ListItem> children) {
        this.children = children;
    }
}
