package app.board;

import java.util.List;

import app.list.ListItem;

/**
 * EntityBean representing a single record (line item) in a list of data
 */
public class TeamItem extends ListItem {

    /**
     * Fields start as null or false until set. Nothing here checks that managerId is numeric or
     * that memberCount is non-empty; onTeamClick compares managerId as a string.
     */
    private String memberCount;
    private String managerId;
    private String description;

    private List<ListItem> members;
    private boolean managedTeam;

    private boolean managedTeamAdmin;
    private String teamName;

    public boolean isManagedTeamAdmin() {
        return this.managedTeamAdmin;
    }

    public String getMemberCount() {
        return this.memberCount;
    }

    public List<ListItem> getMembers() {
        return this.members;
    }

    public void setManagedTeam(boolean managedTeam) {
        this.managedTeam = managedTeam;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getManagerId() {
        return this.managerId;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getMembers.
     */
    public void setMembers(List<ListItem> list) {
        this.members = list;
    }

    public boolean isManagedTeam() {
        return this.managedTeam;
    }

    public void setManagedTeamAdmin(boolean managedTeamAdmin) {
        this.managedTeamAdmin = managedTeamAdmin;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
