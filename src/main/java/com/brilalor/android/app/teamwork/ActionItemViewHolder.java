/*
 * Binds one Track into a recycled list row that has swipe actions on both edges. bind stores the
 * click listener, attaches the two swipe panels and sets which ping, badge and state actions show.
 * It then fills the due date, priority, description, assignee, red flag, comment and attachment
 * counts and the state icon. The constructor's hideAssignee, streamName, listFilter and
 * currentUserId are fixed for the holder's lifetime and decide what each row offers. onClick hands
 * row taps to the adapter's listener, using the Track kept in the container's tag. Action taps go
 * to the host activity with the adapter position.
 */
package com.brilalor.android.app.teamwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;

import app.model.PriorityLevel;
import app.model.RagStatus;
import app.model.TaskStatus;
import app.model.Track;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import java.util.Locale;

/**
 * One holder is reused for many rows, so every field bind sets must be set on each call, or the
 * previous row's value stays visible.
 */
public class ActionItemViewHolder extends BaseViewHolder implements View.OnClickListener{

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
    private final TextView assigneeText;
    private final ImageView redImage;
    private final TextView commentCountText;
    private final ImageView commentImage;
    private final TextView attachmentCountText;
    private final ImageView attachmentImage;
    private final ImageView stateImage;

    /**
     * Null until the first bind with a Track, which is why onClick checks it before use. Each
     * later bind replaces it.
     */
    private MultiTypeAdapter.ItemClickListener2 itemClickListener;
    private final boolean hideAssignee;
    private final String streamName;
    private final String listFilter;
    private final int currentUserId;

    /**
     * Each view is looked up once here and reused for every row. The layout must contain all these
     * ids with these widget types; a wrong type fails the cast here, and a missing id leaves a
     * null that fails later in bind.
     */
    public ActionItemViewHolder(Activity hostActivity, View itemView, boolean hideAssignee, String streamName, String listFilter, int currentUserId) {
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
        this.assigneeText = (TextView) itemView.findViewById(R.id.list_item_ai_assignee);
        this.redImage = (ImageView) itemView.findViewById(R.id.list_item_ai_red_image);
        this.commentCountText = (TextView) itemView.findViewById(R.id.list_item_ai_comment_count);
        this.commentImage = (ImageView) itemView.findViewById(R.id.list_item_ai_comment_image);
        this.attachmentCountText = (TextView) itemView.findViewById(R.id.list_item_ai_attachment_count);
        this.attachmentImage = (ImageView) itemView.findViewById(R.id.list_item_ai_attachment_image);
        this.stateImage = (ImageView) itemView.findViewById(R.id.list_item_ai_state_image);
        this.hideAssignee = hideAssignee;
        this.streamName = streamName;
        this.listFilter = listFilter;
        this.currentUserId = currentUserId;
    }

    /**
     * Right swipe opens the state actions. It is allowed for every item whose getCanPush() is 1,
     * otherwise only when getOwnerId() matches the current user.
     */
    private boolean canSwipeRight(Track item) {
        return item.getCanPush() == 1 || item.getOwnerId() == currentUserId;
    }

    /**
     * For the same getCanPush() of 1 this is always true as well. Otherwise it is the mirror of
     * canSwipeRight: the badge is offered only on items whose getOwnerId() is another user's.
     */
    private boolean isBadgeVisible(Track item) {
        // Example with getCanPush() 0 and current user 7: owner 7 gives right swipe but no badge,
        // and owner 8 gives the badge but no right swipe. With getCanPush() 1, both hold.
        return item.getCanPush() == 1 || item.getOwnerId() != currentUserId;
    }

    // Ping is never offered in the "this week" and personal streams.
    private boolean isPingVisible(Track item) {
        // streamName is matched against the localized resource strings, so it must come from the
        // same resources. A null streamName matches neither, so ping still depends only on
        // getCanPush() being 1.
        return !TextUtils.equals(streamName, getHostActivity().getString(R.string.this_week)) && !TextUtils.equals(streamName, getHostActivity().getString(R.string.personal_stream)) && item.getCanPush() == 1;
    }

