/*
 * Three priority levels, each tied to a numeric code and a display label.
 */
package com.brilalor.android.app.model;

public enum  PriorityType {

    HIGH_PRIORITY(1, "Top Priority"), PRIORITY(2, "Priority"), NO_PRIORITY(3, "No Priority");

    private int value;
    private String priorityText;

    private PriorityType(int value, String priorityString) {
        this.value = value;
        this.priorityText = priorityString;
    }

    /**
     * Reverses getValue: 1, 2 and 3 give the three levels, and anything else, including 0, throws
     * IllegalArgumentException. It overloads, not replaces, the built-in valueOf(String).
     */
    public static PriorityType valueOf(int intValue) throws IllegalArgumentException {
        switch(intValue) {
            case 1:
                return HIGH_PRIORITY;
            case 2:
                return PRIORITY;
            case 3:
                return NO_PRIORITY;
        }
        throw new IllegalArgumentException("Illegal letter given: '" + intValue + "'");
    }

    public int getValue() {
        return value;
    }

    public String getPriorityText() {
        return priorityText;
    }
}
