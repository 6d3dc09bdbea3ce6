/*
 * Span that draws its text black; WBHtml writes an <hr/> after each run this span covers.
 */
package com.brilalor.android.app.richtext;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class WBHorizontalRulerTag extends CharacterStyle {
    int mWidth; 


    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(Color.BLACK);
    }

}
