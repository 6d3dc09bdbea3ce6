package app.board2;

import app.list.ListItem;

/**
 * Groups of board menu items, each group a header item with its child items.
 */
public abstract class BoardItemList {

    public abstract int getGroupCount();

    public abstract ListItem getGroup(int groupPosition);

    public abstract int getChildCount(int groupPosition);

    public abstract ListItem getChild(int groupPosition, int childPosition);

    public abstract void moveGroup(int groupFrom, int groupTo);

    public abstract void moveChild(int groupFrom, int childFrom, int groupTo, int childTo);

    public abstract void removeChild(int groupPosition, int childPosition);
}
