package app.model;

import app.list.ListItem;

/**
 * Contact details
 */
public class Contact extends ListItem {
    /**
     * name holds the first name and value the last name. Both stay null until their setters
     * are called.
     */
    private String value;
    private String name;

    /**
     * Set first name
     *
     * @param firstName
     */
    public void setFirstName(String firstName) {
        this.name = firstName;
    }

    /**
     * Set last name
     *
     * @param lastName
     */
    public void setLastName(String lastName) {
        this.value = lastName;
    }


}
