/*
 * Builds a fixed set of board groups from a BoardDataSource once, in the constructor, and exposes
 * them to the base BoardItemList by group and child index. Each group is a pair of a header item
 * and a mutable child list. The groups are, in order, an untitled section group with no children,
 * then the favorites, visual boards and team boards groups. Afterwards only moveChild, moveGroup
 * and removeChild change the structure, and they edit these same lists in place. Children are the
 * data source's own ListItem objects, so the durations assigned here are written onto those
 * objects.
 */
package app.board2;

import androidx.core.util.Pair;
import app.list.ListItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BoardTreeAdapter extends BoardItemList {

    private int selectedGroup = -1;
    private long selectedId = -1L;
    private int selectedChild = -1;
    /**
     * A group's position is its index in this list. The first element of each pair is the header
     * returned by getGroup, and the second is the list that getChild and the move methods edit.
     */
    private final List<Pair<ListItem, List<ListItem>>> groups;

    public BoardTreeAdapter(BoardDataSource dataSource) {
        groups = new LinkedList<>();
        // The section group has an empty key, timestamp 0 and no children; moveChild refuses any
        // group whose header has the BOARD_SECTION priority.
        ListItem headerItem = new ListItem();
        headerItem.setPriority(ListItem.ItemType.BOARD_SECTION.ordinal());
        headerItem.setKey("");
        headerItem.setTimestamp(0);
        List<ListItem> items = new ArrayList<>();
        Pair<ListItem, List<ListItem>> headerGroup = new Pair<>(headerItem, items);
        groups.add(headerGroup);

        // Favorites group
        ListItem favoritesHeader = new ListItem();

        favoritesHeader.setPriority(ListItem.ItemType.BOARD_HEADER.ordinal());
        favoritesHeader.setKey("FAVORITES");
        favoritesHeader.setLabel(dataSource.getBoardsColor());
        // Header timestamps run 0 to 3 in the order the groups are added here, and moveGroup does
        // not change them.
        favoritesHeader.setTimestamp(1);
        items = new ArrayList<>();
        Pair<ListItem, List<ListItem>> group = new Pair<>(favoritesHeader, items);
        List<ListItem> favorites = dataSource.getBoards();
        if (favorites != null && dataSource.getBoards().size() > 0) {
            for (int childIndex = 0; childIndex < dataSource.getBoards().size(); childIndex++) {
                ListItem e = dataSource.getBoards().get(childIndex);
                // Each child gets its duration from its own group header's nextCounter(), in list
                // order; the placeholder in the else branch draws from the same counter.
                e.setDuration(favoritesHeader.nextCounter());
                items.add(e);
            }
        } else {
            // When favorites are null or empty, one HEADER-priority placeholder child is added, so
            // the group is never empty after construction.
            ListItem placeholder = new ListItem();
            placeholder.setDuration(favoritesHeader.nextCounter());
            placeholder.setPriority(ListItem.ItemType.HEADER.ordinal());
            placeholder.setKey("Your favorites will show here");
            items.add(placeholder);
        }

        groups.add(group);

        // Visual boards group
        headerItem = new ListItem();

        headerItem.setTimestamp(2);
        headerItem.setPriority(ListItem.ItemType.BOARD_HEADER.ordinal());
        headerItem.setKey("VISUAL BOARDS");
        headerItem.setLabel(dataSource.getVisualBoardsColor());
        items = new ArrayList<>();
        group = new Pair<>(headerItem, items);

        // Same pattern as favorites: either the data source's visual boards or a single
        // placeholder child.
        if (dataSource.getVisualBoards() != null && dataSource.getVisualBoards().size() > 0) {
            for (int childIndex = 0; childIndex < dataSource.getVisualBoards().size(); childIndex++) {
                ListItem e = dataSource.getVisualBoards().get(childIndex);
                e.setDuration(headerItem.nextCounter());
                items.add(e);
            }
        } else {
            ListItem placeholder = new ListItem();
            placeholder.setDuration(headerItem.nextCounter());
            placeholder.setPriority(ListItem.ItemType.HEADER.ordinal());
            placeholder.setKey("You don't currently have any visual boards");
            items.add(placeholder);
        }

        groups.add(group);

        // Team boards group
        headerItem = new ListItem();

        headerItem.setTimestamp(3);
        headerItem.setPriority(ListItem.ItemType.BOARD_HEADER.ordinal());
        headerItem.setKey("TEAM BOARDS");
        headerItem.setLabel(dataSource.getTeamsColor());
        items = new ArrayList<>();
        group = new Pair<>(headerItem, items);

        // Team boards get no placeholder, so a null or empty team list leaves this group with zero
        // children.
        if (dataSource.getTeams() != null) {
            for (int childIndex = 0; childIndex < dataSource.getTeams().size(); childIndex++) {
                ListItem e = dataSource.getTeams().get(childIndex);
                e.setDuration(headerItem.nextCounter());
                items.add(e);
            }
        }

        groups.add(group);
    }

    @Override
    public int getChildCount(int groupPosition) {
        // There is no explicit bounds check; an out-of-range group index fails inside
        // LinkedList.get with IndexOutOfBoundsException.
        return groups.get(groupPosition).second.size();
    }

    @Override
    public ListItem getChild(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
        List<ListItem> items = groups.get(groupPosition).second;
        if (childPosition < 0 || childPosition >= items.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }
        return items.get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public ListItem getGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
        return groups.get(groupPosition).first;
    }

    /**
     * childTo is an index into the destination list after the item is removed from the source. For
     * example, in group 1 with [A, B, C], moving child 0 to 2 removes A to give [B, C], then
     * inserts at 2 to give [B, C, A].
     */
    @Override
    public void moveChild(int groupFrom, int childFrom, int groupTo, int childTo) {

        if (groupFrom == groupTo && childFrom == childTo) {
            // The item was dropped on the starting position. Nothing to do.
            return;
        }

        Pair<ListItem, List<ListItem>> sourceGroup = groups.get(groupFrom);
        Pair<ListItem, List<ListItem>> destinationGroup = groups.get(groupTo);

        // The section group is recognised by its header priority rather than by position, so it is
        // still rejected after moveGroup has shifted it.
        if (sourceGroup.first.getPriority() == ListItem.ItemType.BOARD_SECTION.ordinal()) {
            throw new IllegalStateException("Source group is a section header!");
        }

        if (destinationGroup.first.getPriority() == ListItem.ItemType.BOARD_SECTION.ordinal()) {
            throw new IllegalStateException("Destination group is a section header!");
        }

        // Remove the item from it's source and insert it into its destination.
        ListItem item = sourceGroup.second.remove(childFrom);

        // Only a move between groups renumbers the item, using the destination header's counter; a
        // reorder within one group keeps its duration.
        if (groupTo != groupFrom) {
            //crossed the boundaries
            item.setDuration(destinationGroup.first.nextCounter());
        }

        destinationGroup.second.add(childTo, item);
    }

    @Override
    public void moveGroup(int groupFrom, int groupTo) {
        if (groupFrom == groupTo) {
            // The group was dropped on the starting position. Nothing to do.
            return;
        }

        // groupTo is also applied after the removal. For example, with [S, F, V, T], moving 1 to 3
        // removes F to give [S, V, T], then inserts at 3 to give [S, V, T, F].
        Pair<ListItem, List<ListItem>> sourceGroup = groups.remove(groupFrom);
        groups.add(groupTo, sourceGroup);
    }

    @Override
    public void removeChild(int groupPosition, int childPosition) {
        // No placeholder is added back when a group's last child is removed here.
        groups.get(groupPosition).second.remove(childPosition);
    }
}
