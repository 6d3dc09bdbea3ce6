package comparator;

import java.util.Comparator;

import app.list.ListItem;

/**
 * With direction 0 lower priority values come first; any other direction reverses this.
 */
public class PriorityComparator implements Comparator<ListItem> {

    private final int direction;

    public PriorityComparator(int direction) {
        this.direction = direction;
    }

    @Override
    public int compare(ListItem lhs, ListItem rhs) {
        int result = Integer.compare(SortKeys.priority(lhs), SortKeys.priority(rhs));
        return direction == 0 ? result : -result;
    }
}
