/*
 * Drives a two-step sign-in screen. attemptLogin checks the e-mail field and the network, shows a
 * progress dialog and passes both fields to LoginPresenter, whose replies arrive in onResult and
 * onFailure. A login reply leads to one of four outcomes: it opens company sign-on in
 * WBCompanyLoginActivity, completes the login, reveals the password row, or shows the presenter's
 * error. After completion, the members fetch (and, if needed, the profile fetch) feeds
 * handleFilterUpdate, which stores the data in the application object. navigateAfterLogin opens
 * either the notified action item or the Today screen once both are loaded, and loadingDialog is
 * the single progress dialog these paths show and dismiss.
 */
package com.brilalor.android.app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.today.TodayActivity;

import app.callback.ErrorInfo;
import dialog.DialogFactory;
import list.LoginViewHelper;
import app.model.Holder;
import app.model.TaskBase;
import app.login.LoginPresenter;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataListener;
import app.util.CommonUtils;
import app.util.UserApi;

/**
 * Acts as the presenter's DataListener, the keyboard listener of LoginViewHelper, the click
 * handler for both arrows and the selection action-mode callback of both text fields.
 */
public class WBLoginActivity extends WBSuperActivity
        implements View.OnClickListener, ActionMode.Callback, DataListener,
        LoginViewHelper.KeyboardListener
{


    /***********************************************************************************************
     * Private Members
     **********************************************************************************************/

    private BrilaLorApplication brilaLorApplication;
    private RelativeLayout emailLayout;
    /**
     * Made visible by showPasswordStep; onResult reads its visibility to choose between revealing
     * the password step and reporting the error.
     */
    private RelativeLayout passwordLayout;
    /**
     * Hidden once the password row appears, which leaves the password arrow as the submit control.
     */
    private View emailArrow;
    private EditText emailEditText;
    private EditText passwordEditText;
    private ImageView bottomBackground;
    private LoginPresenter presenter;
    /**
     * Null until the first attempt, and recreated on each attempt, so every dismissal path checks
     * it first.
     */
    private Dialog loadingDialog;
    private LoginViewHelper loginViewHelper;
    /**
     * Registered in onCreate; startCompanyLogin depends on that registration having happened.
     */
    private ActivityResultLauncher<Intent> companyLoginLauncher;
    /**
     * Read from the launching intent and forwarded both to company login and to the post-login
     * navigation; false when the extra is absent.
     */
    private boolean fromNotification;
    /**
     * Defaults to 0 when the intent has no action_item_id extra.
     */
    private int actionItemId;

    /***********************************************************************************************
     * Helper Methods
     **********************************************************************************************/

    /**
     * dismiss dialog
     */
    private void dismissLoadingDialog()
    {
        // Covers both cases where there is nothing to close: no attempt has run yet, or the dialog
        // was already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Complete login
     */
    private void completeLogin()
    {
        Holder user = presenter.getUser();
        // Stores the session in the private preferences file: a logged_in flag, plus the user's
        // getName() and getUrl() values under auth_token and refresh_token; apply() writes to disk
        // asynchronously.
        SharedPreferences prefs = getSharedPreferences(
                "com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("logged_in", true);
        editor.putString("auth_token", user.getName());
        editor.putString("refresh_token", user.getUrl());
        editor.apply();
        // onResult calls this only when the user's parent is non-null, so the profile is marked
        // loaded from that value.
        TaskBase profile = user.getParent();
        brilaLorApplication.setProfile(profile);
        brilaLorApplication.setProfileLoaded(true);
        brilaLorApplication.saveProfile();
        brilaLorApplication.startSession();
        // Posts the "A_Login" event with the current user's id and e-mail, after
        // startSession has run.
        UserApi.postUserEmail(
                brilaLorApplication.getUserInfo().getCode(), brilaLorApplication.getUserInfo().getDescription(), "A_Login");
    }

    /**
     * Handle filter update
     *
     * @param filter SecondKey
     */
    private void handleFilterUpdate(final String filter)
    {
        if ("filter_work_stream_mamber".equals(filter))
        {
            brilaLorApplication.setWorkStreamMembers(presenter.getWorkStreamMembers());
            brilaLorApplication.setWorkStreamMembersLoaded(true);
            if (!brilaLorApplication.isProfileLoaded())
            {
                // Members arrived but the profile did not, so presenter.fetchProfile() is called
                // through requestProfile().
                requestProfile();
            }
        } else if ("filter_profile".equals(filter))
        {
            brilaLorApplication.setProfile(presenter.getProfile());
            brilaLorApplication.setProfileLoaded(true);
        }
        // Runs navigation on the UI thread after each members or profile update; it proceeds only
        // when both loaded flags are set.
        runOnUiThread(this::navigateAfterLogin);
    }

    /**
     * Navigate after login
     */
    private void navigateAfterLogin()
    {
        // Both flags must be true; otherwise the loading dialog closes and the generic
        // login-failed message is shown instead.
        if (brilaLorApplication.isProfileLoaded() && brilaLorApplication.isWorkStreamMembersLoaded())
        {
            dismissLoadingDialog();

            if (fromNotification)
            {
                Intent intent = new Intent(this,
                        ActionItemDetailsActivity.class);
                intent.putExtra("is_for_uri_to_app_notification", true);
                // The id is converted to text for the details screen, with 0 used when the launch
                // intent carried none.
                intent.putExtra("action_item_id",
                        String.valueOf(actionItemId)
                );
                intent.putExtra("mode", "update_mode");
                startActivity(intent);
            } else
            {
                Intent intent = new Intent(this, TodayActivity.class);
                intent.putExtra("from_index", 1);
                startActivity(intent);
            }
            // Finishing removes the login screen, so back from the next screen does not return
            // here.
            finish();
        } else
        {
            dismissLoadingDialog();
            CommonUtils.showMessageDialog(this,
                    getString(R.string.text_message_login_failed));
        }
    }

    /**
     * On email focus change
     */
    private void onEmailFocusChanged(View eView, boolean isFocused)
    {
        // The cursor is shown only while the field has focus.
        emailEditText.setCursorVisible(isFocused);
    }

    /**
     * On password focus change
     */
    private void onPasswordFocusChanged(View pView, boolean isFocused)
    {
        passwordEditText.setCursorVisible(isFocused);
    }

    /**
     * On password editor action
     */
    private boolean onPasswordEditorAction(TextView pView, int pActionId, KeyEvent pKEvent)
    {
        // Handles the keyboard's Done action and a hardware Enter (action id IME_NULL with key
        // action ACTION_DOWN). It returns true for every action, so the default editor handling
        // never runs.
        if (pActionId == EditorInfo.IME_ACTION_DONE || (pActionId == EditorInfo.IME_NULL && pKEvent != null && pKEvent.getAction() == KeyEvent.ACTION_DOWN))
        {
            attemptLogin();
        }
        return true;
    }

    /**
     * Show password step
     */
    private void showPasswordStep()
    {
        // Reveals the password row and hides the e-mail arrow, so the next submit carries both
        // fields.
        dismissLoadingDialog();
        passwordLayout.setVisibility(View.VISIBLE);
        emailArrow.setVisibility(View.GONE);
    }

    /**
     * Show login error
     */
    private void showLoginError()
    {
        dismissLoadingDialog();
        CommonUtils.showMessageDialog(this, presenter.getErrorMessage());
    }

    /**
     * Handle login failure
     */
    private void handleLoginFailure(ErrorInfo pInfo, Object pContext)
    {
        // Network errors take priority. Other failures show a message only when the request
        // context is a CompositeKey; any other failure just closes the dialog.
        if (DialogUtils.isNetworkError(pInfo))
        {
            CommonUtils.showMessageDialog(this,
                    getString(R.string.text_message_check_internet));
        } else if (pContext instanceof CompositeKey)
        {
            if (presenter != null)
            {
                // The presenter's failure reason is shown when it is non-empty; otherwise the
                // generic login-failed text is shown.
                CommonUtils.showMessageDialog(this,
                        TextUtils.isEmpty(presenter.getFailureReason()) ? getString(R.string.text_message_login_failed) : presenter
                                .getFailureReason());
            } else
            {
                CommonUtils.showMessageDialog(this,
                        getString(R.string.text_message_login_failed));
            }
        }
        dismissLoadingDialog();
    }

    /**
     * On company login result
     */
    private void onCompanyLoginResult(ActivityResult result)
    {
        // A successful company login also closes this screen; any other result leaves the form
        // open for another try.
        if (result.getResultCode() == RESULT_OK)
        {
            finish();
        }
    }

    /***********************************************************************************************
     * API request methods
     **********************************************************************************************/

    private void requestProfile()
    {
        presenter.fetchProfile();
    }

    private void requestMembers()
    {
        presenter.fetchWorkStreamMembers();
    }

    /**
     * registerCompanyLoginLauncher
     */
    private void registerCompanyLoginLauncher()
    {
        // Uses the AndroidX activity-result API, which needs registration before the activity
        // starts, which is why onCreate calls this.
        companyLoginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCompanyLoginResult);
    }

    /**
     * start company login
     */
    private void startCompanyLogin(final String pUrl)
    {
        Intent intent = new Intent(this, WBCompanyLoginActivity.class);
        intent.putExtra("hide_navigation_drawer", true);
        intent.putExtra("is_for_uri_to_app_notification", fromNotification);
        intent.putExtra("action_item_id", actionItemId);
        intent.putExtra("sso_url", pUrl);
        companyLoginLauncher.launch(intent);
    }


    /***********************************************************************************************
     * Interface Methods
     **********************************************************************************************/

    /**
     * This is using for success response
     */
    @Override
    public void onResult(Object baseObject)
    {
        // The reply object is treated as a CompositeKey, whose second part names the request that
        // finished.
        CompositeKey requestKey = (CompositeKey) baseObject;
        // Checks run in a fixed order: an SSO URL, then a completed user, then a first error with
        // the password row hidden, then an error with both rows visible. A login reply matching
        // none of these leaves the dialog open.
        if ("filter_login".equals(requestKey.getSecond()) && presenter != null)
        {
            if (!TextUtils.isEmpty(presenter.getSamlSsoUrl()))
            {
                // The dismissal is posted to the UI thread, while the company-login screen is
                // launched from the calling thread.
                runOnUiThread(this::dismissLoadingDialog);
                startCompanyLogin(presenter.getSamlSsoUrl());
                return;
            }
            if (presenter.getUser() != null && presenter.getUser()
                    .getParent() != null)
            {
                completeLogin();
                // The work stream members' response comes back through onResult with the members
                // key and drives navigation.
                requestMembers();
                return;
            }
            // A first error while the password row is hidden is read as the cue to ask for the
            // password, not as a failure.
            if (!TextUtils.isEmpty(presenter.getErrorMessage()) && passwordLayout.getVisibility() != View.VISIBLE)
            {
                runOnUiThread(this::showPasswordStep);
                return;
            }
            if (emailLayout.getVisibility() == View.VISIBLE && passwordLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(
                    presenter.getErrorMessage()))
            {
                runOnUiThread(this::showLoginError);
            }
        } else if (presenter != null && ("filter_work_stream_mamber".equals(
                requestKey.getSecond()) || "filter_profile".equals(requestKey.getSecond())))
        {
            handleFilterUpdate(requestKey.getSecond());
        }
    }

    /**
     * on cancel invoked
     */
    @Override
    public void onCancel()
    {
        /* not used */
    }

    /**
     * This is using for failed response
     */
    @Override
    public void onFailure(ErrorInfo pInfo, Object pContext)
    {
        // Handled on the UI thread because the handler shows dialogs.
        runOnUiThread(() -> handleLoginFailure(pInfo, pContext));

    }

    /**
     * Attempts to sign in
     */
    public void attemptLogin()
    {
        // Only the e-mail field is validated here; the password text is sent as is, even when
        // empty.
        CommonUtils.hideKeyboard(this);
        if (!CommonUtils.isEmpty(emailEditText))
        {
            if (CommonUtils.isValidEmail(emailEditText))
            {
                if (CommonUtils.isNetworkAvailable())
                {
                    /* call login API */
                    loadingDialog = DialogFactory.createProgressDialog(this);
                    loadingDialog.show();
                    if (presenter != null)
                    {
                        presenter.login(emailEditText.getText()
                                .toString(),
                                passwordEditText.getText()
                                        .toString()
                        );
                    }
                } else
                {
                    CommonUtils.showMessageDialog(this,
                            getString(R.string.text_message_check_internet));
                }
            } else
            {
                CommonUtils
                        .showMessageDialog(this, getString(R.string.text_message_login_email_invalid));
            }
        } else if (CommonUtils.isEmpty(emailEditText))
        {
            CommonUtils.showMessageDialog(this, getString(R.string.text_message_login_email_error));
        }
    }


    /**
     * on keyboard state changed
     */
    @Override
    public void onKeyboardStateChanged(boolean pIsVisible)
    {
        // While the keyboard is up, the focused field gets a cursor and the bottom image is hidden
        // to free space.
        if (pIsVisible)
        {
            if (emailEditText.hasFocus())
            {
                emailEditText.setCursorVisible(true);
            } else if (passwordEditText.hasFocus())
            {
                passwordEditText.setCursorVisible(true);
            }
            bottomBackground.setVisibility(View.GONE);
        } else
        {
            /*
             * hide EditText cursor when keyboard gets hidden
             */
            emailEditText.setCursorVisible(false);
            passwordEditText.setCursorVisible(false);

            /*
             * show background image
             */
            bottomBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is using for finish response
     */
    @Override
    public void onFinish()
    {
        /* not used */
    }

    /**
     * on Action item click
     */
    @Override
    public boolean onActionItemClicked(ActionMode action, MenuItem item)
    {
        return false;/* not used */
    }


    /**
     * Close this screen on back instead of returning to the previous one
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * onClick
     */
    @Override
    public void onClick(View pView)
    {
        int id = pView.getId();
        // Both arrows submit the same way; attemptLogin sends whatever the password field holds.
        if (id == R.id.email_arrow || id == R.id.password_arrow)
        {
            attemptLogin();
        }
    }

    /**
     * on create
     */
    @Override
    public void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_wblogin);
        BrilaLorApplication.trackScreen("Login");
        brilaLorApplication = (BrilaLorApplication) getApplication();
        // The presenter reports back to this activity through the DataListener methods.
        presenter = new LoginPresenter(this);
        applyStatusBarColor(getColor(R.color.black));

        Intent intent = getIntent();
        fromNotification = intent.getBooleanExtra("is_for_uri_to_app_notification", false);
        actionItemId = intent.getIntExtra("action_item_id", 0);

        RelativeLayout loginContainer = (RelativeLayout) findViewById(R.id.login_container);
        // The helper watches the container and reports keyboard visibility through
        // onKeyboardStateChanged; it is stopped in onDestroy.
        loginViewHelper = new LoginViewHelper(loginContainer, this);
        loginViewHelper.start();

        bottomBackground = (ImageView) findViewById(R.id.bottom_bg);

        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);

        emailArrow = findViewById(R.id.email_arrow);
        emailArrow.setOnClickListener(this);

        ImageView passwordArrow = (ImageView) findViewById(R.id.password_arrow);
        passwordArrow.setOnClickListener(this);

        emailEditText = (EditText) findViewById(R.id.login_email_edit_text);
        // This callback's onCreateActionMode returns false, so no text-selection action mode opens
        // on either field.
        emailEditText.setCustomSelectionActionModeCallback(this);
        emailEditText.setOnFocusChangeListener(this::onEmailFocusChanged);

        passwordEditText = (EditText) findViewById(R.id.login_password_edit_text);
        passwordEditText.setCustomSelectionActionModeCallback(this);
        passwordEditText.setOnFocusChangeListener(this::onPasswordFocusChanged);
        // The password cursor starts hidden and appears only with focus or when the keyboard
        // opens.
        passwordEditText.setCursorVisible(false);
        passwordEditText.setOnEditorActionListener(this::onPasswordEditorAction);

        registerCompanyLoginLauncher();
    }

    /**
     * on create Action mode
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
    {
        return false; /* not used */
    }

    /**
     * on destroy
     */
    @Override
    protected void onDestroy()
    {
        // The dialog is closed before teardown so it is not left attached to a destroyed window.
        dismissLoadingDialog();
        super.onDestroy();
        loginViewHelper.stop();
    }

    /**
     * on destroy action mode
     */
    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        /* not used */
    }

    /**
     * Opens the forgot password screen
     */
    public void onForgotPasswordLinkClick(View v)
    {
        Intent intent = new Intent(this, WBForgotPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * on prepare action mode
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
    {
        return false; /* not used */
    }

    /**
     * used for hide the keyboard
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Any touch that reaches the activity hides the keyboard; returning false leaves the event
        // unconsumed.
        CommonUtils.hideKeyboard(this);
        return false;
    }
}
