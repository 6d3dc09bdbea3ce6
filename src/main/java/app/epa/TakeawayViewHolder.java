/*
 * Binds a MeetingDetails row that has two modes chosen by isRead(): editable rows show the
 * add-takeaway label, the options menu and a list of child takeaways, while read rows show the
 * author line and a tappable file list. Each child takeaway is inflated into topicTakeContainer
 * with its HTML description in a WebView and an icon chosen from its priority, RAG value, task
 * status or tag. Taps on the label, the container or the descriptions, and the menu's Delete,
 * reach the host only when it is NewMeetingDetailsActivity or New1On1MeetingDetailsActivity. The
 * holder is its own click listener for the file list and its own touch listener for the WebViews,
 * and onTouch relies on the listener field that bind stores.
 */
package app.epa;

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

import app.board.ActionItem;
import app.board.ActionPopup;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.FileInfo;
import app.model.TaskStatus;
import app.request.CacheConfig;

import java.util.ArrayList;
import java.util.Locale;

public class TakeawayViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnTouchListener {

    /**
     * Built once from the host activity and reused on every bind to inflate child takeaway and
     * file rows.
     */
    private final LayoutInflater inflater;
    private final WBTextView userName;
    private final WBTextView goalPercentage;
    private final WBTextView takeawayDescription;
    private final WBTextView dateText;
    private final WBTextView attachmentCount;
    private final ImageView attachmentIcon;
    private final ImageView optMenu;
    private final ImageView stateImage;
    private final View userNameLayout;
    private final LinearLayout topicTakeContainer;
    private final View addTakeawayLabelLayout;
    private final LinearLayout fileListContainer;
    /**
     * Stored by bind; until then onTouch ignores all description taps.
     */
    private MultiTypeAdapter.ItemClickListener2 listener;

    public TakeawayViewHolder(Activity activity, View itemView) {
        super(activity, itemView);

        fileListContainer = itemView.findViewById(R.id.file_list_container);
        optMenu = itemView.findViewById(R.id.opt_menu);
        stateImage = itemView.findViewById(R.id.state_image);
        takeawayDescription = itemView.findViewById(R.id.takeaway_description);
        attachmentCount = itemView.findViewById(R.id.attachment_count);
        dateText = itemView.findViewById(R.id.date_text);
        userName = itemView.findViewById(R.id.user_name);
        goalPercentage = itemView.findViewById(R.id.goal_percentage);
        topicTakeContainer = itemView.findViewById(R.id.topic_take_container);
        userNameLayout = itemView.findViewById(R.id.user_name_layout);
        addTakeawayLabelLayout = itemView.findViewById(R.id.add_takeaway_label_layout);
        attachmentIcon = itemView.findViewById(R.id.attachment_icon);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Maps the item's tag code to an icon, with any other code falling back to bullet. A null
     * tag throws NullPointerException, because a switch on a String calls hashCode.
     */
    private int iconForType(MeetingDetails meetingDetails) {
        int res;
        switch (meetingDetails.getTag()) {
            case "1":
                res = R.drawable.ai_blue;
                break;
            case "2":
                res = R.drawable.idea;
                break;
            case "3":
                res = R.drawable.decision;
                break;
            case "4":
                res = R.drawable.note;
                break;
            case "6":
                res = R.drawable.discussion;
                break;
            default:
                res = R.drawable.bullet;
        }
        return res;
    }

    /**
     * Opens the item's topic details through the host's openTopicDetails(id); any other host type
     * makes the call do nothing.
     */
    private void openMeetingDetails(MeetingDetails mi) {
        if (getHostActivity() instanceof NewMeetingDetailsActivity) {
            ((NewMeetingDetailsActivity) getHostActivity()).openTopicDetails(mi.getId());
        } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
            ((New1On1MeetingDetailsActivity) getHostActivity()).openTopicDetails(mi.getId());
        }
    }

    private void dispatchItemClick(MultiTypeAdapter.ItemClickListener2 clickListener, ListItem item, int position, View view) {
        clickListener.onItemClick(this, item, position, view);
    }

    /**
     * The add-label and agenda clicks both end in openMeetingDetails, so they open the same screen
     * for the same item.
     */
    private void onAddLabelClick(MeetingDetails meetingDetails, View view) {
        openMeetingDetails(meetingDetails);
    }

    private void onAgendaClick(MeetingDetails meetingDetails, View view) {
        openMeetingDetails(meetingDetails);
    }

    /**
     * Static so it can serve as a method reference; it reads the popup that setupMenu stored in
     * the view's tag, and a null tag makes the click do nothing.
     */
    private static void showMenu(View v) {
        ActionPopup popup = (ActionPopup) v.getTag();
        if (null != popup) {
            popup.showAnchoredTo(v);
        }
    }

