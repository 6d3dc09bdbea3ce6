/*
 * Binds one Request into a recycled row of a single member's list, with the same swipe layout as
 * the team list. Ping and badge depend only on whether the member is the current user. State
 * changes depend on that together with allowOthersEdit. The due date is built from a seconds
 * timestamp as a month label and a day of the month. Row taps go to the adapter listener through
 * the Request kept in the container's tag. Action taps go to the host only when it is a
 * MemberActionItemListActivity, and carry the adapter position.
 */
package com.brilalor.android.app.teamwork;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.brilalor.android.app.R;

import app.model.Month;
import app.model.PriorityLevel;
import app.model.RagStatus;
import app.model.Request;
import app.model.TaskStatus;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * Rows are recycled, so every view state that bind leaves unset keeps the previous row's value.
 */
public class MemberActionItemViewHolder extends BaseViewHolder implements View.OnClickListener{

    private final SwipeLayout swipeLayout;
    private final LinearLayout pingLayout;
    private final LinearLayout giveBadgeLayout;
    private final LinearLayout addToAgendaLayout;
    private final LinearLayout nextLayout;
    private final LinearLayout pendingLayout;
    private final LinearLayout doingLayout;
    private final LinearLayout doneLayout;
    private final LinearLayout itemContainer;
    private final TextView dueDateText;
    private final ImageView priorityImage;
    private final TextView descriptionText;
    private final TextView workStreamText;
    private final ImageView redImage;
    private final TextView commentCountText;
    private final ImageView commentImage;
    private final TextView attachmentCountText;
    private final ImageView attachmentImage;
    private final ImageView stateImage;

    /**
     * Set on each bind with a Request. It stays null until then, which onClick checks.
     */
    private MultiTypeAdapter.ItemClickListener2 itemClickListener;
    /**
     * memberId is the member whose items are listed. Comparing it with currentUserId tells whether
     * the user is viewing their own list.
     */
    private final int memberId;
    private final int currentUserId;
    /**
     * Lets state changes be made on another member's items. A user's own items allow them whatever
     * this flag says.
     */
    private final boolean allowOthersEdit;

    /**
     * Views are looked up once per holder. The layout must define every id with the matching
     * widget type, or the cast fails or a later call in bind meets a null.
     */
    public MemberActionItemViewHolder(Activity hostActivity, View itemView, int memberId, int currentUserId, boolean allowOthersEdit) {
        super(hostActivity, itemView);
        this.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
        this.pingLayout = (LinearLayout) itemView.findViewById(R.id.ping_layout);
        this.giveBadgeLayout = (LinearLayout) itemView.findViewById(R.id.give_badge_layout);
        this.addToAgendaLayout = (LinearLayout) itemView.findViewById(R.id.add_to_agenda_layout);
        this.nextLayout = (LinearLayout) itemView.findViewById(R.id.next_layout);
        this.pendingLayout = (LinearLayout) itemView.findViewById(R.id.pending_layout);
        this.doingLayout = (LinearLayout) itemView.findViewById(R.id.doing_layout);
        this.doneLayout = (LinearLayout) itemView.findViewById(R.id.done_layout);
        this.itemContainer = (LinearLayout) itemView.findViewById(R.id.item_container);
        this.dueDateText = (TextView) itemView.findViewById(R.id.list_item_ai_activity_due_date);
        this.priorityImage = (ImageView) itemView.findViewById(R.id.list_item_ai_priority_image);
        this.descriptionText = (TextView) itemView.findViewById(R.id.list_item_ai_description);
        this.workStreamText = (TextView) itemView.findViewById(R.id.list_item_ai_work_stream);
        this.redImage = (ImageView) itemView.findViewById(R.id.list_item_ai_red_image);
        this.commentCountText = (TextView) itemView.findViewById(R.id.list_item_ai_comment_count);
        this.commentImage = (ImageView) itemView.findViewById(R.id.list_item_ai_comment_image);
        this.attachmentCountText = (TextView) itemView.findViewById(R.id.list_item_ai_attachment_count);
        this.attachmentImage = (ImageView) itemView.findViewById(R.id.list_item_ai_attachment_image);
        this.stateImage = (ImageView) itemView.findViewById(R.id.list_item_ai_state_image);
        this.memberId = memberId;
        this.currentUserId = currentUserId;
        this.allowOthersEdit = allowOthersEdit;
    }

