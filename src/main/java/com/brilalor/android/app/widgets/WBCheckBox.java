/*
 * An AppCompatCheckBox adding no behavior, constructible only with a context and XML attributes.
 */
package com.brilalor.android.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class WBCheckBox extends AppCompatCheckBox {

    public WBCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
