/*
 * Shows the signed-in user's profile in an editable form, lets the user replace the profile
 * picture from the camera or gallery, saves changes and logs out. onViewCreated wires the views,
 * then either reuses the profile cached on the application or starts a ProfileTask to fetch it.
 * ProfileTask, UpdateProfileTask and LogoutTask report back by posting message codes to the shared
 * handler. The handler's switch refreshes the form, dismisses the single shared progressDialog and
 * shows result dialogs or leaves for the login screen. The isModified flag decides whether the
 * Update button sends anything; text watchers and image picks set it, and a completed fetch or
 * update clears it.
 */
package com.brilalor.android.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gcm.GCMRegistrar;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.activity.WBHomeActivity;
import com.brilalor.android.app.activity.WBLoginActivity;
import com.brilalor.android.app.aware.ProfileAware;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;
import com.brilalor.android.app.model.Profile;
import com.brilalor.android.app.task.LogoutTask;
import com.brilalor.android.app.task.ProfileTask;
import com.brilalor.android.app.task.UpdateProfileTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.ImageUtils;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.WBDialog;

import java.io.InputStream;

public class SettingsFragment extends Fragment implements IBackPressListener, ProfileAware {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Host activity, cast in onAttach; onBackPressed hands every back press to it.
     */
    private OnFragmentBackPressListener listener = null;
    private ImageButton slidingMenuButton = null;
    private NetworkImageView profileImageView;
    private TextView nameTextView,  titleTextView, editProfileTextView;
    private EditText firstNameEditText, lastNameEditText, emailEditText, passwordEditText;
    private EditText titleEditText, companyEditText, retypeEmailEditText;
    private ViewGroup retypeEmailView, retypeEmailDividerView;

    private ImageLoader imageLoader;
    /**
     * Bitmap last taken from the camera or gallery. The old one is recycled before it is replaced,
     * and this one is recycled again in onDestroy.
     */
    private Bitmap profileImageBitmap = null;
    private BrilaLorApplication application;
    /**
     * One dialog shared by every background action. It is shown before a task starts and dismissed
     * by whichever handler case receives that task's result. It is also handed to BrilaLorHandler
     * through getProgressDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled either from the application cache in onViewCreated or through setProfile; ProfileTask
     * is given this fragment as its ProfileAware target.
     */
    private Profile profile;

    /**
     * Stays null until a picture is picked. After that it names the saved image file, which the
     * Update button passes to UpdateProfileTask.
     */
    private String profileImageFileName;
    /**
     * True from a successful update until the next successful fetch. It silences the fetch-failure
     * dialog for the refetch started after an update. If that refetch fails, the flag stays true,
     * so a later fetch failure is also silent.
     */
    private boolean profileUpdateCase = false;
    /**
     * Marks the form as having unsaved edits. Only a successful fetch or update clears it;
     * changing a field back to its old value does not.
     */
    private boolean isModified = false;

    /**
     * Shared by the name, password, title and company fields. Any change marks the form dirty,
     * including changes made by setText in updateUI once the watcher is attached.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isModified = true;
        }
    };

    private TextWatcher emailTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reads profile, so it is attached only after profile has been set and shown.
            if (!profile.getEmail().equalsIgnoreCase(emailEditText.getText().toString().trim())) {

                retypeEmailView.setVisibility(View.VISIBLE);
                retypeEmailDividerView.setVisibility(View.VISIBLE);

                // Only a real difference marks the form dirty; typing the original address back
                // hides the row but leaves isModified as it was.
                isModified = true;

            } else {
                retypeEmailView.setVisibility(View.GONE);
                retypeEmailDividerView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handler for Settings updates
     */
    private Handler handler = new BrilaLorHandler() {

        public Activity getCurrentActivity() {
            return getActivity();
        }

        public ProgressDialog getProgressDialog() {
            return progressDialog;
        }

        public void handleMessage(Message msg) {

            switch (msg.what) {

            // Profile fetched
            case 510:

                // Caching the profile on the application lets the next onViewCreated skip the
                // network fetch.
                application.setProfileFetched(true);
                application.setProfile(profile);

                updateUI();

                // Cleared after updateUI because watchers already attached from an earlier fetch
                // fire while the fields are refilled, and would otherwise leave the form marked
                // dirty.
                isModified = false;
                setTextWatchers();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Ends the quiet period started by a successful update, so later fetch failures
                // show a dialog again.
                profileUpdateCase = false;

                break;

            // Profile fetch failed
            case 511:

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // During the refetch that follows an update, the success dialog has already been
                // shown, so a failure here stays silent.
                if (!profileUpdateCase) {

                    new WBDialog(getCurrentActivity()).setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_profile_fetch_failed)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            }).show();
                }
                break;

