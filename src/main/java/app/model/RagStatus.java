/*
 * Each of the three constants carries a code, a label and a weight; fromCode maps a code back to
 * its constant, and getCode returns it, so the two are inverse for codes 0 to 2.
 */
package app.model;

/**
 * App RagStatus
 */
public enum RagStatus {

    /**
     * Weight runs opposite to code: GREEN has code 0 and weight 2, RED has code 2 and weight 0.
     */
    GREEN(0, "Green", 2),
    AMBER(1, "Amber", 1),
    RED(2, "Red", 0);

    private final int code;
    private final String label;
    private final int weight;

    private RagStatus(final int code, String label, int weight) {
        this.code = code;
        this.label = label;
        this.weight = weight;
    }

    /**
     * Get RagStatus from code
     *
     * @param code
     * @return RagStatus
     */
    public static RagStatus fromCode(int code) {
        switch (code) {
            case 0:
                return GREEN;
            case 1:
                return AMBER;
            case 2:
                return RED;
            // Any code outside 0 to 2, such as 3 or -1, throws IllegalArgumentException rather
            // than returning null.
            default:
                throw new IllegalArgumentException("Illegal letter given: '" + code + "'");
        }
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
