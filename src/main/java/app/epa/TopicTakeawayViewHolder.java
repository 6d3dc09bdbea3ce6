/*
 * Binds a MeetingDetails takeaway row whose layout depends on isRead(). Editable rows show the
 * options menu, a list of child takeaways and, unless the details are done, the add-takeaway
 * label; read rows show the author line. Attachments are counted in the header and listed for read
 * or public items, opening AttachmentsActivity on tap. The header icon follows the item's own RAG
 * value and task status, and each child row gets an icon from its priority, RAG, status or tag.
 * Taps on the label, container or child descriptions open details on either meeting details host,
 * and the menu's Delete also reaches TopicDetailsActivity through deleteTakeaway.
 */
package app.epa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

public class TopicTakeawayViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnTouchListener {

    /**
     * Created once from the host activity and reused to inflate child and file rows on each bind.
     */
    private final LayoutInflater inflater;
    private final WBTextView userName;
    private final WBTextView takeawayDescription;
    private final WBTextView attachmentCount;
    private final ImageView attachmentIcon;
    private final ImageView optMenu;
    private final ImageView stateImage;
    /**
     * Author line container, visible only on read rows.
     */
    private final View nameLayout;
    private final LinearLayout topicTakeContainer;
    private final View addTakeawayLabelLayout;
    private final LinearLayout fileListContainer;

    public TopicTakeawayViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
        fileListContainer = itemView.findViewById(R.id.file_list_container);
        optMenu = itemView.findViewById(R.id.opt_menu);
        stateImage = itemView.findViewById(R.id.state_image);
        userName = itemView.findViewById(R.id.user_name);
        nameLayout = itemView.findViewById(R.id.name_layout);
        takeawayDescription = itemView.findViewById(R.id.takeaway_description);
        attachmentCount = itemView.findViewById(R.id.attachment_count);
        topicTakeContainer = itemView.findViewById(R.id.topic_take_container);
        addTakeawayLabelLayout = itemView.findViewById(R.id.add_takeaway_label_layout);
        attachmentIcon = itemView.findViewById(R.id.attachment_icon);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Maps the item's tag code to an icon, with unknown codes falling back to bullet. A null
     * tag throws NullPointerException in the String switch.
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
     * Calls openTopicDetails(id) on either meeting details host; with any other host,
     * TopicDetailsActivity included, taps routed here do nothing.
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
     * Agenda and add-label clicks share this path and open the same details screen.
     */
    private void onAgendaClick(MeetingDetails meetingDetails, View view) {
        openMeetingDetails(meetingDetails);
    }

    private void onAddLabelClick(MeetingDetails meetingDetails, View view) {
        openMeetingDetails(meetingDetails);
    }

    /**
     * Reads the popup that setupMenu left in the options icon's tag; a null tag means the click is
     * ignored.
     */
    private static void showMenu(View v) {
        ActionPopup popup = (ActionPopup) v.getTag();
        if (null != popup) {
            popup.showAnchoredTo(v);
        }
    }

