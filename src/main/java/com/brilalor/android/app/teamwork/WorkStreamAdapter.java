/*
 * Shows a team's workstreams in a drag-reorderable list. Each item is a `Pair` whose Long serves
 * as the stable row id and whose `ListItem`, cast to `Record`, supplies the name, counts,
 * priority, pace and start date. `onBindViewHolder` fills the view holder and stores the pair as
 * the row view's tag. `onItemClicked` reads that tag back and passes the `ListItem` to the
 * `WorkStreamClickListener`. The drag handle id and long-press setting given to the constructor
 * are passed on to every view holder.
 */
package com.brilalor.android.app.teamwork;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;
import com.woxthebox.draglistview.DragItemAdapter;

import app.model.Record;
import app.list.ListItem;
import app.request.DialogUtils;

import androidx.core.util.Pair;

import java.util.List;
import java.util.Locale;

public class WorkStreamAdapter extends DragItemAdapter<Pair<Long, ListItem>, WorkStreamAdapter.WorkStreamViewHolder> {

    private final int itemLayoutRes;
    private final int grabHandleId;
    private final boolean dragOnLongPress;
    private final WorkStreamClickListener clickListener;

    public interface WorkStreamClickListener {
        void onWorkStreamClick(ListItem wsItem);
    }

    /**
     * `list` becomes the adapter's item list directly, so it is the list that drags reorder.
     */
    WorkStreamAdapter(List<Pair<Long, ListItem>> list, int itemLayoutRes, int grabHandleId, boolean dragOnLongPress, WorkStreamClickListener clickListener) {
        this.itemLayoutRes = itemLayoutRes;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        this.clickListener = clickListener;
        // Row ids come from each pair's Long (see getUniqueItemId), so those values must be unique for
        // drag moves to track rows.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public WorkStreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        return new WorkStreamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WorkStreamViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Every pair's second must be a `Record`; the risk, late and doing counts are shown as
        // their raw strings.
        Record wsItem = (Record) mItemList.get(position).second;
        holder.nameView.setText(wsItem.getName());
        holder.redCountView.setText(wsItem.getRiskCount());
        holder.lateCountView.setText(wsItem.getLateCount());
        holder.doingCountView.setText(wsItem.getDoingCount());
        // Only priorities "1" to "5" set a tint. Any other value keeps whatever tint the recycled
        // view last had, and a null priority throws.
        switch (wsItem.getPriorityText()) {
            case "1":
                holder.priorityView.getBackground().setColorFilter(Color.parseColor("#2a9bc7"), PorterDuff.Mode.SRC_ATOP);
                break;
            case "2":
                holder.priorityView.getBackground().setColorFilter(Color.parseColor("#56AEC5"), PorterDuff.Mode.SRC_ATOP);
                break;
            case "3":
                holder.priorityView.getBackground().setColorFilter(Color.parseColor("#6BB8CC"), PorterDuff.Mode.SRC_ATOP);
                break;
            case "4":
                holder.priorityView.getBackground().setColorFilter(Color.parseColor("#80C2D4"), PorterDuff.Mode.SRC_ATOP);
                break;
            case "5":
                holder.priorityView.getBackground().setColorFilter(Color.parseColor("#95CCDB"), PorterDuff.Mode.SRC_ATOP);
                break;
        }
        // The badge text is "P" plus the raw value, so "3" shows "P3" and "" shows "P".
        holder.priorityView.setText(String.format(Locale.getDefault(), "P%s", wsItem.getPriorityText()));
        // "1" shows slow, "3" shows fast, and everything else, including "", shows steady. A null
        // pace throws.
        if (wsItem.getPace().equals("1")) {
            holder.paceView.setText(R.string.slow);
            holder.paceView.getBackground().setColorFilter(Color.parseColor("#FFA000"), PorterDuff.Mode.SRC_ATOP);
        } else if (wsItem.getPace().equals("3")) {
            holder.paceView.setText(R.string.fast);
            holder.paceView.getBackground().setColorFilter(Color.parseColor("#51B964"), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.paceView.setText(R.string.steady);
            holder.paceView.getBackground().setColorFilter(Color.parseColor("#979797"), PorterDuff.Mode.SRC_ATOP);
        }
        String startDate = "";
        if (!TextUtils.isEmpty(wsItem.getStartDate()) && !"null".equals(wsItem.getStartDate())) {
            // The start date holds epoch seconds, and the formatter takes milliseconds: 1700000000
            // becomes 1700000000000. Text that is not a number throws.
            startDate = DialogUtils.formatDate(Long.parseLong(wsItem.getStartDate()) * 1000l, "MMM dd, yyyy");
        }
        holder.dateView.setText(startDate);
        // The tag lets the click handler recover the pair from the view alone, without a position.
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    /**
     * Every id looked up must exist in `itemLayoutRes` as a `WBTextView`, or the cast or a later
     * `setText` fails.
     */
    class WorkStreamViewHolder extends DragItemAdapter.ViewHolder {

        final WBTextView nameView;
        final WBTextView dateView;
        final WBTextView redCountView;
        final WBTextView lateCountView;
        final WBTextView doingCountView;
        final WBTextView priorityView;
        final WBTextView paceView;

        public WorkStreamViewHolder(View itemView) {
            // Passes the adapter's grab handle id and long-press flag to the drag library's view
            // holder.
            super(itemView, grabHandleId, dragOnLongPress);
            nameView = (WBTextView) itemView.findViewById(R.id.work_stream_name);
            dateView = (WBTextView) itemView.findViewById(R.id.date_view);
            redCountView = (WBTextView) itemView.findViewById(R.id.redCount);
            lateCountView = (WBTextView) itemView.findViewById(R.id.lateCount);
            doingCountView = (WBTextView) itemView.findViewById(R.id.doingCount);
            priorityView = (WBTextView) itemView.findViewById(R.id.priority);
            paceView = (WBTextView) itemView.findViewById(R.id.pace);
        }

        @Override
        public void onItemClicked(View itemView) {
            // Relies on the tag set in `onBindViewHolder`; a view bound elsewhere without it would
            // throw here.
            ListItem item = (ListItem) ((Pair) itemView.getTag()).second;
            clickListener.onWorkStreamClick(item);
        }

        @Override
        public boolean onItemLongClicked(View itemView) {
            // Reports the long click as handled and does nothing else.
            return true;
        }
    }
}
