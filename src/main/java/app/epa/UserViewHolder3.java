/*
 * Binds a member row: a circular picture and a name built from the content item's subtitle and
 * content. Completed items are forced into the pinned, selected state and lose their click
 * handler; other items stay clickable and show their pinned state.
 */
package app.epa;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.util.ServerConfig;

import image.ImageLoader;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.view.CircularImageView;
import com.brilalor.android.app.widgets.WBTextView;

public class UserViewHolder3 extends BaseViewHolder {
    private final CircularImageView userPic;
    private final WBTextView memberName;

    public UserViewHolder3(View v) {
        super(v);

        userPic = (CircularImageView) v.findViewById(R.id.user_pic);
        memberName = (WBTextView) v.findViewById(R.id.member_name);
    }

    private void dispatchClick(MultiTypeAdapter.ItemClickListener2 listener2, ListItem item, int pos, View view) {
        listener2.onItemClick(this, item, pos, view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bind(int pos, ListItem item, MultiTypeAdapter.ItemClickListener2 listener2) {

        // Built before the null check but attached only for items that are not completed.
        View.OnClickListener listener = view -> dispatchClick(listener2, item, pos, view);

        if (item != null) {
            ContentItem contentItem = (ContentItem) item;
            // Looked up from the subtitle; -1 means no match, so the image view keeps its current
            // default.
            int id = BrilaLorApplication.getDefaultImageResId(contentItem.getSubtitle());

            if (!contentItem.getCompleted()) {
                itemView.setOnClickListener(listener);
                userPic.setOnTouchListener(null);
                userPic.setSelected(contentItem.getPinned());
            } else {
                // Writes back into the bound item, not just the view, so pinned stays true for
                // later binds.
                contentItem.setPinned(true);
                userPic.setSelected(true);
                itemView.setOnClickListener(null);


            }
            if (id != -1) {
                userPic.setDefaultImageResId(id);
            }

            // Relative picture paths are resolved against the server base URL.
            String picUrl = contentItem.getPictureUrl();
            // A path without http is prefixed with the server base URL, e.g. /pic.png becomes the
            // base URL followed by /pic.png; null or empty values reach the loader as they are.
            if (!TextUtils.isEmpty(picUrl) && !picUrl.contains("http")) {
                picUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), picUrl);
            }
            ImageLoader.getInstance().loadImage(picUrl, userPic);
            memberName.setText(String.format("%s %s", contentItem.getSubtitle(), contentItem.getContent()));

        }

    }


}
