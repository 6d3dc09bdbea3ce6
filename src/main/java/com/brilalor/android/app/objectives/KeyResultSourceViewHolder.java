/*
 * Binds a KeyResultItem as a source row with an owner avatar, the source name, an optional second
 * line and two optional action buttons. The row, the update button, the ping button and the avatar
 * (when a default image exists) all send taps to the same onClick, each tagged with the bound
 * item. The adapter's listener tells them apart by the clicked view passed along. Each visibility
 * is set both ways on every bind because recycled rows keep the state of their previous item.
 */
package com.brilalor.android.app.objectives;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;

import image.ImageLoader;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.util.ServerConfig;

public class KeyResultSourceViewHolder extends BaseViewHolder implements View.OnClickListener {

    private final NetworkImageView ownerImage;
    private final TextView sourceNameText;
    private final TextView lastUpdatedText;
    private final RelativeLayout sourceLayout;
    private final Button updateButton;
    private final Button pingButton;
    private MultiTypeAdapter.ItemClickListener2 itemClickListener;

    public KeyResultSourceViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
        sourceLayout = itemView.findViewById(R.id.basic_source_layout);
        ownerImage = itemView.findViewById(R.id.owner_image);
        sourceNameText = itemView.findViewById(R.id.source_name);
        lastUpdatedText = itemView.findViewById(R.id.last_updated);
        updateButton = itemView.findViewById(R.id.update_button);
        pingButton = itemView.findViewById(R.id.ping_button);
    }

    /**
     * Picks the placeholder from the user name through BrilaLorApplication.getDefaultImageResId. A
     * result of -1 means no placeholder, so the avatar is made non-clickable and its tag cleared,
     * and a recycled row cannot report an earlier item.
     */
    private void loadImage(final String imageUrl, final NetworkImageView profileImage, String userName, ListItem item) {
        final int drawableRes = BrilaLorApplication.getDefaultImageResId(userName);
        String url = imageUrl;
        if (drawableRes != -1) {
            profileImage.setOnClickListener(this);
            profileImage.setTag(item);
            profileImage.setDefaultImageResId(drawableRes);
        } else {
            profileImage.setOnClickListener(null);
            profileImage.setTag(null);
        }
        // Relative image paths are resolved against the server base URL
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("http")) {
            url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), imageUrl);
        }
        ImageLoader.getInstance().loadImage(url, profileImage);
    }

    @Override
    public void bind(final int position, final ListItem item, final MultiTypeAdapter.ItemClickListener2 itemClickListener) {
        if (item instanceof KeyResultItem) {
            this.itemClickListener = itemClickListener;
            sourceLayout.setOnClickListener(this);
            sourceLayout.setTag(item);
            KeyResultItem sourceItem = (KeyResultItem) item;
            // The description serves both as the name text and as the name used to pick the
            // placeholder image.
            loadImage(sourceItem.getImageUrl(), ownerImage, sourceItem.getDescription(), item);
            sourceNameText.setText(sourceItem.getDescription());
            // The second line shows the target value and collapses with GONE when that value is
            // empty or null, so it takes no space.
            if (!TextUtils.isEmpty(sourceItem.getTargetValue())) {
                lastUpdatedText.setVisibility(View.VISIBLE);
                lastUpdatedText.setText(sourceItem.getTargetValue());
            } else {
                lastUpdatedText.setVisibility(View.GONE);
                lastUpdatedText.setText(null);
            }
            // The update button follows isEditable and the ping button follows isCanUpdate, each
            // on its own.
            if (sourceItem.isEditable()) {
                updateButton.setVisibility(View.VISIBLE);
            } else {
                updateButton.setVisibility(View.GONE);
            }
            if (sourceItem.isCanUpdate()) {
                pingButton.setVisibility(View.VISIBLE);
            } else {
                pingButton.setVisibility(View.GONE);
            }
            // Listeners and tags are set even on hidden buttons. A GONE view receives no taps, and
            // this keeps each tag pointing at the current item.
            updateButton.setOnClickListener(this);
            updateButton.setTag(item);
            pingButton.setOnClickListener(this);
            pingButton.setTag(item);
        }
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null && view.getTag() instanceof ListItem) {
            // view is the tapped child (row, avatar or a button), which is how the listener tells
            // the actions apart.
            itemClickListener.onItemClick(this, (ListItem) view.getTag(), getAdapterPosition(), view);
        }
    }
}
