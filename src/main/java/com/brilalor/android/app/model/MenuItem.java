/*
 * Holds a menu entry's title and its normal and selected images, as resource ints or as Drawables.
 */
package com.brilalor.android.app.model;

import android.graphics.drawable.Drawable;

public class MenuItem {

    public final String _title;

    public int  _imageNormal;

    public int  _imageSelected;

    public Drawable  _drawableNormal = null;

    public Drawable  _drawableSelected = null;


    public MenuItem(String title, int imageNormal, int imageSelected) {
        _title = title;
        _imageNormal = imageNormal;
        _imageSelected = imageSelected;
    }

    /**
     * Image ints stay 0 here, as Drawables stay null in the other constructor, so readers must
     * check which pair is set.
     */
    public MenuItem(String title, Drawable drawableNormal, Drawable drawableSelected) {
        _title = title;
        _drawableNormal = drawableNormal;
        _drawableSelected = drawableSelected;
    }
}
