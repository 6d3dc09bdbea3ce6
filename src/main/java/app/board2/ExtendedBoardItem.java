/*
 * Extends a list item with title, description and HTML text fields, offering setters for all three
 * and getters for title and HTML.
 */
package app.board2;

import app.list.ListItem;

public class ExtendedBoardItem extends ListItem {

    private String title;
    private String description;
    private String html;

    public String getTitle() {
        return this.title;
    }

    public String getHtml() {
        return this.html;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
