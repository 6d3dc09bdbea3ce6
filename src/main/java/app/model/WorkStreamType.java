/*
 * Maps integer codes onto the five work stream kinds; the code for each kind equals its
 * declaration position.
 */
package app.model;

public enum WorkStreamType {
    RED_ACTIVITY,
    ACTIVITY,
    WEEK_ACTIVITY,
    PERSONAL_ACTIVITY,
    DELEGATED_ACTIVITY;

    /**
     * -1 yields null instead of an exception, so callers must handle null; codes outside -1 to 4
     * throw.
     */
    public static WorkStreamType fromOrdinal(int intValue) throws IllegalArgumentException {
        switch(intValue) {
            case -1:
                return null;
            case 0:
                return RED_ACTIVITY;
            case 1:
                return ACTIVITY;
            case 2:
                return WEEK_ACTIVITY;
            case 3:
                return PERSONAL_ACTIVITY;
            case 4:
                return DELEGATED_ACTIVITY;
        }
        throw new IllegalArgumentException("Illegal letter given: '" + intValue + "'");
    }
}