    /**
     * Chooses the action by the visible label text, so these strings must match the ActionItem
     * titles exactly. "Convert to AI" calls convertToAi and "Delete" calls deleteItem, each with
     * the payload's id, on whichever of the two meeting hosts is showing.
     */
    private void onMenuAction(ActionPopup popup, int position, View v, boolean setSelected) {
        ActionItem action = (ActionItem) v.getTag();

        MeetingDetails cacheConfig = action.getPayload();

        String title = popup.getItemText(position);

        if (title.equals("Convert to AI")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).convertToAi(cacheConfig.getId());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).convertToAi(cacheConfig.getId());
            }
        } else if (title.equals("Delete")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).deleteItem(cacheConfig.getId());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).deleteItem(cacheConfig.getId());
            }
        }
    }

    /**
     * A fresh popup replaces the tag on every bind, so a recycled row never acts on an earlier
     * item; when isDeletable() is false the popup is still attached but has no entries.
     */
    private void setupMenu(MeetingDetails meetingDetails) {

        ActionPopup popup = new ActionPopup(getHostActivity());
        optMenu.setTag(popup);
        ActionItem item;
        if (meetingDetails.isDeletable()) {
            item = new ActionItem("Delete");
            item.setType(ActionItem.ActionType.NORMAL.ordinal());
            item.setPayload(meetingDetails);
            popup.addItem(item);
        }

        // The lambda captures this popup, so getItemText resolves the position against the same
        // item list.
        popup.setActionListener((position, v, setSelected) -> onMenuAction(popup, position, v, setSelected));
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {

        if (item == null) {
            return;
        }
        listener = clickListener;

        final View.OnClickListener l = v -> dispatchItemClick(clickListener, item, position, v);
        final MeetingDetails meetingDetails = (MeetingDetails) item;

        // Read rows hide the label and menu and show the author line; editable rows do the
        // reverse, though the lock check at the end can hide the menu again.
        if (meetingDetails.isRead()) {
            addTakeawayLabelLayout.setVisibility(View.GONE);
            optMenu.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.VISIBLE);
        } else {
            addTakeawayLabelLayout.setVisibility(View.VISIBLE);
            optMenu.setVisibility(View.VISIBLE);
            userNameLayout.setVisibility(View.GONE);
        }


        if (meetingDetails.getAttachments() != null && meetingDetails.getAttachments().size() > 0) {
            attachmentCount.setVisibility(View.VISIBLE);
            attachmentIcon.setVisibility(View.VISIBLE);
            // Formatted with the device locale so the digits follow it; for example, 3 attachments
            // show "3".
            attachmentCount.setText(String.format(Locale.getDefault(), "%d", meetingDetails.getAttachments().size()));
        } else {
            attachmentCount.setVisibility(View.GONE);
            attachmentIcon.setVisibility(View.GONE);
        }

        addTakeawayLabelLayout.setOnClickListener(v -> onAddLabelClick(meetingDetails, v));

        // Child takeaways appear only on editable rows; removeAllViews clears the rows a previous
        // binding added, since the container is reused.
        if (meetingDetails.getTakeaways() != null && meetingDetails.getTakeaways().size() > 0 && !meetingDetails.isRead()) {
            topicTakeContainer.setVisibility(View.VISIBLE);
            topicTakeContainer.setOnClickListener(v -> onAgendaClick(meetingDetails, v));
            topicTakeContainer.removeAllViews();

            for (int i = 0; i < meetingDetails.getTakeaways().size(); i++) {
                MeetingDetails current = (MeetingDetails) meetingDetails.getTakeaways().get(i);

                // Inflated without a parent, so the root's layout attributes are dropped and
                // addView gives it the container's default parameters.
                View view = inflater.inflate(R.layout.meeting_agenda_take_list_item, null, false);

                view.findViewById(R.id.opt_menu).setVisibility(View.GONE);

                WebView webView = view.findViewById(R.id.topic_takeaway_description);
                webView.loadData(current.getDescription(), "text/html", "UTF-8");

                // The WebView takes the touches, so taps are caught in onTouch. The tag is the
                // parent meetingDetails, not current, so tapping any child opens the parent's
                // details.
                webView.setOnTouchListener(this);
                webView.setTag(meetingDetails);
                // Local variable that shadows the field; it points at the child's icon, not the
                // row header's.
                ImageView stateImage = view.findViewById(R.id.state_image);

        /**
         * this is AI not idea/issue/or anything else.
         */
                if (current.getPriority() == ListItem.ItemType.MEETING_AI.ordinal()) {
                    // For AI children a RAG value of "2" wins over task status. Otherwise DOING,
                    // PAUSE, NEXT or DONE picks the icon, and any other code keeps the layout's
                    // default. getExtraDetails() must be non-null for these children.
                    if (current.getExtraDetails().getRag().equals(String.valueOf("2"))) {
                        stateImage.setImageResource(R.drawable.red_new);
                    } else {
                        int state = current.getExtraDetails().getTaskStatus();

                        if (state == TaskStatus.DOING.getCode()) {
                            stateImage.setImageResource(R.drawable.doing_meeting);
                        } else if (state == TaskStatus.PAUSE.getCode()) {
                            stateImage.setImageResource(R.drawable.pause_meeting);
                        } else if (state == TaskStatus.NEXT.getCode()) {
                            stateImage.setImageResource(R.drawable.next_meeting);
                        } else if (state == TaskStatus.DONE.getCode()) {
                            stateImage.setImageResource(R.drawable.done_meeting);
                        }
                    }
                } else {
                    // Non-AI children take their icon from the tag mapping in iconForType.
                    stateImage.setImageResource(iconForType(current));
                }

                topicTakeContainer.addView(view);
            }

        } else {
            topicTakeContainer.setVisibility(View.GONE);
        }

        // The file list appears only on read rows; its tag carries the attachment list that
        // onClick forwards to AttachmentsActivity.
        if (meetingDetails.getAttachments() != null && meetingDetails.getAttachments().size() > 0 && meetingDetails.isRead()) {
            fileListContainer.setVisibility(View.VISIBLE);
            fileListContainer.setTag(meetingDetails.getAttachments());
            fileListContainer.setOnClickListener(this);
            fileListContainer.removeAllViews();
            for (int i = 0; i < meetingDetails.getAttachments().size(); i++) {
                FileInfo fileInfo = meetingDetails.getAttachments().get(i);
                View fileListItemView = inflater.inflate(R.layout.topic_note_file_list_item, null, false);
                ((TextView) fileListItemView.findViewById(R.id.file_name)).setText(fileInfo.getName());
                fileListContainer.addView(fileListItemView);
            }
        } else {
            fileListContainer.setVisibility(View.GONE);
        }

        // The header icon is the same okr_blue for every item.
        stateImage.setImageResource(R.drawable.okr_blue);

        // With null extra details, the description, date, author and percentage keep whatever the
        // previous binding set.
        if (meetingDetails.getExtraDetails() != null) {
            takeawayDescription.setText(meetingDetails.getExtraDetails().getDescription());
            dateText.setText(meetingDetails.getExtraDetails().getAchieveBy());
            userName.setText(String.format("Added by %s", meetingDetails.getExtraDetails().getOwnerName()));

            // "-1" becomes "--", "--" is shown as is, and any other value gets a percent sign, so
            // "45" shows "45%"; an empty value skips both the text and the color.
            if (!TextUtils.isEmpty(meetingDetails.getExtraDetails().getPercentage())) {
                String perString = meetingDetails.getExtraDetails().getPercentage();
                if (TextUtils.equals(perString, "-1")) {
                    goalPercentage.setText("--");
                } else if (TextUtils.equals(perString, "--")) {
                    goalPercentage.setText((meetingDetails.getExtraDetails().getPercentage()));
                } else {
                    goalPercentage.setText(String.format("%s%%", meetingDetails.getExtraDetails().getPercentage()));
                }
                // Color.parseColor throws IllegalArgumentException if getProgressColor() is not a
                // color string it can parse.
                goalPercentage.setTextColor(Color.parseColor(meetingDetails.getExtraDetails().getProgressColor()));
            }
        }

        itemView.setOnClickListener(l);

        // Locked items hide the menu; unlocked ones get a new popup, though on read rows the menu
        // stays GONE from the earlier step.
        if (!meetingDetails.isLocked()) {
            setupMenu(meetingDetails);
            optMenu.setOnClickListener(TakeawayViewHolder::showMenu);
        } else {
            optMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the file list container; the host must be a WBSuperActivity for getFromIndex.
     * The tag's attachment list is passed on under attachment_file_list, with launch_from_meeting
     * set to true.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.file_list_container) {
            ArrayList files = (ArrayList) view.getTag();

            Intent intent = new Intent(getHostActivity(), AttachmentsActivity.class);
            intent.putExtra("from_index", ((WBSuperActivity) getHostActivity()).getFromIndex());
            intent.putExtra("launch_from_meeting", true);
            intent.putExtra("attachment_file_list", files);
            getHostActivity().startActivity(intent);
        }
    }

    /**
     * Opens details on ACTION_UP over a description WebView; returning false leaves the event
     * unconsumed, so the WebView still receives it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {

        if (listener != null && view.getTag() instanceof MeetingDetails) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (view.getId() == R.id.topic_takeaway_description) {
                    openMeetingDetails((MeetingDetails) view.getTag());
                }
            }
        }
        return false;
    }
}
