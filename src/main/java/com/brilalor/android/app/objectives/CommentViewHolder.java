/*
 * Renders one comment row from an ObjectiveDetail item: author avatar and name, an optional data
 * value, HTML comment text, a timestamp, five reaction chips, and a right-swipe panel with edit
 * and delete actions. bind fills the views, stores the row's item listener and registers this
 * holder as click, long-click and swipe listener on its child views, so later taps come back
 * through onClick, onLongClick and onOpen. Reaction chips and the add-reaction button report to
 * the reaction listener with the adapter position. Edit and delete go to the adapter's item
 * listener, avatar taps open the author's profile, and long-pressing a chip lists who reacted.
 */
package com.brilalor.android.app.objectives;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.SwipeLayout;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import image.ImageLoader;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.list.ReactedUsersSheet;
import app.list.ReactionSheet;
import app.list.RefreshCallback;
import app.model.TaskItem;
import app.request.DialogUtils;
import app.util.ServerConfig;

public class CommentViewHolder extends BaseViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener, com.daimajia.swipe.SwipeLayout.SwipeListener {
    private final NetworkImageView authorImage;
    private final TextView authorName, dataValue, timestamp;
    private final WBTextView commentText;
    /**
     * Receives taps on the five reaction chips and is also handed to each ReactionSheet opened
     * from add-reaction, so both paths report through one listener.
     */
    private final ReactionSheet.OnReactionListener reactionListener;
    private final ImageView addReaction;
    private final TextView likeReaction, clapReaction, partyReaction, heartReaction, hundredReaction;
    /**
     * Passed unchanged to ReactionSheet.newInstance when the add-reaction button is tapped.
     */
    private final List<Integer> userIds;
    /**
     * Compared through List.contains, and so through TaskItem.equals, against each reaction's user
     * list to pick the highlighted chip colours.
     */
    private final TaskItem currentUser;
    private final SwipeLayout swipeLayout;
    private final FrameLayout editLayout, deleteLayout;
    /**
     * Notified from onOpen once the right-edge panel is fully open; may be null, in which case
     * opening triggers nothing extra.
     */
    private final RefreshCallback swipeListener;
    /**
     * Set on each bind of an ObjectiveDetail; until then it is null and edit or delete taps are
     * ignored.
     */
    private MultiTypeAdapter.ItemClickListener2 listener;

    public CommentViewHolder(Activity hostActivity, View itemView, ReactionSheet.OnReactionListener reactionListener, List<Integer> userIds, TaskItem currentUser, RefreshCallback swipeListener) {
        super(hostActivity, itemView);
        this.reactionListener = reactionListener;
        this.userIds = userIds;
        this.currentUser = currentUser;
        this.swipeListener = swipeListener;
        swipeLayout = itemView.findViewById(R.id.swipe);
        editLayout = itemView.findViewById(R.id.edit_layout);
        deleteLayout = itemView.findViewById(R.id.delete_layout);
        authorImage = itemView.findViewById(R.id.author_image);
        authorName = itemView.findViewById(R.id.author_name);
        dataValue = itemView.findViewById(R.id.data_value);
        commentText = itemView.findViewById(R.id.comment_text);
        timestamp = itemView.findViewById(R.id.timestamp);
        addReaction = itemView.findViewById(R.id.add_reaction);
        likeReaction = itemView.findViewById(R.id.like_reaction);
        clapReaction = itemView.findViewById(R.id.clap_reaction);
        partyReaction = itemView.findViewById(R.id.party_reaction);
        heartReaction = itemView.findViewById(R.id.heart_reaction);
        hundredReaction = itemView.findViewById(R.id.hundred_reaction);
    }

