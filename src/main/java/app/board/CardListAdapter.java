/*
 * Adapts a draggable column of cards for a DragItemAdapter list, where each entry pairs a stable
 * id with a ListItemData. onCreateViewHolder inflates one card layout, and CardViewHolder caches
 * its child views. onBindViewHolder maps the item's fields onto those views: background, due date
 * text and colour, assignee, RAG strip, sub-item icon, state icon and priority icon. The bound
 * Pair is stored as the card's tag, so a click can recover the item and report its parsed id to
 * CardClickListener. The column id and drag flag are fixed at construction and passed to every
 * holder.
 */
package app.board;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;
import com.woxthebox.draglistview.DragItemAdapter;

import app.model.PriorityLevel;
import app.model.RagStatus;
import app.model.TaskStatus;

import androidx.core.util.Pair;

import java.util.List;

import app.list.ListItem;

public class CardListAdapter extends DragItemAdapter<Pair<Long, ListItem>, CardListAdapter.CardViewHolder> {
    private final boolean dragEnabled;
    private final Context context;
    private final CardClickListener clickListener;
    /**
     * "1" hides the state icon on every card; any other value shows it and requires each item's
     * status to be an integer string.
     */
    private final String stateIconMode;
    private final int columnId;

    public CardListAdapter(Context context, List<Pair<Long, ListItem>> mItemList, int columnId,
                           boolean dragEnabled, String stateIconMode, CardClickListener clickListener) {
        super();
        this.context = context;
        this.columnId = columnId;
        this.dragEnabled = dragEnabled;
        this.stateIconMode = stateIconMode;
        this.clickListener = clickListener;
        setItemList(mItemList);
        // Stable ids come from getUniqueItemId, which returns each Pair's first value, so entries
        // need distinct ids.
        setHasStableIds(true);
    }

    /**
     * Casts to ListItemData, so an item list holding another ListItem type throws
     * ClassCastException here.
     */
    public ListItemData getItem(int position) {
        return (ListItemData) mItemList.get(position).second;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ListItemData item = (ListItemData) mItemList.get(position).second;

        // Both outcomes set a colour because holders are reused for other items and would
        // otherwise keep the previous card's background.
        if (item.isEnabled()) {
            CardViewHolder.getCardView(holder).setBackgroundColor(Color.parseColor("#fff8e3"));
        } else
            CardViewHolder.getCardView(holder).setBackgroundColor(Color.parseColor("#ffffff"));
        CardViewHolder.getDescriptionView(holder).setText(item.getDescription());

        // The due date label shows the code field; the heading field holds the Unix-seconds
        // timestamp compared below.
        CardViewHolder.getDueDateView(holder).setText(item.getCode());

        // one day before now, in seconds
        long unixTime = System.currentTimeMillis() / 1000L;
        long compareTime = unixTime - 86400;

        // Short-circuiting keeps parseLong away from an empty heading or a "No Date" item; any
        // other non-numeric heading throws NumberFormatException. Example: now = 1,000,000 s gives
        // compareTime 913,600, so a heading of 900,000 gets the expired colour while 950,000 stays
        // normal.
        if (TextUtils.isEmpty(item.getHeading()) || item.getCode().equalsIgnoreCase("No Date")
                || Long.parseLong(item.getHeading()) >= compareTime)
            CardViewHolder.getDueDateView(holder).setTextColor(ContextCompat.getColor(context,
                    R.color.ai_due_date_board_normal));
        else
            CardViewHolder.getDueDateView(holder).setTextColor(ContextCompat.getColor(context,
                    R.color.ai_due_date_expired));

        // isVisible chooses the hint field as the assignee text; otherwise the summary is shown.
        if (item.isVisible()) {
            CardViewHolder.getAssigneeView(holder).setText(item.getHint());
        } else {
            CardViewHolder.getAssigneeView(holder).setText(item.getSummary());
        }

        // Made visible first so that a recycled holder hidden for an earlier card shows again when
        // this item is red or amber.
        CardViewHolder.getRagView(holder).setVisibility(View.VISIBLE);
        // RAG status is read from pageIndex; any code other than red or amber hides the strip.
        if (item.getPageIndex() == RagStatus.RED.getCode())
            CardViewHolder.getRagView(holder).setBackgroundColor(Color.parseColor("#FF0000"));
        else if (item.getPageIndex() == RagStatus.AMBER.getCode()) // amber
            CardViewHolder.getRagView(holder).setBackgroundColor(Color.parseColor("#fc970a"));
        else
            CardViewHolder.getRagView(holder).setVisibility(View.GONE);


        String checkList = item.getUrl();

        // The literal string "null" counts as no checklist, just as an empty or null value does.
        if (!TextUtils.isEmpty(checkList) && !checkList.equals("null")) {
            CardViewHolder.getSubAiImage(holder).setVisibility(View.VISIBLE);
        } else {
            CardViewHolder.getSubAiImage(holder).setVisibility(View.GONE);
        }

        if (stateIconMode.equals("1")) {
            CardViewHolder.getStateImage(holder).setVisibility(View.GONE);
        } else {
            CardViewHolder.getStateImage(holder).setVisibility(View.VISIBLE);

            // Status must parse as an int; a status matching none of the four codes leaves the
            // image and tag from the holder's last bind.
            int epaState = Integer.parseInt(item.getStatus());
            if (epaState == TaskStatus.DOING.getCode()) {
                CardViewHolder.getStateImage(holder).setImageResource(R.drawable.doing_blue);
                // The tag holds the string resource id that names the state.
                CardViewHolder.getStateImage(holder).setTag(R.string.doing);
            } else if (epaState == TaskStatus.PAUSE.getCode()) {
                CardViewHolder.getStateImage(holder).setImageResource(R.drawable.backlog_grey);
                CardViewHolder.getStateImage(holder).setTag(R.string.pause);
            } else if (epaState == TaskStatus.NEXT.getCode()) {
                CardViewHolder.getStateImage(holder).setImageResource(R.drawable.next_grey);
                CardViewHolder.getStateImage(holder).setTag(R.string.next);
            } else if (epaState == TaskStatus.DONE.getCode()) {
                CardViewHolder.getStateImage(holder).setImageResource(R.drawable.done_green);
                CardViewHolder.getStateImage(holder).setTag(R.string.done);
            }
        }


        // Follows the same pattern as the RAG strip: shown first, then hidden when pageSize
        // matches neither priority level.
        CardViewHolder.getPriorityImage(holder).setVisibility(View.VISIBLE);

        if (item.getPageSize() == PriorityLevel.HIGH_PRIORITY.getValue()) {
            CardViewHolder.getPriorityImage(holder).setImageResource(R.drawable.high);
            CardViewHolder.getPriorityImage(holder).setTag(R.string.high_priority);
        } else if (item.getPageSize() == PriorityLevel.PRIORITY.getValue()) {
            CardViewHolder.getPriorityImage(holder).setImageResource(R.drawable.medium);
            CardViewHolder.getPriorityImage(holder).setTag(R.string.medium_priority);
        } else
            CardViewHolder.getPriorityImage(holder).setVisibility(View.GONE);


        // The whole Pair is set as the tag so onItemClicked can cast it back and reach the item.
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, as RecyclerView attaches
        // it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.board_action_item,
                parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Pair.first is the id reported to RecyclerView for stable ids.
        return mItemList.get(position).first;
    }

