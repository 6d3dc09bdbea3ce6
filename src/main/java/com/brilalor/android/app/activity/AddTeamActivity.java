/*
 * Screen for entering a new team's name, choosing a function and picking work streams before
 * moving on to the member step. onCreate shows a progress dialog and starts TeamFunctionTask with
 * this activity and the handler; setTeamFunctions stores the function list, and code 740 then
 * builds the spinner from it. Selecting a function redraws its work streams as rows of three
 * checkboxes, and the add button appends custom work streams in the same three-per-row layout.
 * onNextClick validates the form and passes the name, function id, checked stream ids and checked
 * custom names to AddTeamMemberActivity, whose 207 result is passed back up to this activity's
 * caller.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.adapter.FunctionSpinnerAdapter;
import com.brilalor.android.app.aware.TeamFunctionsAware;
import com.brilalor.android.app.model.FunctionWorkStream;
import com.brilalor.android.app.model.TeamFunction;
import com.brilalor.android.app.task.TeamFunctionTask;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity provides the ability to create new Team.
 */
public class AddTeamActivity extends Activity implements TeamFunctionsAware {

    private EditText teamNameEditText;
    private ImageButton menuImageButton;
    private ImageButton addWorkStreamButton;
    private EditText workStreamEditText;
    private ViewGroup containerWorkStreamCheckboxes;
    private ViewGroup containerWorkStreamCustom;
    private Spinner functionSpinner;
    /**
     * Created when code 740 is handled; onItemSelected calls setSelected on it with the chosen
     * function id.
     */
    private FunctionSpinnerAdapter spinnerAdapter;

    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    /**
     * Set only through setTeamFunctions; the spinner adapter and onItemSelected both index into it
     * by position, so they rely on the same list order.
     */
    private List<TeamFunction> teamFunctions;
    /**
     * Id of the function last chosen in the spinner; stays 0, the int default, if no selection
     * event has fired.
     */
    private int selectedFunctionId;
    /**
     * Grows with every added custom name and is never shrunk; its size only decides which row and
     * slot the next name uses, while onNextClick reads names back from the checked checkboxes.
     */
    private List<String> customWorkStreamNames = new ArrayList<>();
    /**
     * Row currently being filled with custom work streams; replaced each time the first, fourth,
     * seventh and so on name starts a new row.
     */
    private ViewGroup currentRow;
    private ScrollView scrollView;

    /**
     * Handles 740 and 741 itself and passes every other code to BrilaLorHandler. Both levels
     * dismiss the progress dialog, and the isShowing check makes the second call do nothing.
     */
    private Handler handler = new BrilaLorHandler() {

        @Override
        public Activity getCurrentActivity() {
            return AddTeamActivity.this;
        }

        @Override
        public ProgressDialog getProgressDialog() {
            return progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            switch (msg.what) {

                case 740:
                    // Builds the adapter from teamFunctions, so the list must already be set when
                    // code 740 is handled.
                    setUpFunctionSpinner();
                    break;

                case 741:

                    // A failed fetch only shows this dialog; the spinner is left without an
                    // adapter.
                    new WBDialog(AddTeamActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_team_functions_fetch_failed)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface return_flight_error_popup, int which) {
                                    return_flight_error_popup.dismiss();
                                }
                            }).show();

                    break;

