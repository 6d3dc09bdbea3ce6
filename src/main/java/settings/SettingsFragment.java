/*
 * Shows the signed-in user's profile on a settings screen, lets the user edit name, email,
 * password, title, company and picture, and handles logout. onViewCreated binds the views and asks
 * LoginPresenter for the profile. The profile arrives through onResult, where loadProfileData
 * fills the fields and only then attaches text watchers, which raise the changed and
 * passwordChanged flags. validateAndSave checks the form and saves in one of two ways: through the
 * presenter, whose outcome comes back to onResult and onFailure, or through UpdateProfileTask when
 * a picture was picked, whose outcome comes back as handler messages. Both save paths update the
 * cached profile the same way, then either refetch or log out, depending on logoutOnSave.
 */
package settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.CustomSwipeToRefresh;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.login.WBLoginActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.widget.TodayWidgetProvider;
import com.brilalor.android.app.widgets.WBTextView;

import java.io.InputStream;

import app.async.UpdateProfileTask;
import base.BaseFragment;
import app.callback.ErrorInfo;
import app.callback.FileCache;
import androidx.core.app.ActivityCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import dialog.AlertDialogBuilder;
import image.ImageLoader;
import app.login.LoginPresenter;
import app.model.TaskBase;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.service.DataListener;
import app.service.ErrorDialogHandler;
import app.util.BitmapUtils;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.ServerConfig;
import app.util.UserApi;
import com.brilalor.android.app.util.MessageCode;

/**
 * A single instance acts as the refresh, click, focus, action-mode, data and dialog listener.
 * Dialog button presses are told apart by comparing the dialog against the stored dialog fields.
 */
