package com.brilalor.android.app.login

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import app.callback.ErrorInfo
import com.brilalor.android.app.R
import com.brilalor.android.app.BrilaLorApplication
import com.brilalor.android.app.common.WBSuperActivity
import databinding.ForgotPasswordBinding
import dialog.DialogFactory
import keyboard.DialogHelper
import app.login.LoginPresenter
import app.request.CompositeKey
import app.request.DialogUtils
import app.service.DataListener
import app.util.CommonUtils

/**
 * Screen that asks for an email, checks it, requests a password reset, then flips to a
 * confirmation view. Implements ActionMode.Callback so the email field can refuse the text
 * selection menu.
 */
class WBForgotPasswordActivity : WBSuperActivity(), TextWatcher, ActionMode.Callback, DataListener,
    View.OnClickListener {
    private var progressDialog: Dialog? = null
    private lateinit var loginPresenter: LoginPresenter
    private lateinit var binding: ForgotPasswordBinding

    /**
     * Hides the logo and title views while the keyboard is visible and shows them otherwise.
     * @param visible whether the keyboard is visible.
     */
    private fun onKeyboardVisibilityChanged(visible: Boolean) {
        if (visible) {
            binding.logoView.visibility = View.GONE
            binding.titleView.visibility = View.GONE
        } else {
            binding.logoView.visibility = View.VISIBLE
            binding.titleView.visibility = View.VISIBLE
        }
    }

    /**
     * Method to validate email id and call the reset password call.
     */
    private fun validateAndReset() {
        // An empty field is checked before the format so it gets its own message. Each failed
        // check shows a dialog and returns without sending a request.
        if (CommonUtils.isEmpty(binding.editTextEmail)) {
            CommonUtils.showMessageDialog(
                this,
                getString(R.string.text_message_forgot_password_email)
            )
            return
        }

        if (!CommonUtils.isValidEmail(binding.editTextEmail)) {
            CommonUtils.showMessageDialog(
                this,
                getString(R.string.text_message_login_email_invalid)
            )
            return
        }

        requestPasswordReset()
    }

    /**
     * Method to get called when the forgot password API is successfully called.
     */
    private fun onForgotPasswordSent() {
        // progressDialog stays null until onCancel runs, so it is checked before it is used.
        if (null != progressDialog && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        // The confirmation text comes from the presenter. showNext then moves the flipper to its
        // next child, so the confirmation layout must directly follow the form.
        binding.textViewMessage.text = loginPresenter.getForgotPasswordResponse()
        binding.viewFlipper.showNext()
    }

    /**
     * Method to handle the failure response.
     * @param error         error info which has the details of an exception.
     * @param responseData  response data of the failure.
     */
    private fun onForgotPasswordError(error: ErrorInfo?, responseData: Any?) {
        val errorMessage: String
        // A network error takes priority over everything else. A failure whose responseData is not
        // a CompositeKey shows no message; it only dismisses the progress dialog.
        if (DialogUtils.isNetworkError(error)) {
            errorMessage = getString(R.string.text_message_check_internet)
            CommonUtils.showMessageDialog(this, errorMessage)
        } else if (responseData is CompositeKey) {
            // Guards against reading the lateinit presenter before onCreate has set it, which
            // would throw UninitializedPropertyAccessException.
            if (!this::loginPresenter.isInitialized) {
                errorMessage = getString(R.string.text_message_server_error)
            } else {
                // Shows the server's reason for the failure when it is non-empty, and the generic
                // server error otherwise.
                errorMessage =
                    if (!TextUtils.isEmpty(loginPresenter.getFailureReason())) loginPresenter.getFailureReason()!! else getString(
                        R.string.text_message_server_error
                    )
            }
            CommonUtils.showMessageDialog(this, errorMessage)
        }
        // Runs on every failure path, including those that show no message, so the progress dialog
        // never stays up after an error.
        if (null != progressDialog) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Method to call the forgot password API.
     */
    private fun requestPasswordReset() {
        // The screen is tracked on each reset request, not when the screen opens.
        BrilaLorApplication.trackScreen("Forgot Password")
        loginPresenter.requestForgotPassword(binding.editTextEmail.text.toString())
    }

    /**
     * Method to get called when the response is success.
     * @param responseData the result data of the response.
     */
    override fun onResult(responseData: Any?) {
        // Unchecked cast: a null or non-CompositeKey result throws here. Results with any other
        // filter are ignored.
        val compositeKey = responseData as CompositeKey
        val requestFilter = compositeKey.getSecond()
        if ("filter_forgot_password" == requestFilter) {
            // The callback may arrive off the main thread, and onForgotPasswordSent touches views.
            runOnUiThread { onForgotPasswordSent() }
        }
    }

    /**
     * Method to get called before the text changed in the email edit text.
     * @param s     the text which has to be entered in the text box.
     * @param start start index of the text.
     * @param count the length of the text which is being added afterwards.
     * @param after the count of characters that will be replaced after this changing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Method to get called when the text is changed in the edit text.
     * @param s     the text which has to be entered in the text box.
     * @param start start index of the text.
     * @param before the length of the text which is being changed.
     * @param count  the count of the characters that will be added after this changing.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s != null) {
            // Clearing the field hides the error text; other edits leave it as it is.
            if (s.isEmpty()) {
                binding.textViewError.visibility = View.GONE
            }
        }
    }

    /**
     * Method to get called after the text changed in the email edit text.
     * @param s     the text which has to be entered in the text box.
     */
    override fun afterTextChanged(s: Editable?) {}

    /**
     * Method to get called when this screen is touched.
     * @param event details of the touched action.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Hides the keyboard on touches no view consumed, then reports the event as unhandled.
        CommonUtils.hideKeyboard(this)
        return false
    }

    /**
     * Method to prepare the action mode for a text box.
     * @param mode the Action Mode object.
     * @param menu the Menu object which is used to show the menu item.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    /**
     * Method to create the action mode for a text box.
     * @param mode the Action Mode object.
     * @param menu the Menu object which is used to show the menu item.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Returning false aborts the action mode, so the copy/paste menu never appears on the
        // email field.
        return false
    }

    /**
     * Method to performing an action when an action mode of a text box is clicked.
     * @param mode the Action Mode object.
     * @param item the menu item which is clicked.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return false
    }

    /**
     * Method to destroy the action mode for a text box.
     * @param mode the Action Mode object.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
    }

    /**
     * Method to show the progress dialog.
     */
    override fun onCancel() {
        // Each call creates a new dialog and replaces the stored reference. The null check covers
        // the factory returning none.
        progressDialog = DialogFactory.createProgressDialog(this@WBForgotPasswordActivity)
        if (null != progressDialog) {
            progressDialog!!.show()
        }
    }

    /**
     * Method to get called when the response is failed.
     * @param errorInfo     the error info which has details of the exception
     * @param responseData  the response data for the error
     */
    override fun onFailure(errorInfo: ErrorInfo?, responseData: Any?) {
        // Error handling shows dialogs, so it is moved to the UI thread.
        runOnUiThread { onForgotPasswordError(errorInfo, responseData) }
    }

    /**
     * Method to get called when the response is finished.
     */
    override fun onFinish() {}

    /**
     * This method is used to initialize the activity.
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyStatusBarColor(getColor(R.color.black))

        loginPresenter = LoginPresenter(this)

        // Routes text selection to the ActionMode callbacks above, which block the menu.
        binding.editTextEmail.setCustomSelectionActionModeCallback(this)
        binding.editTextEmail.addTextChangedListener(this)

        binding.textViewError.visibility = View.GONE

        //set click listener
        binding.buttonResetPassword.setOnClickListener(this)
        binding.textViewForgotPassword.setOnClickListener(this)
        binding.buttonBackToLogin.setOnClickListener(this)

        // DialogHelper reports keyboard visibility, and logo and title are hidden while it reports
        // true.
        DialogHelper.setKeyboardListener(this) { visible: Boolean ->
            run { onKeyboardVisibilityChanged(visible) }
        }
    }

    /**
     * Method to get called when a view is clicked.
     * @param v the view that was clicked.
     */
    override fun onClick(v: View?) {
        // A null view matches no branch. The text link and the back button both leave the screen.
        when (v?.id) {
            R.id.button_reset_password -> {
                validateAndReset()
            }
            R.id.text_view_forgot_password, R.id.button_back_to_login -> {
                onBackPressed()
            }
        }
    }
}