                default:
                    super.handleMessage(msg);

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team);
        BrilaLorApplication.sendScreenTracker("Team Add");

        /* initialise menu button */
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
                WBUtils.hideSoftKeyboard(AddTeamActivity.this);
            }
        });

        // Returning false leaves the touch unconsumed, so the container's normal touch handling
        // still runs after the keyboard is hidden.
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(v instanceof EditText))
                    WBUtils.hideSoftKeyboard(AddTeamActivity.this);
                return false;
            }
        });

        inflater = LayoutInflater.from(this);
        teamNameEditText = (EditText) findViewById(R.id.edit_text_team_name);
        workStreamEditText = (EditText) findViewById(R.id.edit_text_workstream_name);
        functionSpinner = (Spinner) findViewById(R.id.spinner_function);
        containerWorkStreamCheckboxes = (ViewGroup) findViewById(R.id.layout_container_work_stream_checkbox);
        containerWorkStreamCustom = (ViewGroup) findViewById(R.id.layout_container_custom_work_stream);
        addWorkStreamButton = (ImageButton) findViewById(R.id.image_button_add_work_stream);

        addWorkStreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored, but the name stored and displayed is
                // the untrimmed text.
                if (!workStreamEditText.getText().toString().trim().equals("")) {

                    /* add added workstream to list */
                    customWorkStreamNames.add(workStreamEditText.getText().toString());

                    // The new name's index is size - 1, and indexes 0, 3, 6 and so on start a
                    // fresh row; for example the fourth name has index 3, so a new row is inflated
                    // and the name goes into its first slot.
                    if ((customWorkStreamNames.size() - 1) % 3 == 0) {
                        currentRow = (ViewGroup) inflater.inflate(R.layout.item_workstream_check_box, containerWorkStreamCustom, false);
                        containerWorkStreamCustom.addView(currentRow);
                    }

                    // index % 3 picks the slot in currentRow: 0 is the first checkbox, 1 the
                    // second, 2 the third; every new custom stream starts checked.
                    if ((customWorkStreamNames.size() - 1) % 3 == 0) {
                        CheckBox checkBox1 = (CheckBox) currentRow.findViewById(R.id.checkbox_ws1);
                        checkBox1.setVisibility(View.VISIBLE);
                        checkBox1.setChecked(true);
                        checkBox1.setText(workStreamEditText.getText().toString());
                    } else if ((customWorkStreamNames.size() - 1) % 3 == 1) {
                        CheckBox checkBox2 = (CheckBox) currentRow.findViewById(R.id.checkbox_ws2);
                        checkBox2.setVisibility(View.VISIBLE);
                        checkBox2.setChecked(true);
                        checkBox2.setText(workStreamEditText.getText().toString());
                    } else if ((customWorkStreamNames.size() - 1) % 3 == 2) {
                        CheckBox checkBox3 = (CheckBox) currentRow.findViewById(R.id.checkbox_ws3);
                        checkBox3.setVisibility(View.VISIBLE);
                        checkBox3.setChecked(true);
                        checkBox3.setText(workStreamEditText.getText().toString());
                    }
                    // Clearing the field readies it for the next name, and a repeated tap does
                    // nothing until new text is typed.
                    workStreamEditText.setText("");
                }

            }
        });

        /* create spinner listener */
        functionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes teamFunctions directly because the adapter was built from that
                // same list.
                TeamFunction teamFunction = teamFunctions.get(position);
                selectedFunctionId = teamFunction.getId();

                spinnerAdapter.setSelected(teamFunction.getId());

                // Rows of the previously selected function are removed, so any checks made there
                // are lost when the selection changes.
                containerWorkStreamCheckboxes.removeAllViews();
                List<FunctionWorkStream> streams = teamFunction.getWorkStreams();

                if (streams != null && streams.size() > 0) {

                    ViewGroup tmpGroup = null;

                    // Each pass fills one whole row: the branches advance index inside the body
                    // past the slots they fill, and the loop's own increment then lands on the
                    // next row start. With 7 streams, the pass at 0 fills 0 to 2, the pass at 3
                    // fills 3 to 5, and the pass at 6 takes the one-item branch and hides the
                    // other two slots.
                    for (int index = 0; index < streams.size(); index++) {

                        if (index % 3 == 0) {
                            tmpGroup = (ViewGroup) inflater.inflate(R.layout.item_workstream_check_box,
                                    containerWorkStreamCheckboxes, false);
                            containerWorkStreamCheckboxes.addView(tmpGroup);
                        }

                        // index + 3 <= size means at least three streams remain from index, so all
                        // three slots of the row are filled.
                        if (index + 3 <= streams.size()) {
                            final CheckBox checkBox1 = (CheckBox) tmpGroup.findViewById(R.id.checkbox_ws1);
                            final CheckBox checkBox2 = (CheckBox) tmpGroup.findViewById(R.id.checkbox_ws2);
                            final CheckBox checkBox3 = (CheckBox) tmpGroup.findViewById(R.id.checkbox_ws3);
                            checkBox1.setText(streams.get(index).getName());
                            // The stream id is stored as a tag under checkbox_handle so
                            // onNextClick can read it back from the checked boxes.
                            checkBox1.setTag(R.id.checkbox_handle, streams.get(index).getId());
                            checkBox1.setVisibility(View.VISIBLE);
                            index++;
                            checkBox2.setText(streams.get(index).getName());
                            checkBox2.setTag(R.id.checkbox_handle, streams.get(index).getId());
                            checkBox2.setVisibility(View.VISIBLE);
                            index++;
                            checkBox3.setText(streams.get(index).getName());
                            checkBox3.setTag(R.id.checkbox_handle, streams.get(index).getId());
                            checkBox3.setVisibility(View.VISIBLE);
                        } else if (index + 2 <= streams.size()) {

                            final CheckBox checkBox1 = (CheckBox) tmpGroup.findViewById(R.id.checkbox_ws1);
                            final CheckBox checkBox2 = (CheckBox) tmpGroup.findViewById(R.id.checkbox_ws2);
                            final CheckBox checkBox3 = (CheckBox) tmpGroup.findViewById(R.id.checkbox_ws3);
                            checkBox1.setText(streams.get(index).getName());
                            checkBox1.setTag(R.id.checkbox_handle, streams.get(index).getId());
                            checkBox1.setVisibility(View.VISIBLE);
                            index++;
                            checkBox2.setText(streams.get(index).getName());
                            checkBox2.setTag(R.id.checkbox_handle, streams.get(index).getId());
                            checkBox2.setVisibility(View.VISIBLE);
                            index++;
                            // INVISIBLE keeps the empty slot's space in the row, and
                            // getListOfCheckBoxesFromRow skips boxes that are not visible.
                            checkBox3.setVisibility(View.INVISIBLE);
                        } else if (index + 1 <= streams.size()) {

                            final CheckBox checkBox1 = (CheckBox) tmpGroup.findViewById(R.id.checkbox_ws1);
                            final CheckBox checkBox2 = (CheckBox) tmpGroup.findViewById(R.id.checkbox_ws2);
                            final CheckBox checkBox3 = (CheckBox) tmpGroup.findViewById(R.id.checkbox_ws3);
                            checkBox1.setText(streams.get(index).getName());
                            checkBox1.setTag(R.id.checkbox_handle, streams.get(index).getId());
                            checkBox1.setVisibility(View.VISIBLE);
                            index++;
                            checkBox2.setVisibility(View.INVISIBLE);
                            checkBox3.setVisibility(View.INVISIBLE);

                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /* show progress dialog */
        progressDialog = ProgressDialog.show(this, "", getString(R.string.text_wait));

        /* run TeamFunctionTask */
        TeamFunctionTask task = new TeamFunctionTask(this, handler);
        // The task receives this activity as TeamFunctionsAware together with the handler, whose
        // 740 and 741 cases react to the fetch result.
        task.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a 207 result for request 108, the member screen started by onNextClick, is handled:
        // the same 207 is set as this activity's result before it goes back too.
        if (requestCode == 108 &&
                resultCode == 207) {

            Intent returnIntent = new Intent();
            setResult(207, returnIntent);
            onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed hide the keyboard; returning false reports the event as
        // unhandled.
        WBUtils.hideSoftKeyboard(this);
        return false;
    }

    /**
     * method initializes the spinner in add team activity
     */
    private void setUpFunctionSpinner() {
        spinnerAdapter = new FunctionSpinnerAdapter(teamFunctions);
        functionSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Returns list of checkboxes from all rows.
     */
    private List<CheckBox> getListOfCheckBoxes(ViewGroup view) {

        // Each direct child of view is treated as a row ViewGroup, and its matching checkboxes are
        // gathered in row order.
        List<CheckBox> checkBoxes = new ArrayList<>();

        for (int i = 0; i < view.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) view.getChildAt(i);
            checkBoxes.addAll(getListOfCheckBoxesFromRow(viewGroup));
        }

        return checkBoxes;
    }

    /**
     * Returns list of checkboxes from a given row.
     */
    private List<CheckBox> getListOfCheckBoxesFromRow(ViewGroup viewGroup) {

        List<CheckBox> checkBoxes = new ArrayList<>();

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);

            // Only direct children that are visible and checked count, so invisible placeholder
            // slots and unchecked boxes are left out.
            if (view instanceof CheckBox &&
                    view.getVisibility() == View.VISIBLE &&
                    (((CheckBox) view).isChecked())) {

                checkBoxes.add((CheckBox) view);
            }
        }

        return checkBoxes;
    }

    /**
     * method handles next button click
     */
    public void onNextClick(View view) {

        // Custom names come from the checked checkboxes' text rather than customWorkStreamNames,
        // so unchecking a custom stream drops it.
        ArrayList<String> customWorkStreams = new ArrayList<>();
        List<CheckBox> selectedFunctionWorkStreams = getListOfCheckBoxes(containerWorkStreamCheckboxes);
        List<CheckBox> selectedCustomWorkStreams = getListOfCheckBoxes(containerWorkStreamCustom);
        for (int i = 0; i < selectedCustomWorkStreams.size(); i++) {
            customWorkStreams.add(selectedCustomWorkStreams.get(i).getText().toString());
        }

        boolean isCheckBoxWorkStreamSelected = true;
        boolean isCustomWorkStreamsSelected = true;

        if (selectedFunctionWorkStreams.size() == 0) {
            isCheckBoxWorkStreamSelected = false;
        }
        if (selectedCustomWorkStreams.size() == 0) {
            isCustomWorkStreamsSelected = false;
        }

        // 0 means no error; the checks run in order and only the first failing one is shown, e.g.
        // an empty name is reported even when no stream is selected either.
        int errorMessageId = 0;
        if (WBUtils.isEmpty(teamNameEditText)) {
            errorMessageId = R.string.text_message_team_name_blank;
        } else if (teamNameEditText.getText().toString().length() <= 2) {
            errorMessageId = R.string.text_message_team_name_short;
        } else if (!isCustomWorkStreamsSelected && !isCheckBoxWorkStreamSelected) {
            errorMessageId = R.string.text_message_team_workstreams_select;
        }

        if (errorMessageId != 0) {
            new WBDialog(AddTeamActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(errorMessageId)
                    .setOnOkClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface return_flight_error_popup, int which) {
                            return_flight_error_popup.dismiss();
                        }
                    }).show();
        } else {

            /* intent to start AddTeamMemberActivity */
            Intent intent = new Intent(AddTeamActivity.this, AddTeamMemberActivity.class);
            intent.putExtra("team_name", teamNameEditText.getText().toString());
            intent.putExtra("team_function_id", selectedFunctionId);

            // Ids come from the checkbox_handle tags set in onItemSelected, turned into strings
            // with String.valueOf.
            ArrayList<String> wsIdList = new ArrayList<String>();
            for (CheckBox box : selectedFunctionWorkStreams) {
                wsIdList.add(String.valueOf(box.getTag(R.id.checkbox_handle)));
            }
            intent.putStringArrayListExtra("team_work_stream_id_array", wsIdList);
            intent.putStringArrayListExtra("team_work_stream_name_array", customWorkStreams);

            // Request code 108 is the value onActivityResult matches when the member screen
            // returns.
            startActivityForResult(intent, 108);
        }

    }

    @Override
    public void setTeamFunctions(List<TeamFunction> teamFunctions) {
        // TeamFunctionsAware callback; the list is stored as given and read later by
        // setUpFunctionSpinner and onItemSelected.
        this.teamFunctions = teamFunctions;
    }
}
