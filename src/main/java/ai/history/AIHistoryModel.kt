/*
 * List item pairing a description with an optional, initially null list of history rows.
 */
package ai.history

import app.list.ListItem

data class AIHistoryModel (val description:String):ListItem(){
   var historyItems:ArrayList<ListItem>? = null
}
