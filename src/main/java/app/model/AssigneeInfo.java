package app.model;

import app.list.ListItem;

/**
 * Assignee details
 */
public class AssigneeInfo extends ListItem {
    private int number;
    private String name;
    /**
     * contact starts as an empty Contact, not null. setZ(null) replaces it with null.
     */
    private Contact contact = new Contact();

    /**
     * Set name
     *
     * @param name
     */
    public void setY(String name) {
        this.name = name;
    }

    /**
     * Set number
     *
     * @param number
     */
    public void setX(int number) {
        this.number = number;
    }

    /**
     * Set contact
     *
     * @param contact
     */
    public void setZ(Contact contact) {
        this.contact = contact;
    }

}
