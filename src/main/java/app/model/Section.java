/*
 * Pairs one Chapter with its list of Track action items. Both start null, and the list is kept by
 * reference, so later changes to it show through getActionItems.
 */
package app.model;

import java.util.List;

/**
 * A work stream with its action items.
 */
public class Section {
    private Chapter workStream;
    private List<Track> actionItems;

    public Chapter getWorkStream() {
        return workStream;
    }

    public void setWorkStream(Chapter workStream) {
        this.workStream = workStream;
    }

    public List<Track> getActionItems() {
        return actionItems;
    }

    public void setActionItems(List<Track> actionItems) {
        this.actionItems = actionItems;
    }
}
