/*
 * An edit text that reports when typing pauses, using a main-thread Handler as a timer. Each
 * non-blank edit records the time and restarts a check message. The handler re-checks every 500 ms
 * until more than a second has passed since the last edit, then notifies the listener. Clearing
 * the field removes the pending check and tells the listener onQuit.
 */
package com.brilalor.android.app.objectives;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.brilalor.android.app.widgets.WBEditText;

import app.decor.ActionCallbacks;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class WBSearchEditText extends WBEditText implements TextWatcher {
    private ActionCallbacks searchListener;
    private SearchHandler handler;
    /**
     * Written in afterTextChanged and read by the handler; both run on the main thread.
     */
    private long lastTypeTime = 0;

    public WBSearchEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupHandler();
    }

    private void setupHandler() {
        addTextChangedListener(this);
        handler = new SearchHandler(this, Looper.getMainLooper());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (Objects.requireNonNull(getText()).length() == 0) {
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessage(2);
            if (this.searchListener != null) {
                this.searchListener.onQuit();
            }
        } else if (this.getText().length() >= 1) {

            // Whitespace-only text is cleared, which runs afterTextChanged again with empty text
            // and takes the onQuit path.
            if ("".equals(this.getText().toString().trim())) {
                this.setText("");
            } else {
                // Fires when the text is exactly one character long, for example the first letter
                // typed into an empty field.
                if (this.searchListener != null && this.getText().length() == 1) {
                    this.searchListener.onFinish();
                }
                lastTypeTime = System.currentTimeMillis();
                // Removing before sending keeps only one check message pending.
                this.handler.removeMessages(1);
                this.handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Called by the handler once typing has paused; it calls onCancel on the listener.
     */
    protected void notifySearch() {
        if (searchListener != null) {
            searchListener.onCancel();
        }
    }

    public void setOnSearchListener(ActionCallbacks searchListener) {
        this.searchListener = searchListener;
    }

    private final class SearchHandler extends Handler {


        WeakReference<WBSearchEditText> owner;

        SearchHandler(WBSearchEditText searchEditText, Looper looper) {
            super(looper);
            owner = new WeakReference<>(searchEditText);
        }

        // Notifies the listener once typing has paused for more than a second, otherwise checks again later
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                // Example: last edit at t=0 gives checks at about 0, 500, 1000 and 1500 ms; at
                // 1000 the gap is not over 1000, so notifySearch runs at the 1500 check.
                if ((System.currentTimeMillis() - lastTypeTime) > 1000) {
                    owner.get().notifySearch();
                    WBSearchEditText.this.handler.removeMessages(1);
                    this.sendEmptyMessage(2);
                } else {
                    this.sendEmptyMessageDelayed(1, 500);
                }

            }
        }
    }
}
