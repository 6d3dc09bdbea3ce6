/*
 * Lists member Headers, with name and picture, in a RecyclerView for the assignee picker and
 * reports a tapped row through OnMemberClickListener. Unlike AssigneeAdapter it always hides the
 * add button and makes the whole row clickable, so the view type has no effect on layout. Items
 * arrive only through setItems. Binding highlights collapsed Headers, builds the picture URL and
 * opens the member profile when the picture is tapped.
 */
package com.brilalor.android.app.actionitem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;

import image.ImageLoader;
import app.list.ListItem;
import app.model.Header;
import app.util.ServerConfig;

/**
 * Adapter for Workstream member list.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {

    private final Context context;
    /**
     * This stays null until setItems runs. getItemCount and binding read it directly, so setItems
     * must be called before the RecyclerView lays out its rows.
     */
    private ArrayList<ListItem> items;

    private final OnMemberClickListener listener;

    public interface OnMemberClickListener {
        public void onMemberClick(Header header);
    }

    /**
     * The context must be a SelectAssigneeActivity, whose getFromIndex value goes into the profile
     * intent along with the member's id. Any other context throws ClassCastException on a picture
     * tap.
     */
    private void openMemberProfile(Header memberHeader, View y) {
        Intent intent = new Intent(y.getContext(), MemberProfileActivity.class);
        intent.putExtra("from_index", ((SelectAssigneeActivity) context).getFromIndex());
        intent.putExtra("key_profile_id",memberHeader.getId());

        y.getContext().startActivity(intent);

    }

    public MemberAdapter(Context context, OnMemberClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        Header header = (Header) items.get(position);
                    /* Bind data to views */
        if (header != null) {
            holder.nameView.setText(header.getName());
            String picUrl = header.getImageUrl();
            // A result of -1 means no default image applies. The lookup uses the raw URL, before
            // any prefix is added.
            int defImageResId = BrilaLorApplication.getDefaultImageResId(header.getImageUrl());
            if (defImageResId != -1)
                holder.pictureView.setDefaultImageResId(defImageResId); // set fallback image
            // Paths without "http" are made absolute with the server base URL. Null or empty URLs
            // reach the image loader as they are.
            if (!TextUtils.isEmpty(picUrl) && !picUrl.contains("http")) {
                picUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), picUrl);
            }

            // SelectAssigneeActivity marks the member matching its member_id as collapsed, so that
            // row gets the text_color_team background. The others are reset to transparent because
            // views are recycled.
            if (header.isCollapsed()) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.text_color_team));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
            }

            // A tap on the picture opens the profile, while a tap elsewhere on the row selects the
            // member.
            holder.pictureView.setOnClickListener(
                    y -> openMemberProfile(header,y)
            );

            ImageLoader.getInstance().loadImage(picUrl, holder.pictureView);
        }
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.assignee_row_item, parent, false);
        return new MemberViewHolder(v);
    }

    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        // buildMemberList sets priority 0 on every item it returns, and onCreateViewHolder ignores
        // the type anyway.
        return item.getPriority();
    }


    public class MemberViewHolder extends RecyclerView.ViewHolder {

        /*These views get bind for each list item when requested for.*/
        private final WBTextView nameView;
        private final NetworkImageView pictureView;

        public MemberViewHolder(View rowView) {
            super(rowView);
            nameView = rowView.findViewById(R.id.user_name);
            pictureView = rowView.findViewById(R.id.user_pic);
            Button addButton = rowView.findViewById(R.id.add_button);
            addButton.setVisibility(View.GONE);
            rowView.setOnClickListener(this::onRowClick);

        }

        private void onRowClick(View v) {
            // The position is read when the tap happens, so the Header reported is the one now at
            // that row.
            listener.onMemberClick((Header) items.get(getAdapterPosition()));
        }
    }
}
