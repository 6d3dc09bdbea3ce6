/*
 * Fills one global search row with a hit's title, description and raw type text, and sends row
 * taps to the adapter's listener. The description is hidden when it is empty.
 */
package globalsearch;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

/**
 * Row of a global search hit (ItemType.GLOBAL_SEARCH): title, description and the kind of hit.
 */
public class SearchItemViewHolder extends BaseViewHolder {
    private final TextView titleText;
    private final TextView descriptionText;
    private final TextView typeText;

    public SearchItemViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
        titleText = itemView.findViewById(R.id.search_item_title);
        descriptionText = itemView.findViewById(R.id.search_item_description);
        typeText = itemView.findViewById(R.id.search_item_type);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        // The cast fails if the adapter binds a different item type to this row.
        SearchItem searchItem = (SearchItem) item;
        titleText.setText(searchItem.getTitle());
        descriptionText.setText(searchItem.getDescription());
        // A null or empty description is hidden, so the row takes no space for it.
        descriptionText.setVisibility(android.text.TextUtils.isEmpty(searchItem.getDescription()) ? View.GONE : View.VISIBLE);
        typeText.setText(searchItem.getType());
        // The click handler is set again on every bind, so a recycled row reports the item and
        // position it was last bound to.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(this, item, position, v);
            }
        });
    }
}
