package comparator;

import java.util.Comparator;

import app.list.ListItem;

/**
 * With direction 0 earlier due dates come first; any other direction reverses this. Items with
 * no due date (0) always go last.
 */
public class DueDateComparator implements Comparator<ListItem> {

    private final int direction;

    public DueDateComparator(int direction) {
        this.direction = direction;
    }

    @Override
    public int compare(ListItem lhs, ListItem rhs) {
        long left = SortKeys.dueDate(lhs);
        long right = SortKeys.dueDate(rhs);
        if (left == right) {
            return 0;
        } else if (left == 0) {
            return 1;
        } else if (right == 0) {
            return -1;
        }
        int result = Long.compare(left, right);
        return direction == 0 ? result : -result;
    }
}
