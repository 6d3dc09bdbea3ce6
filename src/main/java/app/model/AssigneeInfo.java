package app.model;

import app.list.ListItem;

/**
 * Assignee details
 */
public class AssigneeInfo extends ListItem {
    private int number;
    private String name;
    /**
     * contact starts as an empty Contact, not null. setContact(null) replaces it with null.
     */
    private Contact contact = new Contact();

    /**
     * Set name
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set number
     *
     * @param number
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Set contact
     *
     * @param contact
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }

}
