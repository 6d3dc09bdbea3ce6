/*
 * Holds one schedule entry for a ListItem list: a title, an owner, three rating texts (engagement,
 * performance, alignment), a competency and the meeting id it belongs to. The six text fields
 * start as "" so their getters never return null before a setter runs, but meetingId starts as
 * null.
 */
package app.epa;

import app.list.ListItem;

public class ScheduleItem extends ListItem {

    private String title = "";
    private String owner = "";
    private String engagement = "";
    private String performance = "";
    private String alignment = "";
    private String competency = "";

    public String getAlignment() {
        return alignment;
    }

    public String getCompetency() {
        return competency;
    }

    public String getEngagement() {
        return engagement;
    }

    public String getOwner() {
        return owner;
    }

    public String getPerformance() {
        return performance;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setCompetency(String competency) {
        this.competency = competency;
    }

    public void setEngagement(String engagement) {
        this.engagement = engagement;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    /**
     * Written only through setMeetingId; like title, it has no getter in this class.
     */
    private String meetingId;

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
}
