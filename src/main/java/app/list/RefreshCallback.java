package app.list;

/**
 * Told where a horizontal swipe on a row or panel ended: to the left (onRefresh) or back to the
 * right (onReset).
 */
public interface RefreshCallback {
    void onRefresh();

    void onReset();
}
