/*
 * Binds a CommentItem to a comment row and routes its clicks. bind renders the HTML comment text
 * and shows an indent margin for child comments. For parent comments in "update_mode" it appends a
 * clickable " Reply" span that opens the host's reply dialog. Avatar clicks open the member
 * profile, and other clicks go to the adapter's listener. The host activity must be an
 * AICommentsActivity, because both the reply span and the profile launch cast to it.
 */
package ai.history;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.AICommentsActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.util.ServerConfig;

import image.ImageLoader;

public class CommentViewHolder extends BaseViewHolder {

    private final NetworkImageView avatarView;

    private final WBTextView commenterNameView;

    private final WBTextView timeView;

    private final WBTextView commentView;

    /**
     * A single span instance is reused on every bind of this holder. It finds its comment through
     * the clicked view's tag, which bind sets.
     */
    private final ClickableSpan replySpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            CommentItem item = (CommentItem) view.getTag();
            ((AICommentsActivity) getHostActivity()).showReplyDialog(item);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            // The span is drawn without an underline and in the app color.
            textPaint.setUnderlineText(false);
            textPaint.setColor(getHostActivity().getColor(R.color.app_color));
        }
    };

    private final View childMargin;

    public CommentViewHolder(Activity hostActivity, View itemView) {
        super(hostActivity, itemView);
        this.childMargin = itemView.findViewById(R.id.child_comment_margin);
        this.commenterNameView = itemView.findViewById(R.id.text_view_commenter_name);
        this.commentView = itemView.findViewById(R.id.text_view_comment);
        this.timeView = itemView.findViewById(R.id.tvTime);
        this.avatarView = itemView.findViewById(R.id.image_view_commenter_profile);
    }

    private void handleItemClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem item, int position, View view) {
        // Only the avatar view with a String tag opens a profile. That tag is the commenter's
        // avatar URL set in bind, and it is sent as the profile id.
        if (view.getId() == R.id.image_view_commenter_profile && view.getTag() instanceof String) {
            Intent intent = new Intent(view.getContext(), MemberProfileActivity.class);
            intent.putExtra("from_index", ((AICommentsActivity) getHostActivity()).getFromIndex());
            intent.putExtra("key_profile_id", String.valueOf(view.getTag()));
            getHostActivity().startActivity(intent);
        } else {
            listener.onItemClick(this, item, position, view);
        }
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        CommentItem commentItem = (CommentItem) item;
        // Created before the null check; with a null item nothing gets attached.
        View.OnClickListener clickListener = v -> this.handleItemClick(listener, item, position, v);
        if (null == commentItem) {
            return;
        }
        // The tag must be in place before the Reply span can be clicked, since replySpan.onClick
        // reads it.
        commentView.setTag(commentItem);
        commentView.setTextFromHtml(commentItem.getComment());
        // getPriority is compared with ItemType ordinals to tell a child comment from a parent.
        // Any other value leaves the margin visibility unchanged.
        if (commentItem.getPriority() == ListItem.ItemType.AI_CHILD_COMMENT.ordinal()) {
            childMargin.setVisibility(View.VISIBLE);
        } else if (commentItem.getPriority() == ListItem.ItemType.AI_PARENT_COMMENT.ordinal()) {
            if (commentItem.getMode().equals("update_mode")) {
                // The span starts at the old text length. For text "Hi" (2 chars) the result is
                // "Hi Reply", and the span covers positions 2 to 8, that is the space and the
                // word.
                String replyString = commentView.getText().toString() + " Reply";
                SpannableString content = new SpannableString(replyString);
                content.setSpan(replySpan, commentView.getText().toString().length(), replyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentView.setText(content);
                // LinkMovementMethod is needed for the span to receive taps.
                commentView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            childMargin.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(clickListener);
        commenterNameView.setText(commentItem.getCommenterName());
        timeView.setText(commentItem.getTimeText());
        String imageUrl = commentItem.getImageUrl();
        // A default image id of -1 means none applies, and the view keeps whatever default it had.
        int defImg = BrilaLorApplication.getDefaultImageResId(commentItem.getCommenterName());
        if (defImg != -1) {
            avatarView.setDefaultImageResId(defImg);
        }
        // Paths without "http" are treated as relative and get the server base URL prefixed.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("http")) {
            imageUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), imageUrl);
        }
        avatarView.setOnClickListener(clickListener);
        avatarView.setTag(commentItem.getAvatarUrl());
        ImageLoader.getInstance().loadImage(imageUrl, avatarView);
    }

}
