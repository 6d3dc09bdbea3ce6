/*
 * Collects a name, goal and board type for a new workstream and submits them through the
 * workstream loader from DataFactory. onSaveClick rejects a blank name or one that matches an
 * existing session workstream, then sends wsName, obj, teamId and board_type under the key pair
 * ("workstream", "add_workstream"). The listener from createRequestCallback handles the outcome. A
 * matching success shows a dialog that sets RESULT_OK; for a custom board it also opens
 * BoardViewActivity with the loader's new workstream id before finishing.
 */
package com.brilalor.android.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.teamwork.BoardViewActivity;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import dialog.AlertDialogBuilder;
import app.decor.WorkstreamLoader;
import app.model.Record;
import app.model.Session;
import app.request.CompositeKey;
import app.service.DataFactory;
import app.util.CommonUtils;

import java.util.HashMap;

public class AddWorkStreamActivity extends WBSuperActivity {
    private EditText workStreamNameInput;
    private EditText workStreamGoalInput;
    /**
     * Read from the "team_id" extra with a default of 0, and sent to the server as text.
     */
    private int teamId;
    private String teamName = "";
    /**
     * Assigned only when a save is submitted. The success dialog reads the new workstream id from
     * it, so it must be the loader that ran the request.
     */
    private WorkstreamLoader workStreamService;
    /**
     * "1" means a progress board (the default) and "2" a custom board. onSaveClick sends it, and
     * the success dialog checks it.
     */
    private String boardType = "1";


    /**
     * Compares the entered name case-insensitively with getName() of every session record, without
     * trimming. "Q1" matches "q1" but not "Q1 ". With no session, nothing counts as a duplicate.
     */
    private boolean isWorkStreamNameDuplicate() {
        String workStreamName = workStreamNameInput.getText().toString();
        boolean isDuplicate = false;
        Session session = BrilaLorApplication.session;
        if (session != null) {
            for (int index = 0; index < session.getWorkStreams().size(); index++) {

                if (workStreamName.equalsIgnoreCase(((Record) session.getWorkStreams().get(index)).getName())) {
                    isDuplicate = true;
                    break;
                }
            }
        }
        return isDuplicate;
    }

    private EmptyResponseListener createRequestCallback() {
        return new EmptyResponseListener() {

            private static void closeDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showCreateFailedDialog() {
                new AlertDialogBuilder(AddWorkStreamActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_workstream_create_failed)
                        .setPositiveButton((dialog, which) -> closeDialog(dialog, which)).show();
            }

            @Override
            public void onSuccess(Object object) {
                // Only the add_workstream key counts as success; any other key just hides the
                // progress indicator.
                if ("add_workstream".equals(((CompositeKey) object).getSecond())) {
                    notifyCreateSuccess(AddWorkStreamActivity.this);
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object object) {
                runOnUiThread(() -> showCreateFailedDialog());
                hideProgress();
            }

            @Override
            public void onRetry() {
                // A retry request is treated as an authorisation failure: the unauthorised dialog
                // is shown and nothing is resent here.
                showUnauthorisedDialogAsync();
            }
        };
    }

    static void notifyCreateSuccess(AddWorkStreamActivity addWorkStreamActivity) {
        addWorkStreamActivity.showSuccessDialogAsync();
    }

    private static void dismissDuplicateNameDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissBlankNameDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onBoardTypeChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves boardType unchanged.
        if (checkedId == R.id.custom_board) {
            boardType = "2";
        } else if (checkedId == R.id.progress_board) {
            boardType = "1";
        }
    }

    private void initTitleBar() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_team_add_workstream));
    }

    private void showSuccessDialog() {
        // The result is set as soon as the dialog appears, so the caller gets RESULT_OK even if
        // the screen closes before the button is pressed.
        setResult(RESULT_OK);
        new AlertDialogBuilder(this).setTitle(R.string.app_name).setMessage(R.string.text_message_create_ws_success)
                .setPositiveButton((dialog, which) -> onSuccessDialogConfirmed(dialog, which))
                .show();
    }

    private void onSuccessDialogConfirmed(DialogInterface dialog, int which) {
        // Only a custom board opens its board view; a progress board just closes this screen.
        if (boardType.equals("2")) {
            Intent boardViewIntent = new Intent(AddWorkStreamActivity.this,
                    BoardViewActivity.class);
            boardViewIntent.putExtra("type_work_stream", workStreamService.getWsId());
            boardViewIntent.putExtra("work_stream_name",
                    workStreamNameInput.getText().toString());
            AddWorkStreamActivity.this.startActivity(boardViewIntent);
        }
        dialog.dismiss();
        AddWorkStreamActivity.this.finish();
    }

    private void showSuccessDialogAsync() {
        runOnUiThread(() -> showSuccessDialog());
    }

    @Override
    public void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentLayout(R.layout.activity_add_workstream);
        initTitleBar();
        BrilaLorApplication.trackScreen("Team Workstream Add");

        if (getIntent() != null) {
            teamName = getIntent().getStringExtra("team_name");
            // With no intent, the label shows "" and teamId stays 0; a missing extra gives null
            // and 0.
            teamId = getIntent().getIntExtra("team_id", 0);
        }
        TextView teamNameTV = (TextView) findViewById(R.id.text_view_team_name);
        teamNameTV.setText(teamName);
        workStreamNameInput = (EditText) findViewById(R.id.edit_text_workstream_name);
        workStreamGoalInput = (EditText) findViewById(R.id.edit_text_workstream_goal);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.boardTypeRadioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onBoardTypeChanged(group, checkedId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuData) {
        getMenuInflater().inflate(R.menu.menu_brilalor_logo, menuData);
        return true;
    }

    public void onSaveClick(View view) {
        // Checks run in order, so a blank name shows only the blank-name dialog and never reaches
        // the duplicate scan.
        if (CommonUtils.isEmpty(workStreamNameInput)) {
            new AlertDialogBuilder(this).setTitle(R.string.app_name)
                    .setMessage(R.string.text_message_workstream_name_blank)
                    .setPositiveButton((dialog, which) -> dismissBlankNameDialog(dialog, which)).show();
        } else if (isWorkStreamNameDuplicate()) {
            new AlertDialogBuilder(this).setTitle(R.string.app_name)
                    .setMessage(R.string.text_message_workstream_name_duplicate)
                    .setPositiveButton((dialog, which) -> AddWorkStreamActivity.dismissDuplicateNameDialog(dialog, which)).show();
        } else {
            // Params, request key and listener must all be set on the loader before execute is
            // called.
            workStreamService = (WorkstreamLoader) DataFactory.getInstance(DataFactory.DataType.WORKSTREAM);

            CompositeKey compositeKey = new CompositeKey("workstream",
                    "add_workstream");
            HashMap<String, Object> queryParams = new HashMap<>();
            queryParams.put("wsName", workStreamNameInput.getText().toString());
            queryParams.put("obj", workStreamGoalInput.getText().toString());
            // Concatenation sends the id as text; for example, 42 becomes "42".
            queryParams.put("teamId", "" + teamId);
            queryParams.put("board_type", boardType);
            workStreamService.setParams(queryParams);
            workStreamService.setKey(compositeKey);
            EmptyResponseListener requestCallback = createRequestCallback();
            workStreamService.setListener(requestCallback);
            // The outcome arrives later through the listener set above.
            workStreamService.execute(true);
        }
    }
}
