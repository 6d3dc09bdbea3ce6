/*
 * Binds the header row of a meeting details screen from a MeetingItem: date and time, name,
 * summary, location and a horizontal list of invitees. bind shows or hides each part according to
 * whether its value is empty. It passes a copy of the invitees, with an optional add-member entry,
 * to a nested MultiTypeAdapter that is created on the first bind and then kept. Taps on the date
 * or time ask the host screen to show recurring dates. The expand icon toggles the description
 * area without touching the item.
 */
package app.meeting.holders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;

import app.epa.MeetingItem;
import app.request.AppHolder;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class MeetingHeaderViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Created on the first bind and reused, so later binds only replace its items.
     */
    private MultiTypeAdapter adapter;
    private final ImageView dateIcon;
    private final WBTextView dateText;
    private final WBTextView timeText;
    private final WBTextView meetingName;
    private final WBTextView objectiveText;
    private final WBTextView locationText;
    private final ImageView expandIcon;
    private final View descriptionLayout;
    private final RecyclerView memberList;

    public MeetingHeaderViewHolder(Activity activity, View root) {
        super(activity, root);
        dateIcon = root.findViewById(R.id.date_icon);
        dateText = root.findViewById(R.id.date_text);
        // Date and time taps both go to onClick, which opens recurring dates on the host screen.
        dateText.setOnClickListener(this);
        timeText = root.findViewById(R.id.time_text);
        timeText.setOnClickListener(this);
        meetingName = root.findViewById(R.id.meeting_name);
        objectiveText = root.findViewById(R.id.meeting_objective);
        locationText = root.findViewById(R.id.meeting_location);
        expandIcon = root.findViewById(R.id.header_expand_icon);
        expandIcon.setOnClickListener(this);
        descriptionLayout = root.findViewById(R.id.meeting_header_description_layout);
        memberList = root.findViewById(R.id.member_list);
        // The layout manager uses the application context from AppHolder rather than the activity.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberList.setLayoutManager(layoutManager);
    }

    private void notifyItemAction(MultiTypeAdapter.ItemClickListener2 listener,
                                  ListItem item, int position, View anchor) {
        listener.onItemClick(this, item, position, anchor);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void bind(int position, ListItem listItem,
                     MultiTypeAdapter.ItemClickListener2 listener) {
        if (listItem == null) {
            return;
        }

        // Reports taps on the whole header to the adapter listener, with the item and position
        // from this bind.
        final View.OnClickListener handler = (v) -> notifyItemAction(
                listener, listItem, position, v);
        itemView.setOnClickListener(handler);
        final MeetingItem item = (MeetingItem) listItem;

        // The date icon shows when either the reminder or the meeting time is present. Each text
        // view is then hidden on its own when its value is empty.
        if (!TextUtils.isEmpty(item.getMeetingDate()) || !TextUtils.isEmpty(item.getMeetingTime())) {
            dateIcon.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.getMeetingDate())) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(item.getMeetingDate());
            } else {
                dateText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getMeetingTime())) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(item.getMeetingTime());
            } else {
                timeText.setVisibility(View.GONE);
            }
        } else {
            dateIcon.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }

        // An empty name leaves the previous text in place, since the view is not cleared.
        if (!TextUtils.isEmpty(item.getName())) {
            meetingName.setText(item.getName());
        }

        if (!TextUtils.isEmpty(item.getSummary())) {
            objectiveText.setVisibility(View.VISIBLE);
            // The summary goes through setTextFromHtml, so it is shown as HTML.
            objectiveText.setTextFromHtml(item.getSummary());
        } else {
            objectiveText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getMeetingLocation())) {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(item.getMeetingLocation());
        } else {
            locationText.setVisibility(View.GONE);
        }

        // Stays null when there are no invitees. The member list then keeps whatever items it had.
        ArrayList<ListItem> members = null;

        if (item.getInvitees() != null) {
            // Working on a clone keeps the add-member entry appended below out of the item's own
            // invitee list.
            members = (ArrayList<ListItem>) item.getInvitees().clone();
        }

        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                final ListItem memberItem = members.get(i);
                // Each invitee is marked MEETING_MEMBERS, so the nested adapter renders it as a
                // member cell.
                memberItem.setPriority(ListItem.ItemType.MEETING_MEMBERS.ordinal());
            }

            // The add-member entry goes last, and only for a synced, editable item whose type
            // is not "1". getMeetingType() must be non-null here.
            if (!item.isPendingSync() && item.isEditable() && !item.getMeetingType().equals("1")) {
                final ListItem memberItem = new ListItem();
                memberItem.setPriority(ListItem.ItemType.ADD_MEETING_MEMBERS.ordinal());
                members.add(memberItem);
            }
        }

        // The adapter is built only when the host is one of the two meeting screens, and that
        // screen is passed as its second argument. The setItems call below needs the adapter
        // whenever there are invitees.
        if (adapter == null) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                adapter = new MultiTypeAdapter(getHostActivity(),
                        (NewMeetingDetailsActivity) getHostActivity());
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                adapter = new MultiTypeAdapter(getHostActivity(),
                        (New1On1MeetingDetailsActivity) getHostActivity());
            }

            memberList.setAdapter(adapter);
        }

        // For example, three invitees on a synced, editable meeting of type "2" give four entries,
        // with the add-member cell last.
        if (members != null) {
            adapter.setItems(members);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.date_text || id == R.id.time_text) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).openRecurringDates();
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).openRecurringDates();
            }
        } else if (id == R.id.header_expand_icon) {
            // Collapsing sets arrow_down and expanding sets arrow_up. The starting state comes
            // from the layout, and bind never resets it.
            if (descriptionLayout.getVisibility() == View.VISIBLE) {
                expandIcon.setImageResource(R.drawable.arrow_down);
                descriptionLayout.setVisibility(View.GONE);
            } else {
                expandIcon.setImageResource(R.drawable.arrow_up);
                descriptionLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
