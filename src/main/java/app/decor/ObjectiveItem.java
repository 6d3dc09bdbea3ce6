/*
 * A mutable ListItem that stores nine string fields exactly as set, null included. No code here
 * reads or converts them, so callers must do any formatting or number parsing themselves.
 */
package app.decor;

import app.list.ListItem;

/**
 * Plain holder of string fields with no parsing or validation. team and totalUpdates have setters
 * but no getters in this class.
 */
public class ObjectiveItem extends ListItem {
    /**
     * Values that look like numbers, such as count and intervalValue, are kept as text, and
     * parsing them is left to whoever reads them.
     */
    private String count;
    private String intervalValue;
    private String narrative;
    private String progress;
    private String metricData;
    private String team;
    /**
     * yesNoValue is kept as a raw string; nothing here limits it to particular codes.
     */
    private String yesNoValue;
    private String intervalUnit;
    private String totalUpdates;

    public String getCount() {
        return count;
    }

    public String getIntervalValue() {
        return intervalValue;
    }

    public String getNarrative() {
        return narrative;
    }

    public String getProgress() {
        return progress;
    }

    public String getMetricData() {
        return metricData;
    }

    public String getYesNoValue() {
        return yesNoValue;
    }

    public String getIntervalUnit() {
        return intervalUnit;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setIntervalValue(String intervalValue) {
        this.intervalValue = intervalValue;
    }

    public void setNarrative(String narrative) {
        this.narrative = narrative;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setMetricData(String metricData) {
        this.metricData = metricData;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setYesNoValue(String yesNoValue) {
        this.yesNoValue = yesNoValue;
    }

    public void setIntervalUnit(String intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    public void setTotalUpdates(String totalUpdates) {
        this.totalUpdates = totalUpdates;
    }
}
