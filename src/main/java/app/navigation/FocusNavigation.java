/*
 * Walks a chain of focus holders: starting from a holder, each FocusTreeNode's navigateStep yields
 * the next holder, a new direction and a tag, and the walk goes on until the direction is -1, the
 * holder is not a FocusTreeNode, the next holder is null, or a requested stop holder is reached. A
 * FocusPath can record the visited steps, which findNavigatedOfType searches and which unwindSteps
 * and navigateBetween replay backwards through each node's unwindStep. Throughout, -1 is the
 * failure value. unlinkTree separately takes a tree of nodes apart depth-first.
 */
package app.navigation;

import androidx.recyclerview.widget.RecyclerView;

import focus.FocusPath;
import focus.FocusPathEntry;
import focus.FocusTreeNode;
import focus.FocusWrapper;
import focus.NavigationResult;

import java.util.ArrayList;
import java.util.List;

public class FocusNavigation {

    /**
     * Returns the holder itself when it already has the type, otherwise peels FocusWrapper layers
     * one at a time through getWrapped; null once a non-wrapper of another type is reached.
     */
    public static <T> T findAncestorOfType(RecyclerView.h_2 holder, Class<T> type) {
        if (type.isInstance(holder)) {
            return type.cast(holder);
        }
        if (holder instanceof FocusWrapper) {
            return findAncestorOfType(((FocusWrapper) holder).getWrapped(), type);
        }
        return null;
    }

    /**
     * Runs an untagged navigation with no stop holder while recording the path, then returns the
     * first recorded holder of the type, beginning with the start holder itself; null if
     * navigation fails or nothing matches.
     */
    public static <T> T findNavigatedOfType(RecyclerView.h_2 holder, Class<T> type, int direction) {
        FocusPath runner = new FocusPath();
        int ret = navigateInternal(holder, null, null, direction, runner);
        if (ret == -1)
            return null;

        List<FocusPathEntry> path = runner.getEntries();
        for (FocusPathEntry nav : path) {
            if (type.isInstance(nav.holder)) {
                return type.cast(nav.holder);
            }
        }
        return null;
    }

    public static RecyclerView.h_2 unlinkTree(RecyclerView.h_2 root) {
        return unlinkRecursively(root);
    }

    /**
     * Children are copied into a local list before the node is unlinked, then handled recursively;
     * a holder that is not a FocusTreeNode ends the recursion and is returned untouched.
     */
    private static RecyclerView.h_2 unlinkRecursively(RecyclerView.h_2 viewHolder) {
        if (!(viewHolder instanceof FocusTreeNode)) {
            return viewHolder;
        }

        FocusTreeNode node = (FocusTreeNode) viewHolder;
        List<RecyclerView.h_2> list = new ArrayList<>();
        node.collectChildren(list);
        node.unlink();

        // Children are unlinked in reverse order
        int size = list.size();
        for (int i = size - 1; i >= 0; i--) {
            unlinkRecursively(list.get(i));
        }

        list.clear();
        return viewHolder;
    }

    public static int navigate(RecyclerView.h_2 holder, RecyclerView.h_2 stopAt, int direction) {
        return navigateInternal(holder, stopAt, null, direction, null);
    }

    public static int navigateWithTag(RecyclerView.h_2 holder, RecyclerView.h_2 stopAt, Object tag, int direction) {
        return navigateInternal(holder, stopAt, tag, direction, null);
    }

    /**
     * The direction each step returns feeds the next step, so the result is the last direction
     * reached. Without stopAt, ending on a plain holder counts as success and returns that
     * direction. With stopAt, the walk must land exactly on it, or the result is -1.
     */
    public static int navigateInternal(RecyclerView.h_2 holder, RecyclerView.h_2 stopAt, Object tag, int direction, FocusPath runner) {
        NavigationResult nav = new NavigationResult();
        // Clearing first means a reused path never holds entries from an earlier run, even when
        // holder is null.
        if (runner != null) {
            runner.clear();
        }

        if (holder == null) {
            return -1;
        }
        if (runner != null) {
            FocusPathEntry ent = new FocusPathEntry(holder, null);
            runner.addEntry(ent);
        }

        RecyclerView.h_2 currentHolder = holder;
        int ret = direction;
        Object actualTag = null;
        while (ret != -1) {
            if (currentHolder == stopAt) {
                break;
            }
            if (!(currentHolder instanceof FocusTreeNode)) {
                if (stopAt != null) {
                    ret = -1;
                }
                break;
            }
            FocusTreeNode node = (FocusTreeNode) currentHolder;
            nav.clear();
            node.navigateStep(nav, ret);
            ret = nav.direction;
            actualTag = nav.tag;
            // Only steps that report themselves valid are recorded, so the path can be shorter
            // than the number of steps taken.
            if (nav.isValid() && runner != null) {
                runner.addResult(nav);
            }
            currentHolder = nav.holder;
            if (currentHolder == null) {
                break;
            }
        }

        // Also catches a walk that stopped on a null holder or a -1 direction before reaching the
        // target.
        if (stopAt != null && currentHolder != stopAt) {
            ret = -1;
        }
        // The tag is compared by identity, and only against the tag of the last step taken.
        if (tag != null && actualTag != tag) {
            ret = -1;
        }
        // On failure the recorded path is emptied, so callers never see a partial route.
        if (ret == -1 && runner != null) {
            runner.clear();
        }
        return ret;
    }

    /**
     * Moves backwards from index start down to end, asking the entry before each one, cast to
     * FocusTreeNode, to undo the step into it; each returned direction feeds the next call.
     * Example: start 3, end 1 lets node 2 unwind entry 3, then node 1 unwind entry 2. Returns -1
     * as soon as any step fails.
     */
    public static int unwindSteps(FocusPath runner, int start, int end, int direction) {
        List<FocusPathEntry> list = runner.getEntries();
        int idx = start;
        while (idx > end) {
            FocusPathEntry ent = list.get(idx);
            FocusPathEntry next = list.get(idx - 1);
            FocusTreeNode node = (FocusTreeNode) next.holder;
            direction = node.unwindStep(ent, direction);
            if (direction == -1) {
                break;
            }
            idx--;
        }
        return direction;
    }

    /**
     * A null from means the last entry and a null to means the first; otherwise the last matching
     * entry, by identity, is used. Returns -1 if either holder is absent or to comes after from,
     * since unwinding only goes backwards.
     */
    public static int navigateBetween(FocusPath path, RecyclerView.h_2 from, RecyclerView.h_2 to, int direction) {
        List<FocusPathEntry> list = path.getEntries();
        int size = list.size();
        int fromIndex = -1;
        int toIndex = -1;
        if (from == null) {
            fromIndex = size - 1;
        }
        if (to == null) {
            toIndex = 0;
        }

        if (from != null || to != null) {
            for (int i = 0; i < size; i++) {
                FocusPathEntry ent = list.get(i);
                if (from != null && ent.holder == from) {
                    fromIndex = i;
                }
                if (to != null && ent.holder == to) {
                    toIndex = i;
                }
            }
        }

        if (fromIndex == -1 || toIndex == -1 || toIndex > fromIndex) {
            return -1;
        }
        return unwindSteps(path, fromIndex, toIndex, direction);
    }
}
