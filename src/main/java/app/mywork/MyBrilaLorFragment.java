/*
 * Shows the signed-in user's work as a drag-and-drop board and sends each user change back through
 * one shared board request. The board loads on view creation, on pull-to-refresh and after a
 * successful change. Each success callback reloads the board, then clears and rebuilds every
 * column from the returned work list. Each send method replaces the params, key and listener on
 * the same request object and then executes it. The response key's second part names the
 * operation, which the listener uses to choose what to do next. On a failed card move or sort, the
 * drag positions kept from the last drop are used to put the card back. Two inline editors, one
 * for a column title and one for adding an action item, share a single close routine.
 */
package app.mywork;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.common.CustomSwipeToRefresh;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.mywork.MyBrilaLorActivity;
import com.brilalor.android.app.mywork.MyWorkListActivity;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItem;

import base.BaseFragment;

import app.board.ActionItem;
import app.board.ActionPopup;
import app.board.BoardRequest;
import app.board.CardListAdapter;
import app.board.ListItemData;
import app.board.TaskGroup;
import app.board.WorkList;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;

import dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import app.list.ListItem;

import app.model.TaskStatus;

import app.request.CompositeKey;
import app.request.DialogUtils;

import app.service.DataFactory;

import app.util.CommonUtils;
import app.util.UserApi;

/**
 * Fragment for the board screen. It is also the swipe-refresh listener, the settings popup's edit
 * listener and the card click listener for every column adapter.
 */
public class MyBrilaLorFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ActionPopup.DoneEditListener, CardListAdapter.CardClickListener {

    /**
     * Third-party board widget that holds one RecyclerView column per task group, each topped by
     * an inflated header view.
     */
    private BoardView boardView;
    /**
     * Disabled while a card is dragged so the drag gesture is not taken as a pull-to-refresh, and
     * enabled again on drop.
     */
    private CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * Latest board model read from the request; its children are TaskGroup columns whose children
     * are the cards.
     */
    private WorkList boardData;
    /**
     * Single request object shared by every load and change. Each send overwrites its params and
     * key, so the key set just before execute decides what the response means.
     */
    private BoardRequest boardController;
    /**
     * Settings popup, rebuilt after each board load. It stays null until the first load succeeds,
     * so the overflow menu does nothing before then.
     */
    private ActionPopup settingsAdapter;
    private ResponseListener boardListener;
    /**
     * Positions from the last drop, kept so that a failed move or sort can move the card from
     * (toColumn, toRow) back to (fromColumn, fromRow).
     */
    private int fromRow, toRow, fromColumn, toColumn;
    /**
     * Card captured when a drag starts; its id is sent if the drop lands in another column.
     */
    private ListItemData draggedItem;
    private ActivityResultLauncher<Intent> actionItemLauncher;
    private View rootView;
    /**
     * Column whose title was last tapped for editing.
     */
    private int selectedColumnIndex;
    /**
     * Column to scroll back to after the next render. -2 means no scroll is pending;
     * scrollToPendingColumn resets it to -2 after use.
     */
    private int pendingScrollColumn = -2;
    /**
     * Number of columns this fragment has added, used to remove them before a re-render and to
     * bound header searches.
     */
    private int addedColumnCount;
    /**
     * Source of drag ids for cards. It is never reset, so ids keep rising across re-renders and no
     * two cards added by this fragment share an id.
     */
    private int itemIdCounter;
    /**
     * Done-items day count, taken from the board's status string or from a saved filter request.
     */
    private int doneItems;
    /**
     * "1" when sub-actions are hidden, otherwise "0". It is sent with every filter save and also
     * written to preferences.
     */
    private String subActionsFlag;
    /**
     * Set to true after any successful change and passed to child screens under
     * "key_refresh_data".
     */
    private boolean needsRefresh = false;

    // Inline column title editing
    private WBEditText columnTitleEditText;
    /**
     * Title label hidden while its edit field is shown. It is non-null only while the title editor
     * is open.
     */
    private WBTextView columnTitleText;

    // Inline add AI editing
    private LinearLayout addAiLayout;
    /**
     * The column's add button container, swapped out for the add field while adding.
     */
    private RelativeLayout addAiImageLayout;
    /**
     * Add field of the column being edited. A non-null value is how closeColumnTitleEditor knows
     * the add editor is open.
     */
    private WBEditText addAiEditText;

    /**
     * Shown in place of the board when there are no columns or no board request.
     */
    private WBTextView emptyListMessage;

    /**
     * Builds the fragment with an empty argument bundle. No state is passed in; everything is
     * loaded once the view exists.
     */
    public static MyBrilaLorFragment newInstance() {
        Bundle args = new Bundle();
        MyBrilaLorFragment fragment = new MyBrilaLorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the base fragment build the root view, then sets the board layout into it. It also
     * raises a static application flag that stays true until onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(com.brilalor.android.app.R.layout.fragment_my_work_board);
        BrilaLorApplication.myBrilaLorShown = true;
        return rootView;
    }

    /**
     * Clears the static shown flag that onCreateView raised, so the flag tracks whether this
     * fragment's view exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BrilaLorApplication.myBrilaLorShown = false;
    }

    /**
     * Tracks the screen and posts the user's details. The board view is then configured before
     * loadBoard runs, because load callbacks render into boardView and emptyListMessage.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BrilaLorApplication.trackScreen("My Work");

        BrilaLorApplication application = (BrilaLorApplication) requireActivity().getApplication();
        UserApi.postUserEmail(application.getUserInfo().getCode(), application.getUserInfo().getDescription(),
                "A_MY_WORK");

        setupBoardView(view);
        loadBoard();
        registerActionItemLauncher();
    }

    // --- Helper Methods ---

    /**
     * Scrolls back to the column that was current before the board was re-rendered.
     */
    private void scrollToPendingColumn() {
        // The scroll is animated, and the sentinel is reset right away so a later render does not
        // scroll again unless a new column is saved.
        boardView.scrollToColumn(pendingScrollColumn, true);
        pendingScrollColumn = -2;
    }

