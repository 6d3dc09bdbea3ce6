package app.model;

import java.io.Serializable;

/**
 * Int range details
 */

public class IntRange implements Serializable {
    private int minValue;
    private int maxValue;

    /**
     * Both bounds are stored as given, with no check that min is at most max.
     */
    public IntRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    /**
     * Get min value
     *
     * @return min value
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * Get max value
     *
     * @return max value
     */
    public int getMaxValue() {
        return maxValue;
    }
}
