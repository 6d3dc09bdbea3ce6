/*
 * Renders a header row: the constructor stretches the row across its parent and finds the text
 * view once, and bind copies the item's key into that text.
 */
package app.decor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

public class HeaderViewHolder extends BaseViewHolder {

    private final WBTextView headerText;

    public HeaderViewHolder(View view) {
        super(view);
        // These params replace any the inflated view carried, so the header always spans the full
        // list width and is only as tall as its content.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        headerText = view.findViewById(R.id.header_text);
    }

    @Override
    public void bind(int pos, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {
        if (null != item) {
            headerText.setText(item.getKey());
        }
    }
}
