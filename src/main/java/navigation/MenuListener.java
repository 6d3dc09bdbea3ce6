package navigation;

/**
 * Told which side-menu entry was chosen: its list position, or 100 for search.
 */
public interface MenuListener {
    void onMenuItemSelected(int index);
}
