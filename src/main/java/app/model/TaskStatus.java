package app.model;

/**
 * App TaskStatus
 */
public enum TaskStatus {

    /**
     * "Done" stage
     */
    DONE(0, "Done", 3),

    /**
     * "Doing" stage
     */
    DOING(1, "Doing", 1),

    /**
     * "Next" stage
     */
    NEXT(2, "Next", 0),

    /**
     * "Pause" stage
     */
    PAUSE(4, "Pause", 2);

    /**
     * Codes skip 3, since PAUSE is declared with 4. Weight gives a separate ordering: NEXT 0,
     * DOING 1, PAUSE 2, DONE 3.
     */
    private final int code;
    private final int weight;
    private final String label;

    private TaskStatus(int code, String label, int weight) {
        this.code = code;
        this.label = label;
        this.weight = weight;
    }

    /**
     * Get TaskStatus from code
     *
     * @param code
     * @return TaskStatus
     */
    public static TaskStatus fromCode(int code) {
        // Codes 3 and 4 both return PAUSE, whose getCode is 4, so fromCode(3).getCode() is 4.
        // Values outside 0 to 4 throw.
        switch (code) {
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
            default:
                throw new IllegalArgumentException("Illegal letter given: '" + code + "'");
        }
    }

    /**
     * Get weight
     *
     * @return weight
     */
    public final int getWeight() {
        return weight;
    }

    /**
     * Get label
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get code
     *
     * @return code
     */
    public final int getCode() {
        return code;
    }


}
