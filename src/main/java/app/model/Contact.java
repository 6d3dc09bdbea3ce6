package app.model;

import app.list.ListItem;

/**
 * Contact details
 */
public class Contact extends ListItem {
    /**
     * Both fields stay null until their setters are called.
     */
    private String value;
    private String name;

    /**
     * Set name
     *
     * @param name
     */
    public void setX(String name) {
        this.name = name;
    }

    /**
     * Set value
     *
     * @param value
     */
    public void setY(String value) {
        this.value = value;
    }


}