    /**
     * Listeners are attached on every bind whether or not the view is visible. The agenda action's
     * visibility is never changed here, so it keeps whatever the layout gives it.
     */
    private void bindActionVisibility(Track item) {
        this.pingLayout.setOnClickListener(this);
        if (isPingVisible(item)) {
            this.pingLayout.setVisibility(View.VISIBLE);
        } else {
            this.pingLayout.setVisibility(View.GONE);
        }

        this.giveBadgeLayout.setOnClickListener(this);
        if (isBadgeVisible(item)) {
            this.giveBadgeLayout.setVisibility(View.VISIBLE);
        } else {
            this.giveBadgeLayout.setVisibility(View.GONE);
        }

        this.addToAgendaLayout.setOnClickListener(this);
    }

    /**
     * When right swipe is turned off, the four state layouts keep their earlier visibility and
     * listeners. Only the swipe itself is disabled.
     */
    private void bindStateActions(Track item) {
        if (canSwipeRight(item)) {
            this.swipeLayout.setRightSwipeEnabled(true);
            // The state shown comes from getState(). Only the four listed states change
            // visibility, and any other state leaves the previous values.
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

        } else {
            this.swipeLayout.setRightSwipeEnabled(false);
        }

    }

    /**
     * Anything that is not a Track is ignored, and the row keeps whatever an earlier bind put in
     * it. For a Track, the swipe setup and action visibility are done before the content fields.
     */
    @Override
    public void bind(int position, ListItem itemData, MultiTypeAdapter.ItemClickListener2 itemClickListener) {
        if (itemData instanceof Track) {
            this.itemClickListener = itemClickListener;
            Track item = (Track) itemData;
            this.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // The two swipe panels are found by the tag strings bottom1 and bottom2. Their views
            // must carry exactly these resource strings as tags, or findViewWithTag finds nothing
            // for that edge.
            this.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, this.swipeLayout.findViewWithTag(getHostActivity().getString(R.string.bottom1)));
            this.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, this.swipeLayout.findViewWithTag(getHostActivity().getString(R.string.bottom2)));

            bindActionVisibility(item);
            bindStateActions(item);

            this.itemContainer.setOnClickListener(this);
            // The Track is stored on the container so that onClick can pass it to the listener.
            // Without this tag the instanceof check there fails and the tap is dropped.
            this.itemContainer.setTag(itemData);

            // A null getActivityDueDate() hides the due date. Otherwise it is shown as the text,
            // while the colour depends on getDueDate().
            if (item.getActivityDueDate() == null) {
                this.dueDateText.setVisibility(View.GONE);
            } else {
                this.dueDateText.setVisibility(View.VISIBLE);
                this.dueDateText.setText(item.getActivityDueDate());
                // Due dates older than one day (in seconds) are shown as expired.
                long timeNow = (System.currentTimeMillis() / (long) 1000) - (long) 60 * 60 * 24;
                // getDueDate() is compared in seconds. With a clock of 1,000,000 s the cutoff is
                // 913,600, so 913,599 is painted expired and 913,600 is normal.
                if (item.getDueDate() < timeNow) {
                    // Colours are resolved through the application context here, not through the
                    // host activity.
                    this.dueDateText.setTextColor(ContextCompat.getColor(BrilaLorApplication.getAppContext(), R.color.ai_due_date_expired));
                } else {
                    this.dueDateText.setTextColor(ContextCompat.getColor(BrilaLorApplication.getAppContext(), R.color.ai_due_date_normal));
                }
            }

            // Set to visible first, so that a row hidden by an earlier bind shows again. Example:
            // HIGH_PRIORITY shows list_highpriority, PRIORITY shows list_priority, and any other
            // level hides the image.
            this.priorityImage.setVisibility(View.VISIBLE);
            if (item.getPriorityLevel() == PriorityLevel.HIGH_PRIORITY.getValue()) {
                this.priorityImage.setImageResource(R.drawable.list_highpriority);
            } else if (item.getPriorityLevel() == PriorityLevel.PRIORITY.getValue()) {
                this.priorityImage.setImageResource(R.drawable.list_priority);
            } else {
                this.priorityImage.setVisibility(View.GONE);
            }

