/*
 * Binds one takeaway row of a meeting list from a MeetingDetails item. bind sets visibility from
 * isPublic and lists nested takeaways as inflated child rows for non-public items. It also fills
 * the author line and description and wires the add-label, container, row and menu taps. Detail
 * taps go to the host meeting screen through openTakeawayDetail, row taps go to the adapter's
 * ItemClickListener2, and menu taps show an ActionPopup rebuilt on each bind. bind sets the
 * callback field, and onTouch checks it, so nested descriptions react only after a bind.
 */
package app.meeting.holders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.epa.MeetingDetails;
import app.model.TaskStatus;

import app.board.ActionPopup;
import app.board.ActionItem;

import app.request.CacheConfig;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

// Meeting agenda list item view holder.
public class TakeawayViewHolder extends BaseViewHolder implements View.OnTouchListener {
    /**
     * Menu button whose tag holds the popup built by bindMenu.
     */
    private final ImageView optMenu;
    /**
     * The row's own icon, set to the attachment image on every bind.
     */
    private final ImageView stateImage;
    private final WBTextView descriptionText;
    private final WBTextView addLabel;
    private final WBTextView userName;
    /**
     * Holds one inflated child per nested takeaway. It is emptied at the start of each bind that
     * fills it.
     */
    private final LinearLayout topicContainer;
    private final LayoutInflater inflater;
    /**
     * Set by bind. onTouch does nothing while it is null.
     */
    private MultiTypeAdapter.ItemClickListener2 callback;

    /**
     * Views are found once here, so each bind only updates them.
     */
    public TakeawayViewHolder(Activity activity, View root) {
        super(activity, root);
        optMenu = root.findViewById(R.id.opt_menu);
        stateImage = root.findViewById(R.id.state_image);
        descriptionText = root.findViewById(R.id.takeaway_description);
        addLabel = root.findViewById(R.id.add_takeaway_label);
        userName = root.findViewById(R.id.user_name);
        topicContainer = root.findViewById(R.id.topic_take_container);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * This maps a nested entry's tag code to its icon. Any unlisted code, "5" included, falls
     * back to the bullet. getTag() must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private int getTypeIcon(MeetingDetails detail) {
        switch (detail.getTag()) {
            case "1":
                //AI
                return R.drawable.ai_blue;

            case "2":
                //Idea
                return R.drawable.idea;

            case "3":
                //Decision
                return R.drawable.decision;

            case "4":
                //Note
                return R.drawable.note;

            case "6":
                //Discussion
                return R.drawable.discussion;
        }

        return R.drawable.bullet;
    }

    /**
     * This opens details on whichever of the two meeting screens hosts the holder, keyed by
     * getId(). Under any other host it does nothing.
     */
    private void openTakeawayDetail(MeetingDetails detail) {
        if (getHostActivity() instanceof NewMeetingDetailsActivity) {
            ((NewMeetingDetailsActivity) getHostActivity()).openTopicDetails(detail.getId());
        } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
            ((New1On1MeetingDetailsActivity) getHostActivity()).openTopicDetails(detail.getId());
        }
    }

    /**
     * Passes the holder, the item, its position and the tapped view to the adapter's listener.
     */
    private void notifyItemAction(MultiTypeAdapter.ItemClickListener2 listener,
                                  ListItem item, int position, View anchor) {
        listener.onItemClick(this, item, position, anchor);
    }

    /**
     * Tapping the add label opens the item's details. The anchor is not used.
     */
    private void onAddLabelClick(MeetingDetails detail, View anchor) {
        openTakeawayDetail(detail);
    }

    /**
     * Tapping the nested container opens the parent item, not a particular entry.
     */
    private void onTopicClick(MeetingDetails detail, View anchor) {
        openTakeawayDetail(detail);
    }

    /**
     * Reads from the view's tag the popup that bindMenu stored. When the tag holds no popup,
     * nothing is shown.
     */
    private static void onMenuClick(View anchor) {
        final ActionPopup popup = (ActionPopup) anchor.getTag();

        if (popup != null) {
            popup.showAnchoredTo(anchor);
        }
    }

