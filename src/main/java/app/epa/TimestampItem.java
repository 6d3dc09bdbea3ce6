/*
 * List item holding one raw timestamp string; setTimestamp writes the value that
 * getTimestampString returns, unparsed.
 */
package app.epa;

import app.list.ListItem;

public class TimestampItem  extends ListItem {
    private String timestampString;
    public TimestampItem() {
    }

    public String getTimestampString() {
        return timestampString;
    }

    public void setTimestamp(String timestamp) {

        this.timestampString = timestamp;
    }
}
