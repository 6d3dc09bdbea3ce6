/*
 * Collects a new user's first name, last name, email and password, checks them locally, and starts
 * the first registration step on the server. onStartClick validates the fields and then either
 * shows an alert or runs UserRegisterTask with step "regStep1" while a progress dialog is shown.
 * The task is given the shared handler. On success the handler passes all four entered values to
 * RegisterTeamActivity; on failure it shows the messages stored through setErrorMessages. The
 * destroyed flag and the message purge in onDestroy keep the handler from touching the UI after
 * teardown.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.aware.ErrorMessageAware;
import com.brilalor.android.app.task.UserRegisterTask;
import com.brilalor.android.app.login.WBLoginActivity;
import app.util.CommonUtils;
import dialog.AlertDialogBuilder;

import java.util.List;
import com.brilalor.android.app.util.MessageCode;

public class RegisterActivity extends Activity implements ErrorMessageAware {

	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private EditText emailEditText;
	private EditText passwordEditText;
	private TextView backButtonTextView;
	private TextView termsAndConditionTextView;
	/**
	 * Shown while the task runs. It is dismissed by the handler on either result and in onDestroy,
	 * and getProgressDialog exposes it to the base handler.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set in onDestroy so handleMessage ignores any result that arrives after the activity is
	 * gone.
	 */
	private boolean destroyed;

	/**
	 * Server messages stored through setErrorMessages and joined into the failure dialog. A null
	 * or empty list falls back to the generic server error string.
	 */
	private List<String> errorMessages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		BrilaLorApplication.trackScreen("Register");
		termsAndConditionTextView = (TextView) findViewById(R.id.text_view_terms_condition);
		// The terms text is parsed as HTML and given LinkMovementMethod so its embedded links can
		// be tapped.
		termsAndConditionTextView.setText(Html
				.fromHtml(getString(R.string.text_register_terms)));
		termsAndConditionTextView.setMovementMethod(LinkMovementMethod
				.getInstance());
		termsAndConditionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		backButtonTextView = (TextView) findViewById(R.id.text_view_button_back);
		backButtonTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the back label through onBackPressed so it behaves like the system back
				// key and returns to the login screen.
				onBackPressed();
			}
		});
		firstNameEditText = (EditText) findViewById(R.id.edit_text_first_name);
		lastNameEditText = (EditText) findViewById(R.id.edit_text_last_name);
		emailEditText = (EditText) findViewById(R.id.edit_text_email);
		passwordEditText = (EditText) findViewById(R.id.edit_text_password);
	}

	/**
	 * Click handler for the start button. Checks run in a fixed order and only the first failure
	 * is reported. For example, a first name "A" passes the blank check but fails the length
	 * check, so the short-first-name message shows and no later field is examined.
	 */
	public void onStartClick(View view) {

		// Zero means no check failed. Any other value is the string resource shown in the alert.
		int errorMessageId = 0;
		if (CommonUtils.isEmpty(firstNameEditText)) {
			errorMessageId = R.string.text_message_first_name_blank;
		} else if (firstNameEditText.getText().toString().length() < 2) {
			errorMessageId = R.string.text_message_first_name_short;
		} else if (CommonUtils.isEmpty(lastNameEditText)) {
			errorMessageId = R.string.text_message_last_name_blank;
		} else if (lastNameEditText.getText().toString().length() < 2) {
			errorMessageId = R.string.text_message_last_name_short;
		} else if (CommonUtils.isEmpty(emailEditText)) {
			errorMessageId = R.string.text_message_email_blank;
		} else if (!CommonUtils.isValidEmail(emailEditText)) {
			errorMessageId = R.string.text_message_email_invalid;
		} else if (CommonUtils.isEmpty(passwordEditText)) {
			errorMessageId = R.string.text_message_password_blank;
		} else if (!CommonUtils.isPasswordValid(passwordEditText)) {
			errorMessageId = R.string.text_message_password_short;
		}

		if (errorMessageId != 0) {
			new AlertDialogBuilder(this)
					.setTitle(R.string.app_name)
					.setMessage(errorMessageId)
					.setPositiveButton(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					}).show();
		} else {
			// Without a network the task is not started. INTERNET_ERROR is posted instead, and
			// since handleMessage has no case for it, it reaches the BrilaLorHandler default
			// branch.
			if (CommonUtils.isNetworkAvailable()) {
                progressDialog = ProgressDialog.show(RegisterActivity.this,
						"", getString(R.string.text_wait));
				// The handler is passed so that registration results come back as messages to
				// handleMessage below.
				UserRegisterTask registerTask = new UserRegisterTask(this,
						handler);
				registerTask.setFirstName(firstNameEditText.getText()
						.toString());
				registerTask.setLastName(lastNameEditText.getText().toString());
				registerTask.setEmail(emailEditText.getText().toString());
				registerTask.setPassword(passwordEditText.getText().toString());
				// regStep1 marks the first step. RegisterTeamActivity later sends "finish" with
				// the same four values.
				registerTask.setStep("regStep1");
				registerTask.execute();
			} else {
				handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Activity.onTouchEvent only receives touches that no child view consumed, so tapping
		// empty space hides the keyboard. Returning false leaves the event unhandled.
		CommonUtils.hideKeyboard(this);
		return false;
	}

	@Override
	public void setErrorMessages(List<String> messages) {

		errorMessages = messages;
	}

	@Override
	public void onBackPressed() {

		// Back always opens the login screen and finishes this activity, instead of returning to
		// whatever started it.
		startActivity(new Intent(this, WBLoginActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {

		destroyed = true;
		// Drops queued messages so no pending result is processed after teardown. The dialog is
		// also dismissed so it isn't left attached to a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private Handler handler = new BrilaLorHandler() {

		@Override
		public void handleMessage(Message message) {

			if (destroyed) {
				return;
			}
			switch (message.what) {

			case MessageCode.USER_REGISTRATION_DONE:

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The entered values travel under the keys firstname, lastname, email and
				// password, which RegisterTeamActivity reads in onCreate. This activity then
				// finishes.
				Intent intent = new Intent(RegisterActivity.this,
						RegisterTeamActivity.class);
				intent.putExtra("firstname", firstNameEditText.getText()
						.toString());
				intent.putExtra("lastname", lastNameEditText.getText()
						.toString());
				intent.putExtra("email", emailEditText.getText().toString());
				intent.putExtra("password", passwordEditText.getText()
						.toString());
				startActivity(intent);
				finish();
				break;

			case MessageCode.USER_REGISTRATION_FAILED:

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String displayErrorMessage = "";
				// Each message is followed by a newline, so ["Email taken", "Weak"] becomes "Email
				// taken\nWeak\n".
				if (errorMessages != null && errorMessages.size() != 0) {
					for (String errorMessage : errorMessages) {
						displayErrorMessage = displayErrorMessage + errorMessage
								+ "\n";
					}
				} else {
					displayErrorMessage = getString(R.string.text_message_server_error);
				}

				new AlertDialogBuilder(RegisterActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(displayErrorMessage)
						.setPositiveButton(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						}).show();
				break;

			default:
				// Codes without a case here, such as INTERNET_ERROR, are left to BrilaLorHandler.
				super.handleMessage(message);
			}
		}

        @Override
        public Activity getCurrentActivity() {
            // This accessor and getProgressDialog give the shared base handler this activity and
            // its current dialog.
            return RegisterActivity.this;
        }

        @Override
        public ProgressDialog getProgressDialog() {
            return progressDialog;
        }
    };
}
