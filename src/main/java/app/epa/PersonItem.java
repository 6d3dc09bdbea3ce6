/*
 * Holds a person's first, middle and last name as a ListItem, stored exactly as given. The middle
 * name can be set but has no getter here.
 */
package app.epa;

import app.list.ListItem;

public class PersonItem extends ListItem {

    private String firstName;
    private String middleName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
