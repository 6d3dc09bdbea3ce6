package app.epa;

import app.list.ListItem;

/**
 * Every text field starts as "" rather than null, so each getter returns an empty string until its
 * setter is called.
 */
public class ScheduleItem extends ListItem {

    private String title = "";
    private String subtitle = "";
    private String note = "";
    private String date = "";
    private String startTime = "";
    private String endTime = "";

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNote() {
        return note;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDate() {
        return date;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setNote(String note) {
        this.note = note;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    private String meetingId;

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
}
