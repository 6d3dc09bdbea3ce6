/*
 * Binds a list of action items to rows of list_item_action_item_ws_container for an AdapterView.
 * getView reuses recycled row views through a ViewHolder kept in the view's tag and sets the row's
 * parts from one ActionItemWSListInfo: due date and its colour, priority icon, description,
 * assignee, red marker, comment and attachment counts, and state icon. updateActionItems lets the
 * list be swapped from any thread by deferring the swap to the main looper, and setPersonal
 * switches assignee names off.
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
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.model.ActionItemWSListInfo;
import com.brilalor.android.app.model.PriorityType;
import com.brilalor.android.app.model.RagType;
import com.brilalor.android.app.model.StateType;

import java.util.List;

public class ActionItemListAdapter extends BaseAdapter {

    /**
     * Used for resources when choosing the due-date colour.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private List<ActionItemWSListInfo> actionItems;
    private Handler handler;
    /**
     * Read from the application's profile at construction, so a profile must already be stored
     * there.
     */
    private int selfId;
    /**
     * False by default; when true, assignee names are hidden.
     */
    private boolean isPersonal;
    /**
     * Compared with "red_flags" in getView by calling equals on it, so it must not be null.
     */
    private String workStreamType;

    public ActionItemListAdapter(Activity activity, Handler handler, List<ActionItemWSListInfo> actionItems,String workStreamType) {
        this.isPersonal = false;
        this.activity = activity;
        this.actionItems = actionItems;
        this.handler = handler;
        this.selfId = ((BrilaLorApplication) activity.getApplication()).getProfile().getId();
        this.workStreamType = workStreamType;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The list reference is replaced and notifyDataSetChanged is called together on the main
     * looper, so this can be called from a background thread.
     */
    public void updateActionItems(final List<ActionItemWSListInfo> data) {
        // A fresh Handler bound to the main looper, separate from the handler field.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable(){
            @Override
            public void run() {
                // The swap happens when this runnable runs, not when updateActionItems returns, so
                // a caller reading getCount straight afterwards still sees the old list.
                actionItems = data;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // getCount, getItem and getView all read actionItems, which is replaced only on the main
        // thread via updateActionItems.
        return actionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return actionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is offered; otherwise the holder from its
        // tag is reused, so each branch below sets visibility explicitly instead of relying on
        // layout defaults.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.list_item_action_item_ws_container, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ActionItemWSListInfo item = actionItems.get(position);
        if(item.getActivityDueDate() == null){
            viewHolder.getDueDateTextView().setVisibility(View.GONE);
        } else {
            viewHolder.getDueDateTextView().setVisibility(View.VISIBLE);
            // The shown text comes from getActivityDueDate, while the colour test below uses
            // getActualDueDate.
            viewHolder.getDueDateTextView().setText(item.getActivityDueDate());
            // Current time in epoch seconds, compared with getActualDueDate in those units.
            long currentTime = System.currentTimeMillis()/1000;
            // Now minus 86,400 seconds. Example: with now at 1,000,000, yesterday is 913,600; an
            // item due at 900,000 gets the expired colour and one due at 950,000 the normal
            // colour, so only items more than a day past due are marked.
            long yesterday = currentTime - (24 * 60 * 60 * 1); //go back one day
            if(item.getActualDueDate() < yesterday){
                viewHolder.getDueDateTextView().setTextColor(activity.getResources().getColor(R.color.ai_due_date_expired));
            } else {
                viewHolder.getDueDateTextView().setTextColor(activity.getResources().getColor(R.color.ai_due_date_normal));
            }
        }

        // Made visible first because a recycled row may have hidden it for an item without
        // priority.
        viewHolder.getPriorityImageView().setVisibility(View.VISIBLE);
        // HIGH_PRIORITY and PRIORITY each get their own icon; any other priority value hides the
        // icon.
        if(item.getPriority() == PriorityType.HIGH_PRIORITY.getValue()) {
            viewHolder.getPriorityImageView().setImageResource(R.drawable.list_highpriority);
        } else if(item.getPriority() == PriorityType.PRIORITY.getValue()) {
            viewHolder.getPriorityImageView().setImageResource(R.drawable.list_priority);
        } else {
            viewHolder.getPriorityImageView().setVisibility(View.GONE);
        }

        viewHolder.getDescriptionTextView().setText(item.getDescription());

        // Hidden for an empty name or in personal mode.
        if(item.getName().equals("") || isPersonal){
            viewHolder.getAssigneeTextView().setVisibility(View.GONE);
        } else {
            viewHolder.getAssigneeTextView().setVisibility(View.VISIBLE);
            viewHolder.getAssigneeTextView().setText(item.getName());
        }

        // In a red_flags work stream the red marker is always hidden; elsewhere it shows only for
        // RED items.
        if(this.workStreamType.equals("red_flags")) {
            viewHolder.getRedImageView().setVisibility(View.GONE);
        } else if(item.getRag() == RagType.RED.getValue()) {
            viewHolder.getRedImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getRedImageView().setVisibility(View.GONE);
        }

        // Count and icon are shown or hidden together; zero comments hides both.
        if (item.getTotalComments() > 0) {
            viewHolder.getCommentCountTextView().setVisibility(View.VISIBLE);
            // Concatenating "" turns the count into a String, so setText receives text rather than
            // an int that would be read as a resource id.
            viewHolder.getCommentCountTextView().setText(item.getTotalComments() + "");
            viewHolder.getCommentImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getCommentCountTextView().setVisibility(View.GONE);
            viewHolder.getCommentImageView().setVisibility(View.GONE);
        }

        // Same pairing as comments: count and icon appear only for a positive attachment total.
        if (item.getTotalAttachments() > 0) {
            viewHolder.getAttachmentCountTextView().setVisibility(View.VISIBLE);
            viewHolder.getAttachmentCountTextView().setText(item.getTotalAttachments() + "");
            viewHolder.getAttachmentImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getAttachmentCountTextView().setVisibility(View.GONE);
            viewHolder.getAttachmentImageView().setVisibility(View.GONE);
        }


        // Each of the four known states picks its icon.
        if(item.getState() == StateType.DOING.getValue()) {
            viewHolder.getStateImageView().setImageResource(R.drawable.doing_blue);
        } else if(item.getState() == StateType.PAUSE.getValue()) {
            viewHolder.getStateImageView().setImageResource(R.drawable.pause_blue);
        } else if(item.getState() == StateType.NEXT.getValue()) {
            viewHolder.getStateImageView().setImageResource(R.drawable.next_grey);
        } else if(item.getState() == StateType.DONE.getValue()) {
            viewHolder.getStateImageView().setImageResource(R.drawable.done_blue);
        }

        return convertView;
    }

    /**
     * Caches view lookups for one row: each getter runs findViewById once and keeps the result, so
     * recycled rows skip repeated searches.
     */
    private static class ViewHolder {
        private final View view;
        private TextView dueDateTextView = null;
        private ImageView priorityImageView = null;
        private TextView descriptionTextView = null;
        private TextView assigneeTextView = null;
        private ImageView redImageView = null;
        private TextView commentCountTextView = null;
        private TextView attachmentCountTextView = null;
        private ImageView attachmentImageView = null;
        private ImageView commentImageView = null;
        private ImageView stateImageView = null;
        private RelativeLayout statusLayout = null;

        public ViewHolder(View view) {
            this.view = view;
        }

        public TextView getDueDateTextView() {
            if(dueDateTextView == null){
                dueDateTextView = (TextView) view.findViewById(R.id.list_item_ai_activity_due_date);
            }
            return dueDateTextView;
        }

        public ImageView getPriorityImageView() {
            if(priorityImageView == null){
                priorityImageView = (ImageView) view.findViewById(R.id.list_item_ai_priority_image);
            }
            return priorityImageView;
        }

        public TextView getDescriptionTextView() {
            if(descriptionTextView == null){
                descriptionTextView = (TextView) view.findViewById(R.id.list_item_ai_description);
            }
            return descriptionTextView;
        }

        public TextView getAssigneeTextView() {
            if(assigneeTextView == null){
                assigneeTextView = (TextView) view.findViewById(R.id.list_item_ai_assignee);
            }
            return assigneeTextView;
        }

        public ImageView getRedImageView() {
            if(redImageView == null){
                redImageView = (ImageView) view.findViewById(R.id.list_item_ai_red_image);
            }
            return redImageView;
        }

        public TextView getCommentCountTextView() {
            if(commentCountTextView == null){
                commentCountTextView = (TextView) view.findViewById(R.id.list_item_ai_comment_count);
            }
            return commentCountTextView;
        }

        public ImageView getCommentImageView() {
            if(commentImageView == null){
                commentImageView = (ImageView) view.findViewById(R.id.list_item_ai_comment_image);
            }
            return commentImageView;
        }

        public TextView getAttachmentCountTextView() {
            if(attachmentCountTextView == null){
                attachmentCountTextView = (TextView) view.findViewById(R.id.list_item_ai_attachment_count);
            }
            return attachmentCountTextView;
        }

        public ImageView getAttachmentImageView() {
            if(attachmentImageView == null){
                attachmentImageView = (ImageView) view.findViewById(R.id.list_item_ai_attachment_image);
            }
            return attachmentImageView;
        }

        public ImageView getStateImageView() {
            if(stateImageView == null){
                stateImageView = (ImageView) view.findViewById(R.id.list_item_ai_state_image);
            }
            return stateImageView;
        }

        public RelativeLayout getStatusLayout() {
            if(statusLayout == null){
                statusLayout = (RelativeLayout) view.findViewById(R.id.status_layout);
            }
            return statusLayout;
        }
    }

    /**
     * Affects rows the next time getView binds them; it does not call notifyDataSetChanged itself.
     */
    public void setPersonal(boolean personal) {
        this.isPersonal = personal;
    }
}
