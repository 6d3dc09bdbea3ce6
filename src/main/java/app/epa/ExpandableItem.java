/*
 * A list item carrying an expanded flag, false until set, that holders read when binding.
 */
package app.epa;

import app.list.ListItem;

public class ExpandableItem extends ListItem {
    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
