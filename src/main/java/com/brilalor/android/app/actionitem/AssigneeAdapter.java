/*
 * Shows assignee Headers, each with a name and a picture, in a RecyclerView and reports a pick
 * through OnAssigneeClickListener. Each item's priority doubles as its view type.
 * onCreateViewHolder turns that number back into an ItemType, and the holder then either shows an
 * add button (AI_ADD_TO_LOOP) or makes the whole row clickable. Binding fills the name, builds the
 * picture URL, shades collapsed Headers and opens the member profile when the picture is tapped.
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
import app.list.ListItem.ItemType;
import app.model.Header;
import app.util.ServerConfig;

public class AssigneeAdapter extends RecyclerView.Adapter<AssigneeAdapter.AssigneeViewHolder> {

    private final Context context;
    /**
     * The list is stored as given, not copied, and the holders' click handlers index into it when
     * a tap happens, so setItems changes what later clicks report.
     */
    private ArrayList<ListItem> items;

    private final OnAssigneeClickListener listener;

    public interface OnAssigneeClickListener {
        public void onAssigneeClick(Header header);
    }


    public AssigneeAdapter(Context context, ArrayList<ListItem> items, OnAssigneeClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    /**
     * The context must be an AIAddToLoopActivity, because the cast supplies the from_index extra
     * sent with the member's id. Any other context throws ClassCastException when a picture is
     * tapped.
     */
    private void openMemberProfile(Header memberHeader, View y) {
        Intent intent = new Intent(y.getContext(), MemberProfileActivity.class);
        intent.putExtra("key_profile_id",memberHeader.getId());
        intent.putExtra("from_index", ((AIAddToLoopActivity) context).getFromIndex());

        y.getContext().startActivity(intent);

    }

    @Override
    public void onBindViewHolder(@NonNull AssigneeViewHolder holder, int position) {
        // Every entry is cast to Header, so the list may hold only Header objects or null, and a
        // null entry binds nothing.
        Header header = (Header) items.get(position);
                    /* Bind data to views */
        if (header != null) {
            holder.nameView.setText(header.getName());
            String picUrl = header.getImageUrl();
            // The default image is looked up from the raw URL, before any base prefix is added. A
            // result of -1 leaves the view's default image as it was.
            int defImageResId = BrilaLorApplication.getDefaultImageResId(header.getImageUrl());
            if (defImageResId != -1)
                holder.pictureView.setDefaultImageResId(defImageResId); // set fallback image
            // Relative paths get the server base URL in front, e.g. "/pics/7.png" becomes the base
            // URL followed by "/pics/7.png". Null, empty or already absolute URLs pass through
            // unchanged.
            if (!TextUtils.isEmpty(picUrl) && !picUrl.contains("http")) {
                picUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), picUrl);
            }

            // Collapsed rows get the text_color_team background and the rest are reset to
            // transparent. The reset is needed because a recycled holder would otherwise keep an
            // earlier row's colour.
            if (header.isCollapsed()) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.text_color_team));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
            }

            holder.pictureView.setOnClickListener(
                    y -> openMemberProfile(header,y)
            );


            ImageLoader.getInstance().loadImage(picUrl, holder.pictureView);
        }
    }

    @NonNull
    @Override
    public AssigneeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the item's priority from getItemViewType, used as an ordinal of ItemType, so
        // each priority must be a valid ordinal or this throws.
        ItemType type = ItemType.values()[viewType];
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.assignee_row_item, parent, false);
        return new AssigneeViewHolder(v, type);
    }

    void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        return item.getPriority();
    }

    public class AssigneeViewHolder extends RecyclerView.ViewHolder {

        /*These views get bind for each list item when requested for.*/
        private final WBTextView nameView;
        private final NetworkImageView pictureView;

        public AssigneeViewHolder(View rowView, ItemType type) {
            super(rowView);
            nameView = rowView.findViewById(R.id.user_name);
            pictureView = rowView.findViewById(R.id.user_pic);
            Button addButton = rowView.findViewById(R.id.add_button);
            if (type == ItemType.AI_ADD_TO_LOOP) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(this::onAddButtonClick);
            } else {
                addButton.setVisibility(View.GONE);
                rowView.setOnClickListener(this::onRowClick);
            }
        }

        private void onAddButtonClick(View v) {
            // The position is read at click time rather than captured at bind, so the Header
            // reported matches the row's current place in items.
            listener.onAssigneeClick((Header) items.get(getAdapterPosition()));
        }

        private void onRowClick(View v) {
            listener.onAssigneeClick((Header) items.get(getAdapterPosition()));
        }
    }
}
