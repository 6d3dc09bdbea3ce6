/*
 * Builds a vertical list of text rows in a PopupWindow anchored below a view. addItem appends a
 * row and remembers its index; show creates the popup on first use and reuses it. A tap closes the
 * popup and then passes the row's index to the listener.
 */
package filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of filter entries shown under an anchor view. Entries are numbered from 0 in
 * the order they are added; a tap closes the list and reports that number.
 */
public class FilterTabsView {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final Context context;
    private final LinearLayout container;
    private final List<View> tabs = new ArrayList<>();
    private PopupWindow popupWindow;
    private OnItemSelectedListener listener;

    public FilterTabsView(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
    }

    public void addItem(FilterItem item) {
        // Taken before the add, so the first entry is 0 and the second is 1.
        final int position = tabs.size();
        int padding = dp(12);
        TextView tab = new TextView(context);
        tab.setText(item.getTitle());
        tab.setTextColor(Color.DKGRAY);
        tab.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is doubled, so at density 2.0 the padding is 24 px on three sides and
        // 48 px on the right.
        tab.setPadding(padding, padding, padding * 2, padding);
        tab.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
        tab.setCompoundDrawablePadding(padding);
        tab.setOnClickListener(v -> onTabClick(position));
        container.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabs.add(tab);
    }

    public View getTabAt(int position) {
        return tabs.get(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        if (popupWindow == null) {
            // The popup is focusable and touchable outside, so a tap outside it or a back press
            // closes it. Rows added later appear because the same container is reused.
            popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setElevation(dp(8));
        }
        popupWindow.showAsDropDown(anchor);
    }

    private void onTabClick(int position) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // With no listener set, a tap only closes the list.
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels and truncates. For example, dp(8) at
        // density 1.5 gives 12.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
