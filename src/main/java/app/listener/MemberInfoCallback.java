package app.listener;

import app.model.IntRange;

/**
 * Told of an action item's new state (UpdateStateTask).
 */
public interface MemberInfoCallback {
    void onRangeUpdated(IntRange range);
}
