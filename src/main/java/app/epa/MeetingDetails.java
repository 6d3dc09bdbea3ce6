/*
 * Mutable data holder for a meeting, carrying people, timing, place, status flags, takeaways,
 * attachments and an extra MeetingTopic, and extending ListItem so it can sit in the app's lists.
 * Values only enter through setters, and getters cover just a subset of the fields. Reference
 * values such as the lists and the topic are stored as passed, so callers sharing them see each
 * other's changes.
 */
package app.epa;

import app.list.ListItem;
import app.meeting.holders.MeetingTopic;
import app.model.FileInfo;

import java.util.ArrayList;

/**
 * Full meeting record used as a list item. Only actionItemId, meetingPriority and read have defaults,
 * and every other reference stays null until set.
 */
public class MeetingDetails extends ListItem {


	/**
	 * Free-form string returned by getTag and set by setTag with no checks.
	 */
	private String tag;
	private String meetingId;
    private String firstName;
    private String lastName;
    private String room;
    private String description;
    private String endTime;
    private String subject;
    private String url;
    private String startTime;
    /**
     * Because of the empty-string start, getActionItemId returns empty text rather than null
     * unless null is set explicitly.
     */
    private String actionItemId = "";
    private String address;
    private String location;        //meeting place
    private String status;
    /**
     * Stays -1 until setMeetingPriority stores a value.
     */
    private int meetingPriority = -1;
    private boolean read = false;
    private boolean editable;
    private String email;
    /**
     * Read through isPublic and written through setPublic, following the boolean-property naming
     * pattern.
     */
    private boolean isPublic;
    private String color;
    /**
     * Takeaway entries as generic list items, independent of the boolean takeaway flag declared
     * further down.
     */
    private ArrayList<ListItem> takeaways;
	private boolean deletable;
	private boolean locked;
	/**
	 * Kept by reference; getAttachments returns this same list, so edits through it change this
	 * record.
	 */
	private ArrayList<FileInfo> attachments;
    /**
     * Returned as the same object by getExtraDetails; nothing here copies or validates it.
     */
    private MeetingTopic extraDetails;
	/**
	 * No-argument constructor; every value is filled in afterwards through the setters.
	 */
	public MeetingDetails() {
	}

    public String getActionItemId() {
        return actionItemId;
    }

    public String getDescription() {

		return description;
	}

	public ArrayList<FileInfo> getAttachments() {
        return attachments;
    }
    public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}


    /**
     * Returns the stored list itself, possibly null, so callers should check before iterating.
     */
    public ArrayList<ListItem> getTakeaways() {
        return takeaways;
    }

    public String getTag() {
        return tag;
    }

    public MeetingTopic getExtraDetails() {
        return extraDetails;
    }

    /**
     * Deletable, editable and locked are independent flags; nothing here makes one imply another.
     */
    public boolean isDeletable() {
        return deletable;
    }

    public boolean isEditable() {
		return editable;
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


    /**
     * Overwrites the empty default; passing null makes getActionItemId return null.
     */
    public void setActionItemId(String actionItemId) {
        this.actionItemId = actionItemId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public void setEditable(boolean editable) {

        this.editable = editable;
	}



	public void setSubject(String subject) {
		this.subject= subject;
	}

	public void setDescription(String description) {

		this.description = description;
	}

	/**
	 * No copy is made, so the caller and this record share one list.
	 */
	public void setAttachments(ArrayList<FileInfo> attachments) {
            this.attachments = attachments;
	}

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTakeaways(ArrayList<ListItem> takeaways) {
        this.takeaways = takeaways;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setUrl(String url) {
        this.url = url;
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

    /**
     * Any int is accepted, including negatives such as the -1 start value; no range check is made.
     */
    public void setMeetingPriority(int priority) {
        this.meetingPriority = priority;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setExtraDetails(MeetingTopic extraDetails) {
        this.extraDetails = extraDetails;
    }

    private boolean takeaway;

    public void setTakeaway(boolean takeaway) {
        this.takeaway = takeaway;
    }

    /**
     * The fields below are plain strings with no parsing, so values such as createdAt or
     * attachCount are kept as text.
     */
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
    /**
     * Primitive int, so it reads 0 until setState runs, unlike meetingPriority's -1.
     */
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
