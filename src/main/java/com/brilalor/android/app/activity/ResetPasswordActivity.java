/*
 * Lets a user set a new password after opening a reset link. onCreate reads the activation key and
 * email from the link's query parameters. onResetPasswordClick checks both password fields and,
 * when online, starts a ResetPasswordTask with those values and the restorePassword endpoint. The
 * handler moves the ViewAnimator to its next screen on success, or shows an error dialog that
 * prefers text supplied through setErrorMessage. The class is also the selection action-mode
 * callback for both fields and refuses to start that mode.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.login.WBLoginActivity;

import app.async.ResetPasswordTask;
import app.service.ErrorDialogHandler;

import app.util.CommonUtils;
import app.util.Logger;
import app.util.ServerConfig;

import dialog.AlertDialogBuilder;
import com.brilalor.android.app.util.MessageCode;

public class ResetPasswordActivity extends WBSuperActivity implements ActionMode.Callback {
    private static final String LOG_TAG= ResetPasswordActivity.class.getSimpleName();
    private EditText passwordField;
    private EditText verifyPasswordField;
    private ViewAnimator viewAnimator;
    private String activeKey;
    private String email;
    private String baseUrl= ServerConfig.getInstance().getBaseUrl();
    private String resetUrl= String.format("%s%s", baseUrl, "/wb/index.php/api/restorePassword");
    /**
     * Shown on failure when non-empty. Nothing in this class clears it, so a value set once is
     * reused by later failures.
     */
    private String errorMessage;
    private final Handler handler= new ErrorDialogHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // password reset succeeded
                case MessageCode.RESET_PASSWORD_DONE:
                    // Advances the animator to its next child; unlike the invite screens, this
                    // handler hides no progress indicator.
                    viewAnimator.showNext();
                    break;
                // password reset failed
                case MessageCode.RESET_PASSWORD_FAILED:
                    new AlertDialogBuilder(ResetPasswordActivity.this).setTitle(R.string.app_name)
                            .setMessage(!TextUtils.isEmpty(errorMessage) ? errorMessage : getString(R.string.text_message_reset_password_error))
                            .setPositiveButton((dialog, which) -> dialog.dismiss()).show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        @Override
        public Activity getActivity() {
            return ResetPasswordActivity.this;
        }
    };

    public void setErrorMessage(String errorMessage) {
        this.errorMessage= errorMessage;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    public void onBackToLoginClick(View v) {
        // Opens the login screen and finishes this one, so back does not return to the reset form.
        startActivity(new Intent(this, WBLoginActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        restoreToolbar();
        BrilaLorApplication.trackScreen("Reset Password");

        passwordField= findViewById(R.id.edit_text_password);
        // This class is the callback, and its onCreateActionMode returns false, so the selection
        // menu never starts on either password field.
        passwordField.setCustomSelectionActionModeCallback(this);

        verifyPasswordField= findViewById(R.id.edit_text_verify_password);
        verifyPasswordField.setCustomSelectionActionModeCallback(this);

        viewAnimator= findViewById(R.id.view_animator);

        final Intent intent= getIntent();
        final String action= intent.getAction();
        // activeKey and email are set only when the activity is opened with ACTION_VIEW and a data
        // URI. Otherwise they stay null and are passed to the task as null.
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri data= intent.getData();
            if (data != null) {
                activeKey= data.getQueryParameter("activkey");
                email= data.getQueryParameter("q");
                Logger.d(LOG_TAG, "email: " + email);
            }
        }
        // Recomputes the same value that the field initializer already built from the base URL.
        resetUrl= String.format("%s%s", baseUrl, "/wb/index.php/api/restorePassword");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false aborts the action mode, which blocks the selection toolbar on the
        // password fields.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    public void onResetPasswordClick(View v) {
        // Blank checks come first, password field before verify field, so only one dialog appears
        // even when both are blank.
        if (CommonUtils.isEmpty(passwordField) || CommonUtils.isEmpty(verifyPasswordField)) {
            if (CommonUtils.isEmpty(passwordField)) {
                new AlertDialogBuilder(this).setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_password_blank)
                        .setPositiveButton((dialog, which) -> dialog.dismiss())
                        .show();
            } else {
                new AlertDialogBuilder(this).setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_verify_password_blank)
                        .setPositiveButton((dialog, which) -> dialog.dismiss())
                        .show();
            }
            return;
        }
        // Both fields are compared as exact strings; a mismatch stops before any network check.
        if (!passwordField.getText().toString().equals(verifyPasswordField.getText().
                toString())) {
            new AlertDialogBuilder(this).setTitle(R.string.app_name)
                    .setMessage(R.string.text_message_verify_password_match)
                    .setPositiveButton((dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }

        // Without a network the task is not started. The INTERNET_ERROR_FINISH message falls
        // through to ErrorDialogHandler, since this handler's switch covers only the reset
        // outcomes.
        if (CommonUtils.isNetworkAvailable()) {
            new ResetPasswordTask(this, handler, email, activeKey,
                    passwordField.getText().toString(),
                    verifyPasswordField.getText().toString(), resetUrl).execute();
        } else {
            // no network connection
            handler.sendEmptyMessage(MessageCode.INTERNET_ERROR_FINISH);
        }
    }
}
