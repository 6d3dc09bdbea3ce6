/*
 * Collects e-mail addresses for a new team and submits them, with team details taken from the
 * launching intent, through AddTeamTask. The user types into one fixed field, and the add button
 * moves each typed address into a growing container of EditText rows, then clears the fixed field.
 * On Done, onDoneClick gathers the rows plus the fixed field and rejects duplicate or malformed
 * addresses with a dialog; otherwise it shows a progress dialog and runs the task. The task's
 * answer reaches the handler as code 750 or 751, and on failure the text shown comes from the list
 * stored by setErrorMessages.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.aware.ErrorMessageAware;
import com.brilalor.android.app.task.AddTeamTask;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.ArrayList;
import java.util.List;

public class AddTeamMemberActivity extends Activity implements ErrorMessageAware {
    private ScrollView scrollView;
    private ImageButton menuImageButton;
    private ViewGroup emailContainerLayout;
    private EditText emailEditText;
    private ImageButton addMemberImageButton;
    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    /**
     * Team details read from the launch intent in onCreate and passed unchanged to AddTeamTask;
     * the function id is 0 when the extra is absent.
     */
    private int selectedFunctionId;
    private String selectedTeamName;
    private ArrayList<String> wsIdList;
    private ArrayList<String> wsNameList;
    /**
     * Read only by the 751 branch of the handler; filled through setErrorMessages.
     */
    private List<String> errorMessages;
    private Handler handler = new BrilaLorHandler() {
        @Override
        public Activity getCurrentActivity() {
            return AddTeamMemberActivity.this;
        }

        @Override
        public ProgressDialog getProgressDialog() {
            return progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message first closes the progress dialog opened in onDoneClick; codes other
            // than 750 and 751 do nothing more, as there is no default branch.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (msg.what) {
                // Team created and members added
                case 750: {
                    Intent returnIntent = new Intent();
                    // Result code 207 is set before the dialog, so the caller receives it once OK
                    // leads to onBackPressed and the activity finishes.
                    setResult(207, returnIntent);
                    new WBDialog(AddTeamMemberActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_create_team_success)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            })
                            .show();
                    break;
                }
                // Creating the team or adding members failed
                case 751: {
                    String displayErrorMessage = "";
                    // An empty list falls back to the generic server error text; otherwise each
                    // message gets a trailing newline, so messages a and b show as a, newline, b,
                    // newline.
                    if (errorMessages.size() == 0) {
                        displayErrorMessage = getString(R.string.text_message_server_error);
                    } else {
                        for (String errorMessage : errorMessages) {
                            displayErrorMessage += (errorMessage + "\n");
                        }
                    }
                    new WBDialog(AddTeamMemberActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(displayErrorMessage)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team_member);

        menuImageButton = (ImageButton) findViewById(R.id.image_button_menu);
        menuImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scroll_view_container);
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WBUtils.hideSoftKeyboard(AddTeamMemberActivity.this);
            }
        });
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // Returning false leaves the touch unconsumed, so views inside the container still get it
        // after the keyboard is hidden.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(v instanceof EditText)) {
                    WBUtils.hideSoftKeyboard(AddTeamMemberActivity.this);
                }
                return false;
            }
        });

        Intent intent = getIntent();
        selectedTeamName = intent.getStringExtra("team_name");
        selectedFunctionId = intent.getIntExtra("team_function_id", 0);
        wsIdList = intent.getStringArrayListExtra("team_work_stream_id_array");
        wsNameList = intent.getStringArrayListExtra("team_work_stream_name_array");

        inflater = LayoutInflater.from(this);
        emailEditText = (EditText) findViewById(R.id.edit_text_last_email);
        emailContainerLayout = (ViewGroup) findViewById(R.id.member_email_container);
        addMemberImageButton = (ImageButton) findViewById(R.id.button_add_member);
        addMemberImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is inflated without attaching it, so its first child can be taken out;
                // removeAllViews detaches that EditText, because a view that already has a parent
                // cannot be added to another one.
                ViewGroup newEmailView = (ViewGroup) inflater.inflate(R.layout.layout_add_team_member, emailContainerLayout, false);
                EditText newEmailEditText = (EditText) newEmailView.getChildAt(0);
                // Nothing is checked here, so an empty or repeated address can become a row; empty
                // rows are skipped and duplicates rejected only in onDoneClick.
                newEmailEditText.setText(emailEditText.getText().toString());
                newEmailView.removeAllViews();
                emailContainerLayout.addView(newEmailEditText);
                emailEditText.setText("");
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WBUtils.hideSoftKeyboard(this);
        return false;
    }

    public void onDoneClick(View view) {
        WBUtils.hideSoftKeyboard(AddTeamMemberActivity.this);
        int count = emailContainerLayout.getChildCount();
        boolean isDuplicateEmailPresent = false;
        boolean isTeamEmailsInvalid = false;
        List<String> teamEmails = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // This local hides the field of the same name; the cast needs every child of the
            // container to be an EditText, as the rows added by the add button are.
            EditText emailEditText = (EditText) emailContainerLayout.getChildAt(i);
            if (!WBUtils.isEmpty(emailEditText)) {
                if (teamEmails.contains(emailEditText.getText().toString())) {
                    isDuplicateEmailPresent = true;
                }
                teamEmails.add(emailEditText.getText().toString());
            }
        }

        // Outside the loop the name means the field again, the fixed entry field, checked after
        // all rows.
        if (!WBUtils.isEmpty(emailEditText)) {
            if (teamEmails.contains(emailEditText.getText().toString())) {
                isDuplicateEmailPresent = true;
            }
            teamEmails.add(emailEditText.getText().toString());
        }

        // Each address is checked even after one fails; the flag only records that at least one
        // did.
        for (String teamEmail : teamEmails) {
            if (!WBUtils.isStringContainEmail(teamEmail)) {
                isTeamEmailsInvalid = true;
            }
        }

        int errorMessageId = 0;
        // A duplicate wins: with both problems present only the duplicate message shows. If every
        // field was empty, teamEmails is empty, no flag is set and the task still runs with an
        // empty list.
        if (isDuplicateEmailPresent) {
            errorMessageId = R.string.text_message_team_email_duplicate;
        } else if (isTeamEmailsInvalid) {
            errorMessageId = R.string.text_message_team_email_invalid;
        }

        if (errorMessageId != 0) {
            new WBDialog(AddTeamMemberActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(errorMessageId)
                    .setOnOkClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.text_wait));

            AddTeamTask task = new AddTeamTask(this, handler);
            task.setSelectedTeamName(selectedTeamName);
            task.setSelectedFunctionId(selectedFunctionId);
            task.setWsIdList(wsIdList);
            task.setWsNameList(wsNameList);
            task.setTeamEmails(teamEmails);
            task.execute();
        }
    }

    @Override
    public void setErrorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }
}
