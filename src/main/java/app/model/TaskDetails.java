package app.model;

import android.text.TextUtils;

import app.list.ListItem;

import java.util.List;
import java.util.TreeMap;

/**
 * Task details
 */
public class TaskDetails extends ListItem {
    /**
     * Fields with no initializer start as null, 0 or false until a setter runs. Only comment,
     * activityTitle, detail and subtitle start as "".
     */
    private String userFullName;
    private String deadline;
    private boolean admin;
    private boolean coManager;

    /**
     * TreeMap keeps the integer keys in ascending order, so iterating groups always visits the
     * lowest key first. It starts empty rather than null.
     */
    private TreeMap<Integer, List<TaskItem>> groups = new TreeMap<>();
    private String reference;
    private String summary;
    private int teamId;
    private int activityId;
    private String remark;

    private String type;

    private String meetingId;
    private String meetingType;
    /**
     * comment, activityTitle, detail and subtitle default to "" and their setters reject empty or
     * "null" input, so their getters return "" instead of null until a real value arrives.
     */
    private String comment = "";

    private String activityTitle = "";
    private String detail = "";
    private String subtitle = "";

    private String goalId;
    private long time;
    private boolean showEmoji;
    private int ownerId;
    private String taskId;

    private String objectId;
    private String actionType;
    private String objectType;

    private int userId;

    private String metricId;

    private String userPic;
    private String icon;
    private String iconName;

    /**
     * Get actionType.
     *
     * @return actionType
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * Get activityId.
     *
     * @return activityId
     */
    public int getActivityId() {
        return activityId;
    }

    /**
     * Get activityTitle
     *
     * @return activityTitle
     */
    public String getActivityTitle() {
        return activityTitle;
    }

    /**
     * Get groups
     *
     * @return groups
     */
    public TreeMap<Integer, List<TaskItem>> getGroups() {
        // Returns the stored map itself, so changes made by the caller change this object's
        // groups.
        return groups;
    }

    /**
     * Get detail
     *
     * @return detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     * Get goalId
     *
     * @return goalId
     */
    public String getGoalId() {
        return goalId;
    }

    /**
     * Get summary
     *
     * @return summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Get meetingId
     *
     * @return meetingId
     */
    public String getMeetingId() {
        return meetingId;
    }

    /**
     * Get meetingType
     *
     * @return meetingType
     */
    public String getMeetingType() {
        return meetingType;
    }

    /**
     * Get metricId
     *
     * @return metricId
     */
    public String getMetricId() {
        return metricId;
    }

    /**
     * Get objectId
     *
     * @return objectId
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * Get objectType
     *
     * @return objectType
     */
    public String getObjectType() {
        return objectType;
    }

    /**
     * Get ownerId
     *
     * @return ownerId
     */
    public int getOwnerId() {
        return ownerId;
    }

    /**
     * Get showEmoji
     *
     * @return showEmoji
     */
    public boolean getShowEmoji() {
        return showEmoji;
    }

    /**
     * Get subtitle
     *
     * @return subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Get teamId
     *
     * @return teamId
     */
    public int getTeamId() {
        return teamId;
    }

    /**
     * Get comment
     *
     * @return comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Get time
     *
     * @return time
     */
    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getReference() {
        return reference;
    }

    public boolean getAdmin() {
        return admin;
    }

    public boolean getCoManager() {
        return coManager;
    }

    /**
     * Set actionType
     *
     * @param actionType
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * Set activityId
     *
     * @param activityId
     */
    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    /**
     * Set activityTitle, ignoring empty and "null" values
     *
     * @param activityTitle
     */
    public void setActivityTitle(String activityTitle) {
        // Null, empty or the literal text "null" leaves the current value untouched, so the field
        // can never be cleared back to "" through this setter. For example, setActivityTitle("a")
        // then setActivityTitle("null") keeps "a".
        if (!TextUtils.isEmpty(activityTitle) && !"null".equals(activityTitle)) {
            this.activityTitle = activityTitle;
        }
    }

    /**
     * Set admin
     *
     * @param admin
     */
    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * Set coManager
     *
     * @param coManager
     */
    public void setCoManager(boolean coManager) {
        this.coManager = coManager;
    }

    /**
     * Set deadline
     *
     * @param deadline
     */
    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    /**
     * Set groups
     *
     * @param groups
     */
    public void setGroups(TreeMap<Integer, List<TaskItem>> groups) {
        // Keeps the given map without copying it. Passing null is accepted and makes getGroups
        // return null.
        this.groups = groups;
    }

    /**
     * Set detail, ignoring empty and "null" values
     *
     * @param detail
     */
    public void setDetail(String detail) {
        // Same filter as setActivityTitle: null, empty or "null" keeps the previous detail.
        if (!TextUtils.isEmpty(detail) && !"null".equals(detail)) {
            this.detail = detail;
        }
    }

    /**
     * Set goalId
     *
     * @param goalId
     */
    public void setGoalId(String goalId) {
        this.goalId = goalId;
    }

    /**
     * Get id
     *
     * @return taskId
     */
    public String getId() {
        // The id is taskId, which is written only by setTaskId.
        return taskId;
    }

    /**
     * Set remark
     *
     * @param remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Set summary
     *
     * @param summary
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Set taskId
     *
     * @param taskId
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Set meetingId
     *
     * @param meetingId
     */
    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    /**
     * Set meetingType
     *
     * @param meetingType
     */
    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    /**
     * Set metricId
     *
     * @param metricId
     */
    public void setMetricId(String metricId) {
        this.metricId = metricId;
    }

    /**
     * Set objectId
     *
     * @param objectId
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Set objectType
     *
     * @param objectType
     */
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    /**
     * Set ownerId
     *
     * @param ownerId
     */
    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Set showEmoji
     *
     * @param showEmoji
     */
    public void setShowEmoji(boolean showEmoji) {
        this.showEmoji = showEmoji;
    }

    /**
     * Set subtitle, ignoring empty and "null" values
     *
     * @param subtitle
     */
    public void setSubtitle(String subtitle) {
        // Same filter as setActivityTitle: null, empty or "null" keeps the previous subtitle.
        if (!TextUtils.isEmpty(subtitle) && !"null".equals(subtitle)) {
            this.subtitle = subtitle;
        }
    }

    /**
     * Set teamId
     *
     * @param teamId
     */
    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    /**
     * Set comment, ignoring empty and "null" values
     *
     * @param comment
     */
    public void setComment(String comment) {
        // Same filter as setActivityTitle: null, empty or "null" keeps the previous comment.
        if (!TextUtils.isEmpty(comment) && !"null".equals(comment)) {
            this.comment = comment;
        }
    }

    /**
     * Set time
     *
     * @param time
     */

    public void setTime(long time) {
        this.time = time;

    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconName() {
        return iconName;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

}
