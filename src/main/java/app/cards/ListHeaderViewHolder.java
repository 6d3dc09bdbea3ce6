package app.cards;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import base.BaseFragment;

/**
 * The section title row of the Today list ("Action Items", "Meetings"): shows the item's key.
 * The meetings title also offers the Upcoming and All filters, whose taps go to the listener with
 * the tapped view.
 */
public class ListHeaderViewHolder extends BaseViewHolder {

    private final TextView titleView;
    private final View upcomingButton;
    private final View allButton;

    public ListHeaderViewHolder(Activity activity, View itemView, BaseFragment controller) {
        super(activity, itemView, controller);
        titleView = itemView.findViewById(R.id.header_title);
        upcomingButton = itemView.findViewById(R.id.upcoming_button);
        allButton = itemView.findViewById(R.id.all_button);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        titleView.setText(item.getKey());
        boolean meetings = item.getPriority() == ListItem.ItemType.MY_LIST_MEETINGS_HEADER.ordinal();
        upcomingButton.setVisibility(meetings ? View.VISIBLE : View.GONE);
        allButton.setVisibility(meetings ? View.VISIBLE : View.GONE);
        View.OnClickListener onFilter = v -> {
            if (listener != null) {
                listener.onItemClick(this, item, position, v);
            }
        };
        upcomingButton.setOnClickListener(onFilter);
        allButton.setOnClickListener(onFilter);
    }
}
