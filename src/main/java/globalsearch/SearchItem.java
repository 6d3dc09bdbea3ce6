package globalsearch;

import app.list.ListItem;

/**
 * One global search hit. type is "goal", "activity", "member" or "meeting"; a goal whose subtype is
 * "metric" is a key result and opens by metricId; meetingType "1" is a one-on-one.
 */
public class SearchItem extends ListItem {
    private String id;
    private String type;
    private String subtype;
    private String metricId;
    private String meetingType;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getMetricId() {
        return metricId;
    }

    public void setMetricId(String metricId) {
        this.metricId = metricId;
    }

    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
