/*
 * Collects items in insertion order and builds a fresh PopupMenu on each show call, using each
 * item's list index as both its menu id and its order. A click is therefore reported to the
 * listener as the index of the clicked item, and a click with no listener set is consumed without
 * any callback.
 */
package menu;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * An overflow menu built from ActionMenuItems and shown under an anchor view. The listener gets
 * the position of the chosen item; the selected item, if one is set, shows checked.
 */
public class ActionMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final Context context;
    private final List<ActionMenuItem> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    /**
     * -1 means no selection, and show ignores any value outside 0 to size-1, so nothing is checked
     * in those cases.
     */
    private int selectedItem = -1;

    public ActionMenu(Context context) {
        this.context = context;
    }

    public void addItem(ActionMenuItem item) {
        items.add(item);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(int position) {
        this.selectedItem = position;
    }

    public String getItemTitle(int position) {
        return items.get(position).getTitle();
    }

    public void show(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        for (int i = 0; i < items.size(); i++) {
            popup.getMenu().add(Menu.NONE, i, i, items.get(i).getTitle());
        }
        if (selectedItem >= 0 && selectedItem < items.size()) {
            // Makes the items exclusively checkable, like radio buttons, so only the selected one
            // shows checked.
            popup.getMenu().setGroupCheckable(Menu.NONE, true, true);
            popup.getMenu().getItem(selectedItem).setChecked(true);
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            if (listener != null) {
                listener.onItemSelected(menuItem.getItemId());
            }
            // Returning true marks the click as handled.
            return true;
        });
        popup.show();
    }
}
