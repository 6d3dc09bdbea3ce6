package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.adapter.WorkStreamSpinnerAdapter;
import com.brilalor.android.app.model.TeamInfo;
import com.brilalor.android.app.model.TeamWorkStream;
import com.brilalor.android.app.model.WorkStream;
import com.brilalor.android.app.task.UpdateWorkStreamTask;
import com.brilalor.android.app.util.WBUtils;
import dialog.AlertDialogBuilder;

import java.util.List;
import java.util.Map;

/**
 * Edits the name and goal of one work stream of BrilaLorApplication.currTeamInfo, chosen from a
 * spinner. After a successful save it copies the new values into each cached copy of that work
 * stream.
 */
public class EditWorkStreamActivity extends Activity {
    private ImageButton backImageButton;
    private Spinner workStreamSpinner;
    private EditText workStreamNameEditText;
    private EditText workStreamGoalEditText;
    private WorkStreamSpinnerAdapter spinnerAdapter;

    private TeamInfo teamInfo;
    private int selectedWorkStreamId;
    private ProgressDialog progressDialog;
    private Handler handler = new BrilaLorHandler() {

        @Override
        public Activity getCurrentActivity() {
            return EditWorkStreamActivity.this;
        }

        @Override
        public ProgressDialog getProgressDialog() {
            return progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            // Closes the wait dialog for every code, including those passed on to super.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (msg.what) {
                // Work stream updated
                case 728: {
                    // Update into BrilaLorApplication.currTeamInfo
                    List<TeamWorkStream> list = BrilaLorApplication.currTeamInfo.getWorkStreams();
                    // Each of the three copies is matched by id, and each loop stops at the first
                    // hit. A copy with no match is left as it is. Member data and the team map are
                    // skipped while null.
                    for(TeamWorkStream workStream : list){
                        if(workStream.getId() == selectedWorkStreamId){
                            // The values are read from the fields again here, not taken from what
                            // onSaveClick sent.
                            workStream.setName(workStreamNameEditText.getText().toString());
                            workStream.setDescription(workStreamGoalEditText.getText().toString());
                            break;
                        }
                    }

                    // Update memberWorkStreamData
                    if(((BrilaLorApplication)getApplication()).getWorkStreamMemberData() != null){
                        List<WorkStream> workStreams = ((BrilaLorApplication)getApplication()).getWorkStreamMemberData().getWorkStreams();
                        for(WorkStream workStream : workStreams){
                            if(workStream.getId() == selectedWorkStreamId) {
                                workStream.setName(workStreamNameEditText.getText().toString());
                                // The same text is stored as description on TeamWorkStream but as
                                // goal on WorkStream.
                                workStream.setGoal(workStreamGoalEditText.getText().toString());
                                break;
                            }
                        }
                    }

                    // Update into list view data
                    if(((BrilaLorApplication)getApplication()).getWorkStreamList() != null){
                        // The map key is the team name, "#", then the team id, so "Sales#42". A
                        // missing key leaves that copy untouched.
                        String teamNameKey = BrilaLorApplication.currTeamInfo.getTeam().getName()
                                + "#"
                                + BrilaLorApplication.currTeamInfo.getTeam().getId();
                        Map<String, List<WorkStream>> workStreamMap = ((BrilaLorApplication)getApplication()).getWorkStreamList();
                        List<WorkStream> wsList = workStreamMap.get(teamNameKey);
                        if(wsList != null){
                            for(WorkStream workStream : wsList){
                                if(workStream.getId() == selectedWorkStreamId) {
                                    workStream.setName(workStreamNameEditText.getText().toString());
                                    workStream.setGoal(workStreamGoalEditText.getText().toString());
                                    break;
                                }
                            }
                        }
                    }

                    new AlertDialogBuilder(EditWorkStreamActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_update_ws_success)
                            .setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            }).show();
                    break;
                }
                // Work stream update failed
                case 729:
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
        // through BrilaLorApplication.currTeamInfo.
        teamInfo = BrilaLorApplication.currTeamInfo;

        workStreamNameEditText = (EditText) findViewById(R.id.edit_text_workstream_name);
        workStreamGoalEditText = (EditText) findViewById(R.id.edit_text_workstream_goal);

        workStreamSpinner = (Spinner) findViewById(R.id.spinner_workstream);
        spinnerAdapter = new WorkStreamSpinnerAdapter(teamInfo.getWorkStreams());
        workStreamSpinner.setAdapter(spinnerAdapter);
        workStreamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from.
                TeamWorkStream teamWorkStream = teamInfo.getWorkStreams().get(position);
                spinnerAdapter.setSelected(teamWorkStream.getId());
                workStreamNameEditText.setText(teamWorkStream.getName());
                workStreamGoalEditText.setText(teamWorkStream.getDescription());
                // Stays 0 until the spinner reports a selection. Spinner also reports its initial
                // item, which fills the fields when the screen opens.
                selectedWorkStreamId = teamWorkStream.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only the name is required, so a blank goal is sent as an empty string.
     */
    public void onSaveClick(View view) {
        if (WBUtils.isEmpty(workStreamNameEditText)) {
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
            UpdateWorkStreamTask task = new UpdateWorkStreamTask(EditWorkStreamActivity.this, handler);
            // Ids go to the task as decimal strings.
            task.setTeamId(teamInfo.getTeamId() + "");
            task.setWorkStreamName(workStreamNameEditText.getText().toString());
            task.setObjective(workStreamGoalEditText.getText().toString());
            task.setWorkStreamId(selectedWorkStreamId + "");
            task.execute();
        }
    }
}
