/*
 * Binds an add-member row. bind puts a click listener on the icon only, and it reports this
 * holder, the bound item, the position and the clicked view to the adapter's ItemClickListener2.
 * The item's contents are never read.
 */
package app.meeting.holders;

import android.view.View;
import android.widget.ImageView;

import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class AddMemberViewHolder extends BaseViewHolder {

    private final ImageView addMemberIcon;

    public AddMemberViewHolder(View view) {
        super(view);
        addMemberIcon = view.findViewById(R.id.add_member_icon);
    }

    private void invokeItemClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem item, int position, View view) {
        listener.onItemClick(this, item, position, view);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        // Position and item are captured at bind time, so a click reports the values from the last
        // bind.
        View.OnClickListener clickListener = v -> invokeItemClick(listener, item, position, v);
        addMemberIcon.setOnClickListener(clickListener);
    }
}
