/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry here
 * serves: turns a bar's value into the text drawn above it.
 */
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
