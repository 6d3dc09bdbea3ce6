/*
 * Paragraph-level span holding a font size, color, alignment and margin, where -1 and "" mean
 * unset. When text is measured or drawn, it applies the app typeface, a scaled size and an opaque
 * color. WBHtml reads these values back to build the paragraph's style attribute. The parcel form
 * writes the four fields in constructor order.
 */
package com.brilalor.android.app.richtext;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.widgets.TypefaceCache;

public class WBParagraphTag extends MetricAffectingSpan  implements ParcelableSpan {
	
	private final int fontSize;
	private final String color;
	private final String align;
	private final int margin;

	public WBParagraphTag (int fontsize, String color, String align, int margin)
	{
		this.fontSize = fontsize;
		this.color = color;
		this.align = align;
		this.margin = margin;
	}
	
	public WBParagraphTag (Parcel src)
	{
		// The read order must match writeToParcel, which writes int, string, string, int.
		fontSize = src.readInt();
		color = src.readString();
		align = src.readString();
		margin = src.readInt();
	}
	@Override
	public void updateMeasureState (TextPaint p)
	{
		apply(p);
	}
	@Override
	public void updateDrawState(TextPaint tp) {
		apply(tp);
	}
	@Override
	public int getSpanTypeId() {
		// Not a framework span type id, so the span is not written under a built-in span type.
		return 0;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.fontSize);
		dest.writeString(this.color);

		dest.writeString(this.align);

		dest.writeInt(this.margin);
	}

	private void apply(TextPaint paint) {
        Typeface typeface = TypefaceCache.getTypeface(BrilaLorApplication.getAppContext());
        paint.setTypeface(typeface);
        if (fontSize != -1) {
            // Sizes are scaled by 1.5, so 12 draws at 18.
            paint.setTextSize(fontSize * 1.5f);
        }
		if(!color.equalsIgnoreCase("")) {
			int c = EditUtils.getHtmlColor(color);
			// A result of -1 is treated as unparsed and leaves the paint color alone; otherwise
			// the alpha is forced to opaque.
			if(c != -1)
				paint.setColor(c | 0xFF000000);
		}
}
	
	public int getFontSize()
	{
		return fontSize;
	}
	
	public String getColor()
	{
		return color;
	}
	
	public String getAlign()
	{
		return align;
	}
	public int getMargin()
	{
		return margin;
	}
	
}
