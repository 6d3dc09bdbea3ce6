/*
 * Feeds a ListView with one row per action item. Each row shows a priority icon, the description,
 * the work stream and team names, a red flag, comment and attachment counts, and a state icon.
 * getView inflates a row only when the list offers no view to reuse, and keeps a ViewHolder in the
 * row's tag. It sets each visibility on every call because a reused row still carries the previous
 * item's settings. getCount, getItem and getView read the held list directly, and
 * updateActionItems replaces that list as a whole.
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
import com.brilalor.android.app.model.MyActionItem;
import com.brilalor.android.app.model.PriorityType;
import com.brilalor.android.app.model.RagType;
import com.brilalor.android.app.model.StateType;

import java.util.List;

public class TodayAdapter extends BaseAdapter {
    private static final String TAG = TodayAdapter.class.getSimpleName();
    private Activity activity;
    private List<MyActionItem> actionItems;
    private LayoutInflater inflater;
    /**
     * Application instance taken once from the activity; getView asks it for the team name
     * belonging to each row's work stream id.
     */
    private BrilaLorApplication application;

    /**
     * The list reference is swapped and not copied. The swap and the change notification are
     * posted together to the main looper, so this can be called from a background thread while the
     * list widget still sees the new list only on the UI thread.
     */
    public void updateActionItems(final List<MyActionItem> data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                actionItems = data;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The given list is kept by reference and must not be null, because getCount calls size on it
     * straight away.
     */
    public TodayAdapter(Activity activity, List<MyActionItem> actionItems) {
        this.activity = activity;
        this.actionItems = actionItems;
        // The cast requires the activity's application to be a BrilaLorApplication; any other
        // application class makes construction throw ClassCastException.
        application = (BrilaLorApplication)activity.getApplication();

        inflater = LayoutInflater.from(activity);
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
        // The id is just the position, so it follows the index rather than the item: whatever sits
        // at index 2 has id 2, before and after a list swap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyActionItem actionItem = actionItems.get(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // Inflated with a null parent, so the list does not supply layout parameters for the
            // row's root; the holder goes into the tag so reuse skips the child lookups.
            convertView = inflater.inflate(R.layout.list_item_action_item_today_container, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Visibility is restored first because a reused row may have hidden this image for an
        // earlier item without priority.
        viewHolder.getPriorityImageView().setVisibility(View.VISIBLE);

        // Priority is compared as a raw value. A value equal to HIGH_PRIORITY's value shows the
        // high priority icon, PRIORITY's value shows the plain icon, and any other value hides the
        // image.
        if(actionItem.getPriority() == PriorityType.HIGH_PRIORITY.getValue()) {
            viewHolder.getPriorityImageView().setImageResource(R.drawable.list_highpriority);
        } else if(actionItem.getPriority() == PriorityType.PRIORITY.getValue()) {
            viewHolder.getPriorityImageView().setImageResource(R.drawable.list_priority);
        } else {
            viewHolder.getPriorityImageView().setVisibility(View.GONE);
        }

        viewHolder.getDescriptionTextView().setText(actionItem.getDescription());
        // The work stream name shows only when a work stream is set and its name is not empty;
        // equals is called on the name, so the name itself must not be null.
        if (actionItem.getWorkStream() != null && !actionItem.getWorkStream().getName().equals("")) {
            viewHolder.getWorkStreamNameTextView().setVisibility(View.VISIBLE);
            viewHolder.getWorkStreamNameTextView().setText(actionItem.getWorkStream().getName());
        } else {
            viewHolder.getWorkStreamNameTextView().setVisibility(View.GONE);
        }

        // Same test as above, so the team name and its separator never appear without the work
        // stream name. They also stay hidden when the application finds no team for the work
        // stream id.
        if (actionItem.getWorkStream() != null && !actionItem.getWorkStream().getName().equals("")) {
            // A null result means no team is known for this work stream and takes the hiding
            // branch below.
            String teamName = application.getTeamNameByWorkStreamId(actionItem.getWorkStream().getId());
            if(teamName != null) {
                viewHolder.getSeparatorTextView().setVisibility(View.VISIBLE);
                viewHolder.getTeamNameTextView().setVisibility(View.VISIBLE);
                viewHolder.getTeamNameTextView().setText(teamName);
            } else {
                viewHolder.getSeparatorTextView().setVisibility(View.GONE);
                viewHolder.getTeamNameTextView().setVisibility(View.GONE);
            }
        } else {
            viewHolder.getSeparatorTextView().setVisibility(View.GONE);
            viewHolder.getTeamNameTextView().setVisibility(View.GONE);
        }

        // Only the RED rag value shows the red image; every other rag value hides it, so a reused
        // row never keeps a stale flag.
        if(actionItem.getRag() == RagType.RED.getValue()) {
            viewHolder.getRedImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getRedImageView().setVisibility(View.GONE);
        }

        // The count and its icon show or hide together: 3 comments shows "3" with the icon, and 0
        // hides both. Concatenating with an empty string passes text, because an int given to
        // TextView.setText is read as a string resource id.
        if(actionItem.getTotalComments() > 0) {
            viewHolder.getCommentCountTextView().setVisibility(View.VISIBLE);
            viewHolder.getCommentCountTextView().setText("" + actionItem.getTotalComments());
            viewHolder.getCommentImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getCommentCountTextView().setVisibility(View.GONE);
            viewHolder.getCommentImageView().setVisibility(View.GONE);
        }

        // Same pairing as for comments: 2 attachments shows "2" with the icon, and 0 hides both.
        if(actionItem.getTotalAttachments() > 0) {
            viewHolder.getAttachmentCountTextView().setVisibility(View.VISIBLE);
            viewHolder.getAttachmentCountTextView().setText("" + actionItem.getTotalAttachments());
            viewHolder.getAttachmentImageView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getAttachmentCountTextView().setVisibility(View.GONE);
            viewHolder.getAttachmentImageView().setVisibility(View.GONE);
        }

        // Each of the four state values selects its own icon resource; only the resource is set
        // here and the view's visibility is not touched.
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
     * Holds one row's root view and looks up each child on first access, then caches it, so
     * findViewById runs at most once per child for the life of the row.
     */
    private static class ViewHolder {
        private final View view;

        private ImageView priorityImageView = null;
        private TextView descriptionTextView = null;
        private TextView workStreamNameTextView = null;
        private TextView separatorTextView = null;
        private TextView teamNameTextView = null;
        private ImageView redImageView = null;
        private TextView commentCountTextView = null;
        private TextView attachmentCountTextView = null;
        private ImageView attachmentImageView = null;
        private ImageView commentImageView = null;
        private ImageView stateImageView = null;
        private RelativeLayout statusLayout = null;

        /**
         * The root must be an inflated action item row, since every getter searches for its id
         * inside it.
         */
        public ViewHolder(View view) {
            this.view = view;
        }

        public ImageView getPriorityImageView() {
            if(priorityImageView == null) {
                priorityImageView = (ImageView)view.findViewById(R.id.list_item_ai_priority_image);
            }

            return priorityImageView;
        }

        public TextView getDescriptionTextView() {
            if(descriptionTextView == null) {
                descriptionTextView = (TextView)view.findViewById(R.id.list_item_ai_description);
            }

            return descriptionTextView;
        }

        public TextView getWorkStreamNameTextView() {
            if(workStreamNameTextView == null) {
                workStreamNameTextView = (TextView)view.findViewById(R.id.list_item_ai_work_stream);
            }

            return workStreamNameTextView;
        }

        public TextView getSeparatorTextView() {
            if(separatorTextView == null) {
                separatorTextView = (TextView)view.findViewById(R.id.list_item_ai_separator);
            }

            return separatorTextView;
        }

        public TextView getTeamNameTextView() {
            if(teamNameTextView == null) {
                teamNameTextView = (TextView)view.findViewById(R.id.list_item_ai_team_name);
            }

            return teamNameTextView;
        }

        public ImageView getRedImageView() {
            if(redImageView == null) {
                redImageView = (ImageView)view.findViewById(R.id.list_item_ai_red_image);
            }

            return redImageView;
        }

        public TextView getCommentCountTextView() {
            if(commentCountTextView == null) {
                commentCountTextView = (TextView)view.findViewById(R.id.list_item_ai_comment_count);
            }

            return commentCountTextView;
        }

        public ImageView getCommentImageView() {
            if(commentImageView == null) {
                commentImageView = (ImageView)view.findViewById(R.id.list_item_ai_comment_image);
            }

            return commentImageView;
        }

        public TextView getAttachmentCountTextView() {
            if(attachmentCountTextView == null) {
                attachmentCountTextView = (TextView)view.findViewById(R.id.list_item_ai_attachment_count);
            }

            return attachmentCountTextView;
        }

        public ImageView getAttachmentImageView() {
            if(attachmentImageView == null) {
                attachmentImageView = (ImageView)view.findViewById(R.id.list_item_ai_attachment_image);
            }

            return attachmentImageView;
        }

        public ImageView getStateImageView() {
            if(stateImageView == null) {
                stateImageView = (ImageView)view.findViewById(R.id.list_item_ai_state_image);
            }

            return stateImageView;
        }

        public RelativeLayout getStatusLayout() {
            if(statusLayout == null) {
                statusLayout = (RelativeLayout)view.findViewById(R.id.status_layout);
            }

            return statusLayout;
        }
    }
}
