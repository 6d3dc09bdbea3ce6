/*
 * A login screen that checks the typed email and password, runs LoginTask and reacts to the
 * message codes its tasks post to handler. The handler cases read the login, profile and
 * workStreamMemberData fields, which are filled only through the setLogin, setProfile and
 * setWorkStreamMemberData callbacks. After a successful login it stores the credentials and tokens
 * in shared preferences, then fetches work stream data and, if the login response carried no
 * profile, the profile as well. The screen moves on only once the application holds both profile
 * and work stream data, opening ActionItemActivity for a uri launch or WBHomeActivity otherwise.
 * Each failure code dismisses the progress dialog and shows an error dialog.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.aware.LoginAware;
import com.brilalor.android.app.aware.ProfileAware;
import com.brilalor.android.app.aware.WorkStreamMemberDataAware;
import com.brilalor.android.app.model.Login;
import com.brilalor.android.app.model.Profile;
import com.brilalor.android.app.model.WorkStreamMemberData;
import com.brilalor.android.app.task.LoginTask;
import com.brilalor.android.app.task.ProfileTask;
import com.brilalor.android.app.task.WorkStreamAndMemberTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.WBDialog;

public class WBLoginActivity extends Activity implements WorkStreamMemberDataAware, ProfileAware, LoginAware {

	private static final String TAG = WBLoginActivity.class.getSimpleName();
	private BrilaLorApplication application;
	private EditText emailEditText;
	private EditText passwordEditText;
	private ProgressDialog progressDialog;
	private WorkStreamMemberData workStreamMemberData;
	private Profile profile;

	private Login login;
	/**
	 * Read from the launch intent in onCreate, these choose which activity opens after a
	 * successful login.
	 */
	private boolean isFromUriToApp;
	private int actionItemId;
	private boolean isLoginDone = false;
	/**
	 * The overridden getters give BrilaLorHandler this activity and the current progress dialog;
	 * codes not listed in the switch go to its handleMessage.
	 */
	private Handler handler = new BrilaLorHandler() {

		@Override
		public Activity getCurrentActivity() {
			return WBLoginActivity.this;
		}

		@Override
		public ProgressDialog getProgressDialog() {
			return progressDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 502 is a successful login; the response's tokens and the typed credentials are
			// saved under the "logged_in" keys.
			case 502:
				isLoginDone = true;
				SharedPreferences sharedPref = WBLoginActivity.this.getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("logged_in", true);
				editor.putString("logged_in_email", emailEditText.getText().toString());
				editor.putString("logged_in_password", passwordEditText.getText().toString());
				editor.putString("auth_token", login.getAccessToken());
				editor.putString("refresh_token", login.getRefreshToken());
				editor.commit();
				// A profile inside the login response is stored and marked fetched at once, so the
				// ProfileTask below is skipped.
				if (login.getProfile() != null) {
					application.setProfile(login.getProfile());
					application.setProfileFetched(true);
					BrilaLorApplication.wbDB.createProfile(login.getProfile());
					application.identifyUser();
				}
				// Both fetches run at the same time; whichever of 510 or 520 arrives second finds
				// both flags set and moves to the next screen.
				new WorkStreamAndMemberTask(WBLoginActivity.this, handler).execute();
				if (!application.isProfileFetched()) {
					new ProfileTask(WBLoginActivity.this, null, handler).execute();
				}
				break;
			// Code 501 shows a custom error dialog built from the custom_dialog layout.
			case 501:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				final Dialog dialog = new Dialog(WBLoginActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				TextView text = (TextView) dialog.findViewById(R.id.text);
				text.setText(R.string.text_message_login_error);
				Button dialogButton = (Button) dialog.findViewById(R.id.button_ok);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			// Code 510 stores the fetched profile. If 520 came first, this case navigates;
			// otherwise it only records the profile and waits for 520.
			case 510:
				application.setProfile(profile);
				application.setProfileFetched(true);
				if (application.isProfileFetched() && application.isWorkStreamMemberDataFetched()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (isFromUriToApp) {
						Intent homeIntent = new Intent(WBLoginActivity.this, ActionItemActivity.class);
						homeIntent.putExtra("is_for_uri_to_app_notification", true);
						homeIntent.putExtra("action_item_id", actionItemId);
						startActivity(homeIntent);
						finish();
					} else {
						startActivity(new Intent(WBLoginActivity.this, WBHomeActivity.class));
						finish();
					}

				}
				break;
			// Codes 511 and 521 are fetch failures after a login; both show the same login-failed
			// dialog and leave the user on this screen.
			case 511:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				new WBDialog(WBLoginActivity.this).setTitle(R.string.app_name).setMessage(R.string.text_message_login_failed)
						.setOnOkClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				break;
			// Mirrors 510 for work stream data; the navigation block is repeated, so changes to
			// one case have to be made to both.
			case 520:
				application.setWorkStreamMemberData(workStreamMemberData);
				application.setWorkStreamMemberDataFetched(true);
				if (application.isProfileFetched() && application.isWorkStreamMemberDataFetched()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (isFromUriToApp) {
						Intent homeIntent = new Intent(WBLoginActivity.this, ActionItemActivity.class);
						homeIntent.putExtra("is_for_uri_to_app_notification", true);
						homeIntent.putExtra("action_item_id", actionItemId);
						startActivity(homeIntent);
						finish();
					} else {
						startActivity(new Intent(WBLoginActivity.this, WBHomeActivity.class));
						finish();
					}
				}
				break;
			case 521:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				new WBDialog(WBLoginActivity.this).setTitle(R.string.app_name).setMessage(R.string.text_message_login_failed)
						.setOnOkClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wblogin);
		BrilaLorApplication.sendScreenTracker("Login");
		application = (BrilaLorApplication) getApplication();
		Intent intent = getIntent();
		// Without these extras the launch counts as a normal login, with action item id 0.
		isFromUriToApp = intent.getBooleanExtra("is_for_uri_to_app_notification", false);
		actionItemId = intent.getIntExtra("action_item_id", 0);
		emailEditText = (EditText) findViewById(R.id.login_email_edit_text);
		passwordEditText = (EditText) findViewById(R.id.login_password_edit_text);
	}

	/**
	 * Empty email is checked before empty password, so with both empty only the email message
	 * appears. A non-empty email must also pass the format check before connectivity is checked.
	 */
	public void onLoginClick(View v) {
		WBUtils.hideSoftKeyboard(this);
		if (WBUtils.isEmpty(emailEditText) || WBUtils.isEmpty(passwordEditText)) {
			if (WBUtils.isEmpty(emailEditText)) {
				new WBDialog(this).setTitle(R.string.app_name).setMessage(R.string.text_message_login_email_error)
						.setOnOkClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			} else {
				new WBDialog(this).setTitle(R.string.app_name).setMessage(R.string.text_message_login_password_error)
						.setOnOkClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		} else {
			if (WBUtils.isEditTextContainEmail(emailEditText)) {
				if (WBUtils.isInternetConnected()) {
					// This progress dialog is the one the handler cases dismiss when a result
					// arrives.
					progressDialog = ProgressDialog.show(this, "", getString(R.string.text_wait));
					new LoginTask(WBLoginActivity.this, handler, emailEditText.getText().toString(), passwordEditText.getText().toString())
							.execute();
				} else {
					// With no connection no task starts and no progress dialog is shown; code 202
					// is handed to the handler instead.
					handler.sendEmptyMessage(202);
					AppLog.d(TAG, "Sending message: MessageCode.INTERNET_ERROR");
				}
			} else {
				new WBDialog(this).setTitle(R.string.app_name).setMessage(R.string.text_message_login_email_invalid)
						.setOnOkClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	}

	public void onForgotPasswordLinkClick(View v) {
		Intent loginIntent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(loginIntent);
	}

	@Override
	public void setWorkStreamMemberData(WorkStreamMemberData workStreamMemberData) {
		this.workStreamMemberData = workStreamMemberData;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard on touches that no view consumed, and returns false so the touch
		// still counts as unhandled.
		WBUtils.hideSoftKeyboard(WBLoginActivity.this);
		return false;
	}

	@Override
	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public void onSignUpClick(View view) {
		Intent registerIntent = new Intent(this, RegisterActivity.class);
		startActivity(registerIntent);
		// Finishing here means back from the register screen does not return to this login screen.
		finish();
	}

	@Override
	public void setLogin(Login login) {
		this.login = login;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
