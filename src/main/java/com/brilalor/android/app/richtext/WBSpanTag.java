/*
 * Inline span with only a font size and a color, where -1 and "" mean unset. It applies the app
 * typeface, a 1.5-scaled size and an opaque color when measuring and drawing. WBHtml turns it into
 * a <span> tag, and its parcel form writes size, then color.
 */
package com.brilalor.android.app.richtext;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.widgets.TypefaceCache;

public class WBSpanTag extends MetricAffectingSpan implements Parcelable {
    private final int  fontSize;
    private final String color;

    public WBSpanTag (int fontsize, String color) {
        this.fontSize = fontsize;
        this.color = color;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    public WBSpanTag (Parcel src) {
        fontSize = src.readInt();
        color = src.readString();
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    public int getSpanTypeId() {
        return 7;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fontSize);
        dest.writeString(this.color);
    }

    private void apply(TextPaint paint) {
        Typeface typeface = TypefaceCache.getTypeface(BrilaLorApplication.getAppContext());
        paint.setTypeface(typeface);
        if (fontSize != -1) {
            // For example, 10 draws at 15; -1 keeps the paint's current size.
            paint.setTextSize(fontSize * 1.5f);
        }
        if(!color.equalsIgnoreCase("")) {
            int c = EditUtils.getHtmlColor(color);
            if(c != -1)
                paint.setColor(c | 0xFF000000);
        }
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public String getColor() {
        return color;
    }
}
