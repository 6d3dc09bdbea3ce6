/*
 * Red, amber and green ratings, each with a stored code and a separate position, actionIndex, that
 * runs in the reverse order. Two lookups turn either number back into a constant.
 */
package com.brilalor.android.app.model;

public enum RagType {

    //rag : {0 - Green, 1 - Amber, 2 - Red}

    GREEN(0, "Green", 2), AMBER(1, "Amber", 1), RED(2, "Red", 0);

    private int value;
    private String name;
    /**
     * Reverse of value: GREEN 2, AMBER 1, RED 0, so ordering by it puts Red first.
     */
    private int actionIndex;

    private RagType(int value, String name, int actionIndex) {
        this.value = value;
        this.name = name;
        this.actionIndex = actionIndex;
    }

    public static RagType valueOf(int intValue) throws IllegalArgumentException {
        switch(intValue) {
            case 0:
                return GREEN;
            case 1:
                return AMBER;
            case 2:
                return RED;
        }
        throw new IllegalArgumentException("Illegal letter given: '" + intValue + "'");
    }

    /**
     * Inverts getActionIndex, not getValue: index 0 gives RED, while valueOf(0) gives GREEN.
     */
    public static RagType valueOfIndex(int intValue) throws IllegalArgumentException {
        switch(intValue) {
            case 0:
                return RED;
            case 1:
                return AMBER;
            case 2:
                return GREEN;
        }
        throw new IllegalArgumentException("Illegal letter given: '" + intValue + "'");
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getActionIndex() {
        return actionIndex;
    }
}
