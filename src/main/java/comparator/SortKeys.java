/*
 * Reads the priority, due date and rag of the three action-item types, so the comparators can sort
 * mixed lists. Each method checks Response, then Request, then Track. Any other item gets 0.
 * DueDateComparator treats a due date of 0 as none and puts it last, so other item types sort
 * after dated items. PriorityComparator treats 0 as the lowest value.
 */
package comparator;

import app.list.ListItem;
import app.model.Request;
import app.model.Response;
import app.model.Track;

/**
 * The sort values of the three action-item rows (my work, a member's list, a work stream's
 * list): priority, due date and red flag (rag).
 */
final class SortKeys {

    private SortKeys() {
    }

    static int priority(ListItem item) {
        if (item instanceof Response) {
            return ((Response) item).getPriorityLevel();
        } else if (item instanceof Request) {
            return ((Request) item).getPriorityLevel();
        } else if (item instanceof Track) {
            return ((Track) item).getPriorityLevel();
        }
        return 0;
    }

    static long dueDate(ListItem item) {
        if (item instanceof Response) {
            return ((Response) item).getDueDate();
        } else if (item instanceof Request) {
            return ((Request) item).getDueDate();
        } else if (item instanceof Track) {
            return ((Track) item).getDueDate();
        }
        return 0;
    }

    static int rag(ListItem item) {
        if (item instanceof Response) {
            return ((Response) item).getRag();
        } else if (item instanceof Request) {
            return ((Request) item).getRag();
        } else if (item instanceof Track) {
            return ((Track) item).getRag();
        }
        return 0;
    }
}
