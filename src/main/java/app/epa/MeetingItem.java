/*
 * Holds one meeting's data so it can be shown in a ListItem list; MeetingFragment casts clicked
 * rows to this type to read the id and meeting type. Every accessor is a plain read or write of
 * one field, with no validation, parsing or derived values. Nested collections are kept as
 * ListItem lists, and free-form data as org.json objects, stored by reference. Several fields that
 * look related are independent: fullName is not built from firstName and lastName, and
 * setRepeatInterval does not change interval. Many fields can be written but have no getter in
 * this class.
 */
package app.epa;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.list.ListItem;

public class MeetingItem extends ListItem {
    private String meetingCode;
    private String meetingDate;
    private String summary;
    /**
     * statusCode and statusText are set separately and are never checked against each other; the
     * code defaults to 0.
     */
    private int statusCode;
    private String statusText;
    private String displayTime;
    /**
     * Boolean flags such as closable, deletable, editable and locked default to false until a
     * setter runs.
     */
    private boolean closable;
    private String timeZone;
    /**
     * hostName, host and organizerName are three separate fields; setting one leaves the others
     * unchanged.
     */
    private String hostName;
    private String location;
    private String notes;

    public void setMetadata(JSONObject metadata) {
        // The given JSONObject is stored as is, so later changes to it through another reference
        // also show up through getMetadata.
        this.metadata = metadata;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }


    public JSONObject getMetadata() {
        return metadata;
    }

    /**
     * New items start as not pending; only setPendingSync changes this flag.
     */
    private boolean pendingSync = false;





    private JSONObject metadata;
    /**
     * These list fields stay null until their setters run, so callers of the getters have to allow
     * for null.
     */
    private ArrayList<ListItem> takeaways;

    private ArrayList<ListItem> invitees;
    private ArrayList<ListItem> priorMeetings;

    public void setPriorMeetings(ArrayList<ListItem> priorMeetings) {
        this.priorMeetings = priorMeetings;
    }

    public ArrayList<ListItem> getPriorMeetings() {
        return priorMeetings;
    }

    private ArrayList<ListItem> agendaItems;

    public JSONArray getAttachments() {
        return attachments;
    }

    public void setAttachments(JSONArray attachments) {
        this.attachments = attachments;
    }

    /**
     * Like metadata, the attachments array is kept by reference and is null until setAttachments
     * is called.
     */
    private JSONArray attachments;

    /**
     * Read by isPrivate and written by setPrivate.
     */
    private boolean privateMeeting;

    private boolean deletable;

    private boolean editable;

    /**
     * fullName is stored as given and is not built from firstName and lastName further down.
     */
    private String fullName;
    private String meetingLocation;
    private String startTime;
    private String name;
    private String endTime;

    /**
     * interval and repeatInterval are separate: getInterval returns interval, while
     * setRepeatInterval writes only repeatInterval.
     */
    private String interval;
    private String meetingDay;

    /**
     * MeetingFragment compares this to "1" to pick the 1-on-1 details screen, so a null meetingType
     * cannot be opened from the list.
     */
    private String meetingType;
    private String category;
    private String host;
    private String room;
    private String organizerName;

    private String attachmentUrl;
    private String colorHex;
    private String meetingLink;

    private String lastModified;
    private boolean showTrends;
    private boolean locked;

    private String createdAt;
    private String creator;
    private ArrayList<ListItem> participants;

    private String sharedWith;
    private String ownerName;

    private String priorityLabel;

    private String reminderSetting;

    /**
     * meetingTime, meetingDate, startTime and meetingDateTime are each set on their own; none is
     * computed from another.
     */
    private String meetingTime;

    private String ownerEmail;

    private String trendOwner;

    private String repeatInterval;

    public ArrayList<ListItem> getAgendaItems() {
        return agendaItems;
    }

    public void setAgendaItems(ArrayList<ListItem> agendaItems) {
        this.agendaItems = agendaItems;
    }

