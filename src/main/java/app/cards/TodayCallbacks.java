package app.cards;

/**
 * What the create dialog of the Today and meeting lists calls back on its host. Hosts that offer
 * no action item keep the empty default.
 */
public interface TodayCallbacks {

    default void onCreateActionItem() {
    }

    void onCreateMeeting();

    void onCreateOneOnOne();

    void onRefresh();
}
