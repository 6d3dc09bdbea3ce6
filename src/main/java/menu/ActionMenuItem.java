package menu;

/**
 * One row of an ActionMenu or of a board column menu: its title and an action id.
 */
public class ActionMenuItem {

    private final String title;
    private int actionId;

    public ActionMenuItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getActionId() {
        return actionId;
    }
}
