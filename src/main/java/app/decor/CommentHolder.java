/*
 * Fills one comment row from an ObjectiveItem2 and sends clicks on it to the adapter's
 * ItemClickListener2 or to a profile screen. The row shows the commenter's name, an optional
 * narrative, a time line and an HTML body with clickable links. Edit and delete controls are shown
 * or hidden by the item's two flags. A click on edit or delete is tagged and passed to the
 * listener. A click on the profile picture, when it carries a String tag, opens
 * MemberProfileActivity and never reaches the listener. The host activity must be a
 * CommentActivity, because the profile branch casts it to read the from index.
 */
package app.decor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.objectives.CommentActivity;
import com.brilalor.android.app.widgets.WBTextView;

import image.ImageLoader;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter.ItemClickListener2;
import app.util.ServerConfig;

public class CommentHolder extends BaseViewHolder {
    private final WBTextView commenterName;
    private final WBTextView commentSince;
    private final WBTextView commentText;
    private final WBTextView narrative;
    private final NetworkImageView profileImage;

    private final LinearLayout editLayout;
    private final LinearLayout deleteLayout;

    public CommentHolder(Activity hostActivity, View itemView) {
        super(hostActivity, itemView);
        commenterName = itemView.findViewById(R.id.text_view_commenter_name);
        commentText = itemView.findViewById(R.id.text_view_comment);
        commentSince = itemView.findViewById(R.id.text_view_comment_since);
        narrative = itemView.findViewById(R.id.tvCommentNarrative);
        profileImage = itemView.findViewById(R.id.image_view_commenter_profile);
        editLayout = itemView.findViewById(R.id.layout_comment_edit);
        deleteLayout = itemView.findViewById(R.id.layout_comment_delete);
    }

    /**
     * The edit and delete layouts have their own view tag overwritten on every click, so the
     * listener reads the action code from view.getTag().
     */
    private void onActionClick(ItemClickListener2 itemActionListener, ListItem item, int position, View view) {
        // the tag tells the listener which action was chosen: 1 = edit, 2 = delete
        if (view.getId() == R.id.layout_comment_edit) {
            view.setTag(1);
        } else if (view.getId() == R.id.layout_comment_delete) {
            view.setTag(2);
        } else if (view.getId() == R.id.image_view_commenter_profile && view.getTag() instanceof String) {
            Intent intent = new Intent(view.getContext(), MemberProfileActivity.class);
            // This throws ClassCastException if the holder was built with any host other than
            // CommentActivity.
            intent.putExtra("from_index", ((CommentActivity) getHostActivity()).getFromIndex());
            intent.putExtra("key_profile_id", String.valueOf(view.getTag()));
            view.getContext().startActivity(intent);
            return;
        }
        // Edit and delete clicks end up here, as does a profile click whose tag is not a String.
        itemActionListener.onItemClick(this, item, position, view);
    }

    @Override
    public void bind(int position, ListItem item, ItemClickListener2 itemActionListener) {
        ObjectiveItem2 comment = (ObjectiveItem2) item;
        // The lambda captures the position and item of this bind, so a recycled row is re-bound
        // with fresh values.
        final View.OnClickListener onClickListener = v -> onActionClick(itemActionListener, item, position, v);
        if (comment != null) {
            if (comment.isOnTrack()) {
                editLayout.setVisibility(View.VISIBLE);
                editLayout.setOnClickListener(onClickListener);
            } else {
                // INVISIBLE keeps the control's space in the layout, so rows line up whether or
                // not the action is allowed.
                editLayout.setVisibility(View.INVISIBLE);
            }
            if (comment.isLocked()) {
                deleteLayout.setVisibility(View.VISIBLE);
                deleteLayout.setOnClickListener(onClickListener);
            } else {
                deleteLayout.setVisibility(View.INVISIBLE);
            }
            commenterName.setText(comment.getAchieveBy());
            if (!TextUtils.isEmpty(comment.getPercentage())) {
                narrative.setVisibility(View.VISIBLE);
                narrative.setText(comment.getPercentage());
            } else {
                // GONE collapses the narrative line, so rows without one take no extra height.
                narrative.setVisibility(View.GONE);
            }
            commentSince.setText(comment.getProgress());
            commentText.setTextFromHtml(comment.getDescription());
            // Without LinkMovementMethod, links in the HTML body would be drawn but could not be
            // tapped.
            commentText.setMovementMethod(LinkMovementMethod.getInstance());

            String url = comment.getImageUrl();
            final int randonResId = BrilaLorApplication.getDefaultImageResId(comment.getAchieveBy());
            // -1 means no default image. In that case the picture is made not clickable and its
            // tag is cleared, so a recycled row keeps no stale profile id.
            if (randonResId != -1) {
                profileImage.setOnClickListener(onClickListener);
                profileImage.setTag(comment.getTitle());
                profileImage.setDefaultImageResId(randonResId);
            } else {
                profileImage.setOnClickListener(null);
                profileImage.setTag(null);
            }
            // A URL with no "http" in it is treated as relative and prefixed with the server base.
            // For example, "/img/a.png" becomes the base URL followed by "/img/a.png".
            if (!TextUtils.isEmpty(url) && !url.contains("http")) {
                url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), url);
            }
            ImageLoader.getInstance().loadImage(url, profileImage);
        }
    }
}
