package app.board;

/**
 * One card of a board column as BoardRequest parses it.
 */
public class WorkItem extends ListItemData {
    private String footer;

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
