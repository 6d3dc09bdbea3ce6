package app.model;

/**
 * The tokens of a login (Name the access token, Url the refresh token) and the user (Parent).
 */
public class Holder {
    private String name;
    private String url;
    private String mime;
    private TaskBase parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public TaskBase getParent() {
        return parent;
    }

    public void setParent(TaskBase parent) {
        this.parent = parent;
    }
}
