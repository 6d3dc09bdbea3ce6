/*
 * Collects email addresses in a growing list of fields and sends them as invitations to the app,
 * with no team attached. The add button moves the bottom field's text into a new field in the
 * container. onDoneClick gathers, validates and logs the addresses, then starts an
 * InviteEmailsTask that reports back through the handler. On the main looper, the handler shows
 * success and leaves the screen, or lists the addresses last passed to receiveEmails as the
 * failure text.
 */
package com.brilalor.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import app.async.InviteEmailsTask;
import app.service.ErrorDialogHandler;

import app.util.CommonUtils;
import app.util.UserApi;

import app.callback.EmailListReceiver;

import dialog.AlertDialogBuilder;
import com.brilalor.android.app.util.MessageCode;
import com.brilalor.android.app.util.ResultCode;

public class InviteToBrilaLorActivity extends WBSuperActivity implements EmailListReceiver {
    private EditText lastEmailField;
    private ViewGroup memberEmailContainer;
    /**
     * Holds the list from receiveEmails, which is read only when the task reports failure.
     */
    private List<String> emails;

    private final Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the request, so progress is hidden before the code is examined.
            hideProgress();
            String errorMessage= "";
            switch (msg.what) {

                // invitation sent
                case MessageCode.BRILALOR_INVITE_DONE:
                    // An empty result intent is returned with the same result code the team invite
                    // screen uses. The dialog's button then leaves through onBackPressed rather
                    // than finish.
                    Intent resultIntent= new Intent();
                    setResult(ResultCode.TEAM_MEMBER_INVITED, resultIntent);
                    new AlertDialogBuilder(InviteToBrilaLorActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_invite_team_success)
                            .setPositiveButton((dialog, which) -> {
                                dialog.dismiss();
                                onBackPressed();
                            })
                            .show();
                    break;
                // invitation failed
                case MessageCode.BRILALOR_INVITE_FAILED:
                    // An empty list shows the generic server error. Otherwise each address is
                    // appended through the placeholder_new_line format, starting from an empty
                    // string.
                    if (emails.isEmpty()) {
                       errorMessage = getString(R.string.text_message_server_error);
                    } else {
                        for (String email : emails) {
                            errorMessage = getString(R.string.placeholder_new_line, errorMessage, email);
                        }
                    }
                    new AlertDialogBuilder(InviteToBrilaLorActivity.this).setTitle(R.string.app_name).setMessage(errorMessage)
                            .setPositiveButton((dialog, which) -> dialog.dismiss()).show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        @Override
        public Activity getActivity() {
            return InviteToBrilaLorActivity.this;
        }
    };

    @Override
    public void receiveEmails(List<String> emails) {
        this.emails = emails;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invite_to_brilalor);

        setupToolbar();
        final BrilaLorApplication application = (BrilaLorApplication) getApplication();
        UserApi.postUserEmail(application.getUserInfo().getCode(), application.getUserInfo().getDescription(),
                "A_Invite_colleague_View");
        BrilaLorApplication.trackScreen("Invite To Brilalor");
        ViewGroup parentViewGroup = findViewById(R.id.container);
        // Touches on the background container hide the keyboard without consuming the event.
        parentViewGroup.setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));

        final LayoutInflater inflater = LayoutInflater.from(this);
        lastEmailField = findViewById(R.id.edit_text_last_email);
        memberEmailContainer = findViewById(R.id.member_email_container);
        final ImageButton button = findViewById(R.id.button_add_member);
        button.setOnClickListener(v -> addEmailField(inflater,v));
    }

    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            CommonUtils.hideKeyboard(InviteToBrilaLorActivity.this);
        }
        return false;
    }

    private void addEmailField(LayoutInflater inflater, View v) {
        // The row layout is inflated unattached, and its first child, the EditText, is detached
        // with removeAllViews so that addView accepts it. The bottom field's text moves into it
        // and the bottom field is cleared, even when that text is empty.
        final ViewGroup fieldLayout =
                (ViewGroup) inflater.inflate(R.layout.layout_add_brilalor_member, memberEmailContainer, false);
        final EditText emailEditText = (EditText) fieldLayout.getChildAt(0);
        emailEditText.setText(lastEmailField.getText().toString());
        fieldLayout.removeAllViews();
        memberEmailContainer.addView(emailEditText);
        lastEmailField.setText("");
    }

    private void setupToolbar(){
        initToolbar();
        setToolbarTitle(getString(R.string.title_invite_to_brilalor));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CommonUtils.hideKeyboard(InviteToBrilaLorActivity.this);
        // Returns false, so the event counts as unhandled after the keyboard is hidden.
        return false;
    }

    public void onDoneClick(View view) {
        CommonUtils.hideKeyboard(InviteToBrilaLorActivity.this);

        int reason= 0;
        int childCount= memberEmailContainer.getChildCount();
        List<String> emailList= new ArrayList<>();
        boolean hasDuplicate= false;
        for (int index= 0; index < childCount; index++) {
            // Assumes each container child is an EditText. Empty ones, such as those added from an
            // empty bottom field, are skipped.
            final EditText editText= (EditText) memberEmailContainer.getChildAt(index);
            if (!CommonUtils.isEmpty(editText)) {
                // Exact, case-sensitive comparison; a repeated address is flagged but still added.
                if (emailList.contains(editText.getText().toString())) {
                    hasDuplicate= true;
                }
                emailList.add(editText.getText().toString());
            }
        }

        // Text left in the bottom field is included even if the add button was not pressed.
        if (!CommonUtils.isEmpty(lastEmailField)) {
            if (emailList.contains(lastEmailField.getText().toString())) {
                hasDuplicate= true;
            }
            emailList.add(lastEmailField.getText().toString());
        }

        boolean hasInvalidEmail= false;
        for (String emailAddress : emailList) {
            if (!CommonUtils.isValidEmail(emailAddress)) {
                hasInvalidEmail= true;
            }
        }

        if (hasDuplicate) {
            reason= R.string.text_message_colleague_email_duplicate;
        } else if (hasInvalidEmail) {
            reason= R.string.text_message_colleague_email_invalid;
        } else if (emailList.size() == 0) {
            reason= R.string.text_message_colleague_email_select;
        }

        if (reason != 0) {
            new AlertDialogBuilder(this).setTitle(R.string.app_name).setMessage(reason)
                    .setPositiveButton((dialog, which) -> dialog.dismiss()).show();
        } else {
            BrilaLorApplication application= (BrilaLorApplication) getApplication();
            JSONArray inviteEmailList= new JSONArray(emailList);
            // The addresses' JSON array is posted as the value of the field named ActionItemId for
            // the A_Invite_colleague event.
            UserApi.postUserEmailField(application.getUserInfo().getCode(), application.getUserInfo().getDescription(),
                    "A_Invite_colleague", "ActionItemId", inviteEmailList);

            // Progress stays up until the handler receives the task's result.
            showProgress();
            InviteEmailsTask task= new InviteEmailsTask(this,handler);
            task.setEmails(emailList);
            task.execute();
        }
    }
}
