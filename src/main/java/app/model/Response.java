package app.model;

import app.list.ListItem;

/**
 * An action item of my work and today lists.
 */
public class Response extends ListItem {
    private String description;
    private int state;
    private int statusCode;
    private int pageNo;
    private long startedAt;
    private long finishedAt;
    private int retries;
    private int totalCount;
    private String message;
    private AssigneeInfo meta;
    private Link cursor;
    private String reason;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public long getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(long finishedAt) {
        this.finishedAt = finishedAt;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AssigneeInfo getMeta() {
        return meta;
    }

    public void setMeta(AssigneeInfo meta) {
        this.meta = meta;
    }

    public Link getCursor() {
        return cursor;
    }

    public void setCursor(Link cursor) {
        this.cursor = cursor;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
