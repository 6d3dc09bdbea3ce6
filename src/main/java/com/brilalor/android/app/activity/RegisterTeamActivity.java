/*
 * Completes registration by optionally naming a team and listing member emails, then sending the
 * "finish" step. The values entered on the first registration screen arrive as intent extras and
 * are resent unchanged. The skip button sends them without team data; onAllDoneClick sends them
 * with the team name and the validated email list. On USER_REGISTRATION_DONE the handler saves
 * credentials and the auth token to shared preferences, loads the profile if one came back, and
 * runs WorkStreamAndMemberTask on the same handler. Either outcome of that task opens
 * TodayActivity. The handler reads login and workStreamMemberData, which are stored through
 * setLogin and setWorkStreamMemberData.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.aware.ErrorMessageAware;
import com.brilalor.android.app.aware.LoginAware;
import com.brilalor.android.app.aware.WorkStreamMemberDataAware;
import app.model.Holder;
import app.model.Library;
import com.brilalor.android.app.task.UserRegisterTask;
import com.brilalor.android.app.task.WorkStreamAndMemberTask;
import com.brilalor.android.app.today.TodayActivity;
import app.util.CommonUtils;
import dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import com.brilalor.android.app.util.MessageCode;

public class RegisterTeamActivity extends Activity implements
        ErrorMessageAware, LoginAware, WorkStreamMemberDataAware {

    private static final String TAG = RegisterTeamActivity.class.getSimpleName();
    private TextView skipButtonTextView;
    /**
     * The pending email entry. The add button moves its text into the container, and
     * onAllDoneClick also counts it when it is non-empty.
     */
    private EditText lastEmailEditText;
    private EditText teamNameEditText;
    private ImageButton addTeamEmailButton;
    private TextView messageTextView;
    private LayoutInflater inflater;
    /**
     * Holds one EditText for each email already added. onAllDoneClick casts every child to
     * EditText, so only EditTexts may be added here.
     */
    private ViewGroup teamEmailContainer;
    private BrilaLorApplication application;
    private List<String> errorMessages;
    /**
     * Set through setLogin. Its name is saved as the auth token, and its parent, when present,
     * becomes the application profile.
     */
    private Holder login;
    /**
     * These four values are copied from the previous screen's extras and resent with every
     * register task started here.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    /**
     * Set through setWorkStreamMemberData and handed to the application once work stream members
     * have loaded.
     */
    private Library workStreamMemberData;
    /**
     * Stays visible from the register call through the follow-up WorkStreamAndMemberTask, because
     * the DONE case does not dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_team);
        BrilaLorApplication.trackScreen("Team Register");
        teamEmailContainer = (ViewGroup) findViewById(R.id.member_email_container);
        addTeamEmailButton = (ImageButton) findViewById(R.id.button_add_member);
        lastEmailEditText = (EditText) findViewById(R.id.edit_text_last_email);
        teamNameEditText = (EditText) findViewById(R.id.edit_text_team_name);
        messageTextView = (TextView) findViewById(R.id.register_message1);
        inflater = LayoutInflater.from(this);
        skipButtonTextView = (TextView) findViewById(R.id.button_skip);
        application = (BrilaLorApplication) getApplication();
        Intent intent = getIntent();
        firstName = intent.getStringExtra("firstname");
        lastName = intent.getStringExtra("lastname");
        email = intent.getStringExtra("email");
        password = intent.getStringExtra("password");
        // The message resource is a format string that receives the first name.
        String text = String.format(
                getString(R.string.test_register_team_message1), firstName);
        messageTextView.setText(text);
        addTeamEmailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The container is passed only to supply layout params; false means the row is not
                // attached to it. removeAllViews then detaches the EditText from its inflated
                // wrapper, because a view that already has a parent cannot be added to another.
                ViewGroup newEmailView = (ViewGroup) inflater.inflate(
                        R.layout.layout_add_member, teamEmailContainer, false);
                EditText newEmailEditText = (EditText) newEmailView.getChildAt(0);
                // The typed address moves into the new row and the entry field is cleared, so the
                // field always holds the next address not yet added.
                newEmailEditText.setText(lastEmailEditText.getText().toString());
                newEmailView.removeAllViews();
                teamEmailContainer.addView(newEmailEditText);
                lastEmailEditText.setText("");
            }
        });

        // Skip finishes registration with no team name or emails, through the same task and
        // handler flow as onAllDoneClick.
        skipButtonTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (CommonUtils.isNetworkAvailable()) {
                    progressDialog = ProgressDialog.show(
                            RegisterTeamActivity.this, "",
                            getString(R.string.text_wait));
                    UserRegisterTask registerTask = new UserRegisterTask(
                            RegisterTeamActivity.this, handler);
                    registerTask.setFirstName(firstName);
                    registerTask.setLastName(lastName);
                    registerTask.setEmail(email);
                    registerTask.setPassword(password);
                    registerTask.setStep("finish");
                    registerTask.execute();
                } else {
                    handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
                }
            }
        });
    }

    public void onAllDoneClick(View view) {

        int count = teamEmailContainer.getChildCount();
        boolean isDuplicateEmailPresent = false;
        List<String> teamEmails = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            EditText emailEditText = (EditText) teamEmailContainer
                    .getChildAt(i);
            if (!CommonUtils.isEmpty(emailEditText)) {
                if (teamEmails.contains(emailEditText.getText().toString())) {
                    isDuplicateEmailPresent = true;
                }
                teamEmails.add(emailEditText.getText().toString());
            }
        }
        if (!CommonUtils.isEmpty(lastEmailEditText)) {
            if (teamEmails.contains(lastEmailEditText.getText().toString())) {
                isDuplicateEmailPresent = true;
            }
            teamEmails.add(lastEmailEditText.getText().toString());
        }

        // Every collected address is checked, and one invalid address is enough to set the flag.
        boolean isTeamEmailsInvalid = false;
        for (String teamEmail : teamEmails) {
            if (!CommonUtils.isValidEmail(teamEmail)) {
                isTeamEmailsInvalid = true;
            }
        }

        // The first failing check wins, with the team name checked before the emails. A name needs
        // at least three characters, so "AB" gives the short-name message.
        int errorMessageId = 0;
        if (CommonUtils.isEmpty(teamNameEditText)) {
            errorMessageId = R.string.text_message_team_name_blank;
        } else if (teamNameEditText.getText().toString().length() <= 2) {
            errorMessageId = R.string.text_message_team_name_short;
        } else if (isDuplicateEmailPresent) {
            errorMessageId = R.string.text_message_team_email_duplicate;
        } else if (isTeamEmailsInvalid) {
            errorMessageId = R.string.text_message_team_email_invalid;
        }

        if (errorMessageId != 0) {
            new AlertDialogBuilder(RegisterTeamActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(errorMessageId)
                    .setPositiveButton(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {

                            dialog.dismiss();
                        }
                    }).show();
        } else {
            if (CommonUtils.isNetworkAvailable()) {
                progressDialog = ProgressDialog.show(
                        RegisterTeamActivity.this, "",
                        getString(R.string.text_wait));
                UserRegisterTask registerTask = new UserRegisterTask(this,
                        handler);
                registerTask.setFirstName(firstName);
                registerTask.setLastName(lastName);
                registerTask.setEmail(email);
                registerTask.setPassword(password);
                registerTask.setStep("finish");
                // Unlike skip, this request also carries the team name and the address list,
                // including the pending entry.
                registerTask.setTeamName(teamNameEditText.getText()
                        .toString());
                registerTask.setTeamEmails(teamEmails);
                registerTask.execute();
            } else {
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            }

        }
    }

    /**
     * Back is swallowed so the user cannot return to the first registration step. The screen is
     * left through skip or all done.
     */
    @Override
    public void onBackPressed() {

        // Empty method
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Hides the keyboard for touches that no child view consumed, and leaves the event
        // unhandled.
        CommonUtils.hideKeyboard(this);
        return false;
    }

    @Override
    public void setErrorMessages(List<String> messages) {

        this.errorMessages = messages;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private Handler handler = new BrilaLorHandler() {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {

                case MessageCode.USER_REGISTRATION_DONE:
                    // Mode 0 is Context.MODE_PRIVATE. The email, password and the token from
                    // login.getName() are saved together with the logged_in flag.
                    SharedPreferences sharedPref = getSharedPreferences(
                            "com.brilalor.android.app.PREFERENCE_BRILALOR", 0);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("logged_in", true);
                    editor.putString("logged_in_email", email);
                    editor.putString("logged_in_password",
                            password);
                    editor.putString("auth_token", login.getName());
                    // commit writes synchronously, so the preferences are stored before the member
                    // task starts.
                    editor.commit();
                    // The profile is set, cached and a session started only when the login result
                    // carries a parent.
                    if (login.getParent() != null) {
                        application.setProfile(login.getParent());
                        application.setProfileLoaded(true);
                        BrilaLorApplication.cache.insertProfile(login.getParent());
                        application.startSession();
                    }

                    // The same handler is reused so the member results are handled by the cases
                    // below, while the progress dialog stays up.
                    WorkStreamAndMemberTask task = new WorkStreamAndMemberTask(RegisterTeamActivity.this,
                            handler);
                    task.execute();
                    break;

                case MessageCode.USER_REGISTRATION_FAILED:

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    String displayErrorMessage = "";
                    // Messages are joined with a trailing newline each. An empty list shows the
                    // generic server error instead.
                    if (errorMessages.size() == 0) {
                        displayErrorMessage = getString(R.string.text_message_server_error);
                    } else {
                        for (String errorMessage : errorMessages) {
                            displayErrorMessage = displayErrorMessage
                                    + errorMessage + "\n";
                        }
                    }

                    new AlertDialogBuilder(RegisterTeamActivity.this)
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

                case MessageCode.WORK_STREAM_MEMBERS_DONE:

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Stores the data set through setWorkStreamMemberData and marks it as loaded
                    // on the application.
                    application.setWorkStreamMembers(workStreamMemberData);
                    application.setWorkStreamMembersLoaded(true);

                    // TodayActivity receives from_index 1, and this activity finishes so it is not
                    // left beneath it.
                    startActivity(new Intent(RegisterTeamActivity.this,
                            TodayActivity.class).putExtra("from_index", 1));
                    finish();
                    break;

                case MessageCode.WORK_STREAM_MEMBERS_FAILED:

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // A failed member load still enters the app; it only skips storing member
                    // data.
                    startActivity(new Intent(RegisterTeamActivity.this,
                            TodayActivity.class).putExtra("from_index", 1));
                    finish();
                    break;

                default:
                    super.handleMessage(message);
            }

        }

        @Override
        public Activity getCurrentActivity() {
            // This accessor and getProgressDialog give the shared base handler this activity and
            // its current dialog.
            return RegisterTeamActivity.this;
        }

        @Override
        public ProgressDialog getProgressDialog() {
            return progressDialog;
        }
    };

    @Override
    public void setLogin(Holder login) {

        this.login = login;
    }

    @Override
    public void setWorkStreamMemberData(Library workStreamMemberData) {
        this.workStreamMemberData = workStreamMemberData;
    }
}