    /**
     * Walks the view tree recursively and gives every non-EditText view a touch listener that
     * closes any open inline editor. Edit fields are skipped so tapping inside one does not close
     * it. renderBoard calls this again after each rebuild so new header views also get the
     * listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void attachTouchListeners(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(this::onTouchDismissEditors);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachTouchListeners(innerView);
            }
        }
    }

    /**
     * Returns false so the touch still reaches the view's own click and scroll handling after the
     * editors are closed.
     */
    private boolean onTouchDismissEditors(View v, MotionEvent event) {
        closeColumnTitleEditor(false);
        return false;
    }

    // --- Column Title Editing ---

    private void closeColumnTitleEditor(boolean keepKeyboard) {
        // keepKeyboard is true when the back key already dismissed the keyboard, so it is not
        // hidden a second time.
        if (!keepKeyboard) {
            DialogUtils.hideKeyboard(boardView);
        }

        // Only one editor is closed per call, and the title editor is checked first. Clearing the
        // fields makes a repeat call a no-op.
        if (columnTitleEditText != null) {
            columnTitleEditText.setVisibility(View.GONE);
            columnTitleText.setVisibility(View.VISIBLE);
            columnTitleEditText = null;
            columnTitleText = null;
        } else if (addAiEditText != null) {
            // The typed text is dropped and the column's add button comes back in place of the
            // field.
            addAiEditText.setText("");
            addAiImageLayout.setVisibility(View.VISIBLE);
            addAiLayout.setVisibility(View.GONE);
            addAiEditText = null;
            addAiLayout = null;
            addAiImageLayout = null;
        }
    }

    /**
     * Saves the focused column so the board scrolls back to it after the reload that follows a
     * title change. Any open editor is closed first so only one editor is tracked at a time.
     */
    private void openColumnTitleEditor(View columnView) {
        pendingScrollColumn = boardView.getFocusedColumn();
        closeColumnTitleEditor(false);
        columnTitleEditText = columnView.findViewById(com.brilalor.android.app.R.id.et_column_title);
        columnTitleEditText.setVisibility(View.VISIBLE);
        columnTitleText = columnView.findViewById(com.brilalor.android.app.R.id.text_column_title);
        columnTitleEditText.setText("");
        // The edit field starts out holding the current title text.
        columnTitleEditText.append(columnTitleText.getText().toString());
        columnTitleText.setVisibility(View.GONE);
        columnTitleEditText.setKeyImeChangeListener(this::onColumnTitleKeyImeChange);
        columnTitleEditText.setOnEditorActionListener(this::onColumnTitleEditorAction);
        // Posted so that focus and the keyboard request run after the edit field has become
        // visible.
        columnTitleEditText.post(this::showColumnTitleKeyboard);
    }

