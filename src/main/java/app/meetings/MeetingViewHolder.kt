package app.meetings

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brilalor.android.app.R
import app.list.BaseViewHolder
import app.list.ListItem
import app.list.MultiTypeAdapter

/**
 * Binds one list row. It shows either a meeting's details or a "no events" placeholder in the same
 * layout. Because holders are reused, each bind path sets the visibility of every view it depends
 * on. Otherwise a recycled row would keep the previous item's state. On a click, the item stored
 * in the view's tag is passed to the listener from the last bind.
 */
internal class MeetingViewHolder(context: Activity, itemView: View) : BaseViewHolder(context, itemView), View.OnClickListener {

    /**
     * Set in bind and used by onClick to report taps.
     */
    private var listener: MultiTypeAdapter.ItemClickListener2? = null
    private var contentLayout: RelativeLayout? = null
    private var meetingTimeText: TextView? = null
    private var meetingNameText: TextView? = null
    private var topicsCountText: TextView? = null
    private var participantCountText: TextView? = null
    private var meetingIcon: ImageView? = null
    private var agendaIcon : ImageView? = null
    private var noAgendaText : TextView? = null
    private var noEventsText : TextView? = null


    init {
        contentLayout = itemView.findViewById(R.id.content_layout)
        meetingTimeText = itemView.findViewById(R.id.meeting_time)
        meetingNameText = itemView.findViewById(R.id.meeting_name)
        topicsCountText = itemView.findViewById(R.id.topics_count)
        participantCountText = itemView.findViewById(R.id.participant_count)
        meetingIcon = itemView.findViewById(R.id.meeting_icon)
        agendaIcon = itemView.findViewById(R.id.agenda_icon)
        noAgendaText = itemView.findViewById(R.id.no_agenda)
        noEventsText = itemView.findViewById(R.id.no_events)

    }

    /**
     * Covers every detail view except noEventsText, which bind sets on its own; contentLayout is
     * not changed.
     */
    private fun setContentVisibility(visibility: Int) {
        meetingTimeText?.visibility = visibility
        meetingNameText?.visibility = visibility
        topicsCountText?.visibility = visibility
        participantCountText?.visibility = visibility
        meetingIcon?.visibility = visibility
        agendaIcon?.visibility = visibility
        noAgendaText?.visibility = visibility
    }

    override fun bind(position: Int, item: ListItem?, listener: MultiTypeAdapter.ItemClickListener2?) {
        // An item of any other type leaves every view as the previous bind left it.
        if (item is MeetingModel) {
            // Shows the detail views again, since a recycled holder may last have shown the
            // placeholder.
            setContentVisibility(View.VISIBLE)
            noEventsText?.visibility = View.GONE

            this.listener = listener
            itemView.setOnClickListener(this)
            // The tag carries the item so that onClick can pass it on.
            itemView.tag = item
            meetingTimeText?.text = item.startTime
            meetingNameText?.text = item.meetingName
            // Only a count of exactly 1 uses the singular string; 0 or 2 and above use the plural.
            // Both take the count, first name and last name.
            if(item.participantCount == 1) {
                participantCountText?.text = hostActivity.getString(R.string.participant_count, item.participantCount, item.firstName, item.lastName)
            }
            else {
                participantCountText?.text = hostActivity.getString(R.string.participants_count, item.participantCount, item.firstName, item.lastName)
            }
            // 0 topics shows the no-agenda text and hides the icon and count. 1 uses the singular
            // string. Every other value, negatives included, uses the plural string.
            when (item.topicCount) {
                0 -> {
                    noAgendaText?.visibility = View.VISIBLE
                    agendaIcon?.visibility = View.GONE
                    topicsCountText?.visibility = View.GONE
                }
                1 -> {
                    noAgendaText?.visibility = View.GONE
                    agendaIcon?.visibility = View.VISIBLE
                    topicsCountText?.visibility = View.VISIBLE
                    topicsCountText?.text = hostActivity.getString(R.string.topic_count, item.topicCount)
                }
                else -> {
                    noAgendaText?.visibility = View.GONE
                    agendaIcon?.visibility = View.VISIBLE
                    topicsCountText?.visibility = View.VISIBLE
                    topicsCountText?.text = hostActivity.getString(R.string.topics_count, item.topicCount)
                }
            }
            // The meeting icon is shown only for recurring meetings.
            if(item.isRecurring)
                meetingIcon?.visibility = View.VISIBLE
            else
                meetingIcon?.visibility = View.GONE
        } else if (item is MeetingNoItemModel) {
            setContentVisibility(View.GONE)
            noEventsText?.visibility = View.VISIBLE
            // Clears the click listener and tag so placeholder rows don't react to taps and hold
            // no stale meeting.
            itemView.setOnClickListener(null)
            itemView.tag = null
            // Priority is compared with the ordinal of CUSTOM_UPCOMING_MEETING to choose the
            // upcoming-events message; any other priority gets the generic one.
            when(item.getPriority()) {
                ListItem.ItemType.CUSTOM_UPCOMING_MEETING.ordinal -> noEventsText?.text = hostActivity.getString(R.string.no_upcoming_events)
                else -> noEventsText?.text = hostActivity.getString(R.string.no_events)
            }
        }
    }

    override fun onClick(v: View?) {
        // A null tag is passed as a null item; the position is the holder's current one.
        listener?.onItemClick(this, v?.tag as ListItem?, this.position, v)
    }
}
