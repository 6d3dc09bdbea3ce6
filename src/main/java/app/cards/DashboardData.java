/*
 * Holds the two row lists that DashboardFilter builds for the dashboard: action-item rows and
 * meeting rows, each usually starting with a header row.
 */
package app.cards;

import app.list.ListItem;

import java.util.List;

public class DashboardData extends ListItem {

    private List<ListItem> actionItems;
    /**
     * Left null by DashboardFilter.parseTodayData when new meetings are enabled.
     */
    private List<ListItem> meetings;
    private int sectionIndex = 0;

    public List<ListItem> getActionItems() {
        return actionItems;
    }

    public List<ListItem> getMeetings() {
        return meetings;
    }

    public void setActionItems(List<ListItem> actionItems) {
        this.actionItems = actionItems;
    }

    public void setMeetings(List<ListItem> meetings) {
        this.meetings = meetings;
    }
}
