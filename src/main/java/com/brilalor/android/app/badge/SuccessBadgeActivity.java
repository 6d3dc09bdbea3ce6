/*
 * Shows a badge success screen whose close button and back action both set result code 209 before
 * finishing. On Android 13 or later, onBackPressed goes through an OnBackPressedCallback that
 * wraps finishWithResult. On older versions it calls finishWithResult directly. Both paths then
 * reach super.onBackPressed.
 */
package com.brilalor.android.app.badge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;

import com.brilalor.android.app.R;

import app.request.DialogUtils;

public class SuccessBadgeActivity extends Activity {

    private ImageButton closeButton;
    /**
     * Created only on Android 13 or later and null otherwise; onBackPressed uses it only behind
     * the same version check.
     */
    private OnBackPressedCallback backCallback;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_success_badge);
        if (DialogUtils.isAndroid13OrLater()) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    SuccessBadgeActivity.this.finishWithResult();
                }
            };
            new OnBackPressedDispatcher().addCallback(backCallback);
        }
        closeButton = findViewById(R.id.image_button_close);
        closeButton.setOnClickListener(v -> onCloseClick(v));
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    /**
     * Only hides the keyboard and sets the result; finishing is left to super.onBackPressed, which
     * runs afterwards so the result is already set.
     */
    private void finishWithResult() {
        DialogUtils.hideKeyboard(closeButton);
        final Intent badgesActivityIntent = new Intent();
        setResult(209, badgesActivityIntent);
    }

    @Override
    public void onBackPressed() {
        if (DialogUtils.isAndroid13OrLater()) {
            backCallback.handleOnBackPressed();
        } else {
            finishWithResult();
        }
        // Runs after the result is set on both branches, so the caller always receives 209.
        super.onBackPressed();
    }
}
