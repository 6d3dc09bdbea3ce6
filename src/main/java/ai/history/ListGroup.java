/*
 * Data holder for a group row with a position, a child count and a child list. childCount is
 * stored on its own and is neither derived from nor checked against the size of children.
 */
package ai.history;

import java.util.ArrayList;

import app.list.ListItem;

public class ListGroup extends ListItem {

    private int childCount;

    private int position;

    private ArrayList<ListItem> children;

    public int getChildCount() {
        return childCount;
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<ListItem> getChildren() {
        return children;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChildren(ArrayList<ListItem> children) {
        this.children = children;
    }

}
