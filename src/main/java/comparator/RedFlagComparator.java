package comparator;

import java.util.Comparator;

import app.list.ListItem;

/**
 * With direction 0 higher rag values (red first) come first; any other direction reverses this.
 */
public class RedFlagComparator implements Comparator<ListItem> {

    private final int direction;

    public RedFlagComparator(int direction) {
        this.direction = direction;
    }

    @Override
    public int compare(ListItem lhs, ListItem rhs) {
        int result = Integer.compare(SortKeys.rag(rhs), SortKeys.rag(lhs));
        return direction == 0 ? result : -result;
    }
}
