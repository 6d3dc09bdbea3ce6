/*
 * Adapts a draggable column of team cards, where each entry pairs a stable id with a TeamItem.
 * onBindViewHolder fills in the team name, the member-based count block and the member count text,
 * then tags the row with its Pair. A click on the row unpacks that Pair and hands the ListItem to
 * TeamClickListener. The row layout id, column id and drag flag are supplied at construction and
 * shared by every holder.
 */
package app.board;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;
import com.woxthebox.draglistview.DragItemAdapter;

import androidx.core.util.Pair;

import java.util.List;
import java.util.Locale;

import app.list.ListItem;

public class TeamListAdapter extends DragItemAdapter<Pair<Long, ListItem>, TeamListAdapter.TeamViewHolder> {
    private final int layoutId;
    private final int columnId;
    private final boolean dragEnabled;
    private final TeamClickListener listener;


    /**
     * Package-private, so only code in app.board can build this adapter.
     */
    TeamListAdapter(List<Pair<Long, ListItem>> list, int layoutId, int columnId,
                    boolean dragEnabled, TeamClickListener teamClickListener) {
        super();
        this.layoutId = layoutId;
        this.columnId = columnId;
        this.dragEnabled = dragEnabled;
        this.listener = teamClickListener;
        // Stable ids come from each Pair's first value through getUniqueItemId.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public void onBindViewHolder(TeamViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Casts to TeamItem, so any other ListItem type in the list throws ClassCastException.
        TeamItem item = (TeamItem) mItemList.get(position).second;

        holder.teamNameView.setText(item.getTeamName());

        // A null or empty member list makes the block INVISIBLE rather than GONE, so it still
        // takes its space in the row.
        if (item.getMembers() == null || item.getMembers().size() <= 0) {
            holder.wsLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.wsLayout.setVisibility(View.VISIBLE);
            // The count shown is the size of the members list, formatted with the default locale.
            holder.wsCountView.setText(String.format(Locale.getDefault(),"%d",item.getMembers().size()));
        }

        // An empty member count shows "0" in this view.
        if(!TextUtils.isEmpty(item.getMemberCount()))
        {
            holder.memberCountView.setText(item.getMemberCount());
        }
        else
        {
            holder.memberCountView.setText("0");
        }

        // This Pair tag is what onItemClicked reads back.
        holder.itemView.setTag(mItemList.get(position));

    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new TeamViewHolder(view);
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    /**
     * An inner class, so it can pass the adapter's columnId and dragEnabled to the base holder.
     */
    class TeamViewHolder extends DragItemAdapter.ViewHolder {
        final WBTextView teamNameView;
        final WBTextView wsCountView;
        final WBTextView memberCountView;
        final LinearLayout wsLayout;

        public TeamViewHolder(View itemView) {
            super(itemView, columnId, dragEnabled);

            teamNameView = itemView.findViewById(R.id.team_name);
            wsCountView = itemView.findViewById(R.id.ws_count);
            memberCountView = itemView.findViewById(R.id.member_count);
            wsLayout = itemView.findViewById(R.id.wsLayout);

        }

        @Override
        public void onItemClicked(View view) {
            Pair indexedItem = (Pair) view.getTag();
            ListItem item = (ListItem) indexedItem.second;
            listener.onTeamClick(item);
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Long clicks are reported as handled.
            return true;
        }
    }

    static boolean isDragEnabled(TeamListAdapter adapter) {
        return adapter.dragEnabled;
    }

    static int getColumnId(TeamListAdapter adapter) {
        return adapter.columnId;
    }

    static TeamClickListener getListener(TeamListAdapter adapter) {
        return adapter.listener;
    }

    public interface TeamClickListener {
        void onTeamClick(ListItem item);
    }
}
