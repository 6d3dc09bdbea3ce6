package com.brilalor.android.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Renders HTML with inline images. Each image shows a placeholder at once and switches to the
 * downloaded bitmap when it arrives.
 */
public class WBEditText extends AppCompatEditText implements Html.ImageGetter {

    private KeyImeChangeListener keyImeListener;

    public WBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Drawable getDrawable(String url) {
        // Level 0 is the no_img placeholder and level 1 is the loaded bitmap. Bounds start at the
        // placeholder size, so layout reserves space before the download finishes.
        LevelListDrawable myDrawable = new LevelListDrawable();
        Drawable empty = ContextCompat.getDrawable(getContext(), R.drawable.no_img);
        myDrawable.addLevel(0, 0, empty);
        if (empty != null) {
            myDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        }
        new EditImageLoadTask().execute(url, myDrawable);
        return myDrawable;
    }

    /**
     * Only reports the key to the listener. Returning false keeps normal handling, such as back
     * closing the keyboard.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeListener != null) {
            keyImeListener.onKeyPreIme(keyCode, event);
        }
        return false;
    }

    public void setKeyImeChangeListener(KeyImeChangeListener listener) {
        keyImeListener = listener;
    }

    /**
     * Null or empty input leaves the current text unchanged. Text is URL-decoded first, so
     * "a+b%3C" becomes "a b<". On a bad escape the raw text is parsed unchanged.
     */
    public void setTextFromHtml(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            text = URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passing this view as the image getter makes every img tag call getDrawable.
        setText(Html.fromHtml(text, 0, WBEditText.this, null));
    }

    class EditImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        private LevelListDrawable drawable;

        @Override
        protected Bitmap doInBackground(Object... args) {

            String urlString = (String) args[0];
            // Kept so onPostExecute, on the main thread, can fill the same drawable that the text
            // already holds.
            drawable = (LevelListDrawable) args[1];
            Bitmap bitmap;
            try {
                URL url = new URL(urlString);
                try (InputStream stream = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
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
                Editable text = getText();
                // Setting the same text again makes the view lay out the drawable's new bounds.
                WBEditText.this.setText(text); // This line updates the EditText view
            }
        }
    }

    public interface KeyImeChangeListener {

        void onKeyPreIme(int keyCode, KeyEvent event);
    }
}
