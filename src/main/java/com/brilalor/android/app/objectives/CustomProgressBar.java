/*
 * Draws a horizontal percentage bar: a light grey rounded background across the whole view, a
 * rounded fill whose width is progressValue hundredths of the view width, and the value as
 * centered white text. The starting value comes from the "progressBarValue" XML attribute;
 * setValue stores a new value and redraws, while setFillColor and setTextVisible take effect only
 * on the next draw.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {
	//The "out of" value is constant.
	private Paint progressPaint;
	int progressValue = 0;
	private int fillColor = Color.BLACK;
	private boolean textVisible = true;

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressValue = attrs.getAttributeIntValue(null, "progressBarValue", 0);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		canvas.drawRoundRect(rect, 30, 30, paint);

		if (progressPaint == null)
			progressPaint = new Paint();
		progressPaint.setColor(fillColor);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setAntiAlias(true);
		// The view width is split into 100 steps, so a 300 px wide view at value 40 fills 3 × 40 =
		// 120 px.
		float width = (rect.width() / 100) * progressValue;
		RectF progressRec = new RectF(0, 0, width, canvas.getClipBounds().bottom);

		canvas.drawRoundRect(progressRec, 30, 30, progressPaint);

		Paint text = new Paint();
		text.setColor(Color.WHITE);
		text.setTextSize(34);

		String progressStr = progressValue + "%";
		Rect textRect = new Rect();
		text.getTextBounds(progressStr, 0, progressStr.length(), textRect);

		if (textVisible) {
			canvas.drawText(progressStr, rect.centerX()
							- (textRect.width() / 2),
					rect.centerY() + (textRect.height() / 2), text);
		}
	}

	public void setFillColor(String color) {
		try {
			// Any string that Color.parseColor rejects makes the fill red instead.
			fillColor = Color.parseColor(color);
		} catch (Exception e) {
			fillColor = Color.RED;
		}
	}

	public void setTextVisible(boolean tVisible) {
		textVisible = tVisible;
	}

	public void setValue(int value) {
		progressValue = value;
		invalidate();
	}
}
