/*
 * RecyclerView adapter for attendee rows: each item's priority serves as its view type,
 * onCreateViewHolder maps that number onto ListItem.ItemType to choose a layout and holder, and
 * onBindViewHolder hands the item, its position and the shared click listener to the holder's
 * bind.
 */
package app.epa;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;

import java.util.List;

import app.list.BaseViewHolder;
import app.list.EmptyViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final MultiTypeAdapter.ItemClickListener2 listener;
    private List<ListItem> items;

    public ItemAdapter(MultiTypeAdapter.ItemClickListener2 listener2) {
        this.listener = listener2;
    }

    /**
     * Only swaps the reference; the caller must trigger a RecyclerView notify call for the change
     * to show.
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size(): 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes items is non-null, unlike getItemCount; the priority must be a valid ItemType
        // ordinal for the lookup in onCreateViewHolder.
        return items.get(position).getPriority();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && position < items.size()) {
            ListItem item = items.get(position);
            ((BaseViewHolder)holder).bind(position, item, listener );
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A view type outside the enum's range throws ArrayIndexOutOfBoundsException.
        ListItem.ItemType itemType = ListItem.ItemType.values()[viewType];
        RecyclerView.ViewHolder holder;
        View view;

        switch (itemType) {
            case ATTENDEE_USER:
                view = BrilaLorApplication.inflate(R.layout.attendess_user_list_item, parent, false);
                holder = new UserViewHolder(view);

                break;
            case ATTENDEE_TEAM:
                view = BrilaLorApplication.inflate(R.layout.attendess_team_list_item, parent, false);
                holder = new TeamNameHolder(view);

                break;


            // Every other type gets an empty view, inflated without a parent.
            default:
                view = BrilaLorApplication.inflate(R.layout.empty_view, null, false);
                holder = new EmptyViewHolder(view);
        }


        return holder;
    }

}
