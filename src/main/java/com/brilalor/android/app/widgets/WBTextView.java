/*
 * A TextView that shows URL-encoded HTML with remote images and can take its color as a string.
 * setTextFromHtml decodes and parses the markup, calling getDrawable per image, which returns a
 * placeholder and starts TextImageLoadTask; a successful download is swapped into that drawable on
 * the UI thread. Color failures, in parsing or setting, are caught and printed, leaving the color
 * unchanged.
 */
package com.brilalor.android.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

public class WBTextView extends AppCompatTextView implements Html.ImageGetter {

    private static final String TAG = WBTextView.class.getSimpleName();

    public WBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Drawable getDrawable(String url) {
        // Level 0, the starting level, shows the placeholder; the loaded image goes in at level 1
        // of this same object.
        LevelListDrawable myDrawable = new LevelListDrawable();
        Drawable empty = ContextCompat.getDrawable(getContext(), R.drawable.no_img);
        myDrawable.addLevel(0, 0, empty);
        if (empty != null) {
            myDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        }
        new TextImageLoadTask().execute(url, myDrawable);

        return myDrawable;
    }

    @Override
    public void setTextColor(int color) {
        try {
            // Any exception from the base setter is caught and printed, so a failed call leaves
            // the previous color.
            super.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTextColorFromModel(String colorCode) {
        try {
            Log.e(TAG, "textColorFromModel = " + colorCode);
            // Accepts forms such as #FF0000, which gives opaque red; an unknown code, including
            // null, throws and is caught.
            int color = Color.parseColor(colorCode);
            setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTextFromHtml(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        try {
            // Plus signs and percent escapes are decoded first; a malformed escape is caught and
            // the raw text is parsed.
            text = URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setText(Html.fromHtml(text, 0, WBTextView.this, null));
    }

    class TextImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        private LevelListDrawable drawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            String urlString = (String) args[0];
            drawable = (LevelListDrawable) args[1];
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlString);
                try (InputStream stream = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                drawable.addLevel(1, 1, d);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.setLevel(1);
                CharSequence text = getText();
                // Re-setting the text makes the view remeasure the span's drawable at the bitmap's
                // pixel size.
                WBTextView.this.setText(text); // This line updates the TextView view
            }
        }
    }
}
