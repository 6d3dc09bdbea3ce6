/*
 * List item with name, team, image, selection and note fields filled one by one through setters;
 * only the names, team id, image URL and selection flag are readable here.
 */
package app.epa;

import app.list.ListItem;

public class MeetingItem2 extends ListItem {
    /**
     * These string fields start empty, so their getters return empty text rather than null unless
     * a setter stores null.
     */
    private String meetingId = "";
    private String organizer = "";
    private String teamId = "";
    private String imageUrl = "";
    private String firstName = "";
    private String lastName = "";
    private String subtitle = "";
    private boolean selected = false;
    private String note = "";

    public MeetingItem2() {

    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTeamId() {
        return teamId;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setNote(String note) {
        this.note = note;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Selection is a plain flag; nothing here clears the selection of other items.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**
     * Stores into imageUrl, which getImageUrl returns unchanged.
     */
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    /**
     * Unlike the fields above, these four have no initializer and stay null until their setters
     * run.
     */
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
