/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry here
 * serves: a labelled list of bars with their colours.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet {

    private final ArrayList<BarEntry> entries;
    private final String label;
    private int[] colors = {0xff4a90d9};

    public BarDataSet(ArrayList<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    ArrayList<BarEntry> getEntries() {
        return entries;
    }

    int getColor(int index) {
        return colors[index % colors.length];
    }
}
