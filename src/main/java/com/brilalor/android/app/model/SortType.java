/*
 * Four sort choices, each with the label shown for it; RED's label is "Rating".
 */
package com.brilalor.android.app.model;

public enum SortType {
    OWNER("Owner"),
    DUE_DATE("Due Date"),
    RED("Rating"),
    PRIORITY("Priority");

    private String sortText;

    private SortType(String sortText) {
        this.sortText = sortText;
    }

    public String getSortText() {
        return sortText;
    }
}
