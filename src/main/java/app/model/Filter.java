package app.model;

import java.io.Serializable;

/**
 * A board column of a work stream: X is the column name.
 */
public class Filter implements Serializable {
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

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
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
