/*
 * Holds a date header with today's and tomorrow's dates; headerText sits outside the constructor,
 * so equals, hashCode and copy ignore it.
 */
package app.meetings

import app.list.ListItem

data class MeetingDateHeaderModel(val todayDate: String, val tomorrowDate: String) : ListItem() {
    var headerText: String = ""
}
