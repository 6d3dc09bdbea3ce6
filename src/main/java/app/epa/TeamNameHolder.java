/*
 * Binds a team row from an ExpandableItem. Its key becomes the name text, and expanded items get
 * the app colour background while others get white. A click anywhere on the row is forwarded to
 * the adapter's listener with this holder, the item, its position and the clicked view.
 */
package app.epa;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class TeamNameHolder extends BaseViewHolder {
    private final WBTextView teamName;


    public TeamNameHolder(View itemView) {
        super(itemView);
        teamName =  itemView.findViewById(R.id.team_name);
    }

    @Override
    public void bind(int pos, ListItem listItem, MultiTypeAdapter.ItemClickListener2 listener) {
        // The listener is looked up only when a click happens, and pos is fixed at the value from
        // this bind.
        View.OnClickListener clickListener = view -> dispatchClick(listener, listItem, pos, view);
        if (listItem != null) {
            ExpandableItem expandableItem = (ExpandableItem) listItem;
            itemView.setOnClickListener(clickListener);
            if(expandableItem.isExpanded()){
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.app_color));
            }else {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            }
            teamName.setText(expandableItem.getKey());
        }
    }
    private void dispatchClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem object, int pos, View button) {
        listener.onItemClick(this, object, pos, button);
    }
}
