/*
 * Shows one today-meeting row built by DashboardFilter.addTodayMeetings: name, recurring marker,
 * time, location and a type icon, each field hidden when empty. Row clicks go to the adapter's
 * listener along with this holder, the item and the position.
 */
package app.cards;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.epa.MeetingItem;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

public class MeetingViewHolder extends BaseViewHolder {

    private final ImageView meetingTypeIcon, recurringIcon;
    private final WBTextView nameText, locationText, timeText;

    /**
     * Looks up the row's views once; bind only updates them, so a recycled holder reuses the same
     * views.
     */
    public MeetingViewHolder(Activity context, View view) {
        super(context, view);
        meetingTypeIcon = (ImageView) view.findViewById(R.id.icon_meeting_type);
        recurringIcon = (ImageView) view.findViewById(R.id.recurring_icon);
        nameText = (WBTextView) view.findViewById(R.id.meeting_name);
        locationText = (WBTextView) view.findViewById(R.id.location);
        timeText = (WBTextView) view.findViewById(R.id.time);
    }

    /**
     * Passes this holder too, so the listener knows which row's views were tapped.
     */
    private void dispatchClick(MultiTypeAdapter.ItemClickListener2 clickListener, ListItem item, int position, View v) {
        clickListener.onItemClick(this, item, position, v);
    }

    @Override
    public void bind(final int position, final ListItem item, final MultiTypeAdapter.ItemClickListener2 clickListener) {
        if (item != null) {
            // The listener is set again on every bind, so the captured item and position match the
            // data now shown in a recycled row.
            itemView.setOnClickListener(v -> dispatchClick(clickListener, item, position, v));
            // Rows of this view type must be MeetingItem instances; any other ListItem would throw
            // ClassCastException.
            MeetingItem meeting = (MeetingItem) item;
            if (!TextUtils.isEmpty(meeting.getName())) {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(meeting.getName());
            } else {
                // INVISIBLE rather than GONE keeps the view's space, so the row layout does not
                // shift when a field is empty.
                nameText.setVisibility(View.INVISIBLE);
            }
            // An interval of "0" counts as not recurring: "7" shows the icon, while "" or "0"
            // hides it.
            if (!TextUtils.isEmpty(meeting.getInterval()) && !"0".equals(meeting.getInterval())) {
                recurringIcon.setVisibility(View.VISIBLE);
            } else {
                recurringIcon.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(meeting.getMeetingTime())) {
                timeText.setText(meeting.getMeetingTime());
                timeText.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(meeting.getMeetingLocation())) {
                locationText.setText(meeting.getMeetingLocation());
                locationText.setVisibility(View.VISIBLE);
            } else {
                locationText.setVisibility(View.INVISIBLE);
            }

            // getMeetingType must not be null. optString never returns null, so rows from
            // addTodayMeetings meet this. "1" selects the one-on-one icon.
            if (meeting.getMeetingType().equals("1")) {
                meetingTypeIcon.setImageResource(R.drawable.one_on_one);
            } else {
                meetingTypeIcon.setImageResource(R.drawable.meeting);
            }

        }
    }
}
