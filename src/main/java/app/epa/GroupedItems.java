/*
 * List item holding a flat item list and a map from string keys to item lists, both null until
 * set.
 */
package app.epa;

import java.util.ArrayList;
import java.util.HashMap;

import app.list.ListItem;

public class GroupedItems  extends ListItem {
    private ArrayList<ListItem> items;
    /**
     * Stored by reference, so later changes to the caller's map show here.
     */
    private HashMap<String, ArrayList<ListItem>> groups;

    public GroupedItems() {
    }

    public ArrayList<ListItem> getItems() {
        return items;
    }

    public HashMap<String, ArrayList<ListItem>> getGroups() {
        return groups;
    }

    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    public void setGroups(HashMap<String, ArrayList<ListItem>> groups) {
        this.groups = groups;
    }

}
