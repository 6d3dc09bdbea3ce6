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
     * email, detail and subtitle start as "".
     */
    private String token;
    private String deadline;
    private boolean enabled;
    private boolean visible;

    /**
     * TreeMap keeps the integer keys in ascending order, so iterating groups always visits the
     * lowest key first. It starts empty rather than null.
     */
    private TreeMap<Integer, List<TaskItem>> groups = new TreeMap<>();
    private String reference;
    private String summary;
    private int offset;
    private int activityId;
    private String remark;

    private String type;

    private String status;
    private String category;
    /**
     * comment, email, detail and subtitle default to "" and their setters reject empty or "null"
     * input, so their getters return "" instead of null until a real value arrives.
     */
    private String comment = "";

    private String email = "";
    private String detail = "";
    private String subtitle = "";

    private String ownerName;
    private long time;
    private boolean pinned;
    private int pages;
    private String taskId;

    private String link;
    private String title;
    private String note;

    private int version;

    private String channel;

    private String userPic;
    private String icon;
    private String iconName;

    /**
     * Get title.
     *
     * @return title
     */
    public String getTitle() {
        return title;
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
     * Get email
     *
     * @return email
     */
    public String getEmail() {
        return email;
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
     * Get ownerName
     *
     * @return ownerName
     */
    public String getOwnerName() {
        return ownerName;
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
     * Get status
     *
     * @return status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Get category
     *
     * @return category
     */
    public String getCategory() {
        return category;
    }

    /**
     * Get channel
     *
     * @return channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Get link
     *
     * @return link
     */
    public String getLink() {
        return link;
    }

    /**
     * Get note
     *
     * @return note
     */
    public String getNote() {
        return note;
    }

    /**
     * Get pages
     *
     * @return pages
     */
    public int getPages() {
        return pages;
    }

    /**
     * Get pinned
     *
     * @return pinned
     */
    public boolean getPinned() {
        return pinned;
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
     * Get offset
     *
     * @return offset
     */
    public int getOffset() {
        return offset;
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

    public int getVersion() {
        return version;
    }

    public String getToken() {
        return token;
    }

    public String getReference() {
        return reference;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * Set title
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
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
     * Set email, ignoring empty and "null" values
     *
     * @param email
     */
    public void setEmail(String email) {
        // Null, empty or the literal text "null" leaves the current value untouched, so the field
        // can never be cleared back to "" through this setter. For example, setEmail("a@b") then
        // setEmail("null") keeps "a@b".
        if (!TextUtils.isEmpty(email) && !"null".equals(email)) {
            this.email = email;
        }
    }

    /**
     * Set enabled
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Set visible
     *
     * @param visible
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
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
        // Same filter as setEmail: null, empty or "null" keeps the previous detail.
        if (!TextUtils.isEmpty(detail) && !"null".equals(detail)) {
            this.detail = detail;
        }
    }

    /**
     * Set ownerName
     *
     * @param ownerName
     */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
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
     * Set status
     *
     * @param status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Set category
     *
     * @param category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Set channel
     *
     * @param channel
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Set link
     *
     * @param link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Set note
     *
     * @param note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Set pages
     *
     * @param pages
     */
    public void setPages(int pages) {
        this.pages = pages;
    }

    /**
     * Set pinned
     *
     * @param pinned
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Set subtitle, ignoring empty and "null" values
     *
     * @param subtitle
     */
    public void setSubtitle(String subtitle) {
        // Same filter as setEmail: null, empty or "null" keeps the previous subtitle.
        if (!TextUtils.isEmpty(subtitle) && !"null".equals(subtitle)) {
            this.subtitle = subtitle;
        }
    }

    /**
     * Set offset
     *
     * @param offset
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Set comment, ignoring empty and "null" values
     *
     * @param comment
     */
    public void setComment(String comment) {
        // Same filter as setEmail: null, empty or "null" keeps the previous comment.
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

    public void setVersion(int version) {
        this.version = version;
    }

    public void setToken(String token) {
        this.token = token;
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
