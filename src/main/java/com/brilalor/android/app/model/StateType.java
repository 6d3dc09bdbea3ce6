/*
 * Four task states, each with a stored code, a label and an actionIndex giving its position in the
 * order Next, Doing, Pause, Done.
 */
package com.brilalor.android.app.model;

public enum StateType {

    /**
     * Codes skip 3: PAUSE uses 4, yet valueOf maps both 3 and 4 to PAUSE.
     */
    DONE(0, "Done", 3), DOING(1, "Doing", 1), NEXT(2, "Next", 0), PAUSE(4, "Pause", 2);

    private int value;
    private String type;
    private int actionIndex;

    private StateType(int value, String type, int actionIndex) {
        this.value = value;
        this.type = type;
        this.actionIndex = actionIndex;
    }

    public int getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    /**
     * Code to state; since 3 and 4 both give PAUSE, valueOf(3).getValue() returns 4, not 3.
     */
    public static StateType valueOf(int intValue) throws IllegalArgumentException {
        switch(intValue) {
            case 0:
                return DONE;
            case 1:
                return DOING;
            case 2:
                return NEXT;
            case 3:
                return PAUSE;
            case 4:
                return PAUSE;
        }
        throw new IllegalArgumentException("Illegal letter given: '" + intValue + "'");
    }

    /**
     * Inverts getActionIndex: 0 NEXT, 1 DOING, 2 PAUSE, 3 DONE; anything else throws
     * IllegalArgumentException.
     */
    public static StateType valueOfIndex(int intValue) throws IllegalArgumentException {
        switch(intValue) {
            case 0:
                return NEXT;
            case 1:
                return DOING;
            case 2:
                return PAUSE;
            case 3:
                return DONE;
        }
        throw new IllegalArgumentException("Illegal letter given: '" + intValue + "'");
    }
}
