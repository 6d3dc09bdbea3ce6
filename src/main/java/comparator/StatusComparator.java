package comparator;

import java.util.Comparator;

import app.model.TaskStatus;

/**
 * Puts statuses in their display order: next, doing, pause, done.
 */
public class StatusComparator implements Comparator<TaskStatus> {

    @Override
    public int compare(TaskStatus lhs, TaskStatus rhs) {
        return Integer.compare(lhs.getWeight(), rhs.getWeight());
    }
}
