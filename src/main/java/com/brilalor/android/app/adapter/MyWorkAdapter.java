/*
 * Binds a list of action items to ListView rows. getView takes the item at the given position and
 * reuses the ViewHolder kept in a recycled row's tag, or inflates a new row and tags it. It then
 * sets each child view from the item: due date, priority, description, work stream, rag value,
 * comment and attachment counts, and state. Views that depend on the item are switched to VISIBLE
 * or GONE on every bind, because a recycled row still carries the last item's settings.
 * updateActionItems swaps the backing list on the main thread, and the other methods read
 * whichever list is current then.
 */
package com.brilalor.android.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.model.MyActionItem;
import com.brilalor.android.app.model.PriorityType;
import com.brilalor.android.app.model.RagType;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.model.WBMonth;

import java.util.Calendar;
import java.util.List;

public class MyWorkAdapter extends BaseAdapter {

    private static final String TAG = MyWorkAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Used to look up the due-date colours from the activity's resources.
     */
    private Activity activity;
    /**
     * Backing list, held as the reference the caller passed in. getCount, getItem and getView all
     * read it, and updateActionItems replaces it.
     */
    private List<MyActionItem> actionItems;


    /**
     * Replaces the list reference rather than copying it. The swap and the change notice are posted
     * to the main looper, so this may be called from any thread while the list still redraws on the
     * UI thread.
     */
    public void updateActionItems(List<MyActionItem> actionItems) {
        // A final local is needed so the anonymous Runnable can capture the new list. It also
        // keeps the parameter apart from the field of the same name.
        final List<MyActionItem> newItems = actionItems;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field changes only when the posted Runnable runs, so calls made before that
                // still read the old list.
                MyWorkAdapter.this.actionItems = newItems;
                MyWorkAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * The list must be non-null, because getCount calls size on it straight away.
     */
    public MyWorkAdapter(Activity activity, List<MyActionItem> actionItems) {
        this.activity = activity;
        this.actionItems = actionItems;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return actionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return actionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id names a slot rather than a particular item
        // once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        MyActionItem actionItem = actionItems.get(position);
        // A null convertView means there is no row to recycle. The new row gets a ViewHolder in
        // its tag, and later binds read it back from there.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_action_item_container, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A due date of 0 means the item has none, so the date view is hidden.
        if (actionItem.getDueDate() == 0) {
            viewHolder.getDueDateTextView().setVisibility(View.GONE);
        } else {
            viewHolder.getDueDateTextView().setVisibility(View.VISIBLE);

            // The due date is in seconds since the epoch and Calendar wants milliseconds. The date
            // is read in the device's default time zone.
            long createdTime = actionItem.getDueDate() * 1000L;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(createdTime);
            // Calendar.MONTH counts from zero, so January is 0. That index goes to WBMonth.valueOf
            // for the label, and the day of the month is appended, so month 2 and day 14 gives the
            // label followed by " 14".
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            viewHolder.getDueDateTextView().setText(WBMonth.valueOf(month).getMonth() + " " + day);

            // An item counts as overdue only once its due date is more than a day behind now. With
            // now at 1,000,000 s the cut-off is 913,600, so a due date of 900,000 gets the expired
            // colour and 950,000 keeps the normal one.
            long currTime = System.currentTimeMillis() / 1000L;
            currTime = currTime - 86400L; // one day before now, in seconds
            if (actionItem.getDueDate() < currTime) {
                viewHolder.getDueDateTextView().setTextColor(activity.getResources()
                        .getColor(R.color.ai_due_date_expired));
            } else {
                viewHolder.getDueDateTextView().setTextColor(activity.getResources()
                        .getColor(R.color.ai_due_date_normal));
            }
        }

        // Made visible first because a recycled row may have been hidden by an earlier item. Only
        // the two known priority values show an icon, and any other value hides it again.
        viewHolder.getPriorityImageView().setVisibility(View.VISIBLE);
        if (actionItem.getPriority() == PriorityType.HIGH_PRIORITY.getValue()) {
            viewHolder.getPriorityImageView().setImageResource(R.drawable.list_highpriority);
        } else if (actionItem.getPriority() == PriorityType.PRIORITY.getValue()) {
            viewHolder.getPriorityImageView().setImageResource(R.drawable.list_priority);
        } else {
            viewHolder.getPriorityImageView().setVisibility(View.GONE);
        }

        viewHolder.getDescriptionTextView().setText(actionItem.getDescription());

        // The stream name shows only when the item has a work stream and its name is not the empty
        // string.
        if (actionItem.getWorkStream() != null && !(actionItem.getWorkStream().getName()).equals("")) {
            viewHolder.getWorkStreamNameTextView().setVisibility(View.VISIBLE);
            viewHolder.getWorkStreamNameTextView().setText(actionItem.getWorkStream().getName());
        } else {
            viewHolder.getWorkStreamNameTextView().setVisibility(View.GONE);
        }

        // Only the RED rag value shows the red marker, and every other value hides it.
        if (actionItem.getRag() == RagType.RED.getValue()) {
            viewHolder.getRedImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getRedImageView().setVisibility(View.GONE);
        }

        // Each count and its icon are shown or hidden together. The "" + count makes a string,
        // because setText with a bare int would be taken as a string resource id.
        if (actionItem.getTotalComments() > 0) {
            viewHolder.getCommentCountTextView().setVisibility(View.VISIBLE);
            viewHolder.getCommentCountTextView().setText("" + actionItem.getTotalComments());
            viewHolder.getCommentImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getCommentCountTextView().setVisibility(View.GONE);
            viewHolder.getCommentImageView().setVisibility(View.GONE);
        }

        if (actionItem.getTotalAttachments() > 0) {
            viewHolder.getAttachmentCountTextView().setVisibility(View.VISIBLE);
            viewHolder.getAttachmentCountTextView().setText("" + actionItem.getTotalAttachments());
            viewHolder.getAttachmentImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getAttachmentCountTextView().setVisibility(View.GONE);
            viewHolder.getAttachmentImageView().setVisibility(View.GONE);
        }

        // The state icon is picked from four states. Any other value leaves whatever image the row
        // already showed.
        if (actionItem.getState() == StateType.DOING.getValue()) {
            viewHolder.getStateImageView().setImageResource(R.drawable.doing_blue);
        } else if (actionItem.getState() == StateType.PAUSE.getValue()) {
            viewHolder.getStateImageView().setImageResource(R.drawable.pause_blue);
        } else if (actionItem.getState() == StateType.NEXT.getValue()) {
            viewHolder.getStateImageView().setImageResource(R.drawable.next_grey);
        } else if (actionItem.getState() == StateType.DONE.getValue()) {
            viewHolder.getStateImageView().setImageResource(R.drawable.done_blue);
        }

        return convertView;
    }


    /**
     * Caches the row's child views. Each getter calls findViewById only on its first use and
     * returns the stored reference after that, so repeated binds of a recycled row skip the
     * lookups.
     */
    private static class ViewHolder {
        private final View view;

        private TextView dueDateTextView = null;
        private ImageView priorityImageView = null;
        private TextView descriptionTextView = null;
        private TextView workStreamNameTextView = null;
        private ImageView redImageView = null;
        private TextView commentCountTextView = null;
        private TextView attachmentCountTextView = null;
        private ImageView attachmentImageView = null;
        private ImageView commentImageView = null;
        private ImageView stateImageView = null;
        private RelativeLayout statusLayout = null;

        public ViewHolder(View base) {
            this.view = base;
        }

        public TextView getDueDateTextView() {
            if (dueDateTextView == null) {
                dueDateTextView = (TextView) view.findViewById(R.id.list_item_ai_activity_due_date);
            }
            return dueDateTextView;
        }

        public ImageView getPriorityImageView() {
            if (priorityImageView == null) {
                priorityImageView = (ImageView) view.findViewById(R.id.list_item_ai_priority_image);
            }
            return priorityImageView;
        }

        public TextView getDescriptionTextView() {
            if (descriptionTextView == null) {
                descriptionTextView = (TextView) view.findViewById(R.id.list_item_ai_description);
            }
            return descriptionTextView;
        }

        public TextView getWorkStreamNameTextView() {
            if (workStreamNameTextView == null) {
                workStreamNameTextView = (TextView) view.findViewById(R.id.list_item_ai_work_stream);
            }
            return workStreamNameTextView;
        }

        public ImageView getRedImageView() {
            if (redImageView == null) {
                redImageView = (ImageView) view.findViewById(R.id.list_item_ai_red_image);
            }
            return redImageView;
        }

        public TextView getCommentCountTextView() {
            if (commentCountTextView == null) {
                commentCountTextView = (TextView) view.findViewById(R.id.list_item_ai_comment_count);
            }
            return commentCountTextView;
        }

        public ImageView getCommentImageView() {
            if (commentImageView == null) {
                commentImageView = (ImageView) view.findViewById(R.id.list_item_ai_comment_image);
            }
            return commentImageView;
        }

        public TextView getAttachmentCountTextView() {
            if (attachmentCountTextView == null) {
                attachmentCountTextView = (TextView) view.findViewById(R.id.list_item_ai_attachment_count);
            }
            return attachmentCountTextView;
        }

        public ImageView getAttachmentImageView() {
            if (attachmentImageView == null) {
                attachmentImageView = (ImageView) view.findViewById(R.id.list_item_ai_attachment_image);
            }
            return attachmentImageView;
        }

        public ImageView getStateImageView() {
            if (stateImageView == null) {
                stateImageView = (ImageView) view.findViewById(R.id.list_item_ai_state_image);
            }
            return stateImageView;
        }

        public RelativeLayout getStatusLayout() {
            if (statusLayout == null) {
                statusLayout = (RelativeLayout) view.findViewById(R.id.status_layout);
            }
            return statusLayout;
        }
    }

}