            // Profile updated
            case 512: {

                // Set before the refetch below, so that a failed refetch reports as 511 without a
                // second dialog.
                profileUpdateCase = true;

                isModified = false;

                // Update profile after successful update
                profile.setFirstName(firstNameEditText.getText().toString());
                // The local profile is updated from the form at once, so the cache and the login
                // preferences match what was just saved even before the refetch returns.
                profile.setLastName(lastNameEditText.getText().toString());
                profile.setEmail(emailEditText.getText().toString());

                // Saving the typed email and password keeps the stored login current. updateUI
                // later refills the password field from this same preference.
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        "com.brilalor.android.app.PREFERENCE_BRILALOR", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("logged_in_email",
                        emailEditText.getText().toString());
                editor.putString("logged_in_password",
                        passwordEditText.getText().toString());
                // commit writes synchronously, so the values are stored before the refetch and the
                // dialog below.
                editor.commit();

                profile.getMiniProfile().setTitle(titleEditText.getText().toString());
                profile.getMiniProfile().setCompany(companyEditText.getText().toString());
                application.setProfile(profile);
                application.identifyUser();

                // Starts a fresh fetch whose result arrives as 510 or 511 on this same handler.
                // That fetch refreshes the form and the application cache.
                new ProfileTask(getActivity(), SettingsFragment.this, handler).execute();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Shown right after the refetch starts, so the user sees success without waiting
                // for the fetch to finish.
                new WBDialog(getCurrentActivity()).setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_profile_update_success)
                        .setOnOkClickListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        }).show();

                break;
            }

            // Profile update failed
            case 513:

                // A failed update leaves isModified set, so the user can press Update again
                // without editing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                new WBDialog(getCurrentActivity()).setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_profile_update_failed)
                        .setOnOkClickListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        }).show();

                break;

            // Profile updated, user has to log in again
            case 514:

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Here the stored login is dropped only when the user taps OK. Until then the
                // dialog keeps the user on this screen.
                new WBDialog(getCurrentActivity()).setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_profile_update_success)
                        .setOnOkClickListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                        "com.brilalor.android.app.PREFERENCE_BRILALOR", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Wiping every stored preference, then opening the login screen,
                                // clearing application data and finishing the host activity, ends
                                // the session on this device.
                                editor.clear();
                                editor.commit();
                                startActivity(new Intent(getCurrentActivity(),
                                        WBLoginActivity.class));

                                application.clearData();
                                getActivity().finish();
                            }

                        }).show();

                break;

            // Logout succeeded
            case 610: {

                /*
                 * Clear shared preferences on successful logout
                 */
                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        "com.brilalor.android.app.PREFERENCE_BRILALOR", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.clear();
                editor.commit();
                AppLog.d(TAG, "Logout action completed");

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Unregisters from GCM push messages so this device no longer receives them for
                // the logged-out account.
                GCMRegistrar.unregister(BrilaLorApplication.getContext());
                startActivity(new Intent(getCurrentActivity(), WBLoginActivity.class));
                application.clearData();
                BrilaLorApplication.wbDB.onLogout();
                getActivity().finish();

                break;
            }

            // Logout failed
            case 611:

                // On failure nothing is cleared, and the user stays logged in on this screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                new WBDialog(getCurrentActivity()).setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_logout_error)
                        .setOnOkClickListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        }).show();

                break;

            default:
                super.handleMessage(msg);
                break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied against the
        // container.
        return inflater.inflate(R.layout.fragment_settings, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnFragmentBackPress so we can send events to the
            // host
            listener = (OnFragmentBackPressListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnFragmentBackPress");
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Send screen tracker
        BrilaLorApplication.sendScreenTracker("Settings");

        // Apply OnTouchListener
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch that reaches the root view, so touches on
                // empty space go no further. Only the initial press hides the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !(v instanceof EditText)) {
                    WBUtils.hideSoftKeyboard(getActivity());
                }
                return true;
            }

        });

        application = (BrilaLorApplication) getActivity().getApplication();
        imageLoader = application.getImageLoader();

        slidingMenuButton = (ImageButton) view.findViewById(R.id.buttonMenu);

        slidingMenuButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                WBUtils.hideSoftKeyboard(getActivity());
                // Waits 500 ms after hiding the keyboard before toggling the menu. This relies on
                // the host being a WBHomeActivity, or the cast fails.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ((WBHomeActivity) getActivity()).getSlidingMenu().toggle();
                    }
                }, 500);
            }
        });

        ViewGroup container = (ViewGroup) view.findViewById(R.id.container);

        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the touch continue to child views, so fields inside the
                // container still receive focus and clicks.
                if (!(v instanceof EditText)) {
                    WBUtils.hideSoftKeyboard(getActivity());
                }
                return false;
            }

        });

        /*
         * Logout buttons implementations
         */

        final Button logoutButton = (Button) view.findViewById(R.id.button_logout);
        final Button profileButton = (Button) view.findViewById(R.id.button_profile);

        // The profile and logout buttons act as a two-part toggle: pressing logout highlights the
        // right half, and cancelling the confirmation restores the left half.
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                profileButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.radio_unchecked_left));
                logoutButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.radio_checked_right));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.app_name))
                        .setMessage(R.string.text_message_logout_confirmation)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.text_button_ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.dismiss();

                                        // The same progressDialog field is reused, so case 610 or
                                        // 611 dismisses this instance.
                                        progressDialog = ProgressDialog.show(getActivity(), "",
                                                getString(R.string.text_wait));

                                        new LogoutTask(getActivity(), handler).execute();
                                    }

                                })
                        .setNegativeButton(getString(R.string.text_button_cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.dismiss();

                                        profileButton.setBackgroundDrawable(getResources()
                                                .getDrawable(R.drawable.radio_checked_left));
                                        logoutButton.setBackgroundDrawable(getResources()
                                                .getDrawable(R.drawable.radio_unchecked_right));
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        /*
         * Profile form fields implementations
         */
        profileImageView = (NetworkImageView) view.findViewById(R.id.image_view_profile);
        nameTextView = (TextView) view.findViewById(R.id.text_view_profile_name);
        titleTextView = (TextView) view.findViewById(R.id.text_view_title);
      
        editProfileTextView = (TextView) view.findViewById(R.id.text_view_edit_profile_picture);

        firstNameEditText = (EditText) view.findViewById(R.id.edit_text_first_name);
        lastNameEditText = (EditText) view.findViewById(R.id.edit_text_last_name);
        emailEditText = (EditText) view.findViewById(R.id.edit_text_email);
        retypeEmailEditText = (EditText) view.findViewById(R.id.edit_text_retype_email);
        passwordEditText = (EditText) view.findViewById(R.id.edit_text_password);
        titleEditText = (EditText) view.findViewById(R.id.edit_text_title);
        companyEditText = (EditText) view.findViewById(R.id.edit_text_company);
        retypeEmailView = (ViewGroup) view.findViewById(R.id.retype_email_layout);
        retypeEmailDividerView = (ViewGroup) view.findViewById(R.id.retype_divider);

        final Button updateProfileButton = (Button) view.findViewById(R.id.button_update_profile);

        updateProfileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in a fixed order and the first failure wins; zero means the form
                // passed. For example, a company of " ab " trims to "ab", has length 2 and gets
                // the company-too-short message.
                int errorMessageId = 0;

                if (WBUtils.isEmpty(firstNameEditText)) {
                    errorMessageId = R.string.text_message_first_name_blank;
                } else if (WBUtils.isEmpty(lastNameEditText)) {
                    errorMessageId = R.string.text_message_last_name_blank;
                } else if (WBUtils.isEmpty(emailEditText)) {
                    errorMessageId = R.string.text_message_email_blank;
                } else if (!WBUtils.isEditTextContainEmail(emailEditText)) {
                    errorMessageId = R.string.text_message_email_invalid;
                } else if (!profile.getEmail().equalsIgnoreCase(
                        emailEditText.getText().toString().trim())
                        && !emailEditText.getText().toString().trim()
                                .equalsIgnoreCase(retypeEmailEditText.getText().toString().trim())) {
                    errorMessageId = R.string.text_message_retype_email_match;
                } else if (WBUtils.isEmpty(passwordEditText)) {
                    errorMessageId = R.string.text_message_password_blank;
                } else if (!WBUtils.isPasswordValid(passwordEditText)) {
                    errorMessageId = R.string.text_message_password_short;
                } else if (WBUtils.isEmpty(titleEditText)) {
                    errorMessageId = R.string.text_message_title_blank;
                } else if (WBUtils.isEmpty(companyEditText)) {
                    errorMessageId = R.string.text_message_company_blank;
                } else if (companyEditText.getText().toString().trim().length() < 3) {
                    errorMessageId = R.string.text_message_company_short;
                }

                if (errorMessageId != 0) {

                    // Show warning dialog regarding the form error
                    WBDialog dialog = new WBDialog(getActivity());
                    dialog.setTitle(R.string.app_name)
                            .setMessage(errorMessageId)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });
                    dialog.show();

                } else {

                    // Without any edit or new picture since the last fetch or update, no request
                    // is sent and the user is told nothing changed.
                    if (isModified) {

                        progressDialog = ProgressDialog.show(getActivity(), "",
                                getString(R.string.text_wait));

                        // Call profile update task
                        UpdateProfileTask updateProfileTask = new UpdateProfileTask(
                                SettingsFragment.this, handler);

                        // Only a newly picked picture is sent; otherwise the task gets no file
                        // name.
                        if (profileImageFileName != null) {
                            updateProfileTask.setImageFileName(profileImageFileName);
                        }

                        updateProfileTask.setFirstName(firstNameEditText.getText().toString());
                        updateProfileTask.setLastName(lastNameEditText.getText().toString());
                        updateProfileTask.setEmail(emailEditText.getText().toString());
                        updateProfileTask.setPassword(passwordEditText.getText().toString());
                        updateProfileTask.setTitle(titleEditText.getText().toString());
                        updateProfileTask.setCompany(companyEditText.getText().toString());
                        // The leader id comes from the loaded profile, not from the form, so it is
                        // sent unchanged.
                        updateProfileTask.setLeaderId(profile.getLeader());
                        updateProfileTask.execute();

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.app_name))
                                .setMessage(R.string.text_message_profile_not_modified)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.text_button_ok),
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int id) {

                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }

        });

        editProfileTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Item index 0 starts the camera with request code 1002 and index 1 starts the
                // gallery with 1001. onActivityResult uses these codes to tell the two apart.
                final CharSequence[] items = { getString(R.string.text_option_camera),
                        getString(R.string.text_option_gallery) };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SettingsFragment.this.getActivity());
                builder.setTitle(getString(R.string.text_option_select)).setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    // camera selected
                                    Intent camera = new Intent(
                                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(camera, 1002);
                                    break;
                                case 1:
                                    // gallery selected
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, 1001);
                                    break;
                                }
                            }
                        });
                builder.show();

            }
        });

        /*
         * Get profile data and update UI
         */
        if (application.isProfileFetched()) {

            profile = application.getProfile();

            // Fields are filled before the watchers are attached, so this first fill does not mark
            // the form as modified.
            updateUI();
            setTextWatchers();

        } else {

            progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(
                    R.string.text_wait));
            new ProfileTask(getActivity(), this, handler).execute();

        }
    }

    /**
     * Every field uses the general watcher except email, which also controls the retype row.
     */
    private void setTextWatchers(){
        
        firstNameEditText.addTextChangedListener(textWatcher);
        lastNameEditText.addTextChangedListener(textWatcher);

        emailEditText.addTextChangedListener(emailTextWatcher);

        passwordEditText.addTextChangedListener(textWatcher);

        titleEditText.addTextChangedListener(textWatcher);
        companyEditText.addTextChangedListener(textWatcher);  
    }
    
    /**
     * Copies the profile into the header and form fields. It expects a non-empty first name, since
     * it takes the first letter to pick a placeholder drawable.
     */
    private void updateUI(){
        
        // For a first name of "Maria" the lookup name is "@drawable/letter_m"; getIdentifier
        // returns 0 when no such drawable exists.
        String uri = "@drawable/letter_" + profile.getFirstName().toLowerCase().substring(0, 1);
        int imageResource = getResources().getIdentifier(uri, null,
                getActivity().getPackageName());
        
        // The letter drawable shows while the picture URL loads and if loading fails.
        profileImageView.setDefaultImageResId(imageResource);
        profileImageView.setErrorImageResId(imageResource);
        profileImageView.setImageUrl(profile.getPicture(), imageLoader);
        
        nameTextView.setText(profile.getName());
        titleTextView.setText(profile.getMiniProfile().getTitle());
        firstNameEditText.setText(profile.getFirstName());
        lastNameEditText.setText(profile.getLastName());
        emailEditText.setText(profile.getEmail());
        
        SharedPreferences pref = getActivity().getSharedPreferences(
                "com.brilalor.android.app.PREFERENCE_BRILALOR",
                Activity.MODE_PRIVATE);
        
        // The password field is filled from the stored login, or left empty when none is stored.
        String password = pref.getString("logged_in_password", "");
        
        passwordEditText.setText(password);
        titleEditText.setText(profile.getMiniProfile().getTitle());
        companyEditText.setText(profile.getMiniProfile().getCompany());      
    }

    /**
     * The camera path uses the small bitmap in the "data" extra when present. Otherwise it, and
     * the gallery path, read the returned URI as a stream. Each success saves the bitmap to a new
     * file and shows it, and any failure is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // 1002: camera, 1001: gallery
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    // The view is detached from the old bitmap before recycling, so it never draws
                    // a recycled bitmap. Errors here are ignored so the new image can still load.
                    if (profileImageBitmap != null && !profileImageBitmap.isRecycled()) {
                        profileImageView.setImageBitmap(null);
                        profileImageBitmap.recycle();
                    }
                } catch (Exception e) {
                }

                // Set before decoding, so even a failed decode leaves the form marked dirty.
                isModified = true;

                if (intent.hasExtra("data")) {

                    try {
                        profileImageBitmap = (Bitmap) intent.getExtras().get("data");

                        // The current time in milliseconds gives each saved picture a distinct
                        // file name.
                        profileImageFileName = "brilalor" + System.currentTimeMillis() + ".png";

                        ImageUtils.savePhoto(getActivity(), profileImageFileName, profileImageBitmap);

                        profileImageView.setImageBitmap(profileImageBitmap);

                    } catch (Exception e) {
                        AppLog.e(TAG, "Camera", e);
                    }

                } else {

                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 4 decodes at a quarter of the width and height, so a
                        // 2000x1600 image becomes 500x400 and uses one sixteenth of the memory.
                        options.inSampleSize = 4;

                        InputStream is = getActivity().getContentResolver().openInputStream(
                                intent.getData());
                        profileImageBitmap = BitmapFactory.decodeStream(is, null, options);
                        is.close();

                        profileImageFileName = "brilalor" + System.currentTimeMillis() + ".png";

                        ImageUtils.savePhoto(getActivity(), profileImageFileName, profileImageBitmap);

                        profileImageView.setImageBitmap(profileImageBitmap);

                    } catch (Exception ex) {
                        AppLog.e(TAG, " Error saving gallery image ", ex);
                    }
                }
            }

        } else if (requestCode == 1001) {
            // Unlike the camera branch, isModified is set here before the old bitmap is released;
            // either way it is set before decoding.
            if (resultCode == Activity.RESULT_OK) {

                isModified = true;

                try {
                    if (profileImageBitmap != null && !profileImageBitmap.isRecycled()) {
                        profileImageView.setImageBitmap(null);
                        profileImageBitmap.recycle();
                    }
                } catch (Exception e) {
                }

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    InputStream is = getActivity().getContentResolver()
                            .openInputStream(intent.getData());
                    profileImageBitmap = BitmapFactory.decodeStream(is, null, options);
                    is.close();

                    profileImageFileName = "brilalor" + System.currentTimeMillis() + ".png";

                    ImageUtils.savePhoto(getActivity(), profileImageFileName, profileImageBitmap);

                    profileImageView.setImageBitmap(profileImageBitmap);

                } catch (Exception ex) {
                    AppLog.e(TAG, " Error saving gallery image ", ex);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the press as handled, leaving the host to decide what back does.
        listener.onFragmentBackPress();
        return true;
    }

    @Override
    public void setProfile(Profile profile) {
        // Only stores the reference; the form is refreshed later, when the handler receives 510.
        this.profile = profile;
    }

    @Override
    public void onLowMemory() {
        AppLog.d(TAG, "onLowMemory called");
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        AppLog.d(TAG, "onDestroy called");

        // Frees the picked picture's pixel memory when the fragment is destroyed.
        if (profileImageBitmap != null) {
            profileImageBitmap.recycle();
        }

        super.onDestroy();
    }
}
