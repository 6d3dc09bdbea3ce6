/*
 * Binds one MeetingDetails row and sends its taps back to the host activity. bind shows the author
 * line only inside TopicDetailsActivity, builds one row per attachment, sets the icon and loads
 * the HTML body. For unread items it also forwards touches and builds an ActionPopup for the menu
 * button. State passes through view tags: the attachment list on the container, the item on the
 * WebView, and the popup on the menu button. onClick, onTouch and showOptionMenu read those tags
 * back. Menu picks reach handleMenuAction, which calls convert or delete on whichever of three
 * host types is present.
 */
package app.meeting.holders;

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

import java.util.ArrayList;

import app.board.ActionItem;
import app.board.ActionPopup;
import app.epa.MeetingDetails;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.FileInfo;
import app.request.CacheConfig;

/**
 * View holder for one MeetingDetails row: an icon picked from getTag(), an HTML body from
 * getDescription(), attachment rows, and an options menu that appears only while isRead() is false.
 */
public class TakeawayHolder extends BaseViewHolder implements View.OnClickListener, View.OnTouchListener {

    private final LinearLayout fileListContainer;
    private final ImageView stateImage;
    private final ImageView optMenuButton;
    private final WebView descriptionView;
    private final TextView userNameView;
    /**
     * Built from the host activity and used to inflate each attachment row.
     */
    private final LayoutInflater inflater;
    /**
     * Replaced on every bind; onTouch does nothing while it is null.
     */
    private MultiTypeAdapter.ItemClickListener2 listener;

