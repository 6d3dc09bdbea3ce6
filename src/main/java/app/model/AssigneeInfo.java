package app.model;

import app.list.ListItem;

/**
 * Assignee details
 */
public class AssigneeInfo extends ListItem {
    /**
     * number holds the user id and name the email.
     */
    private int number;
    private String name;
    /**
     * contact starts as an empty Contact, not null. setContact(null) replaces it with null.
     */
    private Contact contact = new Contact();

    /**
     * Set email
     *
     * @param email
     */
    public void setEmail(String email) {
        this.name = email;
    }

    /**
     * Set user id
     *
     * @param userId
     */
    public void setUserId(int userId) {
        this.number = userId;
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
