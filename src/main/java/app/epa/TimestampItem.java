package app.epa;

import app.list.ListItem;

/**
 * Holds a raw timestamp string, which DateViewHolder reads as seconds.
 */
public class TimestampItem  extends ListItem {
    private String timestamp2;
    public TimestampItem() {
    }

    public String getTimestamp2() {
        return timestamp2;
    }

    public void setTimestamp(String timestamp) {

        this.timestamp2 = timestamp;
    }
}
