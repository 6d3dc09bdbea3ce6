package comparator;

import java.util.Comparator;

import app.list.ListItem;
import app.model.Track;

/**
 * Sorts work-stream action items by their owner's shown name; with a direction other than 0 the
 * order is reversed.
 */
public class OwnerComparator implements Comparator<ListItem> {

    private final int direction;

    public OwnerComparator(int direction) {
        this.direction = direction;
    }

    @Override
    public int compare(ListItem lhs, ListItem rhs) {
        int result = ownerName(lhs).compareToIgnoreCase(ownerName(rhs));
        return direction == 0 ? result : -result;
    }

    private static String ownerName(ListItem item) {
        String name = item instanceof Track ? ((Track) item).displayName() : null;
        return name == null ? "" : name;
    }
}
