/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry here
 * serves. It keeps only the members the app calls: a plain view that draws one bar per entry of its
 * data, in the data set's colours, with the formatted value above each bar. The other settings are
 * taken and not used.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class BarChart extends View {

    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueFormatter valueFormatter;
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setValueTextSize(float size) {
        paint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setValueTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /**
     * These settings are ignored in this stub, while MPAndroidChart applies them to its value
     * text, labels, legend, grid, zoom and touch handling.
     */
    public void setDrawYValues(boolean enabled) { }
    public void setDrawValueAboveBar(boolean enabled) { }
    public void setDrawYLabels(boolean enabled) { }
    public void setDescription(String description) { }
    public void setMaxVisibleValueCount(int count) { }
    public void set3DEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { }
    public void setUnit(String unit) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void setDrawVerticalGrid(boolean enabled) { }
    public void setDrawHorizontalGrid(boolean enabled) { }
    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawLegend(boolean enabled) { }

    /**
     * Draws only the bars and the values above them, with no axes, x labels, legend or grid,
     * unlike MPAndroidChart. Bar heights scale to the largest value, or to 1 when every value is
     * below 1.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntries().isEmpty()) {
            return;
        }
        float max = 1;
        for (BarEntry entry : data.getEntries()) {
            max = Math.max(max, entry.getVal());
        }
        float slot = getWidth() / (float) data.getEntries().size();
        float top = paint.getTextSize() * 1.5f;
        for (int i = 0; i < data.getEntries().size(); i++) {
            BarEntry entry = data.getEntries().get(i);
            float x = entry.getXIndex() * slot;
            float barTop = getHeight() - (getHeight() - top) * entry.getVal() / max;
            paint.setColor(data.getColor(i));
            canvas.drawRect(x + slot / 4, barTop, x + slot * 3 / 4, getHeight(), paint);
            String value = valueFormatter != null ? valueFormatter.getFormattedValue(entry.getVal()) : String.valueOf(entry.getVal());
            paint.setColor(0xff333333);
            canvas.drawText(value, x + slot / 2 - paint.measureText(value) / 2, barTop - 4, paint);
        }
    }
}