    /**
     * Only the "Delete" label is acted on, matched by its visible text. It deletes the payload's
     * id through deleteItem on the meeting hosts or through deleteTakeaway on
     * TopicDetailsActivity.
     */
    private void onMenuAction(ActionPopup popup, int position, View v, boolean setSelected) {
        // v's tag must be the ActionItem carrying the MeetingDetails payload set in setupMenu.
        ActionItem action = (ActionItem) v.getTag();

        MeetingDetails cacheConfig = action.getPayload();

        String title = popup.getItemText(position);

        if (title.equals("Delete")) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).deleteItem(cacheConfig.getId());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).deleteItem(cacheConfig.getId());
            } else if(getHostActivity() instanceof TopicDetailsActivity) {
                ((TopicDetailsActivity) getHostActivity()).deleteTakeaway(cacheConfig.getId());
            }
        }
    }

    /**
     * Each bind creates and tags a new popup, so a recycled row never deletes an earlier item; a
     * non-deletable item still gets an empty popup.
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

        // Capturing popup lets getItemText map the chosen position to this popup's own labels.
        popup.setActionListener((position, v, setSelected) -> onMenuAction(popup, position, v, setSelected));
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {

        if (item == null) {
            return;
        }
        // Saved so onTouch can tell that bind has run; the field is declared further down.
        listener = clickListener;

        final View.OnClickListener l = v -> dispatchItemClick(clickListener, item, position, v);
        // Any ListItem other than MeetingDetails throws ClassCastException.
        final MeetingDetails ti = (MeetingDetails) item;

        // Read rows show only the author line. Editable rows show the menu and, unless done, the
        // label, and the lock check below may hide the menu again.
        if (ti.isRead()) {
            addTakeawayLabelLayout.setVisibility(View.GONE);
            optMenu.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
        } else {
            // Even editable items hide the add-takeaway label when their details disable it.
            // getExtraDetails() must be non-null here.
            if (ti.getExtraDetails().isDone()) {
                addTakeawayLabelLayout.setVisibility(View.GONE);
            }else {
                addTakeawayLabelLayout.setVisibility(View.VISIBLE);
            }

            optMenu.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.GONE);
        }

        if (ti.getAttachments() != null && ti.getAttachments().size() > 0) {
            attachmentCount.setVisibility(View.VISIBLE);
            attachmentIcon.setVisibility(View.VISIBLE);
            // Count rendered with the device locale; for example, two files give "2".
            attachmentCount.setText(String.format(Locale.getDefault(), "%d", ti.getAttachments().size()));
        } else {
            attachmentCount.setVisibility(View.GONE);
            attachmentIcon.setVisibility(View.GONE);
        }

        // Children show only on editable rows that have takeaways; removeAllViews drops the rows a
        // previous binding added to this reused container.
        if (ti.getTakeaways() != null && ti.getTakeaways().size() > 0 && !ti.isRead()) {
            topicTakeContainer.setVisibility(View.VISIBLE);
            topicTakeContainer.setOnClickListener(v -> onAgendaClick(ti, v));
            topicTakeContainer.removeAllViews();

            for (int i = 0; i < ti.getTakeaways().size(); i++) {
                MeetingDetails current = (MeetingDetails) ti.getTakeaways().get(i);

                // Inflated without a parent, so the root's layout attributes are ignored and the
                // container supplies default parameters on addView; the child's own menu is
                // hidden.
                View view = inflater.inflate(R.layout.meeting_agenda_take_list_item, null, false);
                view.findViewById(R.id.opt_menu).setVisibility(View.GONE);
                WebView webView = view.findViewById(R.id.topic_takeaway_description);
                webView.loadData(current.getDescription(), "text/html", "UTF-8");

                webView.setOnTouchListener(this);
                // Tagged with the parent item, not current, so touching any child description
                // opens the parent's details via onTouch.
                webView.setTag(ti);

                // Local that shadows the field; this is the child's icon, not the header's.
                ImageView stateImage = view.findViewById(R.id.state_image);

                if (current.getPriority() == ListItem.ItemType.MEETING_AI.ordinal()) {
                    // AI children with RAG "2" get red_new. Otherwise the status code picks one of
                    // four icons, other codes keep the default, and getExtraDetails() must be
                    // non-null.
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
                    // Other priorities take the tag-based icon from iconForType.
                    stateImage.setImageResource(iconForType(current));
                }

                topicTakeContainer.addView(view);
            }
        } else {
            topicTakeContainer.setVisibility(View.GONE);
        }

        // Shown for read or public items, so a public editable row lists its files too; the tag
        // holds the list that onClick forwards.
        if (ti.getAttachments() != null && ti.getAttachments().size() > 0 && (ti.isRead() || ti.isPublic())) {
            fileListContainer.setVisibility(View.VISIBLE);
            fileListContainer.setOnClickListener(this);
            fileListContainer.removeAllViews();
            fileListContainer.setTag(ti.getAttachments());
            for (int i = 0; i < ti.getAttachments().size(); i++) {

                FileInfo fileInfo = ti.getAttachments().get(i);

                View fileListItemView = inflater.inflate(R.layout.topic_note_file_list_item, null, false);
                ((TextView) fileListItemView.findViewById(R.id.file_name)).setText(fileInfo.getName());
                fileListContainer.addView(fileListItemView);
            }
        } else {
            fileListContainer.setVisibility(View.GONE);
        }

        // Bound on every row, although read rows keep the label GONE.
        addTakeawayLabelLayout.setOnClickListener(v -> onAddLabelClick(ti, v));

        // The header icon reflects this item's own status, and getExtraDetails() must be non-null.
        // A state matching none of the four branches leaves the icon unchanged.
        if (ti.getExtraDetails().getRag().equals(String.valueOf("2"))) {
            stateImage.setImageResource(R.drawable.red_new);
        } else {
            int state = ti.getExtraDetails().getTaskStatus();
            if (state == TaskStatus.DOING.getCode()) {
                stateImage.setImageResource(R.drawable.doing_meeting);
            } else if (state ==TaskStatus.PAUSE.getCode()) {
                stateImage.setImageResource(R.drawable.pause_meeting);
            } else if (state == TaskStatus.NEXT.getCode()) {
                stateImage.setImageResource(R.drawable.next_meeting);
            } else if (state == TaskStatus.DONE.getCode()) {
                stateImage.setImageResource(R.drawable.done_meeting);
            }
        }

        // Extra details are already known to be non-null here, since the status code above
        // dereferenced them.
        userName.setText(String.format("Added by %s", ti.getExtraDetails().getOwnerName()));

        if (ti.getExtraDetails() != null) {
            takeawayDescription.setText(ti.getExtraDetails().getDescription());
        }

        // Row clicks go to the adapter listener with this binding's item and position.
        itemView.setOnClickListener(l);

        // Locked items hide the menu; on read rows it stays GONE from the first step even when
        // unlocked.
        if (!ti.isLocked()) {
            setupMenu(ti);
            optMenu.setOnClickListener(TopicTakeawayViewHolder::showMenu);
        } else {
            optMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the file list container is handled; the host must be a WBSuperActivity, and the
        // tagged attachment list is sent to AttachmentsActivity with launch_from_meeting true.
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
     * Set in bind; it is null until the first bind, and during that time onTouch ignores taps.
     */
    private MultiTypeAdapter.ItemClickListener2 listener;

    /**
     * Opens details on ACTION_UP over a description WebView; returning false keeps the event
     * unconsumed, so the WebView still processes it.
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
