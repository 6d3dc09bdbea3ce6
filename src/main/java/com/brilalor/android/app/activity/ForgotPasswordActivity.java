/*
 * Lets the user ask for a password reset for an email address. onResetPasswordClick checks that
 * the email field is filled, that it passes the email check and that the device is online. At the
 * first check that fails it shows a dialog or posts code 202 to the handler, and only when all
 * pass does it start ForgotPasswordTask with the handler. The result code then drives the screen:
 * 620 advances the ViewAnimator and 621 puts error text in messageTextView.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.task.ForgotPasswordTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.WBDialog;

public class ForgotPasswordActivity extends Activity {
	private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

	/**
	 * Advanced one child by code 620; ViewAnimator wraps to its first child after the last, so a
	 * repeated 620 keeps cycling.
	 */
	private ViewAnimator viewAnimator;
	private EditText emailEditText;
	private Button resetPasswordButton;
	private TextView messageTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		BrilaLorApplication.sendScreenTracker("Forgot Password");
		emailEditText = (EditText)findViewById(R.id.edit_text_email);
		resetPasswordButton = (Button) findViewById(R.id.button_reset_password);
		// Receives the error text set by code 621.
		messageTextView = (TextView) findViewById(R.id.forgot_password_message2);
		
		viewAnimator = (ViewAnimator) findViewById(R.id.view_animator);
	
	}
	/**
	 * This handler has no progress dialog. Codes other than 620 and 621 fall through to
	 * BrilaLorHandler's default handling.
	 */
	private Handler handler = new BrilaLorHandler() {

		@Override
		public Activity getCurrentActivity() {
			// Gives BrilaLorHandler the outer activity instance for any handling it does itself.
			return ForgotPasswordActivity.this;
		}

		@Override
		public android.app.ProgressDialog getProgressDialog() {
			return null;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 621:
				messageTextView.setText(R.string.text_message_forgot_password_error);
			    break;
				case 620:
					viewAnimator.showNext();
					break;
				default:
					super.handleMessage(msg);
			}
		}
		
	};
	
	public void onBackToLoginClick(View view) {
		onBackPressed();
	}
	
	public void onResetPasswordClick(View view) {
		// The checks run in order (empty, format, connectivity), and each failure returns before a
		// task is created, so the task only gets text that passed all three.
		if (WBUtils.isEmpty(emailEditText)) {			
			new WBDialog(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.text_message_forgot_password_email)
			.setOnOkClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK only closes the dialog; the user stays on the form with the typed text
					// kept.
					dialog.dismiss();
				}
			})
			.show();
			
			return;
		} else if (!WBUtils.isEditTextContainEmail(emailEditText)) {
			new WBDialog(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.text_message_login_email_invalid)
			.setOnOkClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
			return;
		} else if (!WBUtils.isInternetConnected()) {			
			// This handler's switch has no case for 202, so it goes to the BrilaLorHandler
			// default branch.
			handler.sendEmptyMessage(202);
			AppLog.d(TAG, "Sending message: MessageCode.INTERNET_ERROR");
			return;
		} else {
			// The text is read once here as a String, so edits made after the click don't reach
			// the task.
			new ForgotPasswordTask(this, handler, emailEditText.getText().toString()).execute();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by a child view reach here; they hide the soft keyboard, and
		// returning false leaves the event unhandled.
		WBUtils.hideSoftKeyboard(ForgotPasswordActivity.this);
		return false;
	}


	public void onReturnToLoginClick(View view){
		// Same effect as onBackToLoginClick.
		onBackPressed();
	}
}
