package app.model;

import java.util.List;

/**
 * The work streams (X) and members (Y) of the user.
 */
public class Library {
    private List<Chapter> x;
    private List<Header> y;
    private String defaultWorkspaceId;

    public List<Chapter> getX() {
        return x;
    }

    public void setX(List<Chapter> x) {
        this.x = x;
    }

    public List<Header> getY() {
        return y;
    }

    public void setY(List<Header> y) {
        this.y = y;
    }

    public String getDefaultWorkspaceId() {
        return defaultWorkspaceId;
    }

    public void setDefaultWorkspaceId(String defaultWorkspaceId) {
        this.defaultWorkspaceId = defaultWorkspaceId;
    }
}