    /**
     * Keys 1 to 5 select the like, clap, party, heart and hundred chips, and each value lists the
     * users who reacted. On every entry all five chips are checked: the chip whose key matches is
     * bound, a chip whose key is present with an empty list is hidden, and a chip whose key is
     * absent is hidden, so no count from an earlier bind survives. Example: {1:[a,b], 3:[]} shows
     * like with "2" and hides the other four.
     */
    private void updateReactions(TreeMap<Integer, List<TaskItem>> map) {
        if (map != null && map.size() > 0) {
            Set<Map.Entry<Integer, List<TaskItem>>> reactions = map.entrySet();
            for (Map.Entry<Integer, List<TaskItem>> reaction : reactions) {
                if (reaction.getKey() == 1) {
                    bindReactionCount(likeReaction, reaction.getValue());
                } else if (map.containsKey(1) && map.get(1) != null) {
                    if (Objects.requireNonNull(map.get(1)).size() == 0) {
                        likeReaction.setVisibility(View.GONE);
                    }
                } else {
                    likeReaction.setVisibility(View.GONE);
                }
                if (reaction.getKey() == 2) {
                    bindReactionCount(clapReaction, reaction.getValue());
                } else if (map.containsKey(2) && map.get(2) != null) {
                    if (Objects.requireNonNull(map.get(2)).size() == 0) {
                        clapReaction.setVisibility(View.GONE);
                    }
                } else {
                    clapReaction.setVisibility(View.GONE);
                }
                if (reaction.getKey() == 3) {
                    bindReactionCount(partyReaction, reaction.getValue());
                } else if (map.containsKey(3) && map.get(3) != null) {
                    if (Objects.requireNonNull(map.get(3)).size() == 0) {
                        partyReaction.setVisibility(View.GONE);
                    }
                } else {
                    partyReaction.setVisibility(View.GONE);
                }
                if (reaction.getKey() == 4) {
                    bindReactionCount(heartReaction, reaction.getValue());
                } else if (map.containsKey(4) && map.get(4) != null) {
                    if (Objects.requireNonNull(map.get(4)).size() == 0) {
                        heartReaction.setVisibility(View.GONE);
                    }
                } else {
                    heartReaction.setVisibility(View.GONE);
                }
                if (reaction.getKey() == 5) {
                    bindReactionCount(hundredReaction, reaction.getValue());
                } else if (map.containsKey(5) && map.get(5) != null) {
                    if (Objects.requireNonNull(map.get(5)).size() == 0) {
                        hundredReaction.setVisibility(View.GONE);
                    }
                } else {
                    hundredReaction.setVisibility(View.GONE);
                }
            }
        } else {
            likeReaction.setVisibility(View.GONE);
            clapReaction.setVisibility(View.GONE);
            partyReaction.setVisibility(View.GONE);
            heartReaction.setVisibility(View.GONE);
            hundredReaction.setVisibility(View.GONE);
        }
    }

    /**
     * The chip background must be a GradientDrawable or the cast fails. When currentUser is in the
     * list the logged-in fill and stroke colours are used, otherwise the other-user colours, each
     * with a 1dp stroke converted to pixels. Example: three users including currentUser show "3"
     * with the logged-in colours; an empty list hides the chip.
     */
    private void bindReactionCount(TextView reactionView, List<TaskItem> reactionValue) {
        if (reactionValue.size() > 0 && reactionValue.contains(currentUser)) {
            reactionView.setVisibility(View.VISIBLE);
            reactionView.setText(String.valueOf(reactionValue.size()));
            GradientDrawable mild = (GradientDrawable) reactionView.getBackground();
            mild.setColor(ContextCompat.getColor(reactionView.getContext(), R.color.logged_in_user_reacted_solid_color));
            mild.setStroke(DialogUtils.dpToPx(1), ContextCompat.getColor(reactionView.getContext(), R.color.logged_in_user_reacted_stroke_color));
        } else if (reactionValue.size() > 0 && !reactionValue.contains(currentUser)) {
            reactionView.setVisibility(View.VISIBLE);
            reactionView.setText(String.valueOf(reactionValue.size()));
            GradientDrawable mild = (GradientDrawable) reactionView.getBackground();
            mild.setColor(ContextCompat.getColor(reactionView.getContext(), R.color.other_user_reacted_solid_color));
            mild.setStroke(DialogUtils.dpToPx(1), ContextCompat.getColor(reactionView.getContext(), R.color.other_user_reacted_stroke_color));
        } else if (reactionValue.size() == 0) {
            reactionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartOpen(SwipeLayout swipeLayout) {

    }

    /**
     * Fires the refresh callback only when the layout reports it is fully open from the right
     * edge, the edge that bind registers.
     */
    @Override
    public void onOpen(SwipeLayout swipeLayout) {
        if (swipeListener != null && swipeLayout.getOpenStatus() == SwipeLayout.Status.Open
                && swipeLayout.getDragEdge() == SwipeLayout.DragEdge.Right) {
            swipeListener.onRefresh();
        }
    }

    @Override
    public void onStartClose(SwipeLayout swipeLayout) {

    }

    @Override
    public void onClose(SwipeLayout swipeLayout) {

    }

    @Override
    public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

    }

    @Override
    public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

    }

