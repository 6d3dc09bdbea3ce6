/*
 * A mutable CacheConfig subtype whose equality and hash rest only on rank and key, with key
 * compared ignoring case. Id, priority, timestamp, duration, counter and label never affect set or
 * map lookups. The remaining fields are plain properties behind getters and setters. nextCounter
 * hands out successive values from a per-instance counter, and a nested enum lists the entry
 * kinds.
 */
package app.list;

import app.request.CacheConfig;

public class ListItem extends CacheConfig {
    private String id;
    private int priority;
    private String key;
    private int rank;
    private long timestamp;
    private long duration;
    private int counter;
    private String label;

    /**
     * Two distinct objects are equal only when they have the same runtime class, equal ranks, and
     * keys that match ignoring case.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        ListItem listItem = (ListItem) object;
        if(rank != listItem.rank) return false;
        // A null key makes distinct instances unequal even when both keys are null; only the
        // identity check above can equate them.
        return key != null && key.equalsIgnoreCase(listItem.key);
    }

    @Override
    public int hashCode() {
        // Starts from rank and folds in each key character after upper- then lower-casing it, the
        // same folding equalsIgnoreCase applies, so keys equal ignoring case hash alike.
        int result = rank;
        if (key != null) {
            for (int i = 0; i < key.length(); i++) {
                // Example: rank 0 and key "Ab" give 97, then 31 * 97 + 98 = 3105; key "aB" also
                // yields 3105.
                result = 31 * result + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
            }
        }
        return result;
    }

    public long nextCounter() {
        // Post-increment returns the value before bumping it, so a new item returns 0 first, then
        // 1.
        return counter++;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDuration() {
        return duration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRank() {
        return rank;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public enum ItemType {
        HEADER, CONTENT, METRIC_CONTENT, COMMENT_CONTENT, WORKSTREAM_CONTENT,
        SEARCH_GOAL, SEARCH_TEAM, SEARCH_USER,
        KR_UPDATE_RANGE, KR_UPDATE_YES_NO, KR_UPDATE_DEFAULT,
        KR_UPDATE_RANGE_ALL, KR_UPDATE_YES_NO_ALL, KR_UPDATE_DEFAULT_ALL,
        TEAM_OBJECTIVES, METRIC_DATA_COMMENT, COMMENT_WORKSTREAM, ORG_OBJECTIVES,
        OBJECTIVE_DETAIL_HEADER, MEETING_LIST_HEADER, MEETING_LIST_CONTENT,
        ONE_ON_ONE_MEMBER, ATTENDEE_USER, ATTENDEE_TEAM, MEETING_TOPIC, MEETING_NOTES,
        MEETING_USER_LIST, MEETING_GOAL, MEETING_AI, MEETING_EPA, PRIOR_MEETINGS,
        AI_PARENT_COMMENT, AI_CHILD_COMMENT, TODAY_ACTION_ITEM, TODAY_MEETING_LIST_CONTENT,
        MEETING_MEMBERS, ADD_MEETING_MEMBERS, MEETING_WORKSTREAM, MEETING_ATTACHMENT,
        MEETING_KEY_RESULT, MEETING_DETAILS_HEADER, MEETING_AGENDA_NOTE_BUTTONS,
        AI_SUB_AI, AI_LOOPED_USER, AI_ADD_TO_LOOP, AI_ATTACHMENT, AI_WORKSTREAM, AI_TEAM,
        VISUAL_BOARD, BOARD_WORKSTREAM, BOARD_SECTION, BOARD_HEADER, BOARD_TEAM,
        GLOBAL_SEARCH, LAZY_LOADING, MEMBER_OBJECTIVES, MEMBER_KEY_RESULTS, NOTIFICATIONS,
        MENU, TEAM_MEMBERS, ACTION_ITEM_LIST, MEMBER_ACTION_ITEM_LIST, MY_WORK_ACTION_ITEM,
        INVITE_TO_TEAM, WS_KR_SOURCE, GROUP_KR_SOURCE, CASCADE_KR_SOURCE, ROLL_UP_OKR_SOURCE,
        MY_KEY_RESULTS, AI_HISTORY, CUSTOM_MEETING,CUSTOM_UPCOMING_MEETING,
        CUSTOM_MEETING_HEADER,CUSTOM_MEETING_NO_ITEM,MY_LIST_ACTION_ITEMS_HEADER,MY_LIST_MEETINGS_HEADER,
        MY_LIST_NO_ACTION_ITEMS;
        /**
         * True only for HEADER; other header-like constants such as BOARD_HEADER or
         * MEETING_LIST_HEADER return false.
         */
        public boolean isHeader() {
           return this == HEADER;
        }
    }

}
