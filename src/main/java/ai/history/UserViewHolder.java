/*
 * Binds a Header item to a user row showing a name, a picture and a delete button. Picture clicks
 * open the member profile using the header's id. Delete clicks, and picture clicks whose tag is
 * not a String, go to the adapter's listener. The profile launch casts the host to
 * AIAddToLoopActivity.
 */
package ai.history;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.AIAddToLoopActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.Header;
import app.util.ServerConfig;

import image.ImageLoader;

public class UserViewHolder extends BaseViewHolder {

    private final WBTextView nameView;

    private final NetworkImageView pictureView;

    private final ImageView deleteButton;

    public UserViewHolder(Activity hostActivity, View itemView) {
        super(hostActivity, itemView);
        this.nameView = itemView.findViewById(R.id.user_name);
        this.pictureView = itemView.findViewById(R.id.user_pic);
        this.deleteButton = itemView.findViewById(R.id.delete_button);
    }

    private void handleItemClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem item, int position, View view) {
        // The picture's tag, set from getId in bind, is used as the profile id only when it is a
        // String.
        if (view.getId() == R.id.user_pic && view.getTag() instanceof String) {
            Intent intent = new Intent(view.getContext(), MemberProfileActivity.class);
            intent.putExtra("from_index", ((AIAddToLoopActivity) getHostActivity()).getFromIndex());
            intent.putExtra("key_profile_id", String.valueOf(view.getTag()));
            getHostActivity().startActivity(intent);
        } else {
            listener.onItemClick(this, item, position, view);
        }
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        if (null == item) {
            return;
        }
        View.OnClickListener clickListener = v -> this.handleItemClick(listener, item, position, v);
        // The row itself gets no click listener; only the delete button and the picture do.
        deleteButton.setOnClickListener(clickListener);
        Header header = (Header) item;
        nameView.setText(header.getName());
        String imageUrl = header.getImageUrl();
        // Here the default image is looked up by the image URL rather than by name. -1 means none
        // applies, and the previous default stays.
        int defImg = BrilaLorApplication.getDefaultImageResId(header.getImageUrl());
        if (defImg != -1) {
            pictureView.setDefaultImageResId(defImg);
        }
        // URLs without "http" are treated as relative and get the server base URL prefixed.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("http")) {
            imageUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), imageUrl);
        }
        pictureView.setOnClickListener(clickListener);
        pictureView.setTag(header.getId());
        ImageLoader.getInstance().loadImage(imageUrl, pictureView);
    }

}
