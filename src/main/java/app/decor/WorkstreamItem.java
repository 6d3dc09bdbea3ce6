/*
 * Holds one workstream row built by WorkstreamLoader: name, team name, workstream, tag and tag
 * team ids, progress, tag type, done and red status counts as strings, and a view flag. Only name,
 * tag team id and workstream id can be read back here; the other values have setters only.
 */
package app.decor;

import app.list.ListItem;

public class WorkstreamItem extends ListItem {
    private String name;
    private String teamName;
    /**
     * Stored as the decimal text of the parsed integer, "0" when the source had none.
     */
    private String wsId;
    private String tagId;
    private String tagTeamId;
    private String progress;
    private String tagType;
    private String done;
    private String redRag;
    private boolean view;

    public String getName() {
        return name;
    }

    public String getTagTeamId() {
        return tagTeamId;
    }

    public String getWsId() {
        return wsId;
    }

    public void setDone(String done) {
        this.done = done;
    }

    public void setView(boolean b) {
        this.view = b;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setRedRag(String redRag) {
        this.redRag = redRag;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagTeamId(String tagTeamId) {
        this.tagTeamId = tagTeamId;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setWsId(String wsId) {
        this.wsId = wsId;
    }

}
