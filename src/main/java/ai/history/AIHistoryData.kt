/*
 * List row carrying one history entry's user name, text and creation time.
 */
package ai.history

import app.list.ListItem

data class AIHistoryData(val userName:String,val historyText:String,val createdAt:String):ListItem()
