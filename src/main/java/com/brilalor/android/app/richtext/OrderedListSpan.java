/*
 * Style span that leaves the paint unchanged; WBHtml uses it as the marker that opens and closes
 * an <ol>.
 */
package com.brilalor.android.app.richtext;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class OrderedListSpan extends CharacterStyle {

    public OrderedListSpan() {

    }

    @Override
    public void updateDrawState(TextPaint tp) {

    }
}
