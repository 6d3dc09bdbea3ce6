/*
 * Fills one history row: the created-at text goes to its own view, and the user name and history
 * text go to the other, joined by a single space.
 */
package ai.history

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.list.BaseViewHolder
import app.list.ListItem
import app.list.MultiTypeAdapter
import com.brilalor.android.app.R

class AIHistoryViewHolder(activityContext: Activity, view: View) : BaseViewHolder(activityContext, view) {
    private var historyTextView = view.findViewById<TextView>(R.id.history_text)
    private var createdAtView = view.findViewById<TextView>(R.id.created_at)
    override fun bind(position: Int, item: ListItem?,listener: MultiTypeAdapter.ItemClickListener2?) {
        // A null item or any other ListItem type leaves both views with whatever text they last
        // held.
        if (item is AIHistoryData){
           createdAtView?.text = item.createdAt
            historyTextView?.text = String.format("%s %s",
            item.userName,
            item.historyText)
        }
    }

}
