/*
 * Holds the header fields of a shared board, filled one field at a time through setters. Only
 * name, description and editable have getters here, so the other values can be set from outside
 * but are read back only through members this class inherits or adds elsewhere. The id and row
 * kind come from ListItem.
 */
package app.board2;

import app.list.ListItem;

/**
 * The header of a shared board as BoardDataHandler parses it.
 */
public class Board extends ListItem {
    private String name;
    private String description;
    private String owner;
    private String type;
    /**
     * Creation and modification times stay as the strings the parser supplies; nothing here parses
     * or checks them.
     */
    private String createAt;
    private String modifiedAt;
    private String shareType;
    private String orgId;
    private String status;
    /**
     * preferences is kept as one string and is not split or interpreted here.
     */
    private String preferences;
    /**
     * The owner's name is stored in parts and as fullName; nothing here derives one from the
     * others, so each setter must be called on its own.
     */
    private String firstname;
    private String lastname;
    private String fullName;
    /**
     * Defaults to false until setEditable runs, so a board parsed without this value reads as not
     * editable through isEditable.
     */
    private boolean editable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPreferences(String preferences) {
        this.preferences = preferences;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
