/*
 * One callback that tells an implementer to expand or collapse its input.
 */
package app.meeting.holders;

public interface TakeawayModeListener {
    void setInputExpanded(boolean isExpanded);
}
