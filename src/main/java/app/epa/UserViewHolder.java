/*
 * Binds a MeetingItem2 into a selectable user row: the full name, a background color that marks
 * selection and a profile picture loaded from the item's image URL. A tap on the row is forwarded
 * to the adapter's listener.
 */
package app.epa;

import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.widgets.WBTextView;

import image.ImageLoader;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.util.ServerConfig;

/**
 * View holder showing a user's name and picture.
 */
public class UserViewHolder extends BaseViewHolder {
    private final WBTextView userName;
    private final NetworkImageView userPic;

    public UserViewHolder(View itemView) {
        super(itemView);
        userName = itemView.findViewById(R.id.user_name);
        userPic = itemView.findViewById(R.id.user_pic);
    }

    private void onItemClick(MultiTypeAdapter.ItemClickListener2 itemClickListener, ListItem item, int pos, View view) {
        itemClickListener.onItemClick(this, item, pos, view);
    }

    @Override
    public void bind(int pos, final ListItem item, final MultiTypeAdapter.ItemClickListener2 itemClickListener) {
        // A null item skips binding, so the row keeps the views and click listener from its
        // previous bind.
        MeetingItem2 meeting = (MeetingItem2) item;
        View.OnClickListener l = v -> onItemClick(itemClickListener, item, pos, v);
        if (meeting != null) {
            itemView.setOnClickListener(l);
            userName.setText(String.format("%s %s", meeting.getFirstName(), meeting.getLastName()));
            if (meeting.isSelected()) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.app_color));
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
            }
            String imageUrl = meeting.getImageUrl();
            // -1 means no default image for this first name, so the view keeps whatever default it
            // already had.
            int drawableId = BrilaLorApplication.getDefaultImageResId(meeting.getFirstName());
            if (drawableId != -1) {
                userPic.setDefaultImageResId(drawableId);
            }

            // A relative path gets the server base URL prefixed, so "/pics/u.png" becomes the base
            // followed by "/pics/u.png". A URL containing "http" is used as is, and an empty or
            // null one goes to the loader unchanged.
            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("http")) {
                imageUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), imageUrl);
            }
            ImageLoader.getInstance().loadImage(imageUrl, userPic);
        }
    }
}
