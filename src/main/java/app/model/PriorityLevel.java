package app.model;

/**
 * App priority level
 */
public enum PriorityLevel {

    /**
     * High priority level
     */
    HIGH_PRIORITY(1),

    /**
     * Priority level
     */
    PRIORITY(2),

    /**
     * No priority level
     */
    NO_PRIORITY(3);

    private final int value;

    private PriorityLevel(int value) {
        this.value = value;
    }

    /**
     * Get priority level
     *
     * @param priority
     * @return priority level
     */
    public static PriorityLevel fromValue(int priority) {
        // The reverse of getValue: 1, 2 and 3 map back to their constants. Any other number throws
        // IllegalArgumentException instead of returning null.
        switch (priority) {
            case 1:
                return HIGH_PRIORITY;
            case 2:
                return PRIORITY;
            case 3:
                return NO_PRIORITY;
            default:
                throw new IllegalArgumentException("Illegal letter given: '" + priority + "'");
        }
    }

    /**
     * Get value
     *
     * @return value
     */
    public final int getValue() {
        return value;
    }


}
