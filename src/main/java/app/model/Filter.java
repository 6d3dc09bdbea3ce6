package app.model;

import java.io.Serializable;

/**
 * A board column of a work stream. The fields x, query and z hold the column name, status and
 * creation time; they keep those names because stored work stream orders are Java-serialized.
 */
public class Filter implements Serializable {
    // Fixed so that blobs stored by earlier versions still deserialize: the value the JVM derived
    // for the class before its accessors got their present names.
    private static final long serialVersionUID = 2990729722329890705L;

    private String id;
    private String x;
    private String query;
    private String z;
    private String title;
    private boolean active;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return x;
    }

    public void setName(String name) {
        this.x = name;
    }

    public void setStatus(String status) {
        this.query = status;
    }

    public String getCreatedAt() {
        return z;
    }

    public void setCreatedAt(String createdAt) {
        this.z = createdAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