    // Ping and badge are only offered when viewing another member's items.
    private void bindActionVisibility() {
        if (this.currentUserId != this.memberId) {
            this.pingLayout.setVisibility(View.VISIBLE);
            this.giveBadgeLayout.setVisibility(View.VISIBLE);
            this.pingLayout.setOnClickListener(this);
            this.giveBadgeLayout.setOnClickListener(this);
        } else {
            this.pingLayout.setVisibility(View.GONE);
            this.giveBadgeLayout.setVisibility(View.GONE);
        }
        this.addToAgendaLayout.setOnClickListener(this);
    }

    /**
     * Example: with allowOthersEdit false and current user 5, member 5 enables right swipe and
     * member 6 disables it. With the flag true, both enable it.
     */
    private void bindStateActions(Request item) {
        if (!allowOthersEdit && this.currentUserId != this.memberId) {
            // Returning here leaves the four state layouts with the visibility and listeners of an
            // earlier bind.
            this.swipeLayout.setRightSwipeEnabled(false);
            return;
        }

        this.swipeLayout.setRightSwipeEnabled(true);

        // A state outside the four cases leaves the previous row's visibility in place.
        TaskStatus status = TaskStatus.fromCode(item.getState());
        // Hide the action for the state the item is already in.
        switch (status) {
            case NEXT:
                this.nextLayout.setVisibility(View.GONE);
                this.pendingLayout.setVisibility(View.VISIBLE);
                this.doingLayout.setVisibility(View.VISIBLE);
                this.doneLayout.setVisibility(View.VISIBLE);
                break;
            case PAUSE:
                this.pendingLayout.setVisibility(View.GONE);
                this.nextLayout.setVisibility(View.VISIBLE);
                this.doingLayout.setVisibility(View.VISIBLE);
                this.doneLayout.setVisibility(View.VISIBLE);
                break;
            case DOING:
                this.doingLayout.setVisibility(View.GONE);
                this.nextLayout.setVisibility(View.VISIBLE);
                this.pendingLayout.setVisibility(View.VISIBLE);
                this.doneLayout.setVisibility(View.VISIBLE);
                break;
            case DONE:
                this.doneLayout.setVisibility(View.GONE);
                this.nextLayout.setVisibility(View.VISIBLE);
                this.pendingLayout.setVisibility(View.VISIBLE);
                this.doingLayout.setVisibility(View.VISIBLE);
                break;
        }
        this.nextLayout.setOnClickListener(this);
        this.pendingLayout.setOnClickListener(this);
        this.doingLayout.setOnClickListener(this);
        this.doneLayout.setOnClickListener(this);
    }

    /**
     * Only a Request is bound, and any other item leaves the row as it was. The swipe panels are
     * attached by the bottom1 and bottom2 tag strings, which must match the tags in the layout.
     */
    @Override
    public void bind(int position, ListItem itemData, MultiTypeAdapter.ItemClickListener2 itemClickListener) {
        if (itemData instanceof Request) {
            this.itemClickListener = itemClickListener;
            Request item = (Request) itemData;
            this.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            this.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, this.swipeLayout.findViewWithTag(getHostActivity().getString(R.string.bottom1)));
            this.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, this.swipeLayout.findViewWithTag(getHostActivity().getString(R.string.bottom2)));

            bindActionVisibility();
            bindStateActions(item);

            this.itemContainer.setOnClickListener(this);
            // The Request stored here is what onClick later passes to the listener. Without it,
            // row taps are dropped.
            this.itemContainer.setTag(itemData);

