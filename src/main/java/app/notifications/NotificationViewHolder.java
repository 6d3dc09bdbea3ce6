/*
 * Binds one row of the notification list. bind takes a TaskDetails item, sets the avatar and
 * action badge, builds an HTML sentence chosen by the notification's type and action type, shows
 * the relative time, and makes this holder the click and long-click listener for the row's views,
 * tagging them with the item. Five fixed reaction chips, matched to group keys 1 to 5, appear only
 * for some goal notifications; each shows a user count and is tinted by whether the current user
 * is among those users. Clicks are routed by view id: the profile picture opens a member profile,
 * the add button opens a reaction sheet, chips go to the reaction listener, and the content area
 * goes to the adapter's item listener. Long-pressing a chip lists who reacted.
 */
package app.notifications;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.notifications.NotificationActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.model.TaskDetails;
import app.model.TaskItem;

import app.request.DialogUtils;
import app.util.CommonUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.list.ReactedUsersSheet;
import app.list.ReactionSheet;

public class NotificationViewHolder extends BaseViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    private final ReactionSheet.OnReactionListener reactionListener;
    private final NetworkImageView profileImage;
    private final ImageView actionImage;
    private final WBTextView notificationText;
    private final WBTextView subText;
    private final TextView timeSinceText;
    private final ImageLoader imageLoader;
    private final ImageView addReactionButton;
    private final LinearLayout reactionLayout;
    /**
     * Compared by equals against reaction user lists, and by user id against the owner id to
     * decide whether the row is selected.
     */
    private final TaskItem currentUser;
    /**
     * Handed unchanged to every reaction sheet opened from the add button.
     */
    private final List<Integer> reactionIds;
    private final TextView likeReactionView;
    private final TextView clapReactionView;
    private final TextView partyReactionView;
    private final TextView heartReactionView;
    private final TextView hundredReactionView;
    private final RelativeLayout contentLayout;

    /**
     * Replaced on every bind instead of being fixed at construction; onClick checks it for null
     * before use.
     */
    private MultiTypeAdapter.ItemClickListener2 clickListener;

    public NotificationViewHolder(
            Activity context, View itemView,
            ReactionSheet.OnReactionListener reactionListener,
            List<Integer> reactionIds,
            TaskItem currentUser) {
        super(context, itemView);
        this.reactionListener = reactionListener;
        this.reactionIds = reactionIds;
        this.currentUser = currentUser;
        // The host activity's application object must be the app's own application class, or this
        // cast throws.
        imageLoader = ((BrilaLorApplication) getHostActivity().getApplication()).getImageLoader();
        profileImage = itemView.findViewById(R.id.image_view_profile);
        actionImage = itemView.findViewById(R.id.image_view_action);
        notificationText = itemView.findViewById(R.id.text_view_notification);
        subText = itemView.findViewById(R.id.text_view_notification_sub);
        timeSinceText = itemView.findViewById(R.id.text_view_time_since);
        reactionLayout = itemView.findViewById(R.id.reaction_layout);
        addReactionButton = itemView.findViewById(R.id.add_reaction);
        likeReactionView = itemView.findViewById(R.id.like_reaction);
        clapReactionView = itemView.findViewById(R.id.clap_reaction);
        partyReactionView = itemView.findViewById(R.id.party_reaction);
        heartReactionView = itemView.findViewById(R.id.heart_reaction);
        hundredReactionView = itemView.findViewById(R.id.hundred_reaction);
        contentLayout = itemView.findViewById(R.id.we_rl_1);
    }

    /**
     * HTML-encodes text before it goes into markup; null passes through as null, and string
     * concatenation or %s formatting then renders it as the word null.
     */
    private static String escapeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Wraps the encoded text in a font tag whose color is the app color written as a decimal int,
     * with one leading space that separates it from the preceding words.
     */
    private String formatHighlight(String content) {
        return String.format(Locale.getDefault(), " <font color=\"%d\">%s</font>",
                getHostActivity().getColor(R.color.app_color), escapeText(content));
    }

    /**
     * The sub text and reaction row are hidden first because the holder is reused across rows;
     * only the branches below that need them show them again. Most branches share one template:
     * bold escaped user name, comment, highlighted activity title, then detail, with a non-empty
     * subtitle shown on its own line. Only the user name and the highlighted parts go through
     * escapeText; comment, detail and subtitle are inserted as they are, so any markup they
     * contain is rendered.
     */
    private void bindNotificationText(TaskDetails notification) {
        subText.setVisibility(View.GONE);
        reactionLayout.setVisibility(View.GONE);
        String html = "";
        String title = notification.getType();
        String subtitle = notification.getActionType();
        if (!TextUtils.isEmpty(title)) {
            // The isEmpty check above keeps a null type out of this string switch, which would
            // throw on null.
            switch (title) {
                case "team_invite":
                    // Built without the user name, highlighting the subtitle rather than the
                    // activity title.
                    html = notification.getComment() + " " + notification.getActivityTitle() +
                            formatHighlight(notification.getSubtitle()) + " " + notification.getDetail();
                    break;
                case "activity":
                    if (!TextUtils.isEmpty(subtitle)) {
                        if (subtitle.equals("board_column_notify")) {
                            // Highlights both comment and detail, and ends the sentence with the
                            // word board.
                            html = "<b>" + escapeText(notification.getUserFullName()) + "</b> added " +
                                    formatHighlight(notification.getComment()) + " " +
                                    notification.getSubtitle() + formatHighlight(notification.getDetail()) + " board";
                        } else if (subtitle.equals("reminder")) {
                            // No user name here; only the activity title is highlighted, and the
                            // subtitle goes to the sub line.
                            html = notification.getComment() +
                                    formatHighlight(notification.getActivityTitle());
                            if (!TextUtils.isEmpty(notification.getSubtitle())) {
                                subText.setVisibility(View.VISIBLE);
                                subText.setTextFromHtml(notification.getSubtitle());
                            }
                        } else {
                            html = "<b>" + escapeText(notification.getUserFullName()) + "</b> " + notification.getComment() + formatHighlight(notification.getActivityTitle()) + " " +
                                    notification.getDetail();
                            if (!TextUtils.isEmpty(notification.getSubtitle())) {
                                subText.setVisibility(View.VISIBLE);
                                subText.setTextFromHtml(notification.getSubtitle());
                            }
                        }
                    } else {
                        html = "<b>" + escapeText(notification.getUserFullName()) + "</b> " + notification.getComment() + formatHighlight(notification.getActivityTitle()) + " " +
                                notification.getDetail();
                        if (!TextUtils.isEmpty(notification.getSubtitle())) {
                            subText.setVisibility(View.VISIBLE);
                            subText.setTextFromHtml(notification.getSubtitle());
                        }
                    }
                    break;
                case "goal":
                    if (!TextUtils.isEmpty(subtitle)) {
                        switch (subtitle) {
                            case "metric_update":
                                // No user name; subtitle and detail are joined with no space
                                // between them.
                                html = notification.getComment() +
                                        formatHighlight(notification.getActivityTitle()) + " " + notification.getSubtitle() + notification.getDetail();
                                break;
                            case "comment":
                            case "at_mention_goal":
                                // The reaction row appears only when the notification allows
                                // emoji; the user name is escaped but not bold in this template.
                                if (notification.getShowEmoji()) {
                                    reactionLayout.setVisibility(View.VISIBLE);
                                    bindReactionViews(notification.getGroups());
                                }
                                html = escapeText(notification.getUserFullName()) + " " + notification.getComment() + formatHighlight(notification.getActivityTitle()) + " " +
                                        notification.getSubtitle();
                                break;
                            case "multiple_metric_updated":
                                // Highlights the subtitle instead of the activity title, and shows
                                // no sub line.
                                html =
                                        "<b>" + escapeText(notification.getUserFullName()) + "</b> " + notification.getComment() + formatHighlight(notification.getSubtitle()) + " " +
                                                notification.getDetail();
                                break;
                            case "delegate":
                                html = "<b>" + escapeText(notification.getUserFullName()) + "</b> " +
                                        notification.getComment() + formatHighlight(notification.getActivityTitle()) + " " + notification.getDetail();
                                break;
                            case "single_metric_updated":
                                // Same reaction handling as the comment case, but ends with detail
                                // instead of subtitle.
                                if (notification.getShowEmoji()) {
                                    reactionLayout.setVisibility(View.VISIBLE);
                                    bindReactionViews(notification.getGroups());
                                }
                                html = escapeText(notification.getUserFullName()) + " " +
                                        notification.getComment() +
                                        formatHighlight(notification.getActivityTitle()) + " " + notification.getDetail();
                                break;
                            default:
                                html =
                                        "<b>" + escapeText(notification.getUserFullName()) + "</b> " + notification.getComment() + formatHighlight(notification.getActivityTitle()) + " " +
                                                notification.getDetail();
                                if (!TextUtils.isEmpty(notification.getSubtitle())) {
                                    subText.setVisibility(View.VISIBLE);
                                    subText.setTextFromHtml(notification.getSubtitle());
                                }
                                break;
                        }
                    } else {
                        html =
                                "<b>" + escapeText(notification.getUserFullName()) + "</b> " + notification.getComment() + formatHighlight(notification.getActivityTitle()) + " " +
                                        notification.getDetail();
                        if (!TextUtils.isEmpty(notification.getSubtitle())) {
                            subText.setVisibility(View.VISIBLE);
                            subText.setTextFromHtml(notification.getSubtitle());
                        }
                    }
                    break;
                case "meeting":
                    // Calling equals on the literal handles a null action type, which falls to the
                    // general template below.
                    if ("reminder_meeting".equals(subtitle)) {
                        // A meeting reminder shows the comment text alone.
                        html = notification.getComment();
                    } else {
                        html = "<b>" + escapeText(notification.getUserFullName()) + "</b> " + notification.getComment() + formatHighlight(notification.getActivityTitle()) + " " +
                                notification.getDetail();
                        if (!TextUtils.isEmpty(notification.getSubtitle())) {
                            subText.setVisibility(View.VISIBLE);
                            subText.setTextFromHtml(notification.getSubtitle());
                        }
                    }
                    break;
                default:
                    html = "<b>" + escapeText(notification.getUserFullName()) + "</b> " + notification.getComment() + formatHighlight(notification.getActivityTitle()) + " " +
                            notification.getDetail();
                    if (!TextUtils.isEmpty(notification.getSubtitle())) {
                        subText.setVisibility(View.VISIBLE);
                        subText.setTextFromHtml(notification.getSubtitle());
                    }
            }
        } else {
            html = "<b>" + escapeText(notification.getUserFullName()) + "</b> " + notification.getComment() + formatHighlight(notification.getActivityTitle()) + " " +
                    notification.getDetail();
            if (!TextUtils.isEmpty(notification.getSubtitle())) {
                subText.setVisibility(View.VISIBLE);
                subText.setTextFromHtml(notification.getSubtitle());
            }
        }
        notificationText.setTextFromHtml(html);
    }

    private void bindProfileImage(TaskDetails notification) {
        // Letter avatar drawable picked by the first character of the name
        if (notification.getUserFullName() != null && notification.getUserFullName().trim().length() > 0) {
            // The resource name comes from the first character of the lowercased name, so a name
            // starting with A gives letter_a_rnd; getIdentifier returns 0 when no drawable has
            // that name.
            String lowerCaseStr = notification.getUserFullName().toLowerCase();
            String resourceName = "@drawable/letter_" + lowerCaseStr.charAt(0) + "_rnd";
            int resId = getHostActivity().getResources().getIdentifier(resourceName, null, getHostActivity().getPackageName());
            profileImage.setDefaultImageResId(resId);
            profileImage.setErrorImageResId(resId);
        } else {
            profileImage.setDefaultImageResId(R.drawable.user_default);
            profileImage.setErrorImageResId(R.drawable.user_default);
        }

        // The default and error images set above show while the picture loads or if it fails; the
        // notification stored as the tag gives onClick the user id.
        profileImage.setImageUrl(notification.getUserPic(), imageLoader);
        profileImage.setOnClickListener(this);
        profileImage.setTag(notification);

        // The icon name is used directly as a drawable name; resource 0 clears any badge left over
        // from a row bound earlier.
        if (notification.getIconName() != null && notification.getIconName().trim().length() > 0) {
            String resourceName = "@drawable/" + notification.getIconName();
            int resId = getHostActivity().getResources().getIdentifier(resourceName, null, getHostActivity().getPackageName());
            actionImage.setBackgroundResource(resId);
        } else {
            actionImage.setBackgroundResource(0);
        }

    }

    /**
     * Keys 1 to 5 map to the like, clap, party, heart and hundred chips, and keys outside that
     * range bind nothing. For each entry the matching chip is bound, and every other chip is
     * hidden unless its own key holds a non-empty list, so a chip bound earlier in the loop is not
     * hidden by a later entry. Example: for groups {1:[a], 3:[]}, entry 1 shows like with 1 and
     * hides the rest, then entry 3 binds party with an empty list, which hides it, leaving only
     * like visible.
     */
    private void bindReactionViews(TreeMap<Integer, List<TaskItem>> groups) {
        if (groups != null && groups.size() > 0) {
            for (Map.Entry<Integer, List<TaskItem>> item : groups.entrySet()) {
                if (item.getKey() == 1) {
                    bindReactionCount(likeReactionView, item.getValue());
                } else if (!(groups.containsKey(1) && groups.get(1) != null &&
                        Objects.requireNonNull(groups.get(1)).size() != 0)) {
                    likeReactionView.setVisibility(View.GONE);
                }
                if (item.getKey() == 2) {
                    bindReactionCount(clapReactionView, item.getValue());
                } else if (!(groups.containsKey(2) && groups.get(2) != null &&
                        Objects.requireNonNull(groups.get(2)).size() != 0)) {
                    clapReactionView.setVisibility(View.GONE);
                }
                if (item.getKey() == 3) {
                    bindReactionCount(partyReactionView, item.getValue());
                } else if (!(groups.containsKey(3) && groups.get(3) != null &&
                        Objects.requireNonNull(groups.get(3)).size() != 0)) {
                    partyReactionView.setVisibility(View.GONE);
                }
                if (item.getKey() == 4) {
                    bindReactionCount(heartReactionView, item.getValue());
                } else if (!(groups.containsKey(4) && groups.get(4) != null &&
                        Objects.requireNonNull(groups.get(4)).size() != 0)) {
                    heartReactionView.setVisibility(View.GONE);
                }
                if (item.getKey() == 5) {
                    bindReactionCount(hundredReactionView, item.getValue());
                } else {
                    if (groups.containsKey(5) && groups.get(5) != null &&
                            Objects.requireNonNull(groups.get(5)).size() != 0) {
                        continue;
                    }
                    hundredReactionView.setVisibility(View.GONE);
                }
            }
        } else {
            // A null or empty map hides all five chips.
            likeReactionView.setVisibility(View.GONE);
            clapReactionView.setVisibility(View.GONE);
            partyReactionView.setVisibility(View.GONE);
            heartReactionView.setVisibility(View.GONE);
            hundredReactionView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the user count and tints the background: the logged-in colors when currentUser is in
     * the list, the other-user colors when not, each with a 1 dp stroke. The background must be a
     * GradientDrawable or the cast throws. Example: the list [x, me] shows 2 with the logged-in
     * colors; an empty list hides the chip.
     */
    private void bindReactionCount(TextView reactionView, List<TaskItem> users) {
        if (users.size() > 0 && users.contains(currentUser)) {
            reactionView.setVisibility(View.VISIBLE);
            reactionView.setText(String.valueOf(users.size()));
            GradientDrawable drawable = (GradientDrawable) reactionView.getBackground();
            drawable.setColor(ContextCompat.getColor(reactionView.getContext(), R.color.logged_in_user_reacted_solid_color));
            drawable.setStroke(DialogUtils.dpToPx(1), ContextCompat.getColor(reactionView.getContext(), R.color.logged_in_user_reacted_stroke_color));
        } else if (users.size() > 0 && !users.contains(currentUser)) {
            reactionView.setVisibility(View.VISIBLE);
            reactionView.setText(String.valueOf(users.size()));
            GradientDrawable drawable = (GradientDrawable) reactionView.getBackground();
            drawable.setColor(ContextCompat.getColor(reactionView.getContext(), R.color.other_user_reacted_solid_color));
            drawable.setStroke(DialogUtils.dpToPx(1), ContextCompat.getColor(reactionView.getContext(), R.color.other_user_reacted_stroke_color));
        } else if (users.size() == 0) {
            reactionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {
        // Items that are not TaskDetails are ignored, and the views keep whatever the previous
        // bind left.
        if (item instanceof TaskDetails) {
            this.clickListener = clickListener;

            TaskDetails notification = (TaskDetails) item;
            setExpanded(true);
            // Selected only when the notification has a non-zero activity id and belongs to an
            // owner other than the current user; currentUser must not be null here.
            setSelected(notification.getActivityId() != 0 && notification.getOwnerId() != currentUser.getUserId());
            contentLayout.setOnClickListener(this);
            contentLayout.setTag(item);
            bindProfileImage(notification);
            bindNotificationText(notification);
            // The time value is in seconds; multiplying by the long 1000L keeps the product in
            // long arithmetic when converting to milliseconds.
            timeSinceText.setText(CommonUtils.timeAgo(new Date(notification.getTime() * 1000L), false));
            // Listeners and tags are set again on every bind; each chip carries the notification
            // so onLongClick can read its groups.
            addReactionButton.setOnClickListener(this);
            likeReactionView.setOnClickListener(this);
            likeReactionView.setOnLongClickListener(this);
            likeReactionView.setTag(notification);
            clapReactionView.setOnClickListener(this);
            clapReactionView.setOnLongClickListener(this);
            clapReactionView.setTag(notification);
            partyReactionView.setOnClickListener(this);
            partyReactionView.setOnLongClickListener(this);
            partyReactionView.setTag(notification);
            heartReactionView.setOnClickListener(this);
            heartReactionView.setOnLongClickListener(this);
            heartReactionView.setTag(notification);
            hundredReactionView.setOnClickListener(this);
            hundredReactionView.setOnLongClickListener(this);
            hundredReactionView.setTag(notification);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_view_profile) {
            if (v.getTag() instanceof TaskDetails) {
                // Requires the host to be the notifications screen for the cast, and passes the
                // user id as a string extra.
                Intent intent = new Intent(getHostActivity(), MemberProfileActivity.class);
                intent.putExtra("from_index", ((NotificationActivity) getHostActivity()).getFromIndex());
                intent.putExtra("key_profile_id", Integer.toString(((TaskDetails) v.getTag()).getUserId()));
                getHostActivity().startActivity(intent);
            }
        } else if (id == R.id.add_reaction) {
            // The sheet receives this row's position, so the listener it reports to can tell which
            // row it came from.
            ReactionSheet reactionSheet = ReactionSheet.newInstance(reactionIds, "");
            reactionSheet.setReactionListener(reactionListener);
            reactionSheet.setPosition(getPosition());
            reactionSheet.show(((WBSuperActivity) getHostActivity()).getSupportFragmentManager(), "");
        } else if (reactionListener != null && (id == R.id.like_reaction || id == R.id.clap_reaction || id == R.id.party_reaction
                || id == R.id.heart_reaction || id == R.id.hundred_reaction)) {
            // Chip taps are dropped when no reaction listener was supplied.
            reactionListener.onReactionClick(v, getPosition(), "");
        } else if (clickListener != null && v.getTag() instanceof ListItem && id == R.id.we_rl_1) {
            // Content taps reach the adapter's listener only after a bind has set it and the view
            // carries a ListItem tag.
            clickListener.onItemClick(this, (ListItem) v.getTag(), getPosition(), v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the chips get a long-click listener in bind, and each is tagged with the
        // notification.
        if (v.getTag() instanceof TaskDetails) {
            TaskDetails notification = (TaskDetails) v.getTag();
            // The sheet opens only when the groups map has entries; getGroups must not return null
            // here.
            if (notification.getGroups().size() > 0) {
                ReactedUsersSheet reactedUsersSheet =
                        ReactedUsersSheet.newInstance(notification.getGroups());
                reactedUsersSheet.show(((NotificationActivity) getHostActivity()).getSupportFragmentManager(), "");
            }
        }
        // Returns true even when no sheet opens, so the long press is always consumed.
        return true;
    }
}
