/*
 * Holds an inclusive pair of positions, and contains counts both ends; for example, a range from 2
 * to 4 contains 2, 3 and 4.
 */
package com.brilalor.android.app.range;

/**
 * A closed range of positions, start to end.
 */
public class ItemRange {

    private final int start;
    private final int end;

    public ItemRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean contains(int position) {
        return position >= start && position <= end;
    }
}
