/*
 * Renders a meeting item and turns its taps into navigation. bind fills the row from a
 * MeetingDetails payload, rebuilds the nested agenda and file rows on every call, and wires
 * listeners that lead to openMeetingDetails, the attachments screen or the options popup.
 * openMeetingDetails and onActionSelected forward to whichever of the two meeting-detail
 * activities hosts the holder, and do nothing under any other host. setupOptMenu stores the popup
 * on optMenu's tag and onOptMenuClick reads it back. The attachment list reaches onClick the same
 * way, on fileListContainer's tag.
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

import app.board.ActionItem;
import app.board.ActionPopup;
import app.epa.MeetingDetails;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.FileInfo;
import app.model.TaskStatus;
import app.request.CacheConfig;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Binds one MeetingDetails row. Whether the item is public decides which controls show. Nested
 * agenda rows are built from its takeaways and file rows from its attachments. Taps on the
 * embedded WebViews are routed through onTouch.
 */
public class MeetingItemViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnTouchListener {

    private final LinearLayout topicTakeContainer;
    private final ImageView attachmentIcon;
    private final LinearLayout fileListContainer;
    /**
     * Set on every non-null bind. onTouch acts only once it is non-null, so touches before the
     * first bind are ignored.
     */
    private MultiTypeAdapter.ItemClickListener2 selectedListener;
    private final WBTextView attachmentCount;
    private final WBTextView userName;
    private final ImageView optMenu;
    private final WBTextView goalPercentage;
    private final ImageView stateImage;
    private final WBTextView takeawayDescription;
    private final LayoutInflater inflater;
    private final View addTakeawayLabelLayout;

