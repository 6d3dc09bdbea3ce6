/*
 * Binds one MeetingDetails row: its HTML description in a WebView, a tag icon and an attachment
 * count. Depending on whether the item is public and read, it also shows either the author's name
 * and a file list, or an add-label area, an options menu and nested rows for the item's takeaways.
 * bind stores the adapter's click listener and puts data on views as tags (the item, the
 * attachment list, an ActionPopup), which onTouch, onClick and the menu handlers read back later.
 * WebView touches go either to the adapter listener or to the host activity's openTopicDetails,
 * while menu choices call delete or convert methods on the host. Those host calls branch on the
 * activity's concrete type and do nothing for other types.
 */
package app.epa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.brilalor.android.app.newmeeting.TopicDetailsActivity;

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

/**
 * View holder for a meeting note with its linked items and attachments.
 */
public class MeetingNoteViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnTouchListener {
    private final ImageView stateImage;
    private final WebView descriptionView;
    private final TextView userName;
    private final LinearLayout topicTakeContainer;
    private final View addLabelLayout;
    private final ImageView optMenu;
    private final LayoutInflater inflater;
    private final TextView attachmentCount;
    private final ImageView attachmentIcon;
    private final LinearLayout fileListContainer;
    /**
     * Listener from the most recent bind; onTouch ignores touches while it is null.
     */
    private MultiTypeAdapter.ItemClickListener2 adapterListener;

    public MeetingNoteViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
        fileListContainer = itemView.findViewById(R.id.file_list_container);
        optMenu = itemView.findViewById(R.id.opt_menu);
        stateImage = itemView.findViewById(R.id.state_image);
        descriptionView = itemView.findViewById(R.id.takeaway_description);
        userName = itemView.findViewById(R.id.user_name);
        topicTakeContainer = itemView.findViewById(R.id.topic_take_container);
        addLabelLayout = itemView.findViewById(R.id.add_takeaway_label_layout);
        attachmentCount = itemView.findViewById(R.id.attachment_count);
        attachmentIcon = itemView.findViewById(R.id.attachment_icon);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The popup was stored on the view by setupOptMenu; a view without that tag shows nothing.
     */
    private static void onOptMenuClick(View v) {
        ActionPopup actionPopup = (ActionPopup) v.getTag();
        if (actionPopup != null) actionPopup.showAnchoredTo(v);
    }

    /**
     * Maps a nested topic's tag code to its icon, using the same codes and drawables
     * EditTopicDialog assigns. Codes not listed, such as "0", get the bullet. A null tag throws
     * NullPointerException, because a string switch calls hashCode.
     */
    private int getTopicIcon(MeetingDetails item) {
        switch (item.getTag()) {
            case "1":
                return R.drawable.ai_blue;
            case "2":
                return R.drawable.idea;
            case "3":
                return R.drawable.decision;
            case "4":
                return R.drawable.note;
            case "6":
                return R.drawable.discussion;
        }

        return R.drawable.bullet;
    }

    /**
     * Shares the "1" and "2" mappings with getTopicIcon but maps "5", "8" and "9" to the green,
     * red and amber icons. Every other code, including "0", "3", "4" and "6", gets the bullet, and
     * a null tag throws here as well.
     */
    private int getTakeawayIcon(MeetingDetails item) {
        switch (item.getTag()) {
            case "1":
                return R.drawable.ai_blue;
            case "2":
                return R.drawable.idea;
            case "5":
                return R.drawable.green_new;
            case "9":
                return R.drawable.amber_new;
            case "8":
                return R.drawable.red_new;
            default:
                return R.drawable.bullet;
        }
    }

