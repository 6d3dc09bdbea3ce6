/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry here
 * serves: the x labels and the data sets a BarChart draws.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final ArrayList<String> xVals;
    private final ArrayList<BarDataSet> dataSets;

    public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /** The bars of every data set, in order. */
    public List<BarEntry> getEntries() {
        List<BarEntry> all = new ArrayList<>();
        for (BarDataSet set : dataSets) {
            all.addAll(set.getEntries());
        }
        return all;
    }

    /** The colour of the bar at this place in getEntries(). */
    public int getColor(int index) {
        for (BarDataSet set : dataSets) {
            if (index < set.getEntries().size()) {
                return set.getColor(index);
            }
            index -= set.getEntries().size();
        }
        return 0;
    }
}
