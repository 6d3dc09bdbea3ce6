/*
 * Renames a team. onSaveClick validates the entered name and, when the network is available, runs
 * RenameTeamTask, whose result arrives as a message on the main-looper handler. On success, the
 * handler sets TEAM_NAME_CHANGED with the new name and leaves through onBackPressed once its
 * dialog is dismissed. A failure shows a dialog, and other codes, including the INTERNET_ERROR
 * sent when offline, go to ErrorDialogHandler.
 */
package com.brilalor.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.teamwork.TeamWorkRequest;

import app.async.RenameTeamTask;
import app.board.TeamItem;
import dialog.AlertDialogBuilder;
import app.service.DataFactory;
import app.service.ErrorDialogHandler;
import app.list.ListItem;
import app.util.CommonUtils;

import java.util.List;
import com.brilalor.android.app.util.MessageCode;
import com.brilalor.android.app.util.ResultCode;

public class EditTeamActivity extends WBSuperActivity {
    private EditText teamNameInput;
    private int teamId;
    private TeamWorkRequest teamWorkService;
    private int resultFlag;
    private String teamName;

    private final Handler handler = new ErrorDialogHandler(
            Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Hides the progress indicator for every message, including those passed on to the
            // superclass.
            hideProgress();
            switch (message.what) {
                case MessageCode.TEAM_UPDATE_NAME_DONE:
                    // onBackPressed replaces this result with 204 when resultFlag is non-zero.
                    // The team page reads 203 with the new name.
                    EditTeamActivity.this.setResult(ResultCode.TEAM_NAME_CHANGED, new Intent().putExtra("edited_team_name",
                            teamNameInput.getText().toString()));
                    new AlertDialogBuilder(EditTeamActivity.this).setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_update_team_name_success)
                            .setPositiveButton((dialog, which) -> dismissAndReturn(dialog, which)).show();

                    break;

                case MessageCode.TEAM_UPDATE_NAME_FAILED:
                    new AlertDialogBuilder(EditTeamActivity.this).setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_update_team_name_failed)
                            .setPositiveButton((dialog, which) -> closeDialog(dialog, which)).show();
                    break;
                default:
                    super.handleMessage(message);
            }
        }

        private void dismissAndReturn(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Leaving through onBackPressed lets its resultFlag check run before the activity
            // closes.
            EditTeamActivity.this.onBackPressed();
        }

        private static void closeDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        @Override
        public Activity getActivity() {
            return EditTeamActivity.this;
        }
    };

    private static void dismissTeamNameErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Loads the team service on first use. Compares the entered name case-insensitively with
     * getTeamName() of each team. A null team list means no duplicate.
     */
    private boolean hasDuplicateName() {
        // The service comes from DataFactory on first use and is reused on later saves.
        if (teamWorkService == null) {
            teamWorkService = (TeamWorkRequest) DataFactory
                    .getInstance(DataFactory.DataType.TEAM_WORK);
        }
        List<ListItem> teams = teamWorkService.getTeams();
        boolean isDuplicate = false;
        if (teams != null) {
            String teamName = teamNameInput.getText().toString();
            for (int index = 0; index < teams.size(); index++) {
                // The comparison ignores case but not spaces: "Sales" matches "sales" but not
                // "Sales ".
                if (teamName.equalsIgnoreCase(((TeamItem) teams.get(index)).getTeamName())) {
                    isDuplicate = true;
                    break;
                }
            }
        }
        return isDuplicate;
    }

    @Override
    public void onBackPressed() {
        if (resultFlag != 0) {
            setResult(ResultCode.TEAM_MEMBER_DELETED, new Intent());
        }
        super.onBackPressed();
    }

    private void setupTitle() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_team_edit));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentLayout(R.layout.activity_edit_team);
        setupTitle();
        BrilaLorApplication.trackScreen("Team Edit");

        ViewGroup container = (ViewGroup) findViewById(R.id.container);

        container.setOnTouchListener((view, event) -> onContainerTouch(view, event));

        if (getIntent() != null) {
            teamName = getIntent().getStringExtra("team_name");
            teamId = getIntent().getIntExtra("team_id", 0);
        }
        teamNameInput = (EditText) findViewById(R.id.edit_text_team_name);
        // Prefills the current name, which onSaveClick later compares against to refuse an
        // unchanged save.
        teamNameInput.setText(teamName);
    }

    // Hides the keyboard when touching outside an input field
    private boolean onContainerTouch(View view, MotionEvent motion) {
        if (!(view instanceof EditText)) {
            CommonUtils.hideKeyboard(EditTeamActivity.this);

        }
        // Returning false leaves the touch unconsumed, so the container's normal touch handling
        // continues.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_brilalor_logo, menu);
        return true;
    }

    public void onSaveClick(View view) {
        CommonUtils.hideKeyboard(EditTeamActivity.this);
        // Zero means no error. The first failing check sets the message and the later checks are
        // skipped, so the team list is only loaded once the cheaper checks pass.
        int errorMessageId = 0;
        if (CommonUtils.isEmpty(teamNameInput)) {
            errorMessageId = R.string.text_message_team_name_blank;
        } else if (teamNameInput.getText().toString().length() <= 2) {
            errorMessageId = R.string.text_message_team_name_short;
        } else if (teamNameInput.getText().toString().equals(teamName)) {
            errorMessageId = R.string.text_message_team_name_match;
        } else if (hasDuplicateName()) {
            errorMessageId = R.string.text_message_team_name_duplicate;
        }

        if (errorMessageId != 0) {
            new AlertDialogBuilder(this).setTitle(R.string.app_name)
                    .setMessage(errorMessageId)
                    .setPositiveButton((dialog, which) -> EditTeamActivity.dismissTeamNameErrorDialog(dialog, which)).show();
        } else {
            if (CommonUtils.isNetworkAvailable()) {
                showProgress();
                new RenameTeamTask(handler, teamId,
                        teamNameInput.getText().toString()).execute();
            } else {
                // No progress indicator is shown offline; the handler passes INTERNET_ERROR on to
                // ErrorDialogHandler.
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            }
        }

    }
}
