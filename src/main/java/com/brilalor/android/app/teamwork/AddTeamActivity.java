/*
 * Runs the first step of creating a team: the user names it, picks a function whose labels appear
 * as workstream checkboxes, and can type custom workstreams that each carry their own board-type
 * radio group. onCreate starts FetchCollectionTask, which fills functions through
 * receiveCategories, and the handler then binds the spinner. Each spinner selection rebuilds the
 * label checkbox rows. onNextClick validates the form and passes the team name, function id,
 * workstream ids, names and board types to AddTeamMemberActivity as intent extras. When that
 * screen returns RESULT_OK, this one returns RESULT_OK too and finishes.
 */
package com.brilalor.android.app.teamwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;

import app.adapter.FunctionSpinnerAdapter;
import app.async.FetchCollectionTask;
import app.board.TeamItem;
import androidx.activity.result.contract.ActivityResultContracts;
import app.service.DataFactory;
import app.service.ErrorDialogHandler;
import dialog.AlertDialogBuilder;
import app.list.ListItem;
import app.callback.CategoryListReceiver;
import app.model.Category;
import app.model.Label;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import com.brilalor.android.app.util.MessageCode;

public class AddTeamActivity extends WBSuperActivity implements CategoryListReceiver {

    private EditText teamNameInput;
    private Spinner functionSpinner;
    private ViewGroup workstreamContainer;
    private LayoutInflater inflater;
    /**
     * Set only by receiveCategories and null before then; if the fetch fails it stays null and the
     * spinner never gets an adapter.
     */
    private List<Category> functions;
    /**
     * Sent as team_function_id; it stays 0 if no function is ever selected.
     */
    private int functionId;
    private RadioGroup defaultBoardTypeGroup;
    /**
     * Default board type for label workstreams: onBoardTypeChanged sets "1" for progress_board and
     * "2" for custom_board.
     */
    private String defaultBoardType = "1";
    /**
     * Holds only the typed workstreams added by addWorkstreamCheckBox; label checkboxes live in
     * workstreamContainer rows and are found by walking those views.
     */
    private ArrayList<CheckBox> workstreamCheckBoxes = null;
    /**
     * Looked up lazily by isTeamNameDuplicate and then kept for later checks.
     */
    private TeamWorkRequest teamRepository;
    private ActivityResultLauncher<Intent> addTeamLauncher;

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_team);

        BrilaLorApplication.trackScreen("Team Add");

        setupToolbar();
        workstreamCheckBoxes = new ArrayList<>();
        ScrollView scrollView = findViewById(R.id.scroll_view_container);
        // Clicks on empty areas hide the soft keyboard.
        scrollView.setOnClickListener(this::hideKeyboardOnClick);

        ViewGroup activityRootView = findViewById(R.id.container);
        activityRootView.setOnTouchListener(this::hideKeyboardOnTouch);

        inflater = LayoutInflater.from(AddTeamActivity.this);
        teamNameInput = findViewById(R.id.edit_text_team_name);
        EditText workStreamNameInput = findViewById(R.id.edit_text_workstream_name);
        functionSpinner = findViewById(R.id.spinner_function);
        workstreamContainer = findViewById(R.id.layout_container_work_stream_checkbox);
        ViewGroup customWorkStreamContainer = findViewById(R.id.layout_container_custom_work_stream);
        ImageButton addWorkStreamButton = findViewById(R.id.image_button_add_work_stream);
        defaultBoardTypeGroup = this.findViewById(R.id.defaultBoardTypeRadioGroup);
        // Hidden until a function with at least one label is selected.
        defaultBoardTypeGroup.setVisibility(View.GONE);

        defaultBoardTypeGroup.setOnCheckedChangeListener(this::onBoardTypeChanged);

        addWorkStreamButton.setOnClickListener(view -> addWorkstreamCheckBox(workStreamNameInput, customWorkStreamContainer, view));

        functionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                ViewGroup innerContainer;
                CheckBox workstream1;
                CheckBox workstream2;
                CheckBox workstream3;
                // pos indexes the same functions list the adapter was built from. receiveCategories
                // must fill it before bindFunctionAdapter runs.
                Category category = functions.get(pos);
                // Takes the category's getCount() value, which is sent unchanged as
                // team_function_id.
                functionId = category.getCount();
                // Drops the rows of the previous function so no checkboxes or ticks carry over
                // between selections.
                workstreamContainer.removeAllViews();

                List<Label> labels = category.getLabels();

                if (labels != null && labels.size() > 0) {

                    // Shows the group and checks its first button; if that changes the checked
                    // button, onBoardTypeChanged updates defaultBoardType.
                    defaultBoardTypeGroup.setVisibility(View.VISIBLE);
                    ((RadioButton) defaultBoardTypeGroup.getChildAt(0)).setChecked(true);
                    innerContainer = null;
                    // workstreams are laid out three per row
                    for (int i = 0; i < labels.size(); ++i) {

                        // A new row is inflated when i is a multiple of three. The branches below
                        // leave i on the last label they used, so the loop increment lands on the
                        // next row start. With 5 labels: i=0 fills three boxes and ends at 2, the
                        // increment gives 3, a second row is inflated, and the two-label branch
                        // fills boxes for labels 3 and 4.
                        if (i % 3 == 0) {

                            innerContainer = (ViewGroup) inflater.inflate(R.layout.item_workstream_check_box, workstreamContainer, false);
                            workstreamContainer.addView(innerContainer);
                        }

                        // Full row: at least three labels remain from i. Each box stores its label
                        // code under the checkbox_handle tag key, and onNextClick reads it back as
                        // the workstream id.
                        if (i + 3 <= labels.size()) {

                            workstream1 = innerContainer.findViewById(R.id.checkbox_ws1);
                            workstream2 = innerContainer.findViewById(R.id.checkbox_ws2);
                            workstream3 = innerContainer.findViewById(R.id.checkbox_ws3);
                            workstream1.setText(labels.get(i).getText());
                            workstream1.setTag(R.id.checkbox_handle, labels.get(i).getCode());
                            workstream1.setVisibility(View.VISIBLE);
                            workstream2.setText(labels.get(++i).getText());
                            workstream2.setTag(R.id.checkbox_handle, labels.get(i).getCode());
                            workstream2.setVisibility(View.VISIBLE);
                            workstream3.setText(labels.get(++i).getText());
                            workstream3.setTag(R.id.checkbox_handle, labels.get(i).getCode());
                            workstream3.setVisibility(View.VISIBLE);
                        } else if (i + 2 <= labels.size()) {

                            // Exactly two labels remain, which happens only in the last row. The
                            // third box is set INVISIBLE so it keeps its space and
                            // collectCheckedBoxesIn skips it.
                            workstream1 = innerContainer.findViewById(R.id.checkbox_ws1);
                            workstream2 = innerContainer.findViewById(R.id.checkbox_ws2);
                            workstream3 = innerContainer.findViewById(R.id.checkbox_ws3);
                            workstream1.setText(labels.get(i).getText());
                            workstream1.setTag(R.id.checkbox_handle, labels.get(i).getCode());
                            workstream1.setVisibility(View.VISIBLE);
                            workstream2.setText(labels.get(++i).getText());
                            workstream2.setTag(R.id.checkbox_handle, labels.get(i).getCode());
                            workstream2.setVisibility(View.VISIBLE);
                            workstream3.setVisibility(View.INVISIBLE);
                            // Moves i past the last label so that, after the loop increment, the
                            // loop exits.
                            ++i;
                        } else if (i + 1 <= labels.size()) {

                            // One leftover label: only the first box is shown.
                            workstream1 = innerContainer.findViewById(R.id.checkbox_ws1);
                            workstream2 = innerContainer.findViewById(R.id.checkbox_ws2);
                            workstream3 = innerContainer.findViewById(R.id.checkbox_ws3);
                            workstream1.setText(labels.get(i).getText());
                            workstream1.setTag(R.id.checkbox_handle, labels.get(i).getCode());
                            workstream1.setVisibility(View.VISIBLE);
                            workstream2.setVisibility(View.INVISIBLE);
                            workstream3.setVisibility(View.INVISIBLE);
                            ++i;
                        }
                    }
                } else {
                    // A function without labels offers no label workstreams and no default choice,
                    // but defaultBoardType keeps its last value.
                    defaultBoardTypeGroup.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Registration happens here in onCreate, because registerForActivityResult throws once the
        // activity has reached STARTED.
        registerResultLauncher();

        // The handler hides this again on any message it receives.
        showProgress();
        // Fills functions through receiveCategories and then posts 740 on success or 741 on failure.
        FetchCollectionTask task = new FetchCollectionTask(this, handler);
        task.execute();
    }

    /**
     * Returns the checked typed workstreams in the order they were added; unchecked ones are left
     * out of the request.
     */
    private List<CheckBox> getCheckedWorkstreams() {

        List<CheckBox> checkBoxList = new ArrayList<>();
        for (int i=0;i<workstreamCheckBoxes.size();i++) {
            CheckBox item = workstreamCheckBoxes.get(i);
            if (item.isChecked())
                checkBoxList.add(item);
        }
        return checkBoxList;
    }

    /**
     * Walks the label rows. Every child of parentView must be a ViewGroup row, or the cast fails.
     */
    private List<CheckBox> collectCheckedBoxes(ViewGroup parentView) {
        List<CheckBox> allCheckedBoxes = new ArrayList<>();
        for (int i = 0; i < parentView.getChildCount(); i++) {
            ViewGroup horizontalLayout = (ViewGroup) parentView.getChildAt(i);
            allCheckedBoxes.addAll(collectCheckedBoxesIn(horizontalLayout));
        }
        return allCheckedBoxes;
    }

    private List<CheckBox> collectCheckedBoxesIn(ViewGroup viewGroup) {
        List<CheckBox> checkedBoxes = new ArrayList<>();
        for (int j = 0; j < viewGroup.getChildCount(); j++) {
            View view = viewGroup.getChildAt(j);
            // INVISIBLE slots in a short last row are skipped even if checked.
            if (view instanceof CheckBox && view.getVisibility() == View.VISIBLE) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    checkedBoxes.add(checkBox);
                }
            }
        }
        return checkedBoxes;
    }

    /**
     * The typed name is compared case-insensitively and untrimmed against each team's
     * getTeamName(). A null team list counts as no duplicate. Every list item must be a TeamItem.
     */
    private boolean isTeamNameDuplicate() {

        boolean isTeamName = false;
        if(teamRepository == null)
            teamRepository = (TeamWorkRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);

        List<ListItem> teamList = teamRepository.getTeams();
        if(teamList != null) {

            String teamName = teamNameInput.getText().toString();
            for(int i=0; i < teamList.size(); i++) {

                TeamItem teamItem = (TeamItem) teamList.get(i);
                if(teamName.equalsIgnoreCase(teamItem.getTeamName())) {

                    isTeamName = true;
                    break;
                }
            }
        }
        return isTeamName;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_brilalor_logo, menu);
        return true;
    }

    /**
     * Validates the form, then launches AddTeamMemberActivity through addTeamLauncher so that its
     * result comes back to handleAddTeamResult.
     */
    public void onNextClick(View view) {

        List<CheckBox> predefinedWs;
        List<CheckBox> checkedPredefinedWS;
        List<CheckBox> checkedCustomWS;
        ArrayList<String> wsIdArray = new ArrayList<>();
        ArrayList<String> wsNameArray = new ArrayList<>();
        ArrayList<String> wsBoardTypeArray = new ArrayList<>();

        int errorMsg = 0;
        CheckBox checkBox;
        String boardType = "1";
        // predefinedWs gets the checked label checkboxes from the function rows, and
        // checkedPredefinedWS gets the checked typed workstreams from getCheckedWorkstreams.
        predefinedWs = collectCheckedBoxes(workstreamContainer);
        checkedPredefinedWS = getCheckedWorkstreams();
        // hasCheckedPredefinedWS refers to typed workstreams and hasCustomWS to label ones; either
        // being true passes the workstream check below.
        boolean hasCheckedPredefinedWS = checkedPredefinedWS.size() != 0;
        boolean hasCustomWS = predefinedWs.size() != 0;

        // Builds the name and board-type lists in step, one entry per checked typed workstream, so
        // index k in both lists describes the same workstream. The unkeyed getTag() returns the
        // RadioGroup that addWorkstreamCheckBox stored.
        for (int i = 0; i < checkedPredefinedWS.size(); i++) {
            checkBox = checkedPredefinedWS.get(i);
            wsNameArray.add(checkBox.getText().toString());
            RadioGroup boardTypeGroup = (RadioGroup) checkBox.getTag();
            // A group with nothing checked returns -1, which falls to default and sends "1", the
            // same as progress_board.
            switch (boardTypeGroup.getCheckedRadioButtonId()) {
                case R.id.progress_board:
                    boardType = "1";
                    break;
                case R.id.custom_board:
                    boardType = "2";
                    break;
                default:
                    boardType = "1";
                    break;
            }
            wsBoardTypeArray.add(boardType);
        }

        // Checks run in this order and only the first failure is shown. Length counts untrimmed
        // characters, so "ab" is rejected as too short while "abc" passes.
        if (CommonUtils.isEmpty(teamNameInput)) {
            errorMsg = R.string.text_message_team_name_blank;
        } else if (teamNameInput.getText().toString().length() <= 2) {
            errorMsg = R.string.text_message_team_name_short;
        } else if (isTeamNameDuplicate()) {
            errorMsg = R.string.text_message_team_name_duplicate;
        } else if (!hasCheckedPredefinedWS && !hasCustomWS) {
            errorMsg = R.string.text_message_team_workstreams_select;
        }

        if (errorMsg != 0) {

            new AlertDialogBuilder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(errorMsg)
                    .setPositiveButton((dialog, which) -> dialog.dismiss())
                    .show();
        } else {

            Intent intent = new Intent(AddTeamActivity.this, AddTeamMemberActivity.class);
            intent.putExtra("team_name", teamNameInput.getText().toString());
            intent.putExtra("team_function_id", functionId);
            intent.putExtra("from_index", fromIndex);

            // Ids come only from label checkboxes, through the checkbox_handle tag; String.valueOf
            // turns a missing tag into "null". Typed workstreams add names but no ids, so the id
            // and name lists can differ in length.
            for (CheckBox predefinedCheckBox : predefinedWs) {
                wsIdArray.add(String.valueOf(predefinedCheckBox.getTag(R.id.checkbox_handle)));
            }
            intent.putExtra("team_work_stream_default_board_type", defaultBoardType);
            intent.putStringArrayListExtra("team_work_stream_id_array", wsIdArray);
            intent.putStringArrayListExtra("team_work_stream_name_array", wsNameArray);
            intent.putStringArrayListExtra("team_work_stream_board_type_array", wsBoardTypeArray);
            // Putting from_index again replaces the value put above, so the extra carries
            // getFromIndex().
            intent.putExtra("from_index", getFromIndex());

            addTeamLauncher.launch(intent);
        }
    }

    private void hideKeyboardOnClick(View view) {
        CommonUtils.hideKeyboard(this);
    }

    private boolean hideKeyboardOnTouch(View view, MotionEvent motionEvent) {

        // Touches on an EditText keep the keyboard open. Returning false leaves the event
        // unconsumed, so normal touch handling continues.
        if (!(view instanceof EditText)) {
            CommonUtils.hideKeyboard(this);
        }
        return false;
    }

    private void onBoardTypeChanged(RadioGroup group, int id) {
        // Any other id, such as -1 when the group is cleared, leaves defaultBoardType unchanged.
        if (id == R.id.custom_board) {
            defaultBoardType = "2";
        } else if (id == R.id.progress_board) {
            defaultBoardType = "1";
        }
    }

    private void addWorkstreamCheckBox(EditText workStreamNameInput, ViewGroup customWorkStreamContainer, View view) {

        // Blank or whitespace-only names are ignored. Any other name is added untrimmed, even if
        // it repeats an existing one.
        if (workStreamNameInput.getText().toString().trim().equals(""))
            return;

        // The new checkbox starts checked and keeps its own board-type RadioGroup as its unkeyed
        // tag, which onNextClick reads back.
        View workstreamContainerCheckBox = inflater.inflate(R.layout.item_check_box_board_type, null, false);
        CheckBox workStreamCheckBox = workstreamContainerCheckBox.findViewById(R.id.checkbox_ws);
        workStreamCheckBox.setText(workStreamNameInput.getText().toString());
        workStreamCheckBox.setChecked(true);
        RadioGroup boardTypeGroup = workstreamContainerCheckBox.findViewById(R.id.boardTypeRadioGroup);
        workStreamCheckBox.setTag(boardTypeGroup);
        workstreamCheckBoxes.add(workStreamCheckBox);
        customWorkStreamContainer.addView(workstreamContainerCheckBox);
        // Clears the input so the next workstream can be typed.
        workStreamNameInput.setText("");
    }

    /**
     * Bound to the main looper, so view changes in handleMessage run on the UI thread.
     */
    private final Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            // Progress is hidden for every message, including ones passed on to the superclass.
            hideProgress();

            switch (message.what) {

                // functions loaded
                case MessageCode.TEAM_FUNCTIONS_DONE:
                    bindFunctionAdapter();
                    break;

                // functions fetch failed
                case MessageCode.TEAM_FUNCTIONS_FAILED:
                    new AlertDialogBuilder(AddTeamActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_team_functions_fetch_failed)
                            .setPositiveButton((dialog, which) -> dialog.dismiss())
                            .show();
                    break;

                default:
                    // Any other code is handled by ErrorDialogHandler.
                    super.handleMessage(message);
                    break;
            }
        }

        @Override
        public Activity getActivity() {
            return AddTeamActivity.this;
        }
    };

    private void bindFunctionAdapter() {
        // Wraps the same functions list, so a spinner position indexes it directly.
        FunctionSpinnerAdapter adapter = new FunctionSpinnerAdapter(functions);
        functionSpinner.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself hides the keyboard and is left unconsumed.
        CommonUtils.hideKeyboard(this);
        return false;
    }

    private void setupToolbar() {
        setBackButtonEnabled(true);
        setToolbarTitle(getString(R.string.title_team_add));
    }

    private void registerResultLauncher() {

        addTeamLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleAddTeamResult);
    }

    private void handleAddTeamResult(ActivityResult result) {

        // Any other result code, such as RESULT_CANCELED from back navigation, keeps this form
        // open with its input intact.
        if (result.getResultCode() == Activity.RESULT_OK) {

            this.setResult(Activity.RESULT_OK, new Intent());
            this.finish();
        }
    }

    @Override
    public void receiveCategories(List<Category> functions) {
        // Only stores the list; the spinner is bound later, when TEAM_FUNCTIONS_DONE is handled.
        this.functions = functions;
    }
}