    /**
     * Only repeatInterval is changed; getInterval still returns whatever setInterval stored last.
     */
    public void setRepeatInterval(String repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    /**
     * Returns only the value given to setFullName; firstName and lastName do not affect it.
     */
    public String getFullName() {
        return fullName;
    }

    public String getMeetingLocation() {
        return meetingLocation;
    }

    public String getName() {
        return name;
    }

    public String getInterval() {
        return interval;
    }

    public String getMeetingDay() {
        return meetingDay;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setMeetingLocation(String meetingLocation) {
        this.meetingLocation = meetingLocation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setMeetingDay(String meetingDay) {
        this.meetingDay = meetingDay;
    }

    /**
     * Reports the privateMeeting field, which is false until setPrivate(true) is called.
     */
    public boolean isPrivate() {
        return privateMeeting;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setPrivate(boolean privateMeeting) {
        this.privateMeeting = privateMeeting;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTakeaways(ArrayList<ListItem> takeaways) {
        this.takeaways = takeaways;
    }

    public void setInvitees(ArrayList<ListItem> invitees) {
        this.invitees = invitees;
    }

    public ArrayList<ListItem> getTakeaways() {
        return takeaways;
    }

    public ArrayList<ListItem> getInvitees() {
        return invitees;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public boolean isClosable() {
        return closable;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * statusCode can be written but has no getter in this class.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShowTrends() {
        return showTrends;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getRoom() {
        return room;
    }

    public String getCategory() {
        return category;
    }

    public String getHost() {
        return host;
    }

    /**
     * Returns null until setMeetingType runs; MeetingFragment calls equals on this value when a
     * row is clicked.
     */
    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }


    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getOrganizerName() {
        return organizerName;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public void setShowTrends(boolean showTrends) {
        this.showTrends = showTrends;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setTrendOwner(String trendOwner) {
        this.trendOwner = trendOwner;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setOrganizerName(String organizerName) {
        this.organizerName = organizerName;
    }

    public void setPriorityLabel(String priorityLabel) {
        this.priorityLabel = priorityLabel;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public void setMeetingDate(String meetingDate) {
        this.meetingDate = meetingDate;
    }

    public void setReminderSetting(String reminderSetting) {
        this.reminderSetting = reminderSetting;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setSharedWith(String sharedWith) {
        this.sharedWith = sharedWith;
    }

    /**
     * These one-line setters store values that this class provides no getter for.
     */
    public void setMeetingCode(String meetingCode) {this.meetingCode = meetingCode; }

    public void setMeetingLink(String meetingLink) {this.meetingLink = meetingLink; }

    public void setSummary(String summary) {this.summary = summary; }


    public void setNotes(String notes) {this.notes = notes; }

    /**
     * Replaces the whole list reference; no items are merged with an earlier list.
     */
    public void setParticipants(ArrayList<ListItem> participants) {
        this.participants = participants;
    }

    public ArrayList<ListItem> getParticipants() {
        return participants;
    }

    /**
     * Fields from here on are mostly text and are stored verbatim; values such as topicCount,
     * timerCounter and timeSpent stay strings and are never parsed into numbers.
     */
    private String parent;
    private String organizerId;
    private String attendeeId;
    private String teamId;
    private String scheduledAt;
    private String closedAt;
    private String timeSpent;
    private String timerStatus;
    private String preferences;
    private String timerCounter;
    private String firstName;
    private String lastName;
    private String pictureUrl;
    private String topicCount;
    private String meetingDayText;
    private String meetingDateTime;
    /**
     * The only numeric field in this group; it defaults to 0.
     */
    private int aiCount;
    private String scheduledUntil;
    /**
     * Defaults to false, so a date header is not hidden unless setHideDateHeader(true) is called.
     */
    private boolean hideDateHeader;
    private String trendUserId;
    private String durationText;

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setOrganizerId(String organizerId) {
        this.organizerId = organizerId;
    }

    public void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setScheduledAt(String scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    public void setClosedAt(String closedAt) {
        this.closedAt = closedAt;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    public void setTimerStatus(String timerStatus) {
        this.timerStatus = timerStatus;
    }

    public void setPreferences(String preferences) {
        this.preferences = preferences;
    }

    public void setTimerCounter(String timerCounter) {
        this.timerCounter = timerCounter;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setTopicCount(String topicCount) {
        this.topicCount = topicCount;
    }

    public void setMeetingDayText(String meetingDayText) {
        this.meetingDayText = meetingDayText;
    }

    public void setMeetingDateTime(String meetingDateTime) {
        this.meetingDateTime = meetingDateTime;
    }

    public void setAiCount(int aiCount) {
        this.aiCount = aiCount;
    }

    public void setScheduledUntil(String scheduledUntil) {
        this.scheduledUntil = scheduledUntil;
    }

    public void setHideDateHeader(boolean hideDateHeader) {
        this.hideDateHeader = hideDateHeader;
    }

    public void setTrendUserId(String trendUserId) {
        this.trendUserId = trendUserId;
    }

    /**
     * scheduledAt and scheduledUntil come back exactly as set, with no date parsing.
     */
    public String getScheduledAt() {
        return scheduledAt;
    }

    public String getScheduledUntil() {
        return scheduledUntil;
    }

    public String getOrganizerId() {
        return organizerId;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * Returns false until setHideDateHeader changes it.
     */
    public boolean isHideDateHeader() {
        return hideDateHeader;
    }

    public String getTrendUserId() {
        return trendUserId;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public String getTrendOwner() {
        return trendOwner;
    }

    /**
     * Returns the raw string given to setMeetingDate, with no formatting.
     */
    public String getMeetingDate() {
        return meetingDate;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * The server sends the duration as text; it is kept beside ListItem's numeric duration.
     */
    public void setDuration(String durationText) {
        this.durationText = durationText;
    }
}
