/*
 * When an entry is selected, the spinner fills the name and goal fields from that work stream and
 * records its numeric id. Saving requires a non-blank name, then shows a progress dialog and runs
 * UpdateWorkspaceTask with the team id, the name, the goal as payload and the selected id, each as
 * a string. The handler closes the progress dialog for every message. On TEAM_UPDATE_WS_DONE it
 * writes the field values into the matching record of BrilaLorApplication.session and shows a
 * dialog whose OK leaves the screen; on TEAM_UPDATE_WS_FAILED it shows a failure dialog; other
 * codes go to ErrorDialogHandler.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.adapter.WorkStreamSpinnerAdapter;
import dialog.AlertDialogBuilder;

import java.util.List;

import app.async.UpdateWorkspaceTask;
import app.model.Record;
import app.model.Session;
import app.service.ErrorDialogHandler;
import app.util.CommonUtils;
import com.brilalor.android.app.util.MessageCode;

/**
 * Edits the name and goal of one work stream of BrilaLorApplication.session, chosen from a
 * spinner. After a successful save it copies the new values into each cached copy of that work
 * stream.
 */
public class EditWorkStreamActivity extends Activity {
    private ImageButton backImageButton;
    private Spinner workStreamSpinner;
    private EditText workStreamNameEditText;
    private EditText workStreamGoalEditText;
    private WorkStreamSpinnerAdapter spinnerAdapter;

    private Session teamInfo;
    /**
     * Numeric id of the work stream chosen in the spinner and the id sent by onSaveClick; it stays
     * 0 until onItemSelected first runs.
     */
    private int selectedWorkStreamId;
    private ProgressDialog progressDialog;
    /**
     * Given the main looper; handleMessage touches dialogs and edit fields, which Android allows
     * only on that thread.
     */
    private Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {

        @Override
        public Activity getActivity() {
            return EditWorkStreamActivity.this;
        }

        @Override
        public void handleMessage(Message msg) {
            // Closes the dialog opened by onSaveClick before any branch runs, whatever the result.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (msg.what) {
                // Work stream updated
                case MessageCode.TEAM_UPDATE_WS_DONE: {
                    // Update into BrilaLorApplication.session
                    List<Record> list = BrilaLorApplication.session.getWorkStreams();
                    // The copy is matched by id, and the loop stops at the first hit. A copy with
                    // no match is left as it is.
                    for(Record workStream : list){
                        // Record ids are strings parsed for the comparison, so a record with id
                        // "12" matches selectedWorkStreamId 12. The values written are what the
                        // fields hold when the message arrives.
                        if(Integer.parseInt(workStream.getId()) == selectedWorkStreamId){
                            workStream.setName(workStreamNameEditText.getText().toString());
                            workStream.setDescription(workStreamGoalEditText.getText().toString());
                            break;
                        }
                    }

                    new AlertDialogBuilder(EditWorkStreamActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_update_ws_success)
                            .setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The screen is left only after the user confirms the success
                                    // dialog.
                                    onBackPressed();
                                }
                            }).show();
                    break;
                }
                // Work stream update failed
                case MessageCode.TEAM_UPDATE_WS_FAILED:
                    new AlertDialogBuilder(EditWorkStreamActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_workstream_update_failed)
                            .setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_workstream);
        BrilaLorApplication.trackScreen("Team Workstream Edit");
        backImageButton = (ImageButton) findViewById(R.id.image_button_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditWorkStreamActivity.this.onBackPressed();
            }
        });

        // Holds the same reference as the static, taken once here. The success case updates
        // through BrilaLorApplication.session.
        teamInfo = BrilaLorApplication.session;

        workStreamNameEditText = (EditText) findViewById(R.id.edit_text_workstream_name);
        workStreamGoalEditText = (EditText) findViewById(R.id.edit_text_workstream_goal);

        workStreamSpinner = (Spinner) findViewById(R.id.spinner_workstream);
        // onItemSelected uses the position as an index into teamInfo.getWorkStreams(), so the
        // adapter's order must match that list.
        spinnerAdapter = new WorkStreamSpinnerAdapter(teamInfo.getWorkStreams());
        workStreamSpinner.setAdapter(spinnerAdapter);
        workStreamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Record teamWorkStream = teamInfo.getWorkStreams().get(position);
                // The adapter is told the id of the chosen entry, not its position.
                spinnerAdapter.setSelected(Integer.parseInt(teamWorkStream.getId()));
                workStreamNameEditText.setText(teamWorkStream.getName());
                workStreamGoalEditText.setText(teamWorkStream.getDescription());
                selectedWorkStreamId = Integer.parseInt(teamWorkStream.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void onSaveClick(View view) {
        // Only the name is required; an empty goal is sent as it is.
        if (CommonUtils.isEmpty(workStreamNameEditText)) {
            new AlertDialogBuilder(EditWorkStreamActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.text_message_workstream_name_blank)
                    .setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            progressDialog = ProgressDialog.show(EditWorkStreamActivity.this, "", EditWorkStreamActivity.this.getString(R.string.text_wait));
            UpdateWorkspaceTask task = new UpdateWorkspaceTask(handler);
            // Ids are sent as strings built by concatenation, so team id 5 becomes "5".
            task.setTeamId(teamInfo.getTeamId() + "");
            task.setWorkspaceName(workStreamNameEditText.getText().toString());
            task.setPayload(workStreamGoalEditText.getText().toString());
            task.setWorkspaceId(selectedWorkStreamId + "");
            task.execute();
        }
    }
}
