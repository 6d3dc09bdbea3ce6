/*
 * Holds one team's record as a ListItem subclass, so it can sit in ListItem lists next to items
 * such as Track and Response. Each accessor stores or returns its field unchanged, with ids and
 * reporting settings kept as ints and names and text kept as Strings.
 */
package app.model;

import app.list.ListItem;

/**
 * A team.
 */
public class TeamItem extends ListItem {
    /**
     * teamId, ownerId, orgId and compId all read 0 until set, and nothing here checks that they
     * refer to existing records.
     */
    private int teamId;
    private String name;
    private int ownerId;
    /**
     * parent is a String here, as it is in Response; no parsing to an id happens in this class.
     */
    private String parent;
    private int orgId;
    private int compId;
    private String description;
    /**
     * The team's state is a String, while Response and Track keep their state as an int; the two
     * are never compared or converted here.
     */
    private String state;
    private String theme;
    private String logo;
    /**
     * The rep fields are plain ints that are stored as given; no schedule is computed from them in
     * this class.
     */
    private int repInterval;
    private int repDay;
    private int repLast;
    private int repType;
    private int memberCount;
    /**
     * Kept apart from ownerId, so a caller that changes one must set the other too if the two
     * should match.
     */
    private String ownerFullName;

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getCompId() {
        return compId;
    }

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getRepInterval() {
        return repInterval;
    }

    public void setRepInterval(int repInterval) {
        this.repInterval = repInterval;
    }

    public void setRepDay(int repDay) {
        this.repDay = repDay;
    }

    public int getRepLast() {
        return repLast;
    }

    public void setRepLast(int repLast) {
        this.repLast = repLast;
    }

    public void setRepType(int repType) {
        this.repType = repType;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getOwnerFullName() {
        return ownerFullName;
    }

    public void setOwnerFullName(String ownerFullName) {
        this.ownerFullName = ownerFullName;
    }
}