    /**
     * An inner, non-static class, so each holder reads the adapter's columnId and dragEnabled when
     * it is built.
     */
    class CardViewHolder extends DragItemAdapter.ViewHolder {
        private final CardView cardView;
        private final WBTextView descriptionView;
        private final WBTextView dueDateView;
        private final WBTextView assigneeView;
        private final ImageView priorityImage;
        private final ImageView stateImage;
        private final ImageView subAiImage;
        private final View ragView;

        CardViewHolder(final View itemView) {
            // columnId and dragEnabled configure the drag library's base holder.
            super(itemView, columnId, dragEnabled);

            cardView = itemView.findViewById(R.id.card);

            descriptionView = itemView.findViewById(R.id.list_item_ai_description);

            dueDateView = itemView.findViewById(R.id.due_date);
            assigneeView = itemView.findViewById(R.id.list_item_ai_assignee);
            priorityImage = itemView.findViewById(R.id.priority_image);
            stateImage = itemView.findViewById(R.id.state_image);
            subAiImage = itemView.findViewById(R.id.sub_ai_image);
            ragView = itemView.findViewById(R.id.rag_view);
        }

        /**
         * The value passed on is getId() parsed as an int, not the adapter position. A
         * non-numeric value throws NumberFormatException.
         */
        @Override
        public void onItemClicked(View view) {
            Pair indexedItem = (Pair) view.getTag();
            ListItemData item = (ListItemData) indexedItem.second;

            clickListener.onCardClick(Integer.parseInt(item.getId()));
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returns true so a long click is reported as handled.
            return true;
        }

        /**
         * These static accessors let onBindViewHolder reach the holder's private view fields.
         */
        static WBTextView getDescriptionView(CardViewHolder holder) {
            return holder.descriptionView;
        }

        static WBTextView getDueDateView(CardViewHolder holder) {
            return holder.dueDateView;
        }

        static ImageView getPriorityImage(CardViewHolder holder) {
            return holder.priorityImage;
        }

        static ImageView getStateImage(CardViewHolder holder) {
            return holder.stateImage;
        }

        static ImageView getSubAiImage(CardViewHolder holder) {
            return holder.subAiImage;
        }

        static View getRagView(CardViewHolder holder) {
            return holder.ragView;
        }

        static CardView getCardView(CardViewHolder holder) {
            return holder.cardView;
        }

        static WBTextView getAssigneeView(CardViewHolder holder) {
            return holder.assigneeView;
        }
    }

    /**
     * These static accessors expose the adapter's fixed settings to other code in the same
     * package.
     */
    static boolean isDragEnabled(CardListAdapter adapter) {
        return adapter.dragEnabled;
    }

    static int getColumnId(CardListAdapter adapter) {
        return adapter.columnId;
    }

    static CardClickListener getClickListener(CardListAdapter adapter) {
        return adapter.clickListener;
    }

    public interface CardClickListener {
        /**
         * itemId is the item's id string parsed as an int.
         */
        void onCardClick(int itemId);
    }
}
