package app.model;

import java.util.List;

/**
 * The teams I own (primary) and the teams I belong to (secondary).
 */
public class ItemGroup {
    private List<TeamItem> primary;
    private List<TeamItem> secondary;

    public List<TeamItem> getPrimary() {
        return primary;
    }

    public void setPrimary(List<TeamItem> primary) {
        this.primary = primary;
    }

    public List<TeamItem> getSecondary() {
        return secondary;
    }

    public void setSecondary(List<TeamItem> secondary) {
        this.secondary = secondary;
    }
}
