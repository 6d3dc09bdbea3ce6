/*
 * An AppCompatButton adding no behavior, constructible only with a context and XML attributes.
 */
package com.brilalor.android.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class WBButton extends AppCompatButton {

    public WBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