    /**
     * Opens details for the given item's id; on a TopicDetailsActivity or any other host nothing
     * happens.
     */
    private void openMeetingDetails(MeetingDetails item) {
        if (getHostActivity() instanceof NewMeetingDetailsActivity) {
            ((NewMeetingDetailsActivity) getHostActivity()).openTopicDetails(item.getId());
        } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
            ((New1On1MeetingDetailsActivity) getHostActivity()).openTopicDetails(item.getId());
        }
    }

    private void onAddLabelClick(MeetingDetails item, View v) {
        openMeetingDetails(item);
    }

    private void onTopicTakeClick(MeetingDetails item, View v) {
        openMeetingDetails(item);
    }

    /**
     * The clicked view's tag is cast to the ActionItem whose payload setupOptMenu set to the row's
     * item. The choice is recognised by its label text, so these strings must match the labels
     * built in setupOptMenu exactly. On a TopicDetailsActivity host, the takeaway-specific methods
     * are called instead.
     */
    private void onMenuItemClick(ActionPopup actionPopup, int idx, View v, boolean isChecked) {
        ListItem entity = ((ActionItem) (v.getTag())).getPayload();
        String itemText = actionPopup.getItemText(idx);
        if (itemText.equals("Convert to AI")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).convertToAi(entity.getId());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).convertToAi(entity.getId());
            } else if (getHostActivity() instanceof TopicDetailsActivity) {
                ((TopicDetailsActivity) getHostActivity()).convertTakeawayToAi(entity.getId());
            }

        } else if (itemText.equals("Delete")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).deleteItem(entity.getId());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).deleteItem(entity.getId());
            } else if (getHostActivity() instanceof TopicDetailsActivity) {
                ((TopicDetailsActivity) getHostActivity()).deleteTakeaway(entity.getId());
            }
        }
    }

    /**
     * A fresh popup is built on every bind and stored as the menu's tag, replacing the one from
     * the holder's previous item; if neither condition below holds, it has no entries.
     */
    private void setupOptMenu(MeetingDetails item) {
        ActionPopup actionPopup = new ActionPopup(getHostActivity());
        optMenu.setTag(actionPopup);

        if (item.isDeletable()) {
            ActionItem actionItem = new ActionItem("Delete");
            actionItem.setType(ActionItem.ActionType.NORMAL.ordinal());
            actionItem.setPayload(item);
            actionPopup.addItem(actionItem);
        }

        // Conversion is offered only when actionItemId is null, empty or the literal text "null".
        if (item.isEditable() && (item.getActionItemId() == null || TextUtils.isEmpty(item.getActionItemId()) || "null".equals(item.getActionItemId()))) {
            ActionItem actionItem = new ActionItem("Convert to AI");
            actionItem.setType(ActionItem.ActionType.NORMAL.ordinal());
            actionItem.setPayload(item);
            actionPopup.addItem(actionItem);
        }

        // The lambda captures this popup so onMenuItemClick can read the label at the chosen
        // index.
        actionPopup.setActionListener((position, view, isChecked) -> onMenuItemClick(actionPopup, position, view, isChecked));
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    public void bind(int pos, ListItem item, MultiTypeAdapter.ItemClickListener2 itemClickListener) {
        // A null item leaves the holder exactly as its previous bind left it.
        if (item != null) {
            adapterListener = itemClickListener;
            MeetingDetails meetingDetails = (MeetingDetails) item;

            // Public items show the author's name in place of the editing controls.
            if (meetingDetails.isPublic()) {
                addLabelLayout.setVisibility(View.GONE);
                optMenu.setVisibility(View.GONE);
                userName.setVisibility(View.VISIBLE);
            } else {
                addLabelLayout.setVisibility(View.VISIBLE);
                optMenu.setVisibility(View.VISIBLE);
                userName.setVisibility(View.GONE);
            }

            if (meetingDetails.getAttachments() != null && meetingDetails.getAttachments().size() > 0) {
                attachmentCount.setVisibility(View.VISIBLE);
                attachmentIcon.setVisibility(View.VISIBLE);
                // Three attachments display as "3", formatted with the device locale's digits.
                attachmentCount.setText(String.format(Locale.getDefault(), "%d", meetingDetails.getAttachments().size()));
            } else {
                attachmentCount.setVisibility(View.GONE);
                attachmentIcon.setVisibility(View.GONE);
            }
            // The add-label area opens the details of this row's own item.
            addLabelLayout.setOnClickListener(v -> onAddLabelClick(meetingDetails, v));

            // Nested rows appear only for non-public notes that have takeaways. They are cleared
            // before being rebuilt so a reused holder does not stack old rows.
            if (meetingDetails.getTakeaways() != null && meetingDetails.getTakeaways().size() > 0 && !meetingDetails.isPublic()) {
                topicTakeContainer.setVisibility(View.VISIBLE);
                topicTakeContainer.setOnClickListener(v -> onTopicTakeClick(meetingDetails, v));
                topicTakeContainer.removeAllViews();

                for (int i = 0; i < meetingDetails.getTakeaways().size(); i++) {
                    MeetingDetails topic = (MeetingDetails) meetingDetails.getTakeaways().get(i);
                    // Rows are inflated without a parent, so the root layout params from XML are
                    // not applied; each nested row's own options menu is always hidden.
                    View takeawayRow = inflater.inflate(R.layout.meeting_agenda_take_list_item, null, false);
                    takeawayRow.findViewById(R.id.opt_menu).setVisibility(View.GONE);
                    ImageView takeImage = takeawayRow.findViewById(R.id.state_image);
                    // AI rows show the extra details' body. Type "2" forces the red icon; otherwise
                    // the status picks the icon. A status code with no match leaves the layout's
                    // default image.
                    if (topic.getPriority() == ListItem.ItemType.MEETING_AI.ordinal()) {
                        WebView topicTakeDesc = takeawayRow.findViewById(R.id.topic_takeaway_description);
                        // Raw HTML is loaded through loadData with "text/html" and the "UTF-8"
                        // encoding named explicitly.
                        topicTakeDesc.loadData(topic.getExtraDetails().getDescription(), "text/html", "UTF-8");
                        topicTakeDesc.setOnTouchListener(this);
                        // The tag is the parent item, not the nested one, so tapping any nested
                        // row opens the parent's details through onTouch.
                        topicTakeDesc.setTag(meetingDetails);

                        if (topic.getExtraDetails().getRag().equals("2")) {
                            takeImage.setImageResource(R.drawable.red_new);
                        } else {
                            // The four TaskStatus codes are compared in turn, and the first one
                            // equal to the stored code picks the icon.
                            int statusCode = topic.getExtraDetails().getTaskStatus();
                            if (statusCode == TaskStatus.DOING.getCode()) {
                                takeImage.setImageResource(R.drawable.doing_meeting);
                            } else if (statusCode == TaskStatus.PAUSE.getCode()) {
                                takeImage.setImageResource(R.drawable.pause_meeting);
                            } else if (statusCode == TaskStatus.NEXT.getCode()) {
                                takeImage.setImageResource(R.drawable.next_meeting);
                            } else if (statusCode == TaskStatus.DONE.getCode()) {
                                takeImage.setImageResource(R.drawable.done_meeting);
                            }
                        }

                    } else {
                        // Non-AI nested rows take their icon from getTopicIcon and show their own
                        // description rather than extra details.
                        takeImage.setImageResource(getTopicIcon(topic));
                        WebView topicTakeDesc = takeawayRow.findViewById(R.id.topic_takeaway_description);
                        topicTakeDesc.loadData(topic.getDescription(), "text/html", "UTF-8");
                        topicTakeDesc.setOnTouchListener(this);
                        topicTakeDesc.setTag(meetingDetails);
                    }
                    topicTakeContainer.addView(takeawayRow);
                }

            } else {
                topicTakeContainer.setVisibility(View.GONE);
            }

            // File names are listed only for public items with attachments; a tap on the list
            // reaches onClick, which reads the list back from this tag.
            if (meetingDetails.getAttachments() != null && meetingDetails.getAttachments().size() > 0 && meetingDetails.isPublic()) {
                fileListContainer.setVisibility(View.VISIBLE);
                fileListContainer.setTag(meetingDetails.getAttachments());
                fileListContainer.setOnClickListener(this);
                fileListContainer.removeAllViews();
                for (int i = 0; i < meetingDetails.getAttachments().size(); i++) {
                    FileInfo fileInfo = meetingDetails.getAttachments().get(i);
                    // One inflated row per attachment, showing only its name.
                    View takeawayRow = inflater.inflate(R.layout.topic_note_file_list_item, null, false);
                    TextView tv = takeawayRow.findViewById(R.id.file_name);
                    tv.setText(fileInfo.getName());
                    fileListContainer.addView(takeawayRow);
                }
            } else {
                fileListContainer.setVisibility(View.GONE);
            }

            stateImage.setImageResource(getTakeawayIcon(meetingDetails));
            descriptionView.loadData(meetingDetails.getDescription(), "text/html", "UTF-8");

            // String.format prints a null name part as "null".
            userName.setText(String.format("Added by %s %s", meetingDetails.getFirstName(), meetingDetails.getLastName()));
            // Unread items get touch routing and a fresh options menu. Read items have the
            // description's touch listener and tag cleared and the menu hidden, even when the
            // public check above made it visible.
            if (!meetingDetails.isRead()) {
                descriptionView.setOnTouchListener(this);
                descriptionView.setTag(item);
                setupOptMenu(meetingDetails);
                optMenu.setOnClickListener(MeetingNoteViewHolder::onOptMenuClick);
            } else {
                descriptionView.setOnTouchListener(null);
                descriptionView.setTag(null);
                optMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the file list container is handled. Its tag is the attachment list set in bind, and the
     * cast requires that list to be an ArrayList.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.file_list_container) {
            ArrayList<FileInfo> infos = (ArrayList<FileInfo>) v.getTag();
            Intent intent = new Intent(getHostActivity(), AttachmentsActivity.class);
            // The cast requires the host to be a WBSuperActivity; its from-index is passed on to
            // AttachmentsActivity.
            intent.putExtra("from_index", ((WBSuperActivity) getHostActivity()).getFromIndex());
            intent.putExtra("launch_from_meeting", true);
            intent.putExtra("attachment_file_list", infos);
            getHostActivity().startActivity(intent);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // instanceof is false for a null tag, so a read item's cleared description ignores
        // touches.
        boolean isMeetingItem = view.getTag() instanceof ListItem;
        if (adapterListener != null && isMeetingItem) {
            // Acts only when the finger lifts, so the earlier events of a press or scroll trigger
            // nothing here.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                if (view.getId() == R.id.takeaway_description) {
                    // The main description reports to the adapter with the holder's current
                    // adapter position.
                    adapterListener.onItemClick(this, (ListItem) view.getTag(), getAdapterPosition(), view);
                } else if (view.getId() == R.id.topic_takeaway_description) {
                    openMeetingDetails((MeetingDetails) view.getTag());
                }
            }
        }
        // Returning false leaves the event to the WebView, which still scrolls and handles it
        // normally.
        return false;
    }
}
