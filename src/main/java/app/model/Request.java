package app.model;

import app.list.ListItem;

/**
 * An action item of a team member: X is the id, Y the owner, Z the description.
 */
public class Request extends ListItem {
    private int x;
    private int y;
    private String z;
    private long startTime;
    private int retryCount;
    private long timestamp3;
    private int statusCode;
    private int priority4;
    private String method;
    private int flags;
    private long deadline;
    private int timeout;
    private int maxRetries;
    private int attempts;
    private String body;
    private int code;
    private int size;
    private int count;
    private String workStream;
    private String etag;
    private String cookie;
    private String auth;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getTimestamp3() {
        return timestamp3;
    }

    public void setTimestamp3(long timestamp3) {
        this.timestamp3 = timestamp3;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getPriority4() {
        return priority4;
    }

    public void setPriority4(int priority4) {
        this.priority4 = priority4;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getWorkStream() {
        return workStream;
    }

    public void setWorkStream(String workStream) {
        this.workStream = workStream;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
