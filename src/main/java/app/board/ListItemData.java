package app.board;

import app.list.ListItem;

/**
 * EntityBean representing a single record (line item) in a list of data
 */
public class ListItemData extends ListItem {

    /**
     * Holds one row. Fields start as null, 0 or false, except aging, which starts as an empty
     * string, so getAging returns null only if null is set explicitly.
     */
    private String heading;
    private String subHeading;
    private String code;
    private String message;
    private String date;
    private String dueDate;
    private String description;
    private String createdBy;
    /**
     * pageSize and pageIndex are stored as given. Nothing here rejects negative values or keeps
     * the two consistent with each other.
     */
    private int pageSize;
    private int pageIndex;
    private String aging = "";
    /**
     * closed and done are separate flags, and setting one leaves the other alone. status is kept
     * apart from both, and no setter updates another field.
     */
    private boolean closed;
    private String status;
    private boolean done;
    private boolean enabled;
    private String summary;
    private String hint;
    private String url;
    private boolean visible;
    private String ownerId;

    /**
     * @return the heading
     */
    public String getHeading() {
        return heading;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the aging
     */
    public String getAging() {
        return aging;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @return the pageSize
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return the pageIndex
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * @return the dueDate
     */
    public String getDueDate() {
        return dueDate;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the closed
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * @return the done
     */
    public boolean isDone() {
        return done;
    }

    /**
     * @param heading
     *            the heading to set
     */
    public void setHeading(String heading) {
        this.heading = heading;
    }

    /**
     * @param code
     *            the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @param dueDate
     *            the dueDate to set
     */
    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @param pageSize
     *            the pageSize to set
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @param pageIndex
     *            the pageIndex to set
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * @param aging
     *            the aging to set
     */
    public void setAging(String aging) {
        this.aging = aging;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param closed
     *            the closed to set
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * @param done
     *            the done to set
     */
    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * @param subHeading
     *            the subHeading to set
     */
    public void setSubHeading(String subHeading) {
        this.subHeading = subHeading;
    }

    /**
     * @param createdBy
     *            the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getDescription() {
        return description;
    }
}