            // getDueDate() is in seconds, and 0 means no due date.
            if (item.getDueDate() == 0) {
                this.dueDateText.setVisibility(View.GONE);
            } else {
                this.dueDateText.setVisibility(View.VISIBLE);
                // Despite its name, this holds milliseconds, the unit setTimeInMillis expects.
                long dueDateSec = item.getDueDate() * 1000;
                // The calendar uses the device's default time zone, so the day shown can differ
                // between zones for the same timestamp.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dueDateSec);
                // Calendar.MONTH is zero-based, so January gives index 0 to Month.fromIndex.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                this.dueDateText.setText(String.format(Locale.getDefault(), "%s %d", Month.fromIndex(month).getLabel(), day));

                // Due dates older than one day (in seconds) are shown as expired.
                long timeNow = (System.currentTimeMillis() / (long)1000) - (long)60*60*24;
                // Example: with a clock of 1,000,000 s the cutoff is 913,600, so a due date of
                // 913,599 is painted expired and 913,600 is painted normal.
                if (item.getDueDate() < timeNow) {
                    // Colours here come from the host activity's context.
                    this.dueDateText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.ai_due_date_expired));
                } else {
                    this.dueDateText.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.ai_due_date_normal));
                }
            }
            // Made visible first so that a recycled row hidden by an earlier bind reappears. Any
            // value from getPriorityLevel() other than the two levels hides it.
            this.priorityImage.setVisibility(View.VISIBLE);
            if (item.getPriorityLevel() == PriorityLevel.HIGH_PRIORITY.getValue()) {
                this.priorityImage.setImageResource(R.drawable.list_highpriority);
            } else if (item.getPriorityLevel() == PriorityLevel.PRIORITY.getValue()) {
                this.priorityImage.setImageResource(R.drawable.list_priority);
            } else {
                this.priorityImage.setVisibility(View.GONE);
            }

            this.descriptionText.setText(item.getDescription());

            // A null or empty work stream hides the text. Anything else is shown exactly as given.
            if (item.getWorkStream() == null || item.getWorkStream().equals("")) {
                this.workStreamText.setVisibility(View.GONE);
            } else {
                this.workStreamText.setVisibility(View.VISIBLE);
                this.workStreamText.setText(item.getWorkStream());
            }


            // Unlike the team list, the red flag here depends only on getRag(). No list
            // filter suppresses it.
            if (item.getRag() == RagStatus.RED.getCode()) {
                this.redImage.setVisibility(View.VISIBLE);
            } else {
                this.redImage.setVisibility(View.GONE);
            }

            // A count of zero or less hides both the number and its icon. The number is formatted
            // with the default locale.
            if (item.getCommentCount() > 0) {
                this.commentCountText.setVisibility(View.VISIBLE);
                this.commentCountText.setText(String.format(Locale.getDefault(), "%d", item.getCommentCount()));
                this.commentImage.setVisibility(View.VISIBLE);
            } else {
                this.commentCountText.setVisibility(View.GONE);
                this.commentImage.setVisibility(View.GONE);
            }

            // Attachments follow the same rule, using getAttachCount().
            if (item.getAttachCount() > 0) {
                this.attachmentCountText.setVisibility(View.VISIBLE);
                this.attachmentCountText.setText(String.format(Locale.getDefault(), "%d", item.getAttachCount()));
                this.attachmentImage.setVisibility(View.VISIBLE);
            } else {
                this.attachmentCountText.setVisibility(View.GONE);
                this.attachmentImage.setVisibility(View.GONE);
            }

            // Only the four known state codes set the icon. Any other value keeps the icon from
            // the previous bind.
            if (item.getState() == TaskStatus.DOING.getCode()) {
                this.stateImage.setImageResource(R.drawable.doing_blue);
            } else if (item.getState() == TaskStatus.PAUSE.getCode()) {
                this.stateImage.setImageResource(R.drawable.pause_blue);
            } else if (item.getState() == TaskStatus.NEXT.getCode()) {
                this.stateImage.setImageResource(R.drawable.next_grey);
            } else if (item.getState() == TaskStatus.DONE.getCode()) {
                this.stateImage.setImageResource(R.drawable.done_blue);
            }


        }
    }

    /**
     * Each action branch checks the host type on its own. With any other host, or any other view
     * id, the tap is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_container) {
            if (this.itemClickListener != null) {
                if (view.getTag() instanceof ListItem) {
                    // The listener receives this holder, the tagged Request, the adapter position
                    // and the tapped view.
                    this.itemClickListener.onItemClick(this, (ListItem) view.getTag(), getAdapterPosition(), view);
                }
            }
        } else if (view.getId() == R.id.ping_layout
                || view.getId() == R.id.give_badge_layout
                || view.getId() == R.id.add_to_agenda_layout) {
            if (getHostActivity() instanceof MemberActionItemListActivity) {
                ((MemberActionItemListActivity) getHostActivity()).onItemMenuClick(view.getId(), this.getAdapterPosition());
            }
        } else if (view.getId() == R.id.next_layout) {
            if (getHostActivity() instanceof MemberActionItemListActivity) {
                ((MemberActionItemListActivity) getHostActivity()).updateItemStatus(TaskStatus.NEXT, this.getAdapterPosition());
            }
        } else if (view.getId() == R.id.pending_layout) {
            if (getHostActivity() instanceof MemberActionItemListActivity) {
                ((MemberActionItemListActivity) getHostActivity()).updateItemStatus(TaskStatus.PAUSE, this.getAdapterPosition());
            }
        } else if (view.getId() == R.id.doing_layout) {
            if (getHostActivity() instanceof MemberActionItemListActivity) {
                ((MemberActionItemListActivity) getHostActivity()).updateItemStatus(TaskStatus.DOING, this.getAdapterPosition());
            }
        } else if (view.getId() == R.id.done_layout) {
            if (getHostActivity() instanceof MemberActionItemListActivity) {
                ((MemberActionItemListActivity) getHostActivity()).updateItemStatus(TaskStatus.DONE, this.getAdapterPosition());
            }
        }
    }
}
