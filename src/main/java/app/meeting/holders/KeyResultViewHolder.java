/*
 * Binds one key-result row of a meeting list. bind reads a MeetingDetails item and sets
 * visibility, text, nested entries and listeners on views that the constructor looks up once.
 * Non-public items show their nested takeaways as inflated child rows. Public items instead show
 * the author line and a tappable list of attachment names. Taps go to the adapter's
 * ItemClickListener2, to the host meeting screen through openTakeawayDetail, or to
 * AttachmentsActivity through onClick. bind sets the callback field, and onTouch checks it, so
 * touches on nested descriptions act only after a bind.
 */
package app.meeting.holders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.activity.AttachmentsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.epa.MeetingDetails;
import app.model.FileInfo;
import app.model.TaskStatus;

import java.util.ArrayList;
import java.util.Locale;

import app.board.ActionPopup;
import app.board.ActionItem;

import app.request.CacheConfig;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

// Meeting agenda list item view holder.
public class KeyResultViewHolder extends BaseViewHolder
        implements View.OnClickListener, View.OnTouchListener {
    /**
     * Shown only for public items with attachments. Its tag holds the attachment list that onClick
     * hands to AttachmentsActivity.
     */
    private final LinearLayout fileListContainer;
    /**
     * Overflow menu button. bindMenu stores the current ActionPopup in its tag, and onMenuClick
     * reads it back.
     */
    private final ImageView optMenu;
    private final ImageView stateImage;
    /**
     * Filled from getExtraDetails().getDescription(), or cleared when there are no extra details.
     */
    private final WBTextView takeawayDescription;
    private final WBTextView achieveTargetText;
    private final WBTextView targetText;
    private final LinearLayout topicContainer;
    private final WBTextView userName;
    private final WBTextView attachmentCount;
    private final ImageView attachmentIcon;
    private final View addLabelLayout;
    /**
     * Built from the host activity in the constructor and reused for every child row inflated
     * during bind.
     */
    private final LayoutInflater inflater;
    /**
     * Stored by bind. onTouch ignores touches while it is null.
     */
    private MultiTypeAdapter.ItemClickListener2 callback;

    /**
     * Every child view is looked up once here, so bind, which runs on each recycle, only updates
     * them.
     */
    public KeyResultViewHolder(Activity activity, View root) {
        super(activity, root);
        fileListContainer = root.findViewById(R.id.file_list_container);
        optMenu = root.findViewById(R.id.opt_menu);
        stateImage = root.findViewById(R.id.state_image);
        takeawayDescription = root.findViewById(R.id.takeaway_description);
        achieveTargetText = root.findViewById(R.id.achieve_target_text);
        targetText = root.findViewById(R.id.target_text);
        topicContainer = root.findViewById(R.id.topic_take_container);
        userName = root.findViewById(R.id.user_name);
        attachmentCount = root.findViewById(R.id.attachment_count);
        attachmentIcon = root.findViewById(R.id.attachment_icon);
        addLabelLayout = root.findViewById(R.id.add_takeaway_label_layout);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * This maps a nested entry's tag code to its icon, with the bullet for unlisted codes. A
     * null tag throws NullPointerException in the switch.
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
     * This opens details by getId() on either meeting screen. Under any other host it does
     * nothing.
     */
    private void openTakeawayDetail(MeetingDetails detail) {
        if (getHostActivity() instanceof NewMeetingDetailsActivity) {
            ((NewMeetingDetailsActivity) getHostActivity()).openTopicDetails(detail.getId());
        } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
            ((New1On1MeetingDetailsActivity) getHostActivity()).openTopicDetails(detail.getId());
        }
    }

    /**
     * Reports a tap to the adapter's listener with this holder, the bound item, its adapter
     * position and the tapped view. bind wraps it in the row-level click handler.
     */
    private void notifyItemAction(MultiTypeAdapter.ItemClickListener2 listener,
                                  ListItem item, int position, View anchor) {
        listener.onItemClick(this, item, position, anchor);
    }

    /**
     * Tapping the nested-entry container opens the parent item's details. The anchor view is not
     * used.
     */
    private void onTopicClick(MeetingDetails detail, View anchor) {
        openTakeawayDetail(detail);
    }

    private void onAddLabelClick(MeetingDetails detail, View anchor) {
        openTakeawayDetail(detail);
    }

    /**
     * Needs only the tapped view, because it reads back from the view's tag the popup that
     * bindMenu built. A view with no popup in its tag is ignored.
     */
    private static void onMenuClick(View anchor) {
        final ActionPopup popup = (ActionPopup) anchor.getTag();

        if (popup != null) {
            popup.showAnchoredTo(anchor);
        }
    }

    /**
     * Picks the action by the text of the chosen entry, so only the texts "Convert to AI" and
     * "Delete" do anything. The item acted on is the payload of the ActionItem in the anchor's
     * tag, and its getId() is passed to the host screen.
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
     * A new popup is built per bind so recycled holders drop old actions. "Delete" is added only
     * when isDeletable() is true.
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

        // The lambda captures this popup so onMenuAction can look up the chosen entry's text by
        // position.
        popup.setActionListener((position, anchor, act) -> onMenuAction(popup, position, anchor, act));
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public void bind(int position, ListItem listItem,
                     MultiTypeAdapter.ItemClickListener2 listener) {
        // A null item returns early and leaves the views as the previous bind set them.
        if (listItem == null) {
            return;
        }

        this.callback = listener;

        // Captures this bind's item and position, so a row click reports these values.
        final View.OnClickListener handler = (v) -> notifyItemAction(listener, listItem, position, v);
        final MeetingDetails detail = (MeetingDetails) listItem;

        // Public items hide the add-label area and the menu and show the author line, and other
        // items do the reverse. The read check at the end of bind can hide the menu again.
        if (detail.isPublic()) {
            addLabelLayout.setVisibility(View.GONE);
            optMenu.setVisibility(View.GONE);
            userName.setVisibility(View.VISIBLE);
        } else {
            addLabelLayout.setVisibility(View.VISIBLE);
            optMenu.setVisibility(View.VISIBLE);
            userName.setVisibility(View.GONE);
        }

        // The count and its icon depend only on having attachments, whether or not the item is
        // public. For example, three attachments show "3", formatted in the default locale.
        if (detail.getAttachments() != null && detail.getAttachments().size() > 0) {
            attachmentCount.setVisibility(View.VISIBLE);
            attachmentIcon.setVisibility(View.VISIBLE);
            attachmentCount.setText(String.format(Locale.getDefault(),
                    "%d", detail.getAttachments().size()));
        } else {
            attachmentCount.setVisibility(View.GONE);
            attachmentIcon.setVisibility(View.GONE);
        }

        // Nested entries are listed only for non-public items with at least one takeaway.
        // removeAllViews runs first so a recycled holder does not stack the previous item's rows.
        if (detail.getTakeaways() != null && detail.getTakeaways().size() > 0
                && !detail.isPublic()) {
            topicContainer.setVisibility(View.VISIBLE);
            topicContainer.setOnClickListener((v) -> onTopicClick(detail, v));
            topicContainer.removeAllViews();

            for (int i = 0; i < detail.getTakeaways().size(); i++) {
                // Each takeaway is cast to MeetingDetails, so the list must hold only that type.
                final MeetingDetails topicDetail = (MeetingDetails) detail.getTakeaways().get(i);
                final View child = inflater.inflate(
                        R.layout.meeting_agenda_take_list_item, null, false);
                final View viewOptMenu = child.findViewById(R.id.opt_menu);
                viewOptMenu.setVisibility(View.GONE);

                final WebView descriptionView = child.findViewById(R.id.topic_takeaway_description);

                // Each entry's description is loaded as HTML into its own WebView.
                descriptionView.loadData(topicDetail.getDescription(), "text/html", "UTF-8");
                // Each nested description is tagged with the parent item rather than the entry.
                // Releasing a touch on any of them therefore opens the parent's details through
                // onTouch.
                descriptionView.setOnTouchListener(this);
                descriptionView.setTag(detail);
                // This local is the child row's icon. It hides the field of the same name, which
                // is set after the loop for the row itself.
                final ImageView stateImage = child.findViewById(R.id.state_image);

                // MEETING_AI entries need a non-null getExtraDetails(). Type "2" wins over status.
                // An unmatched status keeps the layout default.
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
                    // Entries other than MEETING_AI get their icon from the tag code through
                    // getTypeIcon.
                    stateImage.setImageResource(getTypeIcon(topicDetail));
                }

                topicContainer.addView(child);
            }
        } else {
            topicContainer.setVisibility(View.GONE);
        }

        // The file list appears only for public items, the opposite of the nested entries. Each
        // attachment gets one inflated row.
        if (detail.getAttachments() != null && detail.getAttachments().size() > 0
                && detail.isPublic()) {
            fileListContainer.setVisibility(View.VISIBLE);
            // onClick reads this tag back and casts it to ArrayList<FileInfo>.
            fileListContainer.setTag(detail.getAttachments());
            fileListContainer.setOnClickListener(this);
            fileListContainer.removeAllViews();

            for (int i = 0; i < detail.getAttachments().size(); i++) {
                final FileInfo fileInfo = detail.getAttachments().get(i);
                final View child = inflater.inflate(R.layout.topic_note_file_list_item, null, false);
                final TextView textView = child.findViewById(R.id.file_name);
                // Each row's label is taken from getName().
                textView.setText(fileInfo.getName());
                fileListContainer.addView(child);
            }
        } else {
            fileListContainer.setVisibility(View.GONE);
        }

        // The author line is cleared when getExtraDetails() is null.
        userName.setText(detail.getExtraDetails() != null ? String.format(
                "Added by %s", detail.getExtraDetails().getOwnerName()) : "");
        // The row's own icon is set to the key-result image for every item.
        stateImage.setImageResource(R.drawable.key_result_blue);

        if (detail.getExtraDetails() != null) {
            takeawayDescription.setText(detail.getExtraDetails().getDescription());

            if (!TextUtils.isEmpty(detail.getExtraDetails().getTotalTargetText())) {
                // A total of "10" gives "of 10". An empty or null total clears the text.
                targetText.setText(String.format("of %s", detail.getExtraDetails().getTotalTargetText()));
            } else {
                targetText.setText("");
            }

            achieveTargetText.setText(detail.getExtraDetails().getAchievedTargetText());

            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException for input it cannot parse. When the color is empty, nothing
            // here changes the text color.
            if (!TextUtils.isEmpty(detail.getExtraDetails().getProgressColor())) {
                achieveTargetText.setTextColor(Color.parseColor(detail.getExtraDetails().getProgressColor()));
            }
        } else {
            takeawayDescription.setText("");
        }

        // The add-label area opens the item's details the same way the nested-entry container
        // does.
        addLabelLayout.setOnClickListener((v) -> onAddLabelClick(detail, v));
        // Row taps go to the adapter listener through the handler built above.
        itemView.setOnClickListener(handler);

        // Unread items get a fresh popup and a menu listener. Read items hide the menu button,
        // whatever the public check above chose.
        if (!detail.isRead()) {
            bindMenu(detail);
            optMenu.setOnClickListener((v -> onMenuClick(v)));
        } else {
            optMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the file list container. Any other view that uses this listener is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.file_list_container) {
            // The unchecked cast relies on the tag that bind set, which is the attachment list.
            final ArrayList<FileInfo> fileList = (ArrayList<FileInfo>) v.getTag();
            final Intent intent = new Intent(
                    getHostActivity(), AttachmentsActivity.class);
            // The host must be a WBSuperActivity, or this cast throws ClassCastException. Its
            // getFromIndex() and the attachment list are passed as extras.
            intent.putExtra("from_index",
                    ((WBSuperActivity) getHostActivity()).getFromIndex());
            intent.putExtra("launch_from_meeting", true);
            intent.putExtra("attachment_file_list", fileList);
            getHostActivity().startActivity(intent);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Acts only after bind has stored a callback, and only on a view whose tag is a
        // MeetingDetails. bind sets such tags on nested description views.
        if (callback != null && v.getTag() instanceof MeetingDetails) {
            // Details open on ACTION_UP. Down and move events do nothing.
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
