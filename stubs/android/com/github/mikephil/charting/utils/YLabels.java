/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry here
 * serves: the y axis label settings, taken and not used.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class YLabels {

    public enum YLabelPosition { LEFT, RIGHT }

    public void setTypeface(Typeface typeface) { }
    public void setPosition(YLabelPosition position) { }
}
