/*
 * Marks the meeting list as empty with a list item whose flag defaults to true.
 */
package app.meetings

import app.list.ListItem

data class MeetingNoItemModel(val noItem: Boolean = true) : ListItem()
