/*
 * Holds one meeting list row: ids, name, start and end time, counts, organizer name, recurrence
 * and type; only meetingId can change.
 */
package app.meetings

import app.list.ListItem

data class MeetingModel(var meetingId: String, val eventId: String, val meetingName: String, val startTime: String,
                        val endTime: Long, val topicCount: Int, val participantCount: Int,
                        val dayOfTheWeek: String, val firstName: String, val lastName: String,
                        val isRecurring: Boolean, val meetingType: Int) : ListItem()
