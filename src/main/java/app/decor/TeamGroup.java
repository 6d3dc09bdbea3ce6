/*
 * Adds a team name to ListItem; ObjectivesRequest fills one in for each team it parses.
 */
package app.decor;

import app.list.ListItem;

public class TeamGroup extends ListItem{
    private String teamName;

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
