package app.epa;

import app.list.ListItem;
import app.meeting.holders.MeetingTopic;
import app.model.FileInfo;

import java.util.ArrayList;

/**
 * Full meeting record used as a list item. Only notes, meetingPriority and read have defaults,
 * and every other reference stays null until set.
 */
public class MeetingDetails extends ListItem {


	private String title;
	private String meetingId;
    private String date;
    private String time;
    private String room;
    private String organizer;
    private String endTime;
    private String subject;
    private String url2;
    private String startTime;
    private String notes = "";
    private String address;
    private String location;        //meeting place
    private String status;
    /**
     * Stays -1 until setMeetingPriority stores a value.
     */
    private int meetingPriority = -1;
    private boolean read = false;
    private boolean favorite;
    private String email;
    private boolean isPublic;
    private String color;
    private ArrayList<ListItem> attendees;
	private boolean attending;
	private boolean locked;
	private ArrayList<FileInfo> attachments;
    /**
     * Holds a MeetingTopic, whatever the field is called.
     */
    private MeetingTopic recurrence;
	public MeetingDetails() {
	}

    public String getNotes() {
        return notes;
    }

    public String getOrganizer() {

		return organizer;
	}

	/**
	 * Returns the stored list itself, so changes made by callers show up in this object.
	 */
	public ArrayList<FileInfo> getAttachments() {
        return attachments;
    }
    public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}


    /**
     * Returns the stored list itself, so changes made by callers show up in this object.
     */
    public ArrayList<ListItem> getAttendees() {
        return attendees;
    }

    public String getTitle() {
        return title;
    }

    public MeetingTopic getRecurrence() {
        return recurrence;
    }

    public boolean isAttending() {
        return attending;
    }

    public boolean isFavorite() {
		return favorite;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isPublic() {
		return isPublic;
	}

    public void setLocation(String location) {
        this.location = location;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setAttending(boolean attending) {
		this.attending = attending;
	}

	public void setFavorite(boolean favorite) {

        this.favorite = favorite;
	}



	/**
	 * The value is stored into subject whatever the parameter is called.
	 */
	public void setSubject(String gmailSubject) {
		this.subject= gmailSubject;
	}

	public void setOrganizer(String organizer) {

		this.organizer = organizer;
	}

	public void setAttachments(ArrayList<FileInfo> attachments) {
            this.attachments = attachments;
	}

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAttendees(ArrayList<ListItem> attendees) {
        this.attendees = attendees;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * The value is stored in url2.
     */
    public void setUrl(String url) {
        this.url2 = url;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setMeetingPriority(int priority) {
        this.meetingPriority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * Sets the field that isPublic() returns.
     */
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setRecurrence(MeetingTopic recurrence) {
        this.recurrence = recurrence;
    }

    private boolean takeaway;

    public void setTakeaway(boolean takeaway) {
        this.takeaway = takeaway;
    }

    private String addedBy;
    private String access;
    private String createdAt;
    private String modifiedAt;
    private String position;
    private String meetingPosition;
    private String meetingType;
    private String meetingStatus;
    private String teamId;
    private String attachCount;
    private String pictureUrl;
    private int state;

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setMeetingPosition(String meetingPosition) {
        this.meetingPosition = meetingPosition;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    public void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setAttachCount(String attachCount) {
        this.attachCount = attachCount;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setState(int state) {
        this.state = state;
    }
}
