/*
 * Shows one TeamItem in a list row and passes taps on the row container back to the adapter's
 * click listener. bind stores the listener and puts the item on the container as its tag; onClick
 * reads that tag back and reports it together with the holder's position.
 */
package app.board;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class TeamViewHolder extends BaseViewHolder implements View.OnClickListener {

    private final TextView teamNameView;
    private final RelativeLayout itemContainer;
    private MultiTypeAdapter.ItemClickListener2 listener;

    public TeamViewHolder(View view) {
        super(view);
        teamNameView = view.findViewById(R.id.text_view_team_name);
        itemContainer = view.findViewById(R.id.item_container);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {
        // Items that are not a TeamItem leave the views, tag and listener from the previous bind
        // unchanged.
        if (item instanceof TeamItem) {
            listener = clickListener;
            itemContainer.setOnClickListener(this);

            itemContainer.setTag(item);
            TeamItem teamItem = (TeamItem) item;
            // The team name view shows getMemberCount() formatted with %s.
            teamNameView.setText(String.format("%s", teamItem.getMemberCount()));
        }
    }

    @Override
    public void onClick(View v) {
        // A tap before any TeamItem has been bound does nothing, because the listener is still
        // null.
        if (listener != null) {
            Object object = v.getTag();
            if (object instanceof ListItem) {
                listener.onItemClick(this, (ListItem) object, getPosition(), v);
            }
        }
    }
}
