/*
 * Shows a WorkstreamItem's name and sends a tap anywhere on the row to the adapter's
 * ItemClickListener2, along with this holder, the item and its position.
 */
package app.decor;

import android.view.View;
import android.widget.LinearLayout;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter.ItemClickListener2;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

public class TeamHolder extends BaseViewHolder {

    private final WBTextView teamNameView;

    public TeamHolder(View itemView) {
        super(itemView);
        // Makes the row as wide as its parent and as tall as its content.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        teamNameView = itemView.findViewById(R.id.text_view_team_name1);
    }


    private void onItemClick(ItemClickListener2 itemActionListener, ListItem item, int position, View view) {
        itemActionListener.onItemClick(this, item, position, view);
    }

    @Override
    public void bind(int position, ListItem item, ItemClickListener2 itemActionListener) {
        WorkstreamItem workstreamItem = (WorkstreamItem) item;

        // The listener captures the position and item of this bind, so re-binding a recycled row
        // replaces both.
        final View.OnClickListener onClickListener = v -> onItemClick(itemActionListener, item, position, v);
        // A null item leaves the row's text and its earlier click listener as they were.
        if (workstreamItem != null) {
            teamNameView.setText(workstreamItem.getName());
            itemView.setOnClickListener(onClickListener);
        }
    }
}
