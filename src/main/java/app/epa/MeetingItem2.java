package app.epa;

import app.list.ListItem;

/**
 * Plain holder for a meeting row. Every string field starts empty rather than null, but a setter
 * stores whatever it is given, null included.
 */
public class MeetingItem2 extends ListItem {
    private String meetingId = "";
    private String organizer = "";
    private String date = "";
    private String imageUrl = "";
    private String time = "";
    private String place = "";
    private String subtitle = "";
    private boolean selected = false;
    private String note = "";

    public MeetingItem2() {

    }

    public String getTime() {
        return time;
    }

    public String getPlace() {
        return place;
    }

    public String getDate() {
        return date;
    }

    public boolean isSelected() {
        return selected;
    }


    /**
     * The value is stored into note whatever the parameter is called.
     */
    public void setNote(String content) {
        this.note = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    private String value;
    private String teamName;
    private String role;
    private String access;

    public void setValue(String value) {
        this.value = value;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
