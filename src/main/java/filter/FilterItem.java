package filter;

/**
 * One entry of a FilterTabsView: its label and icon.
 */
public class FilterItem {
    private final String title;
    private final int iconRes;

    public FilterItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