    public MeetingItemViewHolder(Activity activity, View view) {
        super(activity, view);
        fileListContainer = view.findViewById(R.id.file_list_container);
        optMenu = view.findViewById(R.id.opt_menu);
        stateImage = view.findViewById(R.id.state_image);
        takeawayDescription = view.findViewById(R.id.takeaway_description);
        attachmentCount = view.findViewById(R.id.attachment_count);
        userName = view.findViewById(R.id.user_name);
        goalPercentage = view.findViewById(R.id.goal_percentage);
        topicTakeContainer = view.findViewById(R.id.topic_take_container);
        addTakeawayLabelLayout = view.findViewById(R.id.add_takeaway_label_layout);
        attachmentIcon = view.findViewById(R.id.attachment_icon);
        // Built from the host activity and reused for every agenda and file row that bind
        // inflates.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public void bind(final int position, final ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        // A null item leaves every view as the previous bind left it.
        if (item != null) {
            selectedListener = listener;
            View.OnClickListener clickListener = v -> invokeItemClick(listener, item, position, v);
            // The cast is unchecked, so the adapter must route only MeetingDetails items here or a
            // ClassCastException is thrown.
            final MeetingDetails payload = (MeetingDetails) item;
            // Public items show the author and hide the editing controls. Private items show the
            // add-takeaway entry and the options menu instead.
            if (payload.isPublic()) {
                addTakeawayLabelLayout.setVisibility(View.GONE);
                optMenu.setVisibility(View.GONE);
                userName.setVisibility(View.VISIBLE);
            } else {
                addTakeawayLabelLayout.setVisibility(View.VISIBLE);
                optMenu.setVisibility(View.VISIBLE);
                userName.setVisibility(View.GONE);
            }
            if (payload.getAttachments() != null && payload.getAttachments().size() > 0) {
                attachmentCount.setVisibility(View.VISIBLE);
                attachmentIcon.setVisibility(View.VISIBLE);
                // Formatted with the device locale, so with three attachments the digits follow
                // local conventions, e.g. "3".
                attachmentCount.setText(String.format(Locale.getDefault(), "%d", payload.getAttachments().size()));
            } else {
                attachmentCount.setVisibility(View.GONE);
                attachmentIcon.setVisibility(View.GONE);
            }
            // Agenda rows appear only for private items that have takeaways. Public items, and
            // null or empty lists, collapse the container.
            if (payload.getTakeaways() != null && payload.getTakeaways().size() > 0 && !payload.isPublic()) {
                topicTakeContainer.setVisibility(View.VISIBLE);
                topicTakeContainer.setOnClickListener(v -> onAgendaContainerClick(payload, v));
                // Removes rows from an earlier bind, because holders are recycled and rows would
                // otherwise pile up.
                topicTakeContainer.removeAllViews();
                for (int i = 0; i < payload.getTakeaways().size(); i++) {
                    MeetingDetails agendaTask = (MeetingDetails) payload.getTakeaways().get(i);
                    // Inflated without a parent, so layout_ attributes on the row's root are
                    // dropped and addView supplies default layout params.
                    final View view = inflater.inflate(R.layout.meeting_agenda_take_list_item, null, false);
                    final View popupMenu = view.findViewById(R.id.opt_menu);
                    // The per-row options menu is hidden, so only the item's own optMenu offers
                    // actions.
                    popupMenu.setVisibility(View.GONE);
                    WebView webView = view.findViewById(R.id.topic_takeaway_description);
                    // getDescription is rendered as HTML content.
                    webView.loadData(agendaTask.getDescription(), "text/html", "UTF-8");
                    webView.setOnTouchListener(this);
                    // Tagged with the parent payload, not agendaTask, so a tap on any agenda row
                    // opens the enclosing topic through onTouch.
                    webView.setTag(payload);
                    ImageView stateIcon = view.findViewById(R.id.state_image);
                    // Rows whose priority equals the MEETING_AI ordinal get a status icon from
                    // their extra details. All other rows use the tag mapping in iconResFor.
                    if (agendaTask.getPriority() == ListItem.ItemType.MEETING_AI.ordinal()) {
                        // A rag of "2" takes precedence over the task status. A status that
                        // matches none of the four codes leaves the layout's default image.
                        if (agendaTask.getExtraDetails().getRag().equals("2")) {
                            stateIcon.setImageResource(R.drawable.red_new);
                        } else {
                            int state = agendaTask.getExtraDetails().getTaskStatus();
                            if (state == TaskStatus.DOING.getCode()) {
                                stateIcon.setImageResource(R.drawable.doing_meeting);
                            } else if (state == TaskStatus.PAUSE.getCode()) {
                                stateIcon.setImageResource(R.drawable.pause_meeting);
                            } else if (state == TaskStatus.NEXT.getCode()) {
                                stateIcon.setImageResource(R.drawable.next_meeting);
                            } else if (state == TaskStatus.DONE.getCode()) {
                                stateIcon.setImageResource(R.drawable.done_meeting);
                            }
                        }
                    } else
                        stateIcon.setImageResource(iconResFor(agendaTask));
                    topicTakeContainer.addView(view);
                }
            } else {
                topicTakeContainer.setVisibility(View.GONE);
            }
            /// attachments
            if (payload.getAttachments() != null && payload.getAttachments().size() > 0 && payload.isPublic()) {
                fileListContainer.setVisibility(View.VISIBLE);
                // onClick reads this tag back as the list it hands to the attachments screen.
                fileListContainer.setTag(payload.getAttachments());
                fileListContainer.setOnClickListener(this);
                // Same recycling reset as for the agenda rows.
                fileListContainer.removeAllViews();
                for (int i = 0; i < payload.getAttachments().size(); i++) {
                    FileInfo info = payload.getAttachments().get(i);
                    final View view = inflater.inflate(R.layout.topic_note_file_list_item, null, false);
                    ((TextView) view.findViewById(R.id.file_name)).setText(info.getName());
                    fileListContainer.addView(view);
                }
            } else {
                fileListContainer.setVisibility(View.GONE);
            }
            addTakeawayLabelLayout.setOnClickListener(v -> onAddLabelClick(payload, v));
            // Reset on every bind to the same drawable, whatever the payload holds.
            stateImage.setImageResource(R.drawable.workstream_blue);
            if (payload.getExtraDetails() != null) {
                takeawayDescription.setText(payload.getExtraDetails().getDescription());
                // The owner name goes into "Added by %s". A null name produces "Added by null".
                userName.setText(String.format("Added by %s", payload.getExtraDetails().getOwnerName()));
                // Written only when non-empty, otherwise the text is cleared. "40" shows
                // "40%", because "%%" escapes the percent sign.
                if (!TextUtils.isEmpty(payload.getExtraDetails().getProgress())) {
                    goalPercentage.setText(String.format("%s%%", payload.getExtraDetails().getProgress()));
                    // parseColor throws IllegalArgumentException if the color string is in no
                    // format it accepts, such as "#RRGGBB".
                    goalPercentage.setTextColor(Color.parseColor(payload.getExtraDetails().getProgressColor()));
                } else {
                    goalPercentage.setText("");
                }
            } else {
                takeawayDescription.setText("");
            }
            itemView.setOnClickListener(clickListener);
            // Unread items get a fresh popup. Read items hide the menu, which overrides the
            // visibility chosen by the public check above.
            if (!payload.isRead()) {
                setupOptMenu(payload);
                // Static handler: it needs nothing from the holder, because the popup travels on
                // the view's tag.
                optMenu.setOnClickListener(MeetingItemViewHolder::onOptMenuClick);
            } else {
                optMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the tag code to a drawable, and any unlisted value falls back to bullet. A null tag
     * throws NullPointerException in the string switch.
     */
    private int iconResFor(MeetingDetails note) {
        switch (note.getTag()) {
            case "1":
                return R.drawable.ai_blue;
            case "3":
                return R.drawable.decision;
            case "6":
                return R.drawable.discussion;
            case "2":
                return R.drawable.idea;
            case "4":
                return R.drawable.note;
        }
        return R.drawable.bullet;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.file_list_container) {
            // Unchecked cast of whatever bind stored from getAttachments.
            ArrayList<FileInfo> fileInfoList = (ArrayList<FileInfo>) v.getTag();
            Intent intent = new Intent(getHostActivity(), AttachmentsActivity.class);
            // The host must be a WBSuperActivity or this cast throws. Its from index is passed on,
            // together with a flag that marks the launch as coming from a meeting.
            intent.putExtra("from_index", ((WBSuperActivity) getHostActivity()).getFromIndex());
            intent.putExtra("launch_from_meeting", true);
            intent.putExtra("attachment_file_list", fileInfoList);
            getHostActivity().startActivity(intent);
        }
    }

    private void invokeItemClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem item, int position, View view) {
        listener.onItemClick(this, item, position, view);
    }

    /**
     * The clicked view is ignored. Taps on the container and on the add label open the same topic.
     */
    private void onAgendaContainerClick(MeetingDetails mainTopic, View view) {
        openMeetingDetails(mainTopic);
    }

    private void onAddLabelClick(MeetingDetails mainTopic, View view) {
        openMeetingDetails(mainTopic);
    }

    private static void onOptMenuClick(View view) {
        // A null tag is tolerated, and the tap then does nothing.
        ActionPopup popup = (ActionPopup) view.getTag();
        if (popup != null) popup.showAnchoredTo(view);
    }

    private void openMeetingDetails(MeetingDetails topic) {
        // Under any host other than these two activities the call does nothing.
        if (getHostActivity() instanceof NewMeetingDetailsActivity)
            ((NewMeetingDetailsActivity) getHostActivity()).openTopicDetails(topic.getId());
        else if (getHostActivity() instanceof New1On1MeetingDetailsActivity)
            ((New1On1MeetingDetailsActivity) getHostActivity()).openTopicDetails(topic.getId());
    }

    private void onActionSelected(ActionPopup popup, int position, View view, boolean b) {
        // Expects the selected view's tag to hold an ActionItem. Its payload supplies the id sent
        // to the host.
        final ActionItem action = (ActionItem) view.getTag();
        final ListItem config = action.getPayload();
        // Actions are matched by their displayed text, so renaming an entry changes which branch
        // runs.
        String name = popup.getItemText(position);
        if (name.equals("Convert to AI")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).convertToAi(config.getId());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).convertToAi(config.getId());
            }
        } else if (name.equals("Delete")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).deleteItem(config.getId());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).deleteItem(config.getId());
            }
        }
    }

    /**
     * Builds a new popup on every bind and stores it on optMenu's tag for onOptMenuClick. Only
     * deletable items get "Delete", so for others the popup has no entries.
     */
    private void setupOptMenu(MeetingDetails topic) {
        final ActionPopup actionPopup = new ActionPopup(getHostActivity());
        optMenu.setTag(actionPopup);
        if (topic.isDeletable()) {
            final ActionItem action = new ActionItem("Delete");
            action.setType(ActionItem.ActionType.NORMAL.ordinal());
            action.setPayload(topic);
            actionPopup.addItem(action);
        }
        // The lambda passes the popup itself so onActionSelected can look up the chosen entry's
        // text by position.
        actionPopup.setActionListener((p, v, selected) -> onActionSelected(actionPopup, p, v, selected));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when a finger lifts from an agenda WebView that bind tagged, and opens the
        // enclosing topic.
        if (selectedListener != null && v.getTag() instanceof MeetingDetails && event.getAction() == MotionEvent.ACTION_UP && v.getId() == R.id.topic_takeaway_description) {
            openMeetingDetails((MeetingDetails) v.getTag());
        }
        // Returning false leaves the event unconsumed, so the WebView still handles scrolling and
        // its own touches.
        return false;
    }
}