    /**
     * Picks the action by the chosen entry's text, acting only for "Convert to AI" or "Delete". It
     * passes to the host screen the getId() of the payload in the ActionItem held by the anchor's
     * tag.
     */
    private void onMenuAction(ActionPopup popup, int position, View anchor, boolean ok) {
        final ActionItem menuInfo = (ActionItem) anchor.getTag();
        final ListItem config = menuInfo.getPayload();
        final String text = popup.getItemText(position);

        if (text.equals("Convert to AI")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).convertToAi(config.getId());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).convertToAi(config.getId());
            }
        } else if (text.equals("Delete")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).deleteItem(config.getId());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).deleteItem(config.getId());
            }
        }
    }

    /**
     * A new popup is built on every bind, so a recycled holder never keeps the previous item's
     * actions. "Delete" is offered only when isDeletable() is true, so otherwise the popup has no
     * items.
     */
    private void bindMenu(MeetingDetails detail) {
        final ActionPopup popup = new ActionPopup(getHostActivity());
        optMenu.setTag(popup);

        if (detail.isDeletable()) {
            final ActionItem action = new ActionItem("Delete");
            action.setType(ActionItem.ActionType.NORMAL.ordinal());
            action.setPayload(detail);

            popup.addItem(action);
        }

        popup.setActionListener((position, anchor, act) -> onMenuAction(popup, position, anchor, act));
    }

    /**
     * Without extra details the text is cleared, so a recycled row shows no text from its previous
     * item.
     */
    private void bindDescription(MeetingDetails detail) {
        if (detail.getExtraDetails() != null) {
            descriptionText.setText(detail.getExtraDetails().getDescription());
        } else {
            descriptionText.setText("");
        }
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public void bind(int position, ListItem listItem,
                     MultiTypeAdapter.ItemClickListener2 listener) {
        // A null item returns early and leaves the views as previously bound.
        if (listItem == null) {
            return;
        }

        this.callback = listener;

        // Captures this bind's position and item for the row click.
        final View.OnClickListener handler = (v) -> notifyItemAction(listener, listItem, position, v);
        final MeetingDetails detail = (MeetingDetails) listItem;

        // Public items hide the add label and the menu and show the author. Non-public items do
        // the reverse.
        if (detail.isPublic()) {
            addLabel.setVisibility(View.GONE);
            optMenu.setVisibility(View.GONE);
            userName.setVisibility(View.VISIBLE);
        } else {
            addLabel.setVisibility(View.VISIBLE);
            optMenu.setVisibility(View.VISIBLE);
            userName.setVisibility(View.GONE);
        }

        // Set on every bind so the lambda refers to the current item.
        addLabel.setOnClickListener((v) -> onAddLabelClick(detail, v));

        // removeAllViews runs before the loop so a recycled holder shows only this item's entries.
        if (detail.getTakeaways() != null && detail.getTakeaways().size() > 0 && !detail.isPublic()) {
            topicContainer.setVisibility(View.VISIBLE);
            topicContainer.setOnClickListener((v) -> onTopicClick(detail, v));
            topicContainer.removeAllViews();

            for (int i = 0; i < detail.getTakeaways().size(); i++) {
                final MeetingDetails topicDetail = (MeetingDetails) detail.getTakeaways().get(i);
                final View child = inflater.inflate(
                        R.layout.meeting_agenda_take_list_item, null, false);
                final View viewOptMenu = child.findViewById(R.id.opt_menu);
                viewOptMenu.setVisibility(View.GONE);

                final WebView descriptionView = child.findViewById(R.id.topic_takeaway_description);

                // Each entry's HTML description is loaded into its own WebView.
                descriptionView.loadData(topicDetail.getDescription(), "text/html", "UTF-8");
                descriptionView.setOnTouchListener(this);
                // Tagged with the parent item, so onTouch opens the parent's details for a touch
                // on any entry.
                descriptionView.setTag(detail);
                // This local is the child row's icon. It hides the field of the same name, which
                // is set for the row itself after the loop.
                final ImageView stateImage = child.findViewById(R.id.state_image);

                // MEETING_AI entries show task state, and here getExtraDetails() must be non-null.
                // Type "2" shows the new marker whatever the status. A status matching no branch
                // keeps the layout's default image.
                if (topicDetail.getPriority() == ListItem.ItemType.MEETING_AI.ordinal()) {
                    if (topicDetail.getExtraDetails().getRag().equals("2")) {
                        stateImage.setImageResource(R.drawable.red_new);
                    } else {
                        final int status = topicDetail.getExtraDetails().getTaskStatus();

                        if (status == TaskStatus.DOING.getCode()) {
                            stateImage.setImageResource(R.drawable.doing_meeting);
                        } else if (status == TaskStatus.PAUSE.getCode()) {
                            stateImage.setImageResource(R.drawable.pause_meeting);
                        } else if (status == TaskStatus.NEXT.getCode()) {
                            stateImage.setImageResource(R.drawable.next_meeting);
                        } else if (status == TaskStatus.DONE.getCode()) {
                            stateImage.setImageResource(R.drawable.done_meeting);
                        }
                    }
                } else {
                    // Entries other than MEETING_AI use the tag-code icon from getTypeIcon.
                    stateImage.setImageResource(getTypeIcon(topicDetail));
                }

                topicContainer.addView(child);
            }
        } else {
            topicContainer.setVisibility(View.GONE);
        }

        // For example, first name "A" and last name "B" give "Added by A B". The text is set on
        // every bind, though the view shows only for public items.
        userName.setText(String.format(
                "Added by %s %s", detail.getFirstName(), detail.getLastName()));
        stateImage.setImageResource(R.drawable.attachement_blue);
        bindDescription(detail);
        itemView.setOnClickListener(handler);

        // Unread items get a fresh popup and a menu listener. Read items hide the menu even when
        // the public check showed it.
        if (!detail.isRead()) {
            bindMenu(detail);
            optMenu.setOnClickListener((v -> onMenuClick(v)));
        } else {
            optMenu.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Needs both a stored callback and a MeetingDetails tag. bind sets such tags only on
        // nested descriptions.
        if (callback != null && v.getTag() instanceof MeetingDetails) {
            // Only ACTION_UP opens details. Down and move events pass through.
            if (e.getAction() == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.topic_takeaway_description) {
                    openTakeawayDetail((MeetingDetails) v.getTag());
                }
            }
        }

        // Returning false leaves the event unconsumed, so the WebView still receives it.
        return false;
    }
}
