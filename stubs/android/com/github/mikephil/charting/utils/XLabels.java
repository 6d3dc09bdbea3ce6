/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry here
 * serves: the x axis label settings, taken and not used.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class XLabels {

    public enum XLabelPosition { TOP, BOTTOM }

    public void setTypeface(Typeface typeface) { }
    public void setTextSize(float size) { }
    public void setPosition(XLabelPosition position) { }
    public void setCenterXLabelText(boolean enabled) { }
    public void setSpaceBetweenLabels(int characters) { }
}