            this.descriptionText.setText(item.getDescription());

            // displayName() must not be null, or equals throws. When hideAssignee is true, the
            // name is hidden even if it is present.
            if (item.displayName().equals("") || hideAssignee) {
                this.assigneeText.setVisibility(View.GONE);
            } else {
                this.assigneeText.setVisibility(View.VISIBLE);
                this.assigneeText.setText(item.displayName());
            }

            // listFilter must not be null. In the "red_flags" list the red flag is never shown.
            // Elsewhere it shows only when getRag() equals RagStatus.RED's code.
            if (listFilter.equals("red_flags")) {
                this.redImage.setVisibility(View.GONE);
            } else {
                if (item.getRag() == RagStatus.RED.getCode()) {
                    this.redImage.setVisibility(View.VISIBLE);
                } else {
                    this.redImage.setVisibility(View.GONE);
                }
            }

            // A count of zero or less hides both the number and its icon. The number is formatted
            // with the default locale, so its digits follow that locale.
            if (item.getCommentCount() > 0) {
                this.commentCountText.setVisibility(View.VISIBLE);
                this.commentCountText.setText(String.format(Locale.getDefault(), "%d", item.getCommentCount()));
                this.commentImage.setVisibility(View.VISIBLE);
            } else {
                this.commentCountText.setVisibility(View.GONE);
                this.commentImage.setVisibility(View.GONE);
            }

            // Same rule as the comment count: 3 shows "3" with the icon, and 0 hides both.
            if (item.getAttachmentCount() > 0) {
                this.attachmentCountText.setVisibility(View.VISIBLE);
                this.attachmentCountText.setText(String.format(Locale.getDefault(), "%d", item.getAttachmentCount()));
                this.attachmentImage.setVisibility(View.VISIBLE);
            } else {
                this.attachmentCountText.setVisibility(View.GONE);
                this.attachmentImage.setVisibility(View.GONE);
            }

            // Only the four known state codes change the icon. Any other getState() value keeps
            // the icon from the previous bind.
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
     * Row taps go to the adapter listener. Every other action needs the host to be an
     * ActionItemListActivity, and with any other host those taps do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_container) {
            if (this.itemClickListener != null) {
                if (view.getTag() instanceof ListItem) {
                    // The listener receives this holder, the tagged Track, the current adapter
                    // position and the tapped view.
                    this.itemClickListener.onItemClick(this, (ListItem) view.getTag(), getAdapterPosition(), view);
                }
            }
        } else if (getHostActivity() instanceof ActionItemListActivity) {
            // The three menu actions share one entry point and are told apart by the view id. The
            // four state actions instead map to a TaskStatus; pending maps to PAUSE.
            if (view.getId() == R.id.ping_layout || view.getId() == R.id.give_badge_layout || view.getId() == R.id.add_to_agenda_layout) {
                ((ActionItemListActivity)getHostActivity()).onItemMenuAction(view.getId(), this.getAdapterPosition());
            } else if (view.getId() == R.id.next_layout) {
                ((ActionItemListActivity)getHostActivity()).executeStatusUpdate(TaskStatus.NEXT, this.getAdapterPosition());
            } else if (view.getId() == R.id.pending_layout) {
                ((ActionItemListActivity)getHostActivity()).executeStatusUpdate(TaskStatus.PAUSE, this.getAdapterPosition());
            } else if (view.getId() == R.id.doing_layout) {
                ((ActionItemListActivity)getHostActivity()).executeStatusUpdate(TaskStatus.DOING, this.getAdapterPosition());
            } else if (view.getId() == R.id.done_layout) {
                ((ActionItemListActivity)getHostActivity()).executeStatusUpdate(TaskStatus.DONE, this.getAdapterPosition());
            }
        }
    }
}
