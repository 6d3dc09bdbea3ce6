/*
 * A container for the user's work streams as Chapter rows and the members as Header rows, plus a
 * default workspace id.
 */
package app.model;

import java.util.List;

/**
 * The work streams and members of the user.
 */
public class Library {
    private List<Chapter> workstreams;
    private List<Header> members;
    /**
     * Kept as a String, unlike the int ids elsewhere in the model, and null until set.
     */
    private String defaultWorkspaceId;

    public List<Chapter> getWorkstreams() {
        return workstreams;
    }

    public void setWorkstreams(List<Chapter> workstreams) {
        this.workstreams = workstreams;
    }

    public List<Header> getMembers() {
        return members;
    }

    public void setMembers(List<Header> members) {
        this.members = members;
    }

    public String getDefaultWorkspaceId() {
        return defaultWorkspaceId;
    }

    public void setDefaultWorkspaceId(String defaultWorkspaceId) {
        this.defaultWorkspaceId = defaultWorkspaceId;
    }
}