    public TakeawayHolder(Activity activity, View itemView) {
        super(activity, itemView);
        fileListContainer = itemView.findViewById(R.id.file_list_container);
        optMenuButton = itemView.findViewById(R.id.opt_menu);
        stateImage = itemView.findViewById(R.id.state_image);
        descriptionView = itemView.findViewById(R.id.takeaway_description);
        userNameView = itemView.findViewById(R.id.user_name);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Maps the tag to a drawable id. For example "3" gives decision and "9" falls back to bullet.
     */
    private int getIconResource(MeetingDetails meetingDetails) {
        int iconResId = R.drawable.bullet;
        // Any value other than "1" to "4" and "6", "5" included, keeps the bullet icon. getTag()
        // must not return null, since a switch on a null String throws NullPointerException.
        switch (meetingDetails.getTag()){
            case "1":
                iconResId = R.drawable.ai_blue;
                break;
            case "2":
                iconResId = R.drawable.idea;
                break;
            case "3":
                iconResId = R.drawable.decision;
                break;
            case "4":
                iconResId = R.drawable.note;
                break;
            case "6":
                iconResId = R.drawable.discussion;
                break;
        }

        return iconResId;
    }

    /**
     * Reads the popup that bindOptionMenu stored on the button's tag. If the tag is null, the tap
     * does nothing.
     */
    private static void showOptionMenu(View v) {
        ActionPopup actionPopup = (ActionPopup)v.getTag();
        if (actionPopup != null) {
            actionPopup.showAnchoredTo(v);
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        if (item == null) {
            return;
        }
        this.listener = listener;
        final MeetingDetails details = (MeetingDetails) item;

        // Shows the line as "Added by First Last". A null name part prints as "null" through
        // String.format.
        if(getHostActivity() instanceof TopicDetailsActivity) {
            userNameView.setText(String.format("Added by %s %s", details.getFirstName(), details.getLastName()));
            userNameView.setVisibility(View.VISIBLE);
        }
        else
        {
            userNameView.setVisibility(View.GONE);
        }


        // A null or empty attachment list hides the container entirely.
        if (details.getAttachments() != null && details.getAttachments().size() > 0) {
            fileListContainer.setVisibility(View.VISIBLE);
            // The list itself is stored on the tag so onClick can pass it on to
            // AttachmentsActivity.
            fileListContainer.setTag(details.getAttachments());
            fileListContainer.setOnClickListener(this);
            // The holder is reused, so old rows must be cleared first. Without this, an item with
            // 2 files bound after one with 3 would show 5 rows instead of 2.
            fileListContainer.removeAllViews();
            for (int i = 0; i < details.getAttachments().size(); i++) {
                FileInfo fileInfo = details.getAttachments().get(i);
                // Inflated without a parent and added by hand; the InflateParams suppression
                // covers this.
                View fileView = inflater.inflate(R.layout.topic_note_file_list_item, null, false);
                TextView textView = fileView.findViewById(R.id.file_name);
                textView.setText(fileInfo.getName());
                fileListContainer.addView(fileView);
            }
        } else {
            fileListContainer.setVisibility(View.GONE);
        }

        final int iconResId = getIconResource(details);

        stateImage.setImageResource(iconResId);

        descriptionView.loadData(details.getDescription(), "text/html", "UTF-8");

        // Only unread items get touch forwarding and the options menu.
        if (!details.isRead()) {
            descriptionView.setOnTouchListener(this);
            // onTouch checks that this tag is a ListItem before firing the listener.
            descriptionView.setTag(item);
            // A new popup is built on every bind and stored on the button's tag before the click
            // listener can use it.
            bindOptionMenu(details);
            optMenuButton.setOnClickListener(v -> showOptionMenu(v));
            optMenuButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // Detaching the listener stops a reused view from forwarding touches for an item that
            // is now read. The menu button is hidden, so its old popup can no longer be opened.
            descriptionView.setOnTouchListener(null);
            optMenuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the attachment container is handled here; clicks from any other id are ignored.
        if (v.getId() == R.id.file_list_container) {
            ArrayList<FileInfo> filesList = (ArrayList) v.getTag();
            Intent attachmentIntent = new Intent(getHostActivity(), AttachmentsActivity.class);
            // The host must be a WBSuperActivity; any other host makes this cast throw
            // ClassCastException.
            attachmentIntent.putExtra("from_index", ((WBSuperActivity)getHostActivity()).getFromIndex());
            attachmentIntent.putExtra("launch_from_meeting", true);
            attachmentIntent.putExtra("attachment_file_list", filesList);
            getHostActivity().startActivity(attachmentIntent);
        }
    }

    /**
     * Calls onItemClick only on ACTION_UP, so one tap gives one call even though DOWN and MOVE
     * events also arrive. Returning false leaves the event unconsumed, so the WebView still
     * handles it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener != null) {
            Object object = v.getTag();
            if (object instanceof ListItem) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onItemClick(this, (ListItem) object, getPosition(), v);
                }
            }
        }
        return false;
    }

    /**
     * Matches on the label text, so these strings must equal the labels set in bindOptionMenu. Any
     * other label, or a host of another type, does nothing.
     */
    private void handleMenuAction(ActionPopup actionPopup, int position, View v, boolean longPressed) {
        // The tapped view's tag must be the ActionItem, and its payload the row's item; each host
        // method receives its id.
        ActionItem actionItem = (ActionItem) v.getTag();
        ListItem cacheConfig = actionItem.getPayload();
        String itemText = actionPopup.getItemText(position);
        if (itemText.equals("Convert to AI")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).convertToAi(cacheConfig.getId());
            } else if (getHostActivity() instanceof TopicDetailsActivity) {
                ((TopicDetailsActivity) getHostActivity()).convertTakeawayToAi(cacheConfig.getId());
            }
            else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).convertToAi(cacheConfig.getId());
            }
        } else if (itemText.equals("Delete")) {
            // Each host type has its own delete method; TopicDetailsActivity uses deleteTakeaway.
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).deleteItem(cacheConfig.getId());
            } else if (getHostActivity() instanceof TopicDetailsActivity) {
                ((TopicDetailsActivity) getHostActivity()).deleteTakeaway(cacheConfig.getId());
            }
            else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).deleteItem(cacheConfig.getId());
            }
        }
    }

    /**
     * Delete is added before Convert to AI, so when both are present Delete is at position 0 and
     * Convert at position 1.
     */
    private void bindOptionMenu(MeetingDetails meeting) {
        final ActionPopup popup = new ActionPopup(getHostActivity());
        // Stored on the tag so showOptionMenu can find the popup when the button is tapped.
        optMenuButton.setTag(popup);

        if (meeting.isDeletable()) {
            ActionItem deleteActionItem = new ActionItem("Delete");
            deleteActionItem.setType(ActionItem.ActionType.NORMAL.ordinal());
            // The payload lets handleMenuAction get the item's id back from the tapped entry.
            deleteActionItem.setPayload(meeting);
            popup.addItem(deleteActionItem);
        }

        // Convert to AI is offered only when isEditable() is true and getActionItemId() is null,
        // empty or the literal "null". Notes of "abc" hide it. If neither item is added, the popup has no
        // entries.
        if (meeting.isEditable() && (meeting.getActionItemId() != null && !TextUtils.isEmpty(meeting.getActionItemId()) && !"null".equals(meeting.getActionItemId()) ) == false) {
            ActionItem convertActionItem = new ActionItem("Convert to AI");
            convertActionItem.setType(ActionItem.ActionType.NORMAL.ordinal());
            convertActionItem.setPayload(meeting);
            popup.addItem(convertActionItem);
        }

        // The lambda captures this popup so handleMenuAction can read the label at the chosen
        // position.
        popup.setActionListener((position, v, longPressed) -> handleMenuAction(popup, position, v, longPressed));
    }
}
