/*
 * Binds a MeetingItem into a list row. The divider follows the item's hide-date-header flag, and
 * the name gets a trailing recurring icon when the interval is set. Time and location are shown or
 * blanked depending on whether they are empty, and the type icon depends on the meeting type. Row
 * clicks are forwarded to the adapter's ItemClickListener2 with this holder, item and position.
 */
package app.epa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class MeetingViewHolder extends BaseViewHolder {
    private final View divider;
    private final ImageView meetingTypeIcon;
    private final WBTextView meetingName;
    private final WBTextView location;
    private final WBTextView time;

    public MeetingViewHolder(Activity context, View itemView) {
        super(context, itemView);
        divider = itemView.findViewById(R.id.divider);
        meetingTypeIcon = itemView.findViewById(R.id.icon_meeting_type);
        meetingName = itemView.findViewById(R.id.meeting_name);
        location = itemView.findViewById(R.id.location);
        time = itemView.findViewById(R.id.time);
    }

    private void dispatchItemClick(MultiTypeAdapter.ItemClickListener2 clickListener, ListItem item, int position, View view) {
        clickListener.onItemClick(this, item, position, view);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {
        if (item == null) return;

        // Rebuilt on every bind because the holder is recycled; the lambda captures this binding's
        // item and position.
        final View.OnClickListener l = v -> dispatchItemClick(clickListener, item, position, v);

        itemView.setOnClickListener(l);

        MeetingItem meetingItem = (MeetingItem) item;
        if (meetingItem.isHideDateHeader())
            divider.setVisibility(View.VISIBLE);
        else
           divider.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(meetingItem.getName())) {
            meetingName.setVisibility(View.VISIBLE);

            // An interval that is empty or exactly "0" shows the plain name; any other value, such
            // as "7", appends a space whose single character is covered by the new_recurring
            // bitmap.
            if (!TextUtils.isEmpty(meetingItem.getInterval()) && !"0".equals(meetingItem.getInterval())) {
                SpannableStringBuilder mName = new SpannableStringBuilder(meetingItem.getName()+" ");
                Bitmap b = BitmapFactory.decodeResource(hostActivity.getResources(), R.drawable.new_recurring);
                // The span runs from length-1 to length, so for the name "Sync" the text "Sync "
                // gets the image at index 4, drawn on the text baseline.
                mName.setSpan(new ImageSpan(hostActivity, b, ImageSpan.ALIGN_BASELINE), mName.length()-1, mName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                meetingName.setText(mName, TextView.BufferType.SPANNABLE);
            } else {
                meetingName.setText(meetingItem.getName());
            }
        }
        else
            meetingName.setVisibility(View.INVISIBLE);

        // Empty values use INVISIBLE rather than GONE, which keeps the row's layout stable, and
        // they leave the previous binding's text in place.
        if (!TextUtils.isEmpty(meetingItem.getMeetingTime())) {
            time.setText(meetingItem.getMeetingTime());
            time.setVisibility(View.VISIBLE);
        }
        else
            time.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(meetingItem.getMeetingLocation())) {
            location.setText(meetingItem.getMeetingLocation());
            location.setVisibility(View.VISIBLE);
        }
        else
            location.setVisibility(View.INVISIBLE);

        // getMeetingType() must be non-null; "1" selects the one_on_one icon and every other code
        // the generic meeting icon.
        if (meetingItem.getMeetingType().equals("1")) {
            meetingTypeIcon.setImageResource(R.drawable.one_on_one);
        } else {
            meetingTypeIcon.setImageResource(R.drawable.meeting);
        }
    }
}
