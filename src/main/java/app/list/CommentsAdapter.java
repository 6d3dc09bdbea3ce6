/*
 * Shows users in rows of name and picture, where each item is a Header or a TaskItem and the item
 * type decides which view is clickable. For a Header the whole row is clickable and tagged with
 * its position, so a click hands the Header and its index to the OnUserClickListener. For a
 * TaskItem only the picture is clickable and tagged with the user id, so a click opens
 * MemberProfileActivity for that id and then notifies the listener with null and -1. The adapter
 * is the click handler for both and tells them apart by view id.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.widgets.WBTextView;

import image.ImageLoader;
import app.model.Header;
import app.model.TaskItem;
import app.util.ServerConfig;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> implements View.OnClickListener{

    public interface OnUserClickListener {
        void onUserClick(Header user, int index);
    }

    /**
     * Holds the three views looked up once per inflated row, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final WBTextView nameView;
        private final NetworkImageView picView;
        private final RelativeLayout layout;

        ViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.user_name);
            this.picView = itemView.findViewById(R.id.user_pic);
            this.layout = itemView.findViewById(R.id.user_layout);
        }
    }

    private final OnUserClickListener userClickListener;
    private List<? extends ListItem> users;
    /**
     * Kept as a Context but cast to WBSuperActivity when a picture is clicked, so the activity
     * passed in must be one.
     */
    private final Context activity;

    public CommentsAdapter(Activity activity, List<? extends ListItem> users, OnUserClickListener userClickListener) {
        this.activity = activity;
        this.userClickListener = userClickListener;

        this.users = users;
    }

    /**
     * A default image is set only when getDefaultImageResId returns something other than -1. A
     * non-empty path without "http" is prefixed with the server base URL, so "/img/a.png" becomes
     * base URL plus "/img/a.png"; an empty or null path goes to the loader as it is.
     */
    private void bindUserView(TextView nameView, NetworkImageView picView, String name, String pic) {
        nameView.setText(name);
        int defaultProfilePic = BrilaLorApplication.getDefaultImageResId(pic);
        if (defaultProfilePic != -1) {
            picView.setDefaultImageResId(defaultProfilePic);
        }
        if (!TextUtils.isEmpty(pic) && !pic.contains("http")) {
            pic = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), pic);
        }
        ImageLoader.getInstance().loadImage(pic, picView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Items that are neither Header nor TaskItem are not bound at all.
        if(users.get(position) instanceof Header) {
            Header user = (Header) users.get(position);
            if(user != null) {
                // Each branch clears the listener and tag on the other view, because a holder can
                // be reused across both item types and a stale tag would send a click down the
                // wrong path.
                holder.layout.setOnClickListener(this);
                holder.layout.setTag(position);
                holder.picView.setOnClickListener(null);
                holder.picView.setClickable(false);
                holder.picView.setTag(null);
                bindUserView(holder.nameView, holder.picView, user.getName(), user.getImageUrl());
            }
        } else if (users.get(position) instanceof TaskItem) {
            TaskItem taskItem = (TaskItem) users.get(position);
            if (taskItem != null) {
                holder.picView.setOnClickListener(this);
                // onClick acts on this tag only if it is an Integer.
                holder.picView.setTag(taskItem.getUserId());
                holder.layout.setOnClickListener(null);
                holder.layout.setTag(null);
                bindUserView(holder.nameView, holder.picView, taskItem.getUserName(), taskItem.getPicture());
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comments_user_item_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only swaps the list; the caller must notify the adapter for the rows to refresh.
     */
    public void setUsers(List<? extends ListItem> users) {
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_pic) {
            // A picture whose tag was cleared for a Header row has no Integer tag and is ignored
            // here.
            if (v.getTag() instanceof Integer) {
                int user_id = (int) v.getTag();
                Intent userProfileIntent = new Intent(v.getContext(), MemberProfileActivity.class);
                final WBSuperActivity superActivity = (WBSuperActivity) activity;
                userProfileIntent.putExtra("from_index", superActivity.getFromIndex());
                // The profile id goes to the activity as a string, together with the current
                // activity's from index.
                userProfileIntent.putExtra("key_profile_id", String.valueOf(user_id));
                v.getContext().startActivity(userProfileIntent);
                if(userClickListener != null) {
                    userClickListener.onUserClick(null, -1);
                }
            }
        }
        else if (id == R.id.user_layout) {
            // The tag is the position at bind time, and the cast to Header relies on that index
            // still holding a Header.
            if (v.getTag() instanceof Integer) {
                if (userClickListener != null) {
                    int index = (int) v.getTag();
                    Header user = (Header) users.get(index);
                    userClickListener.onUserClick(user, index);
                }
            }
        }
    }
}