public class SettingsFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnFocusChangeListener,
		ActionMode.Callback, DataListener, DialogInterface.OnClickListener {

	/**
	 * Asks for the CAMERA permission; the answer is routed to onCameraPermissionResult.
	 */
	private ActivityResultLauncher<String> cameraPermissionLauncher;
	private ActivityResultLauncher<Intent> galleryLauncher;
	/**
	 * The gallery and camera launchers both deliver their result to the matching on…Result method,
	 * which decodes the picture into profileBitmap.
	 */
	private ActivityResultLauncher<Intent> cameraLauncher;
	private AlertDialog logoutDialog;
	private AlertDialog cameraPermissionDialog;
	private AlertDialog emailChangeDialog;
	/**
	 * The picture picked most recently. It is recycled before being replaced and again in
	 * onDestroy.
	 */
	private Bitmap profileBitmap = null;
	private NetworkImageView profileImageView;
	private TextView profileNameView;
	private TextView titleView;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText emailEdit;
	private EditText retypeEmailEdit;
	private EditText passwordEdit;
	private EditText titleEdit;
	private EditText companyEdit;
	private ViewGroup retypeEmailLayout;
	private ViewGroup retypeDivider;
	private CustomSwipeToRefresh refreshLayout;
	private Button logoutButton;
	private Button profileButton;
	/**
	 * Null until the first profile fetch completes. validateAndSave and the dialog save path read
	 * it without a check, so they depend on that fetch having finished.
	 */
	private TaskBase profile;
	private LoginPresenter presenter;
	private BrilaLorApplication app;
	/**
	 * Null until a picture is picked. While null, saves go through presenter.updateProfile; once
	 * set, they go through UpdateProfileTask with this file. No code here resets it.
	 */
	private String imageFileName;
	/**
	 * Set after a successful save and cleared by the next loadProfileData. While it is true,
	 * handleError suppresses the fetch-failed dialog for the refetch that follows a save.
	 */
	private boolean profileUpdated = false;
	/**
	 * Set by any watched edit or picked picture. validateAndSave submits only while this is true
	 * and otherwise shows a "not modified" dialog.
	 */
	private boolean changed = false;
	/**
	 * Only while this is true is the password text sent; otherwise an empty string goes to the
	 * server.
	 */
	private boolean passwordChanged = false;
	/**
	 * Read by both save-result paths: when true they log out, when false they refetch the profile.
	 * It is set to true only by the email-change dialog.
	 */
	private boolean logoutOnSave = false;
	/**
	 * When non-empty, the UPDATE_PROFILE_FAILED dialog shows this text instead of the generic
	 * failure string.
	 */
	private String errorMessage;

	/**
	 * Called from onViewCreated, which runs before the fragment starts, as the AndroidX result API
	 * requires for registration.
	 */
	private void registerPermissionLauncher() {
		cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
				isGranted -> onCameraPermissionResult(isGranted));
	}

	private void registerCameraLauncher() {
		cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				result -> onCameraResult(result));
	}

	private void registerGalleryLauncher() {
		galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				result -> onGalleryResult(result));
	}

	/**
	 * Returns true only if the permission is already granted. Otherwise it fires the request and
	 * returns false, and the camera is then opened by onCameraPermissionResult rather than by the
	 * caller.
	 */
	private boolean checkCameraPermission() {
		if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
			return false;
		}
		return true;
	}

	@Override
	public void onRefresh() {
		// After a 50 ms delay the spinner stops and the profile is fetched again.
		new Handler().postDelayed(this::stopRefreshing, 50);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				   Bundle savedInstanceState) {
		// The base class builds the view; the settings layout is then set into it.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentLayout(R.layout.fragment_settings);
		setHasOptionsMenu(true);
		return v;
	}

	@Override
	public void onDestroy() {
		// Frees the pixel memory of the last picked picture.
		if (profileBitmap != null) {
			profileBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onResult(Object object) {
		if (isAdded()) {
			hideProgress();
			// The cast assumes every result object is a CompositeKey.
			CompositeKey requestKey = (CompositeKey) object;
			String filterId = requestKey.getSecond();
			if ("filter_logout".equals(filterId)) {
				runLogout();
			} else if ("filter_profile".equals(filterId)) {
				runProfileLoaded();
			} else if ("filter_update_profile".equals(filterId)) {
				// The server accepted the edit, so the cached profile is updated from the form
				// fields. The email is stored as the profile description. This mirrors handler
				// message UPDATE_PROFILE_DONE.
				profileUpdated = true;
				changed = false;
				passwordChanged = false;
				profile.setFirstName(firstNameEdit.getText().toString());
				profile.setLastName(lastNameEdit.getText().toString());
				profile.setDescription(emailEdit.getText().toString());
				profile.getSettings().setTitle(titleEdit.getText().toString());
				profile.getSettings().setCompany(companyEdit.getText().toString());
				// The edited profile is cached in the application and persisted before any
				// follow-up request.
				app.setProfile(profile);
				app.saveProfile();
				if (logoutOnSave) {
					// The logout request's own result comes back here as filter_logout and ends in
					// performLogout.
					presenter.logout();
					FileCache.deleteAllCachedFiles();
				} else {
					// The refetch returns as filter_profile, which runs loadProfileData and clears
					// profileUpdated.
					presenter.fetchProfile();
					requireActivity().runOnUiThread(this::showUpdateSuccess);
				}
			}
		}
	}

	@Override
	public void onCancel() {
		showProgress();
	}

	@Override
	public void onFailure(ErrorInfo errorInfo, Object object) {
		// Failures are dropped once the fragment is detached; otherwise handleError runs on the UI
		// thread.
		if (isAdded()) {
			requireActivity().runOnUiThread(() -> handleError(errorInfo, object));
		}
	}

	@Override
	public void onFinish() {
		((WBSuperActivity) requireActivity()).showUnauthorisedDialogAsync();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Opening the member profile needs a loaded profile; its code is passed as a string extra.
		if (v.getId() == R.id.image_view_profile && profile != null
				&& getActivity() instanceof WBSuperActivity) {
			Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
			intent.putExtra("key_profile_id",
					Integer.toString(profile.getCode()));
			intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
			startActivity(intent);
		} else if (v.getId() == R.id.button_logout) {
			// The two buttons act as a segmented pair: logout is shown selected while the
			// confirmation dialog is open, and the negative button in onClick(DialogInterface,
			// int) restores them.
			profileButton.setBackground(ContextCompat.getDrawable(
					requireActivity(), R.drawable.radio_unchecked_left));
			logoutButton.setBackground(ContextCompat.getDrawable(
					requireActivity(), R.drawable.radio_checked_right));
			logoutDialog = DialogUtils
					.createDialog(requireActivity(), getString(R.string.app_name),
							getString(R.string.text_message_logout_confirmation),
							getString(R.string.text_button_ok), this,
							getString(R.string.text_button_cancel), this, null);
			logoutDialog.show();
		} else if (v.getId() == R.id.text_view_edit_profile_picture) {
			// Index 0 is camera and 1 is gallery; onPickImageOption depends on this order.
			CharSequence[] items = {getString(R.string.text_option_camera),
					getString(R.string.text_option_gallery)};
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.text_option_select))
					.setItems(items, (dialog, which) -> onPickImageOption(dialog, which));
			builder.show();
		} else if (v.getId() == R.id.button_update_profile) {
			validateAndSave();
		}
	}

	/**
	 * Hides the keyboard on a touch-down that does not start on a text field. It returns true, so
	 * the root view consumes the event.
	 */
	private boolean onRootTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN && !(v instanceof EditText)) {
			CommonUtils.hideKeyboard(requireActivity());
		}
		return true;
	}

	/**
	 * Hides the keyboard on every touch event the container receives. It returns false so the
	 * container's own touch handling still runs.
	 */
	private boolean onContainerTouch(View v, MotionEvent event) {
		if (!(v instanceof EditText)) {
			CommonUtils.hideKeyboard(requireActivity());
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		BrilaLorApplication.trackScreen("Settings");
		app = (BrilaLorApplication) requireActivity().getApplication();
		// Reports the screen visit with the current user's code and stored email under the tag
		// "A_Settings".
		UserApi.postUserEmail(app.getUserInfo().getCode(),
				app.getUserInfo().getDescription(), "A_Settings");
		presenter = new LoginPresenter(this);
		view.setOnTouchListener((view1, event) -> onRootTouch(view1, event));
		ViewGroup container = view.findViewById(R.id.container);
		container.setOnTouchListener((view12, event) -> onContainerTouch(view12, event));
		refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(this);
		logoutButton = view.findViewById(R.id.button_logout);
		logoutButton.setOnClickListener(this);
		profileButton = view.findViewById(R.id.button_profile);
		profileImageView = view.findViewById(R.id.image_view_profile);
		profileImageView.setOnClickListener(this);
		profileNameView = view.findViewById(R.id.text_view_profile_name);
		titleView = view.findViewById(R.id.text_view_title);
		TextView editPictureText = view
				.findViewById(R.id.text_view_edit_profile_picture);
		editPictureText.setOnClickListener(this);
		firstNameEdit = view.findViewById(R.id.edit_text_first_name);
		// Each text field gets the shared input filters except the password field, which has none.
		firstNameEdit.setFilters(CommonUtils.createInputFilters());
		lastNameEdit = view.findViewById(R.id.edit_text_last_name);
		lastNameEdit.setFilters(CommonUtils.createInputFilters());
		emailEdit = view.findViewById(R.id.edit_text_email);
		// The email, retype-email and password fields use this fragment as their selection
		// callback, whose onCreateActionMode returns false, so the text-selection menu never
		// appears on them.
		emailEdit.setCustomSelectionActionModeCallback(this);
		emailEdit.setFilters(CommonUtils.createInputFilters());
		retypeEmailEdit = view.findViewById(R.id.edit_text_retype_email);
		retypeEmailEdit.setCustomSelectionActionModeCallback(this);
		retypeEmailEdit.setFilters(CommonUtils.createInputFilters());
		passwordEdit = view.findViewById(R.id.edit_text_password);
		passwordEdit.setCustomSelectionActionModeCallback(this);
		titleEdit = view.findViewById(R.id.edit_text_title);
		titleEdit.setFilters(CommonUtils.createInputFilters());
		companyEdit = view.findViewById(R.id.edit_text_company);
		companyEdit.setFilters(CommonUtils.createInputFilters());
		retypeEmailLayout = view.findViewById(R.id.retype_email_layout);
		retypeDivider = view.findViewById(R.id.retype_divider);
		WBTextView appVersion = view.findViewById(R.id.appVersion);
		appVersion.setText(String.format("App Version : %s", "3.6.1"));
		Button updateButton = view.findViewById(R.id.button_update_profile);
		updateButton.setOnClickListener(this);
		// The first fetch; its result reaches onResult as filter_profile. The text watchers are
		// not attached here but after the fields are filled.
		presenter.fetchProfile();
		// The three result launchers are registered here, after the first fetch has started.
		registerPermissionLauncher();
		registerCameraLauncher();
		registerGalleryLauncher();
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Runs on the main looper, so the dialogs shown here are always created on the UI thread. Codes
	 * not handled here, such as INTERNET_ERROR sent when offline, fall through to
	 * ErrorDialogHandler.
	 */
	private final Handler handler = new ErrorDialogHandler(
			Looper.getMainLooper()) {

		@Override
		public Activity getActivity() {
			// Lets the base handler show its dialogs over the activity that currently hosts this
			// fragment.
			return SettingsFragment.this.getActivity();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Profile update with a new photo succeeded
				case MessageCode.UPDATE_PROFILE_DONE:
					profileUpdated = true;
					changed = false;
					passwordChanged = false;
					profile.setFirstName(firstNameEdit.getText().toString());
					profile.setLastName(lastNameEdit.getText().toString());
					profile.setDescription(emailEdit.getText().toString());
					profile.getSettings()
							.setTitle(titleEdit.getText().toString());
					profile.getSettings()
							.setCompany(companyEdit.getText().toString());
					app.setProfile(profile);
					app.saveProfile();
					hideProgress();
					if (logoutOnSave) {
						// The logout request is sent only when online; otherwise INTERNET_ERROR
						// goes to this same handler and is handled by the base class.
						if (CommonUtils.isNetworkAvailable()) {
							presenter.logout();
							FileCache.deleteAllCachedFiles();
						} else {
							handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
						}
					} else {
						presenter.fetchProfile();
						new AlertDialogBuilder(getActivity()).setTitle(R.string.app_name)
								.setMessage(R.string.text_message_profile_update_success)
								.setPositiveButton(this::dismissDialog).show();
					}
					break;
				// Profile update failed
				case MessageCode.UPDATE_PROFILE_FAILED:
					hideProgress();
					new AlertDialogBuilder(getActivity()).setTitle(R.string.app_name)
							.setMessage(!TextUtils.isEmpty(errorMessage) ? errorMessage
									: getString(R.string.text_message_profile_update_failed))
							.setPositiveButton(this::dismissCancel).show();
					break;
				// Update succeeded; closing the dialog sends the user back to login
				case MessageCode.PROFILE_RESET:
					hideProgress();
					new AlertDialogBuilder(getActivity()).setTitle(R.string.app_name)
							.setMessage(R.string.text_message_profile_update_success)
							.setPositiveButton(this::confirmLogout).show();
					break;
				default:
					super.handleMessage(msg);
			}
		}

		// Wipes the app's private preferences, opens the login screen, clears user data and
		// finishes the host activity. The same steps appear in performLogout, without the server
		// calls.
		private void confirmLogout(DialogInterface dialog, int id) {
			dialog.dismiss();
			Activity activity = requireActivity();
			SharedPreferences sharePref = activity.getSharedPreferences(
					"com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharePref.edit();
			editor.clear();
			editor.apply();
			startActivity(new Intent(getActivity(), WBLoginActivity.class));
			app.clearUserData();
			SettingsFragment.this.requireActivity().finish();
		}

		private void dismissDialog(DialogInterface dialog, int id) {
			dialog.dismiss();
		}

		private void dismissCancel(DialogInterface dialog, int id) {
			dialog.dismiss();
		}

	};

	/**
	 * Called after every profile load. Name, title and company share one watcher. The email
	 * watcher also shows or hides the retype row. The retype field has no watcher, so typing there
	 * alone never sets changed.
	 */
	private void addTextWatchers() {
		firstNameEdit.addTextChangedListener(generalTextWatcher);
		lastNameEdit.addTextChangedListener(generalTextWatcher);
		emailEdit.addTextChangedListener(emailTextWatcher);
		passwordEdit.addTextChangedListener(passwordTextWatcher);
		// Focusing the password field clears the placeholder, and that text change fires
		// passwordTextWatcher.
		passwordEdit.setOnFocusChangeListener(this);
		titleEdit.addTextChangedListener(generalTextWatcher);
		companyEdit.addTextChangedListener(generalTextWatcher);
	}

	private void handleError(ErrorInfo errorInfo, Object object) {
		// A network error always wins and shows the connection message. Otherwise the message
		// depends on which request failed. The progress indicator is hidden in every case.
		if (DialogUtils.isNetworkError(errorInfo)) {
			CommonUtils.showMessageDialog(requireActivity(),
					getString(R.string.text_message_check_internet));
		} else if (object instanceof CompositeKey) {
			CompositeKey requestKey = (CompositeKey) object;
			String filterId = requestKey.getSecond();
			if ("filter_logout".equals(filterId)) {
				CommonUtils.showMessageDialog(requireActivity(),
						getString(R.string.text_message_logout_error));
			} else if ("filter_profile".equals(filterId) && !profileUpdated) {
				CommonUtils.showMessageDialog(requireActivity(),
						getString(R.string.text_message_profile_fetch_failed));
			} else if ("filter_update_profile".equals(filterId)) {
				CommonUtils
						.showMessageDialog(
								requireActivity(),
								!TextUtils.isEmpty(presenter.getFailureReason()) ? presenter
										.getFailureReason() : getString(R.string.text_message_profile_update_failed));
			}
		}
		hideProgress();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	/**
	 * Runs from the delayed post in onRefresh.
	 */
	private void stopRefreshing() {
		refreshLayout.setRefreshing(false);
		presenter.fetchProfile();
	}

	private void runLogout() {
		requireActivity().runOnUiThread(this::performLogout);
	}

	private void performLogout() {
		// Reports the logout under the tag "A_Logout" before the user data it reads is cleared
		// below.
		UserApi.postUserEmail(app.getUserInfo().getCode(), app.getUserInfo().getDescription(), "A_Logout");
		// Drops cached request data, the auth token, preferences, user data, cache and session
		// before the login screen starts. The host activity is then finished so the user cannot
		// navigate back into settings.
		DataFactory.clearAll();
		ServerConfig.getInstance().setToken("");
		Activity activity = requireActivity();
		SharedPreferences sharePref = activity.getSharedPreferences(
				"com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePref.edit();
		editor.clear();
		editor.apply();
		app.clearUserData();
		app.clearCache();
		app.resetSession();
		((WBSuperActivity) requireActivity()).broadcastAction(String.valueOf(1));
		TodayWidgetProvider.sendRefreshBroadcast(getActivity());
		startActivity(new Intent(requireActivity(), WBLoginActivity.class));
		requireActivity().finish();
	}

	private void runProfileLoaded() {
		requireActivity().runOnUiThread(this::loadProfileData);
	}

	private void loadProfileData() {
		// Takes the profile the presenter just fetched and marks it loaded in the application.
		profile = presenter.getProfile();
		app.setProfileLoaded(true);
		app.setProfile(profile);
		populateFields();
		// Reset after populateFields, because on a refetch the watchers are already attached and
		// filling the fields fires them. Without this reset, a reload would look like an unsaved
		// edit.
		changed = false;
		passwordChanged = false;
		addTextWatchers();
		profileUpdated = false;
	}

	private void onPickImageOption(DialogInterface dialog, int which) {
		// With which 0, the camera opens here only when permission is already granted; otherwise
		// the permission callback opens it. With which 1, any image type is requested from a
		// content picker.
		if (which == 0) {
			if (checkCameraPermission()) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraLauncher.launch(cameraIntent);
			}
		} else if (which == 1) {
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.setType("image/*");
			galleryLauncher.launch(pickIntent);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Clears the dummy password so the user types a fresh one. This also sets passwordChanged,
		// so after focusing the field the typed text is sent and a blank field fails validation.
		if (hasFocus) {
			passwordEdit.setText("");
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {
		// The camera-permission dialog's OK button re-requests the permission; its cancel button
		// does nothing.
		if (dialog == cameraPermissionDialog) {
			if (button == DialogInterface.BUTTON_POSITIVE) {
				checkCameraPermission();
			}
		} else if (dialog == logoutDialog) {
			if (button == DialogInterface.BUTTON_POSITIVE) {
				dialog.dismiss();
				// The logout result returns through onResult as filter_logout.
				presenter.logout();
				FileCache.deleteAllCachedFiles();
			} else if (button == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
				profileButton.setBackground(ContextCompat.getDrawable(requireActivity(),
						R.drawable.radio_checked_left));
				logoutButton.setBackground(ContextCompat.getDrawable(requireContext(),
						R.drawable.radio_unchecked_right));
			}
		} else if (dialog == emailChangeDialog) {
			// The email-change dialog saves the same way validateAndSave does, but sets
			// logoutOnSave first. Cancel sends nothing and leaves logoutOnSave as it was.
			if (button == DialogInterface.BUTTON_POSITIVE) {
				String password;
				if (passwordChanged) {
					password = passwordEdit.getText().toString();
				} else {
					password = "";
				}
				// The server accepted a new email, so both result paths (onResult and message
				// UPDATE_PROFILE_DONE) log out instead of refetching.
				logoutOnSave = true;
				if (imageFileName == null) {
					presenter.updateProfile(emailEdit.getText().toString(), password, firstNameEdit.getText()
							.toString(), lastNameEdit.getText().toString(), titleEdit.getText().toString(),
							companyEdit.getText().toString(), profile.getKind());
				} else {
					submitProfileUpdate(password);
				}
			}
		}
	}

	private void onGalleryResult(ActivityResult result) {
		if (result.getResultCode() == Activity.RESULT_OK) {
			// changed is set before decoding, so a failed or empty result still counts as a
			// change.
			changed = true;
			try {
				if (profileBitmap != null && !profileBitmap.isRecycled()) {
					profileImageView.setImageBitmap(null);
					profileBitmap.recycle();
				}
			} catch (Exception ex) {
				Logger.d(Log.getStackTraceString(ex));
			}
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes at a quarter of the width and height; for example, a
				// 4000×3000 photo becomes 1000×750, which is 1/16 of the pixels.
				options.inSampleSize = 4;
				Intent data = result.getData();
				if (data != null) {
					Uri uri = data.getData();
					InputStream inputStream = requireActivity().getContentResolver().openInputStream(uri);
					profileBitmap = BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();
					// The timestamped name keeps each pick distinct. The file written here is the
					// one UpdateProfileTask uploads later.
					imageFileName = "profilepic"
							+ System.currentTimeMillis() + ".png";
					BitmapUtils
							.saveBitmap(getActivity(), imageFileName, profileBitmap);
					profileImageView.setImageBitmap(profileBitmap);
				}
			} catch (Exception ex) {
				Logger.d(Log.getStackTraceString(ex));
			}
		}
	}

	private void onCameraResult(ActivityResult result) {
		if (result.getResultCode() == Activity.RESULT_OK) {
			try {
				if (profileBitmap != null && !profileBitmap.isRecycled()) {
					profileImageView.setImageBitmap(null);
					profileBitmap.recycle();
				}
			} catch (Exception ex) {
				Logger.d(Log.getStackTraceString(ex));
			}
			changed = true;
			Intent data = result.getData();
			if (data != null) {
				// A camera intent without an output URI returns a small bitmap in the "data"
				// extra; otherwise the picture is read from the returned URI at a quarter of its
				// size.
				if (data.hasExtra("data")) {
					profileBitmap = (Bitmap) data.getExtras().get("data");
					imageFileName = "profilepic"
							+ System.currentTimeMillis() + ".png";
					BitmapUtils
							.saveBitmap(getActivity(), imageFileName, profileBitmap);
					profileImageView.setImageBitmap(profileBitmap);
				} else {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						Uri uri = data.getData();
						InputStream inputStream = requireActivity()
								.getContentResolver()
								.openInputStream(uri);
						profileBitmap = BitmapFactory.decodeStream(inputStream,
								null, options);
						inputStream.close();
						imageFileName = "profilepic"
								+ System.currentTimeMillis() + ".png";
						BitmapUtils.saveBitmap(getActivity(),
								imageFileName, profileBitmap);
						profileImageView.setImageBitmap(profileBitmap);
					} catch (Exception ex) {
						Logger.d(Log.getStackTraceString(ex));
					}
				}
			}
		}
	}

	private void onCameraPermissionResult(Boolean isGranted) {
		// When the permission is denied but a rationale should be shown, a dialog offers to ask
		// again through onClick(DialogInterface, int). When no rationale is due, only a toast is
		// shown.
		if (isGranted) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraLauncher.launch(cameraIntent);
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
				cameraPermissionDialog = DialogUtils
						.createDialog(requireActivity(), "",
								getString(R.string.camera_permission_message),
								getString(R.string.text_button_ok), this,
								getString(R.string.text_button_cancel), this, null);
				cameraPermissionDialog.show();
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							getString(R.string.camera_permission_deny_message),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void showUpdateSuccess() {
		CommonUtils.showMessageDialog(requireActivity(),
				getString(R.string.text_message_profile_update_success));
	}

	private void submitProfileUpdate(String password) {
		// The task reports back through the handler as UPDATE_PROFILE_DONE or
		// UPDATE_PROFILE_FAILED, not through onResult.
		UpdateProfileTask updateTask = new UpdateProfileTask(this, handler);
		updateTask.setPhotoFileName(imageFileName);
		updateTask.setFirstName(firstNameEdit.getText().toString());
		updateTask.setLastName(lastNameEdit.getText().toString());
		updateTask.setEmail(emailEdit.getText().toString());
		updateTask.setPassword(password);
		updateTask.setTitle(titleEdit.getText().toString());
		updateTask.setCompany(companyEdit.getText().toString());
		updateTask.setLeader(profile.getKind());
		// When offline, no progress is shown and INTERNET_ERROR is sent instead of running the
		// task.
		if (CommonUtils.isNetworkAvailable()) {
			showProgress();
			updateTask.execute();
		} else {
			handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
		}
	}

	private void validateAndSave() {
		// The checks run in order and only the first failure is shown. For example, a blank first
		// name with an invalid email reports just the first name.
		int messageResId = 0;
		if (CommonUtils.isEmpty(firstNameEdit)) {
			messageResId = R.string.text_message_first_name_blank;
		} else if (CommonUtils.isEmpty(lastNameEdit)) {
			messageResId = R.string.text_message_last_name_blank;
		} else if (CommonUtils.isEmpty(emailEdit)) {
			messageResId = R.string.text_message_email_blank;
		} else if (!CommonUtils.isValidEmail(emailEdit)) {
			messageResId = R.string.text_message_email_invalid;
		} else if (!profile.getDescription().equalsIgnoreCase(
				emailEdit.getText().toString().trim())
				&& !emailEdit.getText().toString().trim()
				.equalsIgnoreCase(retypeEmailEdit.getText().toString().trim())) {
			messageResId = R.string.text_message_retype_email_match;
		} else if (CommonUtils.isEmpty(passwordEdit)) {
			messageResId = R.string.text_message_password_blank;
		} else if (CommonUtils.isEmpty(titleEdit)) {
			messageResId = R.string.text_message_title_blank;
		} else if (CommonUtils.isEmpty(companyEdit)) {
			messageResId = R.string.text_message_company_blank;
		} else if (companyEdit.getText().toString().trim().length() < 3) {
			messageResId = R.string.text_message_company_short;
		}

		if (messageResId != 0) {
			CommonUtils.showMessageDialog(requireActivity(),
					getString(messageResId));
		} else if (changed) {
			String password;
			if (passwordChanged) {
				password = passwordEdit.getText().toString();
			} else {
				password = "";
			}
			// This comparison is exact, with no trim and no case folding. So a change in letter
			// case alone skips the retype check above but still shows the logout warning here.
			if (!TextUtils.equals(emailEdit.getText().toString(), profile.getDescription())) {
				emailChangeDialog = DialogUtils.createDialog(requireActivity(), getString(R.string.app_name),
								getString(R.string.text_message_email_change_logout_warning),
								getString(R.string.text_button_dialog_update), this,
								getString(R.string.text_button_cancel), this, null);
				emailChangeDialog.show();
			} else {
				logoutOnSave = false;
				if (imageFileName == null) {
					presenter.updateProfile(emailEdit.getText().toString(), password, firstNameEdit.getText()
							.toString(), lastNameEdit.getText().toString(), titleEdit.getText().toString(),
							companyEdit.getText().toString(), profile.getKind());
				} else {
					submitProfileUpdate(password);
				}
			}
		} else {
			// An unchanged form gets an OK-only notice and nothing is sent.
			DialogUtils.createDialog(requireActivity(), getString(R.string.app_name),
					getString(R.string.text_message_profile_not_modified),
					getString(R.string.text_button_ok), null, "", null, null).show();
		}
	}

	private void populateFields() {
		// The picture URL is read from getPhone. A resource id of -1 means no default picture is
		// set.
		String url = profile.getPhone();
		int resId = BrilaLorApplication.getDefaultImageResId(profile
				.getFirstName());
		if (resId != -1) {
			profileImageView.setDefaultImageResId(resId);
		}

		if (!TextUtils.isEmpty(url)) {
			// Relative picture paths are resolved against the server base URL
			url = !url.contains("http") ? String.format("%s%s",
					ServerConfig.getInstance().getBaseUrl(), url) : url;
			ImageLoader.getInstance().loadImage(url, profileImageView);
		}
		profileNameView.setText(profile.getFullName());
		titleView.setText(profile.getSettings().getTitle());
		firstNameEdit.setText(profile.getFirstName());
		lastNameEdit.setText(profile.getLastName());
		emailEdit.setText(profile.getDescription());
		// The field shows a placeholder string rather than the real password.
		passwordEdit.setText(getString(R.string.dummy_password));
		titleEdit.setText(profile.getSettings().getTitle());
		companyEdit.setText(profile.getSettings().getCompany());
	}

	private final TextWatcher emailTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {
			// The retype row appears whenever the trimmed email differs from the stored one,
			// ignoring case. Only that branch sets changed, so typing the old email back hides the
			// row but leaves changed set.
			if (profile != null
					&& !TextUtils.isEmpty(profile.getDescription())
					&& !profile
					.getDescription()
					.equalsIgnoreCase(
							emailEdit.getText().toString().trim())) {
				retypeEmailLayout.setVisibility(View.VISIBLE);
				retypeDivider.setVisibility(View.VISIBLE);
				changed = true;
			} else {
				retypeEmailLayout.setVisibility(View.GONE);
				retypeDivider.setVisibility(View.GONE);
			}
		}
	};

	private final TextWatcher passwordTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {
			// Any change counts, including the clear done on focus and the placeholder written by
			// populateFields; loadProfileData resets both flags after filling the fields.
			changed = true;
			passwordChanged = true;
		}
	};

	private final TextWatcher generalTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {
			// Any edit to name, title or company marks the form changed. The flag is cleared only
			// by a successful save or a profile reload.
			changed = true;
		}
	};

}
