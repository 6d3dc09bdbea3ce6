/*
 * Styles a date header row by substring match: text containing today's date gets the today format
 * in the theme color, text containing tomorrow's date gets the tomorrow format in gray, and any
 * other text is shown as-is in gray.
 */
package app.meetings

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.list.BaseViewHolder
import app.list.ListItem
import app.list.MultiTypeAdapter
import com.brilalor.android.app.R

class MeetingDateHeaderViewHolder internal constructor(
    activityContext: Activity,
    view: View
) :
    BaseViewHolder(activityContext, view) {

    private var dateTextView: TextView? = view.findViewById(R.id.date_text)

    override fun bind(
        position: Int,
        item: ListItem?,
        itemClickListener: MultiTypeAdapter.ItemClickListener2?
    ) {
        // Items of any other type are ignored, so the view keeps whatever the previous binding
        // set.
        if (item is MeetingDateHeaderModel) {
            // Today is checked first, so a header containing both dates gets the today style.
            if (item.headerText.contains(item.todayDate)) {
                // The full header text is passed as the format argument of the string resource,
                // not replaced by it.
                dateTextView?.text = hostActivity.getString(R.string.todays_date_header, item.headerText)
                dateTextView?.setTextColor(hostActivity.getColor(R.color.app_theme_color))
            } else if(item.headerText.contains(item.tomorrowDate)) {
                dateTextView?.text = hostActivity.getString(R.string.tomorrow_date_header, item.headerText)
                dateTextView?.setTextColor(hostActivity.getColor(R.color.cool_gray_600))
            } else {
                dateTextView?.text = item.headerText
                dateTextView?.setTextColor(hostActivity.getColor(R.color.cool_gray_600))
            }
        }
    }
}
