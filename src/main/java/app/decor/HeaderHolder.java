/*
 * Shows a list item's key as a section header; this holder attaches no click listener.
 */
package app.decor;

import android.view.View;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter.ItemClickListener2;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

public class HeaderHolder extends BaseViewHolder {

    private final WBTextView headerText;

    public HeaderHolder(View itemView) {
        super(itemView);
        headerText = itemView.findViewById(R.id.header_text);
    }

    @Override
    public void bind(int position, ListItem item, ItemClickListener2 itemActionListener) {
        // A null item leaves whatever text a recycled row already showed.
        if (item != null) {
            headerText.setText(item.getKey());
        }
    }
}