    /**
     * Back while the keyboard is up closes the editor without hiding the keyboard again.
     */
    private void onColumnTitleKeyImeChange(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeColumnTitleEditor(true);
        }
    }

    /**
     * Runs on the Done action or on an Enter key-down. An empty title shows a toast and leaves the
     * editor open. A title equal to the current label sends nothing. Any other title is sent as a
     * column update. Returns true in every case so the action is always consumed.
     */
    private boolean onColumnTitleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (!TextUtils.isEmpty(v.getText().toString())) {
                if (!columnTitleText.getText().toString().equals(v.getText().toString())) {
                    sendUpdateColumn();
                }
            } else {
                showMessage("Column name cannot be empty", Toast.LENGTH_SHORT);
            }
        }
        return true;
    }

    /**
     * Checked again because it runs in a posted callback, by which time the fragment may be
     * detached or the editor closed.
     */
    private void showColumnTitleKeyboard() {
        if (getActivity() != null && columnTitleEditText != null) {
            columnTitleEditText.requestFocusFromTouch();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(columnTitleEditText, 0);
        }
    }

    // --- Add AI Editing ---

    private void openAddAiEditor(View v) {
        // Finds the column whose add-button container is the clicked view, then works on that
        // column's header views.
        View columnView = boardView.getHeaderView(columnOfHeaderChild(com.brilalor.android.app.R.id.add_ai_image_layout, v));
        addAiImageLayout = columnView.findViewById(com.brilalor.android.app.R.id.add_ai_image_layout);
        addAiLayout = columnView.findViewById(com.brilalor.android.app.R.id.add_ai_layout);
        addAiEditText = columnView.findViewById(com.brilalor.android.app.R.id.et_add_ai);
        addAiImageLayout.setVisibility(View.GONE);
        addAiLayout.setVisibility(View.VISIBLE);
        addAiEditText.setKeyImeChangeListener(this::onAddAiKeyImeChange);
        addAiEditText.setOnEditorActionListener(this::onAddAiEditorAction);
        // Posted, as with the title editor, so focus and the keyboard are requested after the
        // field becomes visible.
        addAiEditText.post(this::showAddAiKeyboard);
    }

    /**
     * Back from the add field goes through the shared close routine, which clears the field and
     * shows the add button again.
     */
    private void onAddAiKeyImeChange(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeColumnTitleEditor(true);
        }
    }

    /**
     * Accepts the same Done or Enter key-down trigger as the title editor and always returns true.
     */
    private boolean onAddAiEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // An empty description shows a toast and keeps the add field open. Otherwise the item
            // is added to the id of the column holding the editor.
            if (!TextUtils.isEmpty(v.getText().toString())) {
                // The column is found by matching this edit field against each header's add field.
                // The header tag set in addColumn holds that column's status code, which is used
                // as the column id.
                int column = columnOfHeaderChild(com.brilalor.android.app.R.id.et_add_ai, v);
                String columnId = (String) boardView.getHeaderView(column).getTag();
                sendAddAi(v.getText().toString(), columnId);
            } else {
                showMessage("Action Item name cannot be empty", Toast.LENGTH_SHORT);
            }
        }
        return true;
    }

    /**
     * Unlike the title version, this assumes the field and activity are still present when the
     * posted callback runs.
     */
    private void showAddAiKeyboard() {
        addAiEditText.requestFocusFromTouch();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(addAiEditText, 0);
    }

    // --- Settings / Filters ---

    private void setupSettings() {
        // A new popup is built on every board load, and the items below are added to it only when
        // a request exists.
        settingsAdapter = new ActionPopup(getActivity());

        if (boardController != null) {
            boardData = boardController.getBoard();
            // Board type "1" is forced here and in renderBoard. It flows into each column adapter
            // and into add-item requests.
            boardData.setBoardType("1");

            ActionItem hideSubActions = new ActionItem("Hide Subactions");
            // "1" in getColor() means sub-actions are hidden. Any other value is treated as shown.
            boolean isSubActionsHidden = boardData.getColor().equals("1");
            if (isSubActionsHidden) {
                subActionsFlag = "1";
                hideSubActions.setChecked(true);
            } else {
                subActionsFlag = "0";
                hideSubActions.setChecked(false);
            }
            hideSubActions.setType(ActionItem.ActionType.CHECKBOX.ordinal());

            // An empty status means 0 days. Otherwise the status must be a whole number, or
            // parseInt throws NumberFormatException.
            if (TextUtils.isEmpty(boardData.getStatus())) {
                doneItems = 0;
            } else {
                doneItems = Integer.parseInt(boardData.getStatus());
            }
            String days = "" + doneItems;
            // The loaded flags are also stored in shared preferences under "sub_actions" and
            // "done_items", applied asynchronously.
            SharedPreferences.Editor editor = BrilaLorApplication.getPreferences().edit();
            editor.putString("sub_actions", subActionsFlag);
            editor.putInt("done_items", doneItems);
            editor.apply();

            // The edit item's text is the day count, for example "7", which onEditDone later gets
            // back as prevText.
            ActionItem editAction = new ActionItem(days);
            editAction.setType(ActionItem.ActionType.EDIT.ordinal());

            ActionItem listView = new ActionItem("List View");
            listView.setType(ActionItem.ActionType.NORMAL.ordinal());

            settingsAdapter.addItem(hideSubActions);
            settingsAdapter.addItem(editAction);
            settingsAdapter.addItem(listView);

            settingsAdapter.setEditListener(this);
            settingsAdapter.setActionListener((position, view, isChecked) ->
                    onSettingChanged(position, view, isChecked));
        }
    }

    /**
     * Dispatches on the tapped item's type, read from the view tag. A checkbox toggles a filter,
     * an edit item only hides the keyboard, and a NORMAL item whose text starts with "List"
     * switches to the list screen.
     */
    private void onSettingChanged(int position, View view, boolean isChecked) {
        ActionItem item = (ActionItem) view.getTag();
        String itemText = settingsAdapter.getItemText(position);
        if (item.getType() == ActionItem.ActionType.CHECKBOX.ordinal()) {
            CheckBox checkbox = view.findViewById(com.brilalor.android.app.R.id.checkbox);
            // Offline, a changed box is set back to the stored state with its listener detached,
            // so the reset does not re-enter this handler. The listener is then read back from the
            // checkbox tag and reattached.
            if (!CommonUtils.isNetworkAvailable()) {
                if (isChecked != item.isChecked()) {
                    checkbox.setOnCheckedChangeListener(null);
                    checkbox.setChecked(item.isChecked());
                    CompoundButton.OnCheckedChangeListener listener =
                            (CompoundButton.OnCheckedChangeListener) checkbox.getTag();
                    checkbox.setOnCheckedChangeListener(listener);
                }
                showConnectionError(null);
            } else {
                // Online, the stored state is flipped first. The sub-actions flag follows it only
                // for the "Hide Subactions" item.
                item.setChecked(!item.isChecked());
                if (itemText.equalsIgnoreCase("Hide Subactions")) {
                    if (item.isChecked()) {
                        subActionsFlag = "1";
                    } else {
                        subActionsFlag = "0";
                    }
                }

                // When the box reports unchecked, it is set back to the flipped stored state with
                // its listener detached, so the view and the model agree without re-entering this
                // handler.
                if (!isChecked) {
                    checkbox.setOnCheckedChangeListener(null);
                    checkbox.setChecked(item.isChecked());
                    CompoundButton.OnCheckedChangeListener listener =
                            (CompoundButton.OnCheckedChangeListener) checkbox.getTag();
                    checkbox.setOnCheckedChangeListener(listener);
                }
                // Sends the new sub-actions flag together with the day count already held. The
                // success path then reloads the board.
                saveBoardFilters(doneItems);
            }
        } else if (item.getType() == ActionItem.ActionType.EDIT.ordinal()) {
            DialogUtils.hideKeyboard(boardView);
            DialogUtils.hideKeyboard(boardView);
        } else if (item.getType() == ActionItem.ActionType.NORMAL.ordinal() && itemText.startsWith("List")) {
            if (getActivity() != null) {
                // Opens the list screen with the same from_index and refresh flag, then finishes
                // the host activity so the board screen is replaced, not stacked.
                Intent myWorkIntent = new Intent(getActivity(), MyWorkListActivity.class);
                myWorkIntent.putExtra("from_index",
                        ((WBSuperActivity) getActivity()).getFromIndex());
                myWorkIntent.putExtra("key_refresh_data", needsRefresh);
                startActivity(myWorkIntent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onEditDone(String editText, EditText editTextView, String prevText) {
        DialogUtils.hideKeyboard(editTextView);
        if (editText.equals("Same String")) {
            return;
        } else {
            if (CommonUtils.isNetworkAvailable()) {
                if (TextUtils.isEmpty(editText)) {
                    showMessage("Days cannot be empty", Toast.LENGTH_SHORT);
                } else {
                    try {
                        // For example "14" saves 14 days, while "abc" throws NumberFormatException
                        // and the field goes back to its earlier text.
                        saveBoardFilters(Integer.parseInt(editText));
                    } catch (NumberFormatException e) {
                        editTextView.setText("");
                        editTextView.append(prevText);
                        showMessage("Days must be a number", Toast.LENGTH_SHORT);
                    }
                }
            } else {
                editTextView.setText("");
                editTextView.append(prevText);
                showConnectionError(null);
            }
        }
    }

    /**
     * Public hook for the host activity's overflow action. Any open editor closes first, then the
     * settings popup is anchored under the activity's overflow view.
     */
    public void applyActivityFilters() {
        closeColumnTitleEditor(false);
        if (settingsAdapter != null) {
            settingsAdapter.showAnchoredTo(((MyBrilaLorActivity) requireActivity()).getOverflowAnchor());
        }
    }

    // --- Board Data Loading & Rendering ---

    private void loadBoard() {
        // The request is created lazily from the data factory here and in every send method, so
        // whichever call comes first creates it.
        if (boardController == null) {
            boardController = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }

        // An empty param map with the "my_work_board_view" key asks for the whole board. It also
        // replaces whatever params the last change request left behind.
        HashMap<String, Object> boardParams = new HashMap<>();
        CompositeKey key = new CompositeKey("board_view", "my_work_board_view");
        boardController.setParams(boardParams);
        boardController.setKey(key);

        // The same listener instance is reused for every request, so one set of callbacks handles
        // all the response types.
        if (boardListener == null) {
            createBoardListener();
        }
        boardController.setListener(boardListener);
        boardController.execute(true);
    }

    /**
     * Runs on the UI thread after a board load. It rebuilds the board from scratch and shows the
     * empty message when there is no request or no columns.
     */
    private void renderBoard() {
        DialogUtils.hideKeyboard(rootView);

        if (boardController != null) {
            boardData = boardController.getBoard();

            if (boardData != null) {
                boardData.setBoardType("1");
                // Columns are removed from index 0 as many times as this fragment added them. With
                // 4 columns, removeColumn(0) runs 4 times, and clearBoard then clears anything
                // left.
                for (int i = 0; i < addedColumnCount; i++) {
                    boardView.removeColumn(0);
                }
                addedColumnCount = 0;
                boardView.clearBoard();

                if (boardData.getChildren() != null && boardData.getChildren().size() > 0) {
                    boardView.setVisibility(View.VISIBLE);
                    emptyListMessage.setVisibility(View.GONE);
                    for (int i = 0, columnCount = boardData.getChildren().size();
                         i < columnCount; i++) {
                        addColumn((TaskGroup) boardData.getChildren().get(i));
                    }
                } else {
                    boardView.setVisibility(View.GONE);
                    emptyListMessage.setVisibility(View.VISIBLE);
                }
                // New headers were just inflated, so the dismiss-on-touch listeners are attached
                // again over the whole tree.
                attachTouchListeners(rootView);
            }
        } else {
            boardView.setVisibility(View.GONE);
            emptyListMessage.setVisibility(View.VISIBLE);
        }

        // The delay gives the new columns time to be laid out before the board scrolls to the
        // saved column.
        if (pendingScrollColumn != -2) {
            new Handler().postDelayed(this::scrollToPendingColumn, 200);
        }
    }

    /**
     * Wraps each card in a (drag id, item) pair, builds the column's adapter and header, and
     * appends the column. The header tag stores the group's status code, which the send methods
     * later read back as the column id.
     */
    private void addColumn(TaskGroup listItem) {
        ArrayList<Pair<Long, ListItem>> items = new ArrayList<>();
        if (listItem.getChildren() != null) {
            for (int i = 0, itemCount = listItem.getChildren().size(); i < itemCount; i++) {
                long id = itemIdCounter++;
                ListItem itemObj = (ListItem) listItem.getChildren().get(i);
                items.add(new Pair<>(id, itemObj));
            }
        }

        // boardType is passed to every column's adapter and is also sent as the board type when
        // adding an item.
        CardListAdapter listAdapter = new CardListAdapter(getActivity(), items, com.brilalor.android.app.R.id.item_layout, true,
                boardData.getBoardType(), this);
        View header = View.inflate(getActivity(), com.brilalor.android.app.R.layout.column_header, null);
        bindColumnHeader(header, listItem);
        header.setTag(listItem.getStatusCode());
        boardView.addColumn(listAdapter, header, null, false);
        addedColumnCount++;
    }

    /**
     * Fills in the header title and click handlers. The background and icon are chosen by
     * comparing the parsed status code with the DOING, PAUSE, NEXT and DONE codes. Any other code
     * keeps the layout's own background and icon, and a non-numeric code throws
     * NumberFormatException.
     */
    private void bindColumnHeader(View columnView, TaskGroup header) {
        RelativeLayout layout = columnView.findViewById(com.brilalor.android.app.R.id.column_parent);
        WBTextView columnTitle = columnView.findViewById(com.brilalor.android.app.R.id.text_column_title);
        columnTitle.setText(header.getGroupName());
        columnTitle.setOnClickListener(this::onColumnTitleClick);
        ImageView stateImage = columnView.findViewById(com.brilalor.android.app.R.id.state_image);
        ImageView overFlowMenu = columnView.findViewById(com.brilalor.android.app.R.id.overFlowMenu);
        stateImage.setVisibility(View.VISIBLE);
        if (Integer.parseInt(header.getStatusCode()) ==
                TaskStatus.DOING.getCode()) {
            layout.setBackgroundColor(Color.parseColor("#2C9AB7"));
            stateImage.setImageResource(
                    com.brilalor.android.app.R.drawable.doing_white);
        } else if (Integer.parseInt(header.getStatusCode()) ==
                TaskStatus.PAUSE.getCode()) {
            layout.setBackgroundColor(Color.parseColor("#90A4AE"));
            stateImage.setImageResource(
                    com.brilalor.android.app.R.drawable.backlog_white);
        } else if (Integer.parseInt(header.getStatusCode()) ==
                TaskStatus.NEXT.getCode()) {
            layout.setBackgroundColor(Color.parseColor("#607D8B"));
            stateImage.setImageResource(
                    com.brilalor.android.app.R.drawable.next_white);
        } else if (Integer.parseInt(header.getStatusCode()) ==
                TaskStatus.DONE.getCode()) {
            layout.setBackgroundColor(Color.parseColor("#27B87B"));
            stateImage.setImageResource(
                    com.brilalor.android.app.R.drawable.done_white);
        }
        // The per-column overflow menu is always hidden on this board.
        overFlowMenu.setVisibility(View.GONE);
        RelativeLayout addAiImageLayout = columnView.findViewById(com.brilalor.android.app.R.id.add_ai_image_layout);
        addAiImageLayout.setOnClickListener(this::openAddAiEditor);
    }

    /**
     * Remembers which column's title was tapped and opens the title editor on that column's
     * header.
     */
    private void onColumnTitleClick(View v) {
        selectedColumnIndex = columnOfHeaderChild(com.brilalor.android.app.R.id.text_column_title, v);
        openColumnTitleEditor(boardView.getHeaderView(selectedColumnIndex));
    }

    /**
     * Finds which header contains the given view by comparing each header's view with that id
     * against child by identity. For example, a title tapped in the third header returns 2. If no
     * header matches, the board's focused column is returned instead.
     */
    private int columnOfHeaderChild(int viewId, View child) {
        for (int i = 0; i < addedColumnCount; i++) {
            View header = boardView.getHeaderView(i);
            if (header != null && header.findViewById(viewId) == child) {
                return i;
            }
        }
        return boardView.getFocusedColumn();
    }

    // --- CardListAdapter.CardClickListener ---

    @Override
    public void onCardClick(int position) {
        // Opens the item detail screen in update mode. The adapter's int is sent as the
        // "action_item_id" string, and a RESULT_OK return reloads the board through
        // onActionItemResult.
        Intent intent = new Intent(getActivity(), ActionItemDetailsActivity.class);
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        intent.putExtra("action_item_id", String.valueOf(position));
        intent.putExtra("mode", "update_mode");
        intent.putExtra("launch_from_my_work", false);
        intent.putExtra("key_refresh_data", needsRefresh);
        actionItemLauncher.launch(intent);
    }

    /**
     * Wires up pull-to-refresh and the board widget. Columns snap to the center while scrolling
     * and dragging, but not in landscape, and the drag preview uses MyWorkDragItem.
     */
    private void setupBoardView(View view) {
        swipeRefreshLayout = view.findViewById(com.brilalor.android.app.R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        boardView = view.findViewById(com.brilalor.android.app.R.id.boardView);
        emptyListMessage = view.findViewById(com.brilalor.android.app.R.id.emptyListMessage);
        boardView.setSnapToColumnsWhenScrolling(true);
        boardView.setSnapToColumnWhenDragging(true);
        boardView.setSnapDragItemToTouch(true);
        boardView.setCustomDragItem(new MyWorkDragItem(getActivity(), com.brilalor.android.app.R.layout.board_action_item));
        boardView.setSnapToColumnInLandscape(false);
        boardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);

        boardView.setBoardListener(new BoardView.BoardListenerAdapter() {
            @Override
            public void onItemDragStarted(int column, int row) {
                swipeRefreshLayout.setEnabled(false);
                RecyclerView recyclerView = boardView.getRecyclerView(column);
                CardListAdapter adapter =
                        (CardListAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    draggedItem = adapter.getItem(row);
                }
            }

            @Override
            public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {

            }

            @Override
            public void onItemChangedColumn(int oldColumn, int newColumn) {

            }

            @Override
            public void onItemDragEnded(int oldColumn, int oldRow, int newColumn, int newRow) {
                swipeRefreshLayout.setEnabled(true);
                toColumn = newColumn;
                fromColumn = oldColumn;
                toRow = newRow;
                fromRow = oldRow;

                if (fromColumn != toColumn) {
                    // Card moved to a different column
                    if (boardView.getHeaderView(fromColumn) != null && boardView.getHeaderView(toColumn) != null) {
                        String newColumnId = (String) ((View)
                                boardView.getHeaderView(toColumn)).getTag();
                        moveActionItem(newColumnId, draggedItem.getId());
                    }
                } else if (fromRow != toRow) {
                    // Card moved within the same column
                    if (boardView.getHeaderView(fromColumn) != null && boardView.getHeaderView(toColumn) != null) {
                        String columnId = (String) ((View)
                                boardView.getHeaderView(fromColumn)).getTag();
                        // The sort uses the loaded model's list for that column, so it only runs
                        // when the column index lies within the board's children.
                        ArrayList<ListItem> columns = boardData.getChildren();
                        int currentColumn = fromColumn;
                        if (columns != null && columns.size() > 0 && currentColumn < columns.size()) {
                            TaskGroup myModel = (TaskGroup) columns.get(currentColumn);
                            if (myModel != null && myModel.getChildren() != null) {
                                sendSortColumn(columnId, myModel.getChildren(), fromRow, toRow);
                            }
                        }
                    }
                } else {
                    refreshBoardLayout();
                }
            }
        });
    }

    // --- Board Listeners ---

    private void createBoardListener() {
        // Callbacks may arrive off the UI thread, so every view change is posted to the activity's
        // UI thread. The response key's second part chooses the follow-up step.
        boardListener = new EmptyResponseListener() {

            @Override
            public void onSuccess(Object response) {
                // Both callbacks return early when isAdded() is false, before any view or dialog is
                // touched.
                if (!isAdded()) {
                    return;
                }
                hideProgress();
                CompositeKey key = ((CompositeKey) response);
                String type = key.getSecond();
                // After a board load, the settings popup is rebuilt and the board rendered, each
                // in its own UI-thread post.
                if ("my_work_board_view".equals(type)) {
                    setupSettingsOnUi();
                    postRenderBoard();
                } else if ("my_work_board_filters".equals(type)) {
                    requireActivity().runOnUiThread(this::onFiltersLoaded);
                } else if ("change_my_work_ai_column".equals(type)) {
                    requireActivity().runOnUiThread(this::onColumnAdded);
                } else if ("add_ai".equals(type)) {
                    requireActivity().runOnUiThread(this::onSubActionsChanged);
                } else if ("update_my_work_column".equals(type)) {
                    requireActivity().runOnUiThread(this::onColumnTitleUpdated);
                }
            }

            // After filters are saved, the done-items count is read back from the params the save
            // sent; -1 is used if the key is missing. Then the board is reloaded.
            private void onFiltersLoaded() {
                needsRefresh = true;
                requireActivity().setResult(Activity.RESULT_OK);
                doneItems = (Integer) boardController.getParams()
                        .getOrDefault("done_items", -1);
                loadBoard();
            }

            // Marks the host result OK so the previous screen knows to refresh, then reloads the
            // board to show the moved card.
            private void onColumnAdded() {
                needsRefresh = true;
                requireActivity().setResult(Activity.RESULT_OK);
                loadBoard();
            }

            // This handles the "add_ai" response: it marks the result OK, closes the add field and
            // reloads the board.
            private void onSubActionsChanged() {
                needsRefresh = true;
                requireActivity().setResult(Activity.RESULT_OK);
                closeColumnTitleEditor(false);
                loadBoard();
            }

            // The label takes the text just typed before the editor closes, so the new title shows
            // before the reload finishes.
            private void onColumnTitleUpdated() {
                if (columnTitleText != null && columnTitleEditText != null) {
                    columnTitleText.setText(columnTitleEditText.getText().toString());
                }
                closeColumnTitleEditor(false);
                loadBoard();
            }

            @Override
            public void onError(ErrorInfo error, Object request) {
                if (!isAdded()) {
                    return;
                }
                // Network failures show the connection dialog, whose OK undoes an unsent move or
                // sort. Other failures are handled by request type; a failed move or sort puts the
                // card back where it was dragged from.
                if (DialogUtils.isNetworkError(error)) {
                    requireActivity().runOnUiThread(() -> onRequestError(request));
                } else {
                    if (request instanceof CompositeKey) {
                        String type = ((CompositeKey) request).getSecond();
                        if ("my_work_board_view".equals(type)) {
                            showFetchErrorOnUi();
                        } else if ("change_my_work_ai_column".equals(type)) {
                            refreshBoardLayout();
                        } else if ("sort_my_work_column".equals(type)) {
                            refreshBoardLayout();
                        } else if ("my_work_board_filters".equals(type)) {
                            showSaveFiltersErrorOnUi();
                        } else if ("add_ai".equals(type)) {
                            showAddAiErrorOnUi();
                        } else if ("update_my_work_column".equals(type)) {
                            showUpdateColumnErrorOnUi();
                        }
                    }
                }
                // Runs for every error type once the isAdded() check passes, so the progress indicator
                // never stays up after a failure.
                hideProgress();
            }

            // Passes the failed request along so the dialog's button can decide whether to undo a
            // drag.
            private void onRequestError(Object request) {
                showConnectionError(request);
            }

            @Override
            public void onRetry() {
                if (getActivity() != null) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        };
    }

    /**
     * Posts setupSettings to the UI thread. renderBoard is posted separately right after, so
     * settings are built before the board is redrawn.
     */
    private void setupSettingsOnUi() {
        requireActivity().runOnUiThread(MyBrilaLorFragment.this::setupSettings);
    }

    /**
     * Unlike setupSettingsOnUi, this skips the post when the fragment has no activity.
     */
    private void postRenderBoard() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(MyBrilaLorFragment.this::renderBoard);
        }
    }

    // --- Request Senders ---

    private void moveActionItem(String newColumnId, String itemId) {
        if (boardController == null) {
            boardController = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }

        HashMap<String, Object> boardParams = new HashMap<>();
        boardParams.put("act_id", itemId);
        boardParams.put("new_column_id", newColumnId);
        CompositeKey key = new CompositeKey("board_view",
                "change_my_work_ai_column");
        boardController.setParams(boardParams);
        boardController.setKey(key);

        if (boardListener == null) {
            createBoardListener();
        }
        boardController.setListener(boardListener);
        boardController.execute(true);
    }

    /**
     * Sends a column's full card order after a drop within that column. The model list is changed
     * in place before sending. For example, with [A, B, C], fromRow 0 and toRow 2, A is removed to
     * give [B, C] and inserted at index 2 to give [B, C, A].
     */
    private void sendSortColumn(String columnId, ArrayList<ListItem> ids, int fromRow, int toRow) {
        if (boardController == null) {
            boardController = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }

        HashMap<String, Object> boardParams = new HashMap<>();
        boardParams.put("column_id", columnId);
        // Reorder the items list locally so the server gets the correct order
        ListItem movedItem = ids.get(fromRow);
        ids.remove(fromRow);
        ids.add(toRow, movedItem);
        boardParams.put("id_list", ids);
        CompositeKey key = new CompositeKey("board_view",
                "sort_my_work_column");
        boardController.setParams(boardParams);
        boardController.setKey(key);

        if (boardListener == null) {
            createBoardListener();
        }
        boardController.setListener(boardListener);
        boardController.execute(true);
    }

    /**
     * Must run while the title editor is open, because both the column lookup and the new name are
     * read from columnTitleEditText.
     */
    private void sendUpdateColumn() {
        if (boardController == null) {
            boardController = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }

        HashMap<String, Object> boardParams = new HashMap<>();
        int column = columnOfHeaderChild(com.brilalor.android.app.R.id.et_column_title, columnTitleEditText);
        String columnId = (String) ((View) boardView.getHeaderView(column)).getTag();
        boardParams.put("column_name", columnTitleEditText.getText().toString());
        boardParams.put("column_id", columnId);
        CompositeKey key = new CompositeKey("board_view",
                "update_my_work_column");
        boardController.setParams(boardParams);
        boardController.setKey(key);

        if (boardListener == null) {
            createBoardListener();
        }
        boardController.setListener(boardListener);
        boardController.execute(true);
    }

    /**
     * Saves the focused column so the reload after the add scrolls back to it. The board type
     * comes from the loaded board, and the user's code is sent as self_id.
     */
    private void sendAddAi(String description, String columnId) {
        pendingScrollColumn = boardView.getFocusedColumn();

        if (boardController == null) {
            boardController = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }

        HashMap<String, Object> boardParams = new HashMap<>();
        String boardType = boardData.getBoardType();
        String selfId = String.valueOf(((BrilaLorApplication) requireActivity().getApplication()).getUserInfo()
                .getCode());
        boardParams.put("board_type", boardType);
        boardParams.put("column_id", columnId);
        boardParams.put("description", description);
        boardParams.put("self_id", selfId);
        boardParams.put("team_work_id", "-11");
        CompositeKey key = new CompositeKey("board_view",
                "add_ai");
        boardController.setParams(boardParams);
        boardController.setKey(key);

        if (boardListener == null) {
            createBoardListener();
        }
        boardController.setListener(boardListener);
        boardController.execute(true);
    }

    /**
     * Sends the sub-actions flag with the given day count. On success, onFiltersLoaded reads this
     * done_items value back from the params.
     */
    private void saveBoardFilters(int doneItems) {
        DialogUtils.hideKeyboard(boardView);
        if (boardController == null) {
            boardController = (BoardRequest) DataFactory
                    .getInstance(DataFactory.DataType.BOARD_VIEW);
        }

        HashMap<String, Object> boardParams = new HashMap<>();
        boardParams.put("sub_actions", subActionsFlag);
        boardParams.put("done_items", doneItems);
        CompositeKey key =
                new CompositeKey("board_view",
                        "my_work_board_filters");
        boardController.setParams(boardParams);
        boardController.setKey(key);

        if (boardListener == null) {
            createBoardListener();
        }

        boardController.setListener(boardListener);
        boardController.execute(true);
    }

    // --- Board Layout / Drag Handling ---

    private void applyBoardMove() {
        boardView.moveItem(toColumn, toRow, fromColumn,
                fromRow, true);
    }

    /**
     * Posts the undo to the UI thread, because error callbacks may run on another thread.
     */
    private void refreshBoardLayout() {
        requireActivity().runOnUiThread(MyBrilaLorFragment.this::applyBoardMove);
    }

    /**
     * Acts only while the spinner is showing. It stops the spinner at once and then reloads, so
     * the spinner does not wait for the request to finish.
     */
    @Override
    public void onRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            loadBoard();
        }
    }

    // --- Action Item Result ---

    private void registerActionItemLauncher() {
        actionItemLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onActionItemResult);
    }

    /**
     * Any result other than RESULT_OK leaves the board as it is.
     */
    private void onActionItemResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadBoard();
        }
    }

    // --- Drag Item Customization ---

    private static class MyWorkDragItem
            extends DragItem {
        MyWorkDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View view, View clone) {
            CardView viewCard =
                    view.findViewById(com.brilalor.android.app.R.id.card);
            View cloneCard = clone.findViewById(com.brilalor.android.app.R.id.card);
            cloneCard.setBackgroundColor(getBackgroundColor(viewCard));

            View ragView = view.findViewById(com.brilalor.android.app.R.id.rag_view);
            if (ragView.getVisibility() == View.VISIBLE) {
                clone.findViewById(com.brilalor.android.app.R.id.rag_view).setVisibility(View.VISIBLE);
                int color = getBackgroundColor(ragView);
                clone.findViewById(com.brilalor.android.app.R.id.rag_view).setBackgroundColor(color);
            } else {
                clone.findViewById(com.brilalor.android.app.R.id.rag_view).setVisibility(View.GONE);
            }

            CharSequence description = ((TextView) view.findViewById(com.brilalor.android.app.R.id.list_item_ai_description)).getText();
            ((TextView) clone.findViewById(com.brilalor.android.app.R.id.list_item_ai_description)).setText(description);

            ImageView priority = view.findViewById(com.brilalor.android.app.R.id.priority_image);
            if (priority.getVisibility() == View.VISIBLE) {
                clone.findViewById(com.brilalor.android.app.R.id.priority_image).setVisibility(View.VISIBLE);
                // The priority view's tag holds a string resource id. High and medium get their
                // own icons, and any other tag keeps the clone's default image.
                int priorityTag = (int) priority.getTag();
                if (priorityTag == com.brilalor.android.app.R.string.high_priority) {
                    ((ImageView) clone.findViewById(com.brilalor.android.app.R.id.priority_image)).setImageResource(com.brilalor.android.app.R.drawable.high);
                } else if (priorityTag == com.brilalor.android.app.R.string.medium_priority) {
                    ((ImageView) clone.findViewById(com.brilalor.android.app.R.id.priority_image)).setImageResource(com.brilalor.android.app.R.drawable.medium);
                }
            } else {
                clone.findViewById(com.brilalor.android.app.R.id.priority_image).setVisibility(View.GONE);
            }

            ImageView subaction = view.findViewById(com.brilalor.android.app.R.id.sub_ai_image);
            if (subaction.getVisibility() == View.VISIBLE) {
                clone.findViewById(com.brilalor.android.app.R.id.sub_ai_image).setVisibility(View.VISIBLE);
                ((ImageView) clone.findViewById(com.brilalor.android.app.R.id.sub_ai_image)).setImageResource(com.brilalor.android.app.R.drawable.subactions);
            } else {
                clone.findViewById(com.brilalor.android.app.R.id.sub_ai_image).setVisibility(View.GONE);
            }

            TextView dueDate = view.findViewById(com.brilalor.android.app.R.id.due_date);
            if (dueDate.getVisibility() == View.VISIBLE) {
                clone.findViewById(com.brilalor.android.app.R.id.due_date).setVisibility(View.VISIBLE);
                ((TextView) clone.findViewById(com.brilalor.android.app.R.id.due_date)).setText(dueDate.getText().toString());
            } else {
                clone.findViewById(com.brilalor.android.app.R.id.due_date).setVisibility(View.GONE);
            }

            ImageView overflow = view.findViewById(com.brilalor.android.app.R.id.state_image);
            if (overflow.getVisibility() == View.VISIBLE) {
                clone.findViewById(com.brilalor.android.app.R.id.state_image).setVisibility(View.VISIBLE);

                // The state icon's tag is compared as text with the resource ids of the done,
                // doing, next and pause strings to pick the matching colored icon.
                String statusString = String.valueOf(overflow.getTag());
                if (statusString.equals(String.valueOf(com.brilalor.android.app.R.string.done))) {
                    ((ImageView) clone.findViewById(com.brilalor.android.app.R.id.state_image)).setImageResource(com.brilalor.android.app.R.drawable.done_green);
                } else if (statusString.equals(String.valueOf(com.brilalor.android.app.R.string.doing))) {
                    ((ImageView) clone.findViewById(com.brilalor.android.app.R.id.state_image)).setImageResource(com.brilalor.android.app.R.drawable.doing_blue);
                } else if (statusString.equals(String.valueOf(com.brilalor.android.app.R.string.next))) {
                    ((ImageView) clone.findViewById(com.brilalor.android.app.R.id.state_image)).setImageResource(com.brilalor.android.app.R.drawable.next_grey);
                } else if (statusString.equals(String.valueOf(com.brilalor.android.app.R.string.pause))) {
                    ((ImageView) clone.findViewById(com.brilalor.android.app.R.id.state_image)).setImageResource(com.brilalor.android.app.R.drawable.backlog_grey);
                }
            } else {
                clone.findViewById(com.brilalor.android.app.R.id.state_image).setVisibility(View.GONE);
            }

            TextView assignee = view.findViewById(com.brilalor.android.app.R.id.list_item_ai_assignee);
            if (assignee.getVisibility() == View.VISIBLE) {
                clone.findViewById(com.brilalor.android.app.R.id.list_item_ai_assignee).setVisibility(View.VISIBLE);
                ((TextView) clone.findViewById(com.brilalor.android.app.R.id.list_item_ai_assignee)).setText(assignee.getText().toString());
            } else {
                clone.findViewById(com.brilalor.android.app.R.id.list_item_ai_assignee).setVisibility(View.GONE);
            }

            CardView cloneCardBound =
                    clone.findViewById(com.brilalor.android.app.R.id.card);
            // The max elevation is set to 40, the same value onStartDragAnimation animates to, so
            // the raised shadow is fully drawn.
            cloneCardBound.setMaxCardElevation(40);
            cloneCardBound.setCardElevation(viewCard.getCardElevation());
            cloneCardBound.setForeground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(),
                    com.brilalor.android.app.R.drawable.card_view_drag_foreground));
        }

        @Override
        public void onEndDragAnimation(View view) {
            CardView card =
                    view.findViewById(com.brilalor.android.app.R.id.card);
            // Animates the card's elevation from its current value down to 6 over 250 ms, easing
            // out as it lands.
            ObjectAnimator anim = ObjectAnimator.ofFloat(card,
                    "CardElevation", card.getCardElevation(), 6f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }

        @Override
        public void onMeasureDragView(View view, View dragView) {
            CardView card =
                    view.findViewById(com.brilalor.android.app.R.id.card);
            CardView cardView =
                    dragView.findViewById(com.brilalor.android.app.R.id.card);
            int bw =
                    (cardView.getPaddingLeft() - card.getPaddingLeft()) + (cardView.getPaddingRight() -
                            card.getPaddingRight());
            int bh =
                    (cardView.getPaddingTop() - card.getPaddingTop()) + (cardView.getPaddingBottom() -
                            card.getPaddingBottom());
            int width = view.getMeasuredWidth() + bw;
            int height = view.getMeasuredHeight() + bh;
            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

            int widthSpec =
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec =
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            dragView.measure(widthSpec, heightSpec);
        }

        @Override
        public void onStartDragAnimation(View itemView) {
            CardView cardView =
                    itemView.findViewById(com.brilalor.android.app.R.id.card);
            ObjectAnimator anim =
                    ObjectAnimator.ofFloat(cardView, "CardElevation",
                            cardView.getCardElevation(), 40f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }

        /**
         * Returns the color of a plain color background. Any other background, or none, gives
         * white.
         */
        public int getBackgroundColor(View backgroundItem) {
            int backgroundColor;
            if (backgroundItem.getBackground() instanceof ColorDrawable) {
                backgroundColor =
                        ((ColorDrawable) backgroundItem.getBackground()).getColor();
            } else {
                backgroundColor = Color.WHITE;
            }
            return backgroundColor;
        }
    }

    // --- Error Dialogs ---

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showAddAiErrorOnUi() {
        requireActivity().runOnUiThread(MyBrilaLorFragment.this::showAddAiError);
    }

    /**
     * Closes the add field before showing the dialog, so the failed text is dropped.
     */
    private void showAddAiError() {
        closeColumnTitleEditor(false);
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name)
                .setMessage(com.brilalor.android.app.R.string.error_add_ai_to_column)
                .setPositiveButton(MyBrilaLorFragment::dismissDialog);
        alertDialogBuilder.show();
    }

    private void showFetchErrorOnUi() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(MyBrilaLorFragment.this::showFetchError);
        }
    }

    private void showFetchError() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name)
                .setMessage(com.brilalor.android.app.R.string.error_fetch_my_work_board)
                .setPositiveButton(this::onFetchErrorDismissed);
        alertDialogBuilder.show();
    }

    /**
     * After the load error is dismissed, the empty message replaces the board only if no columns
     * are shown. An earlier board stays visible.
     */
    private void onFetchErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Show the empty message only when no columns are on the board
        if (boardView.getColumnCount() == 0) {
            boardView.setVisibility(View.GONE);
            emptyListMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request is captured in the button handler, so OK can undo the drag that failed to send.
     */
    private void showConnectionError(Object request) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name)
                .setMessage(com.brilalor.android.app.R.string.text_message_check_internet)
                .setPositiveButton((dialog, which) -> onRetryClicked(request, dialog, which));
        alertDialogBuilder.show();
    }

    private void showSaveFiltersErrorOnUi() {
        requireActivity().runOnUiThread(MyBrilaLorFragment.this::showSaveFiltersError);
    }

    private void showSaveFiltersError() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name)
                .setMessage(com.brilalor.android.app.R.string.error_save_board_filters)
                .setPositiveButton(this::onSaveFiltersErrorDismissed);
        alertDialogBuilder.show();
    }

    /**
     * Dismissing the filter error closes any open inline editor as well.
     */
    private void onSaveFiltersErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        closeColumnTitleEditor(false);
    }

    /**
     * Only move and sort requests have a local drag to undo. Other request types just close the
     * dialog.
     */
    private void onRetryClicked(Object request, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (request instanceof CompositeKey) {
            String type = ((CompositeKey) request).getSecond();
            if ("change_my_work_ai_column".equals(type) || "sort_my_work_column".equals(type)) {
                refreshBoardLayout();
            }
        }
    }

    private void showUpdateColumnErrorOnUi() {
        requireActivity().runOnUiThread(MyBrilaLorFragment.this::showUpdateColumnError);
    }

    private void showUpdateColumnError() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
        alertDialogBuilder.setTitle(com.brilalor.android.app.R.string.app_name)
                .setMessage(com.brilalor.android.app.R.string.error_update_column)
                .setPositiveButton(this::onUpdateColumnErrorDismissed);
        alertDialogBuilder.show();
    }

    /**
     * Closes the title editor, so the label keeps its old text because onColumnTitleUpdated never
     * ran.
     */
    private void onUpdateColumnErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        closeColumnTitleEditor(false);
    }
}
