/*
 * Holds an owner's ping flag, data-provider flag, id, name and image URL as a list item, read and
 * written through package-private accessors that check nothing.
 */
package com.brilalor.android.app.objectives;

import app.list.ListItem;

/**
 * Owner of a key result, or a data provider; unset fields stay 0, false or null.
 */
public class GoalSummary extends ListItem {
    /**
     * Kept as an int rather than a boolean, so callers compare it with a number; any value is
     * accepted.
     */
    private int canPing;
    private boolean dataProvider;
    private String ownerId;
    private String ownerName;
    private String imageUrl;

    int getCanPing() {
        return canPing;
    }

    String getOwnerId() {
        return ownerId;
    }

    String getOwnerName() {
        return ownerName;
    }

    boolean isDataProvider() {
        return dataProvider;
    }

    void setCanPing(int canPing) {
        this.canPing = canPing;
    }

    void setDataProvider(boolean dataProvider) {
        this.dataProvider = dataProvider;
    }

    void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