    @Override
    public void bind(int quantity, ListItem listItem, MultiTypeAdapter.ItemClickListener2 listener) {
        // Any other ListItem type leaves the row, its tags and its listeners as a previous bind
        // left them.
        if (listItem instanceof ObjectiveDetail) {
            this.listener = listener;
            ObjectiveDetail feed = (ObjectiveDetail) listItem;
            // The swipe panel opens only when the item can be edited or deleted.
            swipeLayout.setRightSwipeEnabled(feed.isDeletable() || feed.isEditable());
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // The right-edge drag view is the child whose tag equals the bottom2 string resource.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewWithTag(getHostActivity().getString(R.string.bottom2)));
            // Removing before adding keeps a single registration of this holder when the same row
            // is bound again.
            swipeLayout.removeSwipeListener(this);
            swipeLayout.addSwipeListener(this);
            editLayout.setOnClickListener(this);
            // Edit and delete carry the item as their tag; onClick forwards them only when that
            // tag is a ListItem.
            editLayout.setTag(listItem);
            deleteLayout.setOnClickListener(this);
            deleteLayout.setTag(listItem);
            String imageUrl = feed.getImageUrl();
            // A result of -1 means no default avatar; the avatar then gets no click listener and a
            // null tag, so taps on it do nothing.
            int defaulAvatar = BrilaLorApplication.getDefaultImageResId(feed.getAuthorName());
            if (defaulAvatar != (-1)) {
                authorImage.setOnClickListener(this);
                // onClick opens the profile only when this tag is a String, so the author id must
                // be one for the tap to work.
                authorImage.setTag(feed.getAuthorId());
                authorImage.setDefaultImageResId(defaulAvatar);
            } else {
                authorImage.setOnClickListener(null);
                authorImage.setTag(null);
            }
            // A non-empty URL without "http" in it gets the base URL prefixed with no separator
            // added, e.g. "/img/a.png" becomes the base URL followed by "/img/a.png"; null and
            // empty values pass through unchanged.
            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("http")) {
                imageUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), imageUrl);
            }
            ImageLoader.getInstance().loadImage(imageUrl, authorImage);
            authorName.setText(feed.getAuthorName());
            // A commentedOn value of "5m" is shown as "5m .".
            timestamp.setText(String.format("%s .", feed.getCommentedOn()));
            if (!TextUtils.isEmpty(feed.getDataValue())) {
                dataValue.setVisibility(View.VISIBLE);
                // The value and its interval text are joined by one space, e.g. "12" and "per
                // week" give "12 per week".
                dataValue.setText(String.format("%s %s", feed.getDataValue(), feed.getIntervalText()));
            } else {
                dataValue.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(feed.getComment())) {
                commentText.setVisibility(View.VISIBLE);
                commentText.setTextFromHtml(feed.getComment());
                // LinkMovementMethod makes the links in the HTML comment respond to taps.
                commentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                commentText.setVisibility(View.GONE);
            }
            addReaction.setOnClickListener(this);
            // Chip visibility is refreshed before listeners and tags are attached; onLongClick
            // later reads the feed tag back as an ObjectiveDetail.
            updateReactions(feed.getItemsByPeriod());
            likeReaction.setOnClickListener(this);
            likeReaction.setOnLongClickListener(this);
            likeReaction.setTag(feed);
            clapReaction.setOnClickListener(this);
            clapReaction.setOnLongClickListener(this);
            clapReaction.setTag(feed);
            partyReaction.setOnClickListener(this);
            partyReaction.setOnLongClickListener(this);
            partyReaction.setTag(feed);
            heartReaction.setOnClickListener(this);
            heartReaction.setOnLongClickListener(this);
            heartReaction.setTag(feed);
            hundredReaction.setOnClickListener(this);
            hundredReaction.setOnLongClickListener(this);
            hundredReaction.setTag(feed);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.author_image) {
            if (view.getTag() instanceof String) {
                Intent launchIntent = new Intent(view.getContext(), MemberProfileActivity.class);
                // from_index is copied only from the two key-result host activities; other hosts
                // open the profile without it.
                if (getHostActivity() instanceof KeyResultActivity) {
                    launchIntent.putExtra("from_index", ((KeyResultActivity) getHostActivity()).getFromIndex());
                } else if (getHostActivity() instanceof KeyResultDataCommentsActivity) {
                    launchIntent.putExtra("from_index", ((KeyResultDataCommentsActivity) getHostActivity()).getFromIndex());
                }
                launchIntent.putExtra("key_profile_id", String.valueOf(view.getTag()));
                getHostActivity().startActivity(launchIntent);
            }
        } else if (id == R.id.add_reaction) {
            // The host must be a WBSuperActivity because its fragment manager shows the sheet; the
            // adapter position ties the chosen reaction to this row.
            ReactionSheet reactionSheet = ReactionSheet.newInstance(userIds, "kr_activity_reaction");
            reactionSheet.setReactionListener(reactionListener);
            reactionSheet.setPosition(getAdapterPosition());
            reactionSheet.show(((WBSuperActivity) getHostActivity()).getSupportFragmentManager(), "");
        } else if (id == R.id.like_reaction || id == R.id.clap_reaction || id == R.id.party_reaction || id == R.id.heart_reaction || id == R.id.hundred_reaction) {
            if (reactionListener != null) {
                // Each chip passes itself, so the listener can tell which reaction was tapped from
                // the view, along with the row's adapter position.
                reactionListener.onReactionClick(view, getAdapterPosition(), "kr_activity_reaction");
            }
        } else if (listener != null && view.getTag() instanceof ListItem) {
            if (id == R.id.edit_layout || id == R.id.delete_layout) {
                listener.onItemClick(this, (ListItem) view.getTag(), getAdapterPosition(), view);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Whatever chip is pressed, the sheet gets the whole reaction map, so it shows users for
        // every reaction type, and only when the map is non-empty. Returning true always consumes
        // the long press, so no click follows it.
        if (view.getTag() instanceof ObjectiveDetail) {
            ObjectiveDetail data = (ObjectiveDetail) view.getTag();
            if (data.getItemsByPeriod().size() > 0) {
                ReactedUsersSheet.newInstance(data.getItemsByPeriod()).show(((WBSuperActivity) getHostActivity()).getSupportFragmentManager(), "");
            }
        }
        return true;
    }
}
