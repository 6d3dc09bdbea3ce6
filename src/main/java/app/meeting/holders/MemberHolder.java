/*
 * Binds one MeetingItem2 row to an avatar image and a first-name label. The image path goes to
 * ImageLoader, with the server base URL put in front of relative paths. Tapping the avatar starts
 * MemberProfileActivity with the item's id. When the host is NewMeetingDetailsActivity or
 * New1On1MeetingDetailsActivity, the host's from_index is added to that request. The click
 * listener captures the item given to bind, so bind must run before a tap can do anything.
 */
package app.meeting.holders;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.epa.MeetingItem2;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.view.CircularImageView;
import com.brilalor.android.app.widgets.WBTextView;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.util.ServerConfig;

import image.ImageLoader;

/**
 * View holder showing an avatar, which opens the profile for getId(), and a label taken from
 * getFirstName().
 */
public class MemberHolder extends BaseViewHolder {

    private final CircularImageView avatarView;
    private final WBTextView nameView;

    public MemberHolder(Activity activity, View itemView) {
        super(activity, itemView);
        avatarView = (CircularImageView) itemView.findViewById(R.id.user_pic);
        nameView = itemView.findViewById(R.id.member_name);
    }

    /**
     * Only the two meeting-detail hosts pass a from_index extra; any other host starts the profile
     * without it. The host activity starts the intent, not the view's context.
     */
    private void openMemberProfile(MeetingItem2 item, View v) {
        Intent intent = new Intent(v.getContext(), MemberProfileActivity.class);
        intent.putExtra("key_profile_id", item.getId());
        if (getHostActivity() instanceof NewMeetingDetailsActivity) {
            intent.putExtra("from_index", ((NewMeetingDetailsActivity) getHostActivity()).getFromIndex());
        }
        else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
            intent.putExtra("from_index", ((New1On1MeetingDetailsActivity) getHostActivity()).getFromIndex());
        }
        getHostActivity().startActivity(intent);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        if (item == null) return;
        final MeetingItem2 meetingItem = (MeetingItem2) item;
        // A return of -1 means no default resource, so the avatar keeps whatever placeholder it
        // already had.
        int defaultResId = BrilaLorApplication.getDefaultImageResId("!");
        if (defaultResId != -1) {
            avatarView.setDefaultImageResId(defaultResId);
        }
        String imgUrl = meetingItem.getImageUrl();
        // Relative paths get the base URL in front with nothing in between, so "/img/a.png"
        // becomes base URL plus "/img/a.png". Any value containing "http" anywhere is used as is.
        // Null or empty is passed on unchanged.
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("http")) {
            imgUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), imgUrl);
        }

        // The listener is replaced on every bind, so a reused view opens the profile of the item
        // bound last.
        avatarView.setOnClickListener(v -> openMemberProfile(meetingItem, v));
        ImageLoader.getInstance().loadImage(imgUrl, avatarView);

        // A null or empty name hides the label with GONE, so the row collapses. VISIBLE is set
        // explicitly because a reused view may have been hidden by an earlier bind.
        if (!TextUtils.isEmpty(meetingItem.getFirstName())) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(meetingItem.getFirstName());
        } else {
            nameView.setVisibility(View.GONE);
        }
    }

}
