/*
 * Pairs four constants with display labels; fromIndex turns an int index into a constant, and
 * getLabel returns that constant's text.
 */
package app.model;

/**
 * App sort types
 */
public enum SortColumn {
    OWNER("Owner"),
    DUE_DATE("Due Date"),
    RED("Rating"),
    PRIORITY("Priority");

    private final String label;

    private SortColumn(String label) {
        this.label = label;
    }

    /**
     * Get SortColumn from index
     *
     * @param index
     * @return SortColumn
     */
    public static SortColumn fromIndex(int index) {
        switch (index) {
            case 0:
                return OWNER;
            case 1:
                return DUE_DATE;
            case 2:
                return RED;
            case 3:
                return PRIORITY;
            // Indexes 3 and 4 both yield PRIORITY, so five indexes map onto four constants. Any
            // other index, such as 5 or -1, throws IllegalArgumentException.
            case 4:
                return PRIORITY;
            default:
                throw new IllegalArgumentException("Illegal letter given: '" + index + "'");
        }
    }

    /**
     * Get label
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }


}
