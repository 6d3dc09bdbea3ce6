/*
 * Shows a team work stream as a drag-and-drop board of card columns, built on the draglistview
 * BoardView, and keeps it in step with the server through one shared BoardRequest presenter. Every
 * server action fills a parameter map, sets a CompositeKey made of "board_view" and an action
 * name, attaches the single shared callback and calls execute. The callback dispatches on that
 * action name, either to reload the board or to show an error dialog on the UI thread. Most
 * successful writes end in loadAiBoard, whose "ai_board" response rebuilds the settings popup and
 * then redraws every column. Inline editors for a column title or a new item live inside a column
 * header and are tracked by fields that dismissInlineEditor clears. A rejected or failed move puts
 * the dragged card back, using the positions saved when the drag ended.
 */
package app.board;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import base.BaseFragment;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import com.brilalor.android.app.common.CustomSwipeToRefresh;
import com.brilalor.android.app.common.WBSuperActivity;
import dialog.AlertDialogBuilder;
import app.list.ListItem;
import menu.ActionMenuItem;
import app.model.TaskStatus;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import com.brilalor.android.app.teamwork.ActionItemListActivity;
import com.brilalor.android.app.teamwork.BoardViewActivity;
import app.util.CommonUtils;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class BoardViewFragment extends BaseFragment implements ActionPopup.DoneEditListener,
        CardListAdapter.CardClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared request object for every board call. Each sender creates it from DataFactory if it is
     * null, then resets its params, key and listener before calling execute, so only the most
     * recently configured request's params are visible afterwards. Its getBoard returns the last
     * loaded board.
     */
    private BoardRequest boardPresenter;
    /**
     * Last board model taken from the presenter. Header binding, drag checks, settings, filters
     * and column hiding all read it, so those paths need at least one board load to have
     * completed.
     */
    private WorkList boardData = null;
    /**
     * A static counter that gives each card pair a long id across all columns, all renders and all
     * instances. It only counts up, so ids are not reused while the process lives.
     */
    private static int nextItemId;
    private BoardView boardView;
    private ActionPopup settingsList;
    /**
     * Number of columns currently added to boardView. addColumn increments it, removeDeletedColumn
     * decrements it, renderBoard and onAddColumn reset it, and the header searches use it as their
     * loop bound.
     */
    private int columnCount;
    private String teamWorkId;
    /**
     * A boxed value that stays null when the fragment has no arguments. It is passed unchanged
     * into the list-view intent.
     */
    private Boolean launchPersonal;
    /**
     * onItemDragEnded fills these four fields with source and target swapped: oldColumn and
     * oldPosition hold where the card was dropped, and newColumn and newPosition hold where it
     * started. That way applyPendingDrag, which moves from old to new, returns the card to its
     * starting place.
     */
    private int oldColumn;
    private int oldPosition;
    private int newColumn;
    private int newPosition;
    /**
     * Title view and editor of the header being renamed. Both are set together in
     * startEditColumnTitle and nulled together in dismissInlineEditor, so a non-null editor means
     * the rename editor is open.
     */
    private WBTextView columnTitleText = null;
    private WBEditText columnTitleEdit = null;
    private View newColumnLayout;
    /**
     * Views of the add-item editor in one header. startAddAi sets them and dismissInlineEditor
     * clears them; that method only checks these when no rename editor is open.
     */
    private LinearLayout addAiLayout;
    private RelativeLayout addAiImageLayout;
    private WBEditText addAiEditText;
    /**
     * Column index the last column menu acted on. After a successful delete_column response,
     * removeDeletedColumn removes the column at this index, so the value must not change between
     * the request and its response.
     */
    private int menuColumn;
    /**
     * Done-items day count sent with board_filters requests. It is parsed from the board status on
     * every settings rebuild, and it is replaced from the sent params when a filter request
     * succeeds.
     */
    private int doneItemsFilter;
    /**
     * "1" or "0" strings that mirror the two settings checkboxes. They are sent as-is in
     * board_filters requests.
     */
    private String highlightFlag;
    private String subActionsFlag;
    private final boolean loading = false;
    /**
     * The single listener reused by every request. initCallback builds it lazily the first time
     * any request is sent.
     */
    private ResponseListener callback;
    /**
     * Holds the model of the dragged card, the adapter item at the start row. At drag end it is
     * used for the owner check and as the item id of a column change.
     */
    private ListItemData selectedColumn = null;
    private View rootView;
    private CustomSwipeToRefresh swipeRefresh;
    private ActivityResultLauncher<Intent> actionItemLauncher;
    /**
     * Column to scroll back to after the next render; -2 means nothing is pending.
     * startEditColumnTitle and addActionItem set it before their requests, and restoreScrollColumn
     * consumes it.
     */
    private int pendingScrollColumn = -2;

    /**
     * Rebuilds the settings popup each time an ai_board response arrives and resets the flag
     * fields from the model, so later filter requests start from the server's values. Four items
     * are added in a fixed order: subactions checkbox, highlight checkbox, done-days editor,
     * list-view entry. onSettingChanged tells them apart by type and title.
     */
    private void setupSettingsList() {
        // A new popup replaces the previous one on each call. If the presenter is null, it stays
        // empty.
        settingsList = new ActionPopup(getActivity());

        if (boardPresenter != null) {
            boardData = boardPresenter.getBoard();
            ActionItem subActions = new ActionItem("Hide Subactions");
            // Only the exact value "1" checks the subactions box; any other value sets the flag to
            // "0". The highlight item below follows the same rule with its own field.
            if (boardData.getColor().equals("1")) {
                subActionsFlag = "1";
                subActions.setChecked(true);
            } else {
                subActionsFlag = "0";
                subActions.setChecked(false);
            }
            subActions.setType(ActionItem.ActionType.CHECKBOX.ordinal());
            ActionItem highlightMyItems = new ActionItem("Highlight my items");
            if (boardData.getHighlightedMyItems().equals("1")) {
                highlightFlag = "1";
                highlightMyItems.setChecked(true);
            } else {
                highlightFlag = "0";
                highlightMyItems.setChecked(false);
            }
            highlightMyItems.setType(ActionItem.ActionType.CHECKBOX.ordinal());
            // A null or empty status gives 0 days. Otherwise the status is parsed with parseInt,
            // which throws on text that is not a number.
            if (TextUtils.isEmpty(boardData.getStatus())) {
                doneItemsFilter = 0;
            } else {
                doneItemsFilter = Integer.parseInt(boardData.getStatus());
            }
            // The edit item's label is the day count as text; for example, 7 becomes "7".
            ActionItem doneFilter = new ActionItem(doneItemsFilter + "");
            doneFilter.setType(ActionItem.ActionType.EDIT.ordinal());
            ActionItem listMode = new ActionItem("List View");
            listMode.setType(ActionItem.ActionType.NORMAL.ordinal());

            settingsList.addItem(subActions);
            settingsList.addItem(highlightMyItems);
            settingsList.addItem(doneFilter);
            settingsList.addItem(listMode);
            settingsList.setEditListener(this);
            settingsList.setActionListener((index, view, isChecked) -> onSettingChanged(index, view, isChecked));
        }
    }

    /**
     * Walks the view tree depth-first. Views other than edit fields get a touch listener that
     * closes any open inline editor; edit fields get a focus listener instead. Every ViewGroup's
     * children are visited recursively. renderBoard calls this on the whole root after each
     * redraw, because the headers are new views.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindTouchListeners(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> onBoardTouch(v, event));
        } else {
            view.setOnFocusChangeListener((v, hasFocus) -> onEditFocusChanged(v, hasFocus));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                bindTouchListeners(innerView);
            }
        }
    }

    /**
     * Returns false so the touch still reaches the view's own handling, such as scrolling, clicks
     * and drags, after the editor is closed.
     */
    private boolean onBoardTouch(View v, MotionEvent event) {
        dismissInlineEditor(false);
        return false;
    }

    /**
     * Does nothing. Edit fields get this listener instead of the touch listener, so touching one
     * does not close the inline editor.
     */
    private static void onEditFocusChanged(View v, boolean hasFocus) {
    }

    /**
     * Stores the team work id and the personal flag under the two keys that onCreateView reads
     * back.
     */
    public static BoardViewFragment newInstance(String param1, boolean param2) {
        Bundle args = new Bundle();
        args.putString("type_work_stream", param1);
        args.putBoolean("launch_work_stream_ai_is_personal", param2);
        BoardViewFragment fragment = new BoardViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment supplies rootView, and setContentLayout places the board layout inside
        // it before initViews looks up its views.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_board_view);

        Bundle arguments = getArguments();
        if (arguments != null) {
            teamWorkId = arguments.getString("type_work_stream");
            launchPersonal = arguments.getBoolean("launch_work_stream_ai_is_personal");
        }

        initViews();

        return rootView;
    }

    /**
     * Starts the first board load; its result arrives through the shared callback.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadAiBoard();

        // The Activity Result API requires registration before the fragment reaches STARTED, which
        // is why this happens during view creation.
        registerActivityResult();
    }

    /**
     * On boards where boardType is "1", each column header is colored and given an icon by its
     * numeric status code. A status code that matches none of the four states keeps the layout's
     * default background, with the icon still visible. parseInt throws on a status code that is
     * not numeric.
     */
    private void bindColumnHeader(View view, final TaskGroup column) {
        final RelativeLayout mainLayout = view.findViewById(R.id.column_parent);
        WBTextView columnTitle = view.findViewById(R.id.text_column_title);
        columnTitle.setText(column.getGroupName());
        ImageView stateImage = view.findViewById(R.id.state_image);
        ImageView overflowMenu = view.findViewById(R.id.overFlowMenu);
        // The header root is stored on the overflow button under a keyed tag so the click handler
        // can anchor the popup to the whole header. The button's default tag holds the popup
        // itself, set in bindColumnMenu.
        overflowMenu.setTag(R.integer.tag_column_parent, mainLayout);

        if (boardData.getBoardType().equals("1")) {
            stateImage.setVisibility(View.VISIBLE);
            if (Integer.parseInt(column.getStatusCode()) == TaskStatus.DOING.getCode()) {
                mainLayout.setBackgroundColor(Color.parseColor("#2C9AB7"));
                stateImage.setImageResource(R.drawable.doing_white);
            } else if (Integer.parseInt(column.getStatusCode()) == TaskStatus.PAUSE.getCode()) {
                mainLayout.setBackgroundColor(Color.parseColor("#90A4AE"));
                stateImage.setImageResource(R.drawable.backlog_white);
            } else if (Integer.parseInt(column.getStatusCode()) == TaskStatus.NEXT.getCode()) {
                mainLayout.setBackgroundColor(Color.parseColor("#607D8B"));
                stateImage.setImageResource(R.drawable.next_white);
            } else if (Integer.parseInt(column.getStatusCode()) == TaskStatus.DONE.getCode()) {
                mainLayout.setBackgroundColor(Color.parseColor("#27B87B"));
                stateImage.setImageResource(R.drawable.done_white);
            }
        } else {
            stateImage.setVisibility(View.GONE);
            mainLayout.setBackgroundColor(Color.parseColor("#184967"));
        }

        // The overflow menu appears only when at least one of three board values equals 1. The
        // same test gates cross-column moves and column adding.
        if (boardData.getTaskCount() == 1 || boardData.getPageIndex() == 1 || boardData.getTotalTasks() == 1) {
            overflowMenu.setVisibility(View.VISIBLE);
            bindColumnMenu(column, overflowMenu);
            overflowMenu.setOnClickListener(v -> onColumnMenuClick(v));
        } else {
            overflowMenu.setVisibility(View.GONE);
        }

        // This local shadows the field of the same name. The click goes to startAddAi, which finds
        // the column from the clicked view.
        RelativeLayout addAiImageLayout = view.findViewById(R.id.add_ai_image_layout);
        addAiImageLayout.setOnClickListener(v -> startAddAi(v));
    }

    /**
     * Reads the popup from the button's default tag and the anchor from the keyed tag set in
     * bindColumnHeader. Nothing happens if no popup was attached.
     */
    private static void onColumnMenuClick(View v) {
        ColumnActionPopup menu = (ColumnActionPopup) v.getTag();
        RelativeLayout mainLayout = (RelativeLayout) v.getTag(R.integer.tag_column_parent);
        if (menu != null) {
            menu.showAnchoredTo(mainLayout);
        }
    }

    /**
     * Builds one popup per column header and stores it as the button's default tag. "Edit Name" is
     * always first. On boards of type "1", only Pause or Next columns also get "Hide Column"; on
     * other boards "Delete" is always added. Example: a Doing column on a type "1" board gets only
     * "Edit Name".
     */
    private void bindColumnMenu(final TaskGroup column, ImageView overflowMenu) {
        final ColumnActionPopup menu = new ColumnActionPopup(getActivity());
        overflowMenu.setTag(menu);
        ActionMenuItem editMode = new ActionMenuItem("Edit Name");
        menu.addItem(editMode);

        if (boardData.getBoardType().equals("1")) {
            if (Integer.parseInt(column.getStatusCode()) == TaskStatus.PAUSE.getCode() ||
                    Integer.parseInt(column.getStatusCode()) == TaskStatus.NEXT.getCode()) {
                ActionMenuItem delete = new ActionMenuItem("Hide Column");
                menu.addItem(delete);
            }
        } else {
            ActionMenuItem delete = new ActionMenuItem("Delete");
            menu.addItem(delete);
        }

        menu.setActionListener((index) -> onColumnMenuItem(menu, index));
    }

    private void onColumnMenuItem(ColumnActionPopup menu, int index) {
        // The column is taken from the header whose menu was opened. removeDeletedColumn relies on
        // this value later.
        menuColumn = boardView.getFocusedColumn();
        // Starts from the focused column, then scans every header for the one whose overflow tag
        // is this exact popup instance, compared by identity.
        for (int i = 0; i < columnCount; i++) {
            View header = boardView.getHeaderView(i);
            View overflow = header != null ? header.findViewById(R.id.overFlowMenu) : null;
            if (overflow != null && overflow.getTag() == menu) {
                menuColumn = i;
            }
        }
        // The branches are chosen by item label, so these strings must match the labels added in
        // bindColumnMenu. The header tag passed on is the column's status code, set in addColumn.
        String title = menu.getItemText(index);
        View layout = boardView.getHeaderView(menuColumn);
        switch (title) {
            case "Delete":
                deleteColumnAction((String) layout.getTag());
                break;
            case "Edit Name":
                startEditColumnTitle(layout);
                break;
            case "Hide Column":
                hideColumn((String) layout.getTag());
                break;
        }
    }

    /**
     * Opens the rename editor in a header. It first saves the focused column for scrolling back
     * after the reload and closes any other inline editor. It then swaps the title text for an
     * editor seeded with the current title, and shows the keyboard once the editor is laid out.
     */
    private void startEditColumnTitle(View layout) {
        pendingScrollColumn = boardView.getFocusedColumn();
        dismissInlineEditor(false);
        columnTitleEdit = layout.findViewById(R.id.et_column_title);
        columnTitleEdit.setVisibility(View.VISIBLE);
        columnTitleText = layout.findViewById(R.id.text_column_title);
        // Clearing and then appending leaves the cursor at the end of the existing title.
        columnTitleEdit.setText("");
        columnTitleEdit.append(columnTitleText.getText().toString());
        columnTitleText.setVisibility(View.GONE);
        columnTitleEdit.setKeyImeChangeListener((keyCode, event) -> onColumnTitleBack(keyCode, event));
        columnTitleEdit.setOnEditorActionListener((v, actionId, event) -> onColumnTitleAction(v, actionId, event));
        // Posting delays focus and the keyboard request until the editor is visible and laid out.
        columnTitleEdit.post(() -> showColumnTitleKeyboard());
    }

    /**
     * The back key closes the editor. It passes true because the keyboard is already closing, so
     * dismissInlineEditor skips hiding it.
     */
    private void onColumnTitleBack(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismissInlineEditor(true);
        }
    }

    /**
     * Fires on the IME Done action or on a hardware Enter key-down; && binds tighter than ||, so
     * the key-event checks apply only to IME_NULL. An empty name only shows a message. An
     * unchanged name sends nothing and leaves the editor open. Returning true consumes the event
     * in every case.
     */
    private boolean onColumnTitleAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL && keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(textView.getText().toString())) {
                if (!columnTitleText.getText().toString().equals(textView.getText().toString())) {
                    updateColumnName();
                }
            } else {
                showMessage("Column name cannot be empty", 0);
            }
        }
        return true;
    }

    private void showColumnTitleKeyboard() {
        columnTitleEdit.requestFocusFromTouch();
        InputMethodManager lManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(columnTitleEdit, 0);
    }

    /**
     * Sends update_column with the editor text, the header tag as column id and the team work id.
     * On success the title view gets the new text and the board reloads; on failure a dialog
     * appears whose button closes the editor.
     */
    private void updateColumnName() {
        if (boardPresenter == null) {
            boardPresenter = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();
        // The column is the one whose header holds the editor.
        int index = columnOfHeaderChild(R.id.et_column_title, columnTitleEdit);
        // columnOfHeaderChild falls back to the focused column if no header holds this editor.
        String columnId = (String) boardView.getHeaderView(index).getTag();
        params.put("column_name", Objects.requireNonNull(columnTitleEdit.getText()).toString());
        params.put("column_id", columnId);
        params.put("team_work_id", teamWorkId);
        CompositeKey request = new CompositeKey("board_view", "update_column");
        boardPresenter.setParams(params);
        boardPresenter.setKey(request);
        if (callback == null) {
            initCallback();
        }
        boardPresenter.setListener(callback);
        boardPresenter.execute(true);
    }

    /**
     * Dialog for a failed rename. Its button also closes the rename editor.
     */
    private void showUpdateColumnError() {
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity());
        ab.setTitle(R.string.app_name)
                .setMessage(R.string.error_update_column)
                .setPositiveButton((dialog, which) -> onUpdateColumnDismissed(dialog, which));
        ab.show();
    }

    private void onUpdateColumnDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        dismissInlineEditor(false);
    }

    /**
     * Sends add_ai with the board type, the target column id, the item text and the signed-in
     * user's code as self id. The focused column is saved first so the reload can scroll back to
     * it.
     */
    private void addActionItem(String title, String id) {
        pendingScrollColumn = boardView.getFocusedColumn();
        if (boardPresenter == null) {
            boardPresenter = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();
        String boardType = boardData.getBoardType();
        BrilaLorApplication myApp = (BrilaLorApplication) requireActivity().getApplication();
        String selfId = String.valueOf(myApp.getUserInfo().getCode());
        params.put("board_type", boardType);
        params.put("column_id", id);
        params.put("description", title);
        params.put("self_id", selfId);
        params.put("team_work_id", teamWorkId);
        CompositeKey request = new CompositeKey("board_view", "add_ai");
        boardPresenter.setParams(params);
        boardPresenter.setKey(request);
        if (callback == null) {
            initCallback();
        }
        boardPresenter.setListener(callback);
        boardPresenter.execute(true);
    }

    /**
     * Closes the add-item editor before showing the dialog; dismissInlineEditor also clears the
     * typed text.
     */
    private void showAddAiError() {
        dismissInlineEditor(false);
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity());
        ab.setTitle(R.string.app_name)
                .setMessage(R.string.error_add_ai_to_column)
                .setPositiveButton((dialog, which) -> dismissAddAiError(dialog, which));
        ab.show();
    }

    private static void dismissAddAiError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Adds one column to boardView and increments columnCount. For an existing column, each child
     * is paired with a fresh id from nextItemId, and the header is bound and tagged with the
     * column's status code. With newColumn true, an empty list gets the new-column header, tagged
     * "", and the board scrolls to columnCount before the increment. Example: after three columns,
     * it scrolls to index 3, the column just added.
     */
    private void addColumn(final TaskGroup column, boolean newColumn) {
        ArrayList<Pair<Long, ListItem>> actionItems = new ArrayList<>();
        CardListAdapter listAdapter;
        if (newColumn) {
            listAdapter = new CardListAdapter(getActivity(), actionItems, R.id.item_layout,
                    true, boardData.getBoardType(), this);
            View addColumn = View.inflate(getActivity(), R.layout.new_column, null);
            setupNewColumnEditor(addColumn);
            addColumn.setTag("");
            boardView.addColumn(listAdapter, addColumn, null, false);
            boardView.scrollToColumn(columnCount, false);
        } else {
            if (column.getChildren() != null) {
                int listCount = column.getChildren().size();
                for (int k = 0; k < listCount; k++) {
                    final long id = nextItemId++;
                    // Each child is cast to ListItem; a child of another type throws
                    // ClassCastException.
                    final ListItem item = (ListItem) column.getChildren().get(k);
                    Pair<Long, ListItem> taskItem = new Pair<>(id, item);
                    actionItems.add(taskItem);
                }
            }
            listAdapter = new CardListAdapter(getActivity(), actionItems, R.id.item_layout,
                    true, boardData.getBoardType(), this);

            View header = View.inflate(getActivity(), R.layout.column_header, null);
            bindColumnHeader(header, column);
            // This tag is the value later read as the column id in rename, delete, hide, move and
            // sort requests.
            header.setTag(column.getStatusCode());
            boardView.addColumn(listAdapter, header, null, false);
        }
        columnCount++;
    }

    /**
     * Focuses the new column's title field, posts the keyboard request, and makes Done or Enter
     * save the column.
     */
    private void setupNewColumnEditor(View headerLayout) {
        WBEditText columnTitle = headerLayout.findViewById(R.id.et_column_title);
        columnTitle.requestFocus();
        columnTitle.post(() -> showKeyboardFor(columnTitle));
        columnTitle.setOnEditorActionListener((v, actionId, event) -> onNewColumnAction(v, actionId, event));
    }

    private void showKeyboardFor(WBEditText editText) {
        InputMethodManager lManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(editText, 0);
    }

    /**
     * Uses the same Done/Enter test as the rename editor. A non-empty name sends save_column; an
     * empty name only shows a message.
     */
    private boolean onNewColumnAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL && keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(textView.getText().toString())) {
                saveColumnAction(textView.getText().toString());
            } else {
                showMessage("Column name cannot be empty", 0);
            }
        }
        return true;
    }

    /**
     * save_column sends only the name and the team work id. On success the whole board reloads,
     * and the redraw replaces the temporary new-column header.
     */
    private void saveColumnAction(String columnName) {
        if (boardPresenter == null) {
            boardPresenter = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("column_name", columnName);
        params.put("team_work_id", teamWorkId);
        CompositeKey request = new CompositeKey("board_view", "save_column");
        boardPresenter.setParams(params);
        boardPresenter.setKey(request);
        if (callback == null) {
            initCallback();
        }
        boardPresenter.setListener(callback);
        boardPresenter.execute(true);
    }

    /**
     * Sends board_preferences for a Pause or Next column. Both visibilities start as "off". For
     * Next: next_visible becomes "on", and pause_visible becomes "on" unless the board is starred.
     * For Pause: pause_visible becomes "on", and next_visible becomes "on" unless the board is
     * archived. Example: Next on an unstarred board sends "on" and "on".
     */
    private void hideColumn(String id) {
        DialogUtils.hideKeyboard(boardView);
        if (boardPresenter == null) {
            boardPresenter = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();

        // The tag id and team id are read from the board's parentName and dueDate fields.
        String tagId = boardData.getParentName();
        String teamId = boardData.getDueDate();
        params.put("tag_id", tagId);
        params.put("team_id", teamId);

        String pauseVisible = "off";
        String nextVisible = "off";

        if (Integer.parseInt(id) == TaskStatus.NEXT.getCode()) {
            if (boardData.isStarred()) {
                pauseVisible = "off";
            } else {
                pauseVisible = "on";
            }
            nextVisible = "on";
        }

        if (Integer.parseInt(id) == TaskStatus.PAUSE.getCode()) {
            pauseVisible = "on";
            if (boardData.isArchived()) {
                nextVisible = "off";
            } else {
                nextVisible = "on";
            }
        }

        params.put("pause_visible", pauseVisible);
        params.put("next_visible", nextVisible);

        CompositeKey request = new CompositeKey("board_view", "board_preferences");
        boardPresenter.setParams(params);
        boardPresenter.setKey(request);
        if (callback == null) {
            initCallback();
        }
        boardPresenter.setListener(callback);
        boardPresenter.execute(true);
    }

    /**
     * Looks up the views, wires pull-to-refresh, sets BoardView to snap columns to the center, and
     * installs the custom drag card. It also adds the drag listener that turns drops into
     * change_column or sort_column requests.
     */
    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        newColumnLayout = rootView.findViewById(R.id.new_column_layout);
        boardView = rootView.findViewById(R.id.boardView);
        boardView.setSnapToColumnsWhenScrolling(true);
        boardView.setSnapToColumnWhenDragging(true);
        boardView.setSnapDragItemToTouch(true);
        // BoardDragItem copies the pressed card's look onto the floating view that follows the
        // finger.
        boardView.setCustomDragItem(new BoardDragItem(getActivity(), R.layout.board_action_item));
        boardView.setSnapToColumnInLandscape(false);
        boardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);

        boardView.setBoardListener(new BoardView.BoardListenerAdapter() {
            // Turns pull-to-refresh off for the drag; onItemDragEnded turns it back on. It also
            // captures the item at the start row before the card moves.
            @Override
            public void onItemDragStarted(int column, int row) {
                swipeRefresh.setEnabled(false);
                CardListAdapter mAdapter = (CardListAdapter) boardView.getRecyclerView(column).getAdapter();
                if (mAdapter != null) {
                    selectedColumn = mAdapter.getItem(row);
                }
            }

            @Override
            public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
            }

            @Override
            public void onItemChangedColumn(int oldColumn, int newColumn) {
            }

            // Handles three cases. A drop in another column sends change_column if the move is
            // allowed, and otherwise shows the owner error. A drop in another row of the same
            // column reorders the model and sends sort_column. A drop in the same place calls
            // notifyChangeColumnOnUi, which moves the card from that spot to the same spot.
            @Override
            public void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow) {
                swipeRefresh.setEnabled(true);
                // Remembered so the item can be moved back if the server rejects the change.
                oldColumn = toColumn;
                newColumn = fromColumn;
                oldPosition = toRow;
                newPosition = fromRow;
                if (fromColumn != toColumn) {
                    BrilaLorApplication myApp = (BrilaLorApplication) requireActivity().getApplication();
                    int selfId = myApp.getUserInfo().getCode();

                    // A cross-column move is allowed when any of the three board flags equals 1,
                    // or when the dragged item's owner id matches the signed-in user's id. In every
                    // other case the user sees an error, and closing that dialog moves the item
                    // back.
                    if (boardData.getTaskCount() == 1 || boardData.getPageIndex() == 1 || boardData.getTotalTasks() == 1 ||
                            (selectedColumn != null && !TextUtils.isEmpty(selectedColumn.getOwnerId()) &&
                                    selectedColumn.getOwnerId().equals(String.valueOf(selfId)))) {
                        // Both headers must exist. If one is missing, nothing is sent and the card
                        // stays where it was dropped.
                        if (boardView.getHeaderView(fromColumn) != null && boardView.getHeaderView(toColumn) != null) {
                            String columnId = (String) boardView.getHeaderView(fromColumn).getTag();
                            String newColumnId = (String) boardView.getHeaderView(toColumn).getTag();
                            // selectedColumn cannot be null here when the permission came only
                            // via the owner id. When it came through the board flags, it relies on
                            // onItemDragStarted having found the adapter.
                            changeColumnAction(columnId, newColumnId, selectedColumn.getId());
                        }
                    } else {
                        checkAiOwnerPermission();
                    }
                } else if (fromRow != toRow) {
                    if (boardView.getHeaderView(fromColumn) != null && boardView.getHeaderView(toColumn) != null) {
                        String columnId = (String) boardView.getHeaderView(fromColumn).getTag();
                        ArrayList<ListItem> columns = boardData.getChildren();
                        // The task list is chosen by fromColumn.
                        // The size check keeps a column that has not been rendered from indexing
                        // past the model list.
                        int index = fromColumn;
                        if (columns != null && columns.size() > 0 && index < columns.size()) {
                            TaskGroup column = (TaskGroup) columns.get(index);
                            if (column != null && column.getChildren() != null) {
                                // sortColumnItems changes this model list in place, so the model
                                // matches the new order before the response arrives.
                                sortColumnItems(columnId, column.getChildren(), fromRow, toRow);
                            }
                        }
                    }
                } else {
                    notifyChangeColumnOnUi();
                }
            }
        });
    }

    // Moves the dragged item back to where it was before the drag.
    private void applyPendingDrag() {
        // Takes the swapped positions that onItemDragEnded stored.
        boardView.moveItem(oldColumn, oldPosition, newColumn, newPosition, true);
    }

    /**
     * Sends change_column with the item id and both header tags. On success the board reloads. Any
     * other error moves the card back at once; a network error moves it back when its dialog is
     * closed.
     */
    private void changeColumnAction(String columnId, String newColumnId, String actId) {
        if (boardPresenter == null) {
            boardPresenter = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("act_id", actId);
        params.put("column_id", columnId);
        params.put("new_column_id", newColumnId);
        params.put("team_work_id", teamWorkId);
        CompositeKey request = new CompositeKey("board_view", "change_column");
        boardPresenter.setParams(params);
        boardPresenter.setKey(request);
        if (callback == null) {
            initCallback();
        }
        boardPresenter.setListener(callback);
        boardPresenter.execute(true);
    }

    /**
     * delete_column sends only the column id. On success the column at menuColumn is removed
     * locally without a reload; on failure a dialog is shown.
     */
    private void deleteColumnAction(String id) {
        if (boardPresenter == null) {
            boardPresenter = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("column_id", id);
        CompositeKey request = new CompositeKey("board_view", "delete_column");
        boardPresenter.setParams(params);
        boardPresenter.setKey(request);
        if (callback == null) {
            initCallback();
        }
        boardPresenter.setListener(callback);
        boardPresenter.execute(true);
    }

    /**
     * Rebuilds all columns from the presenter's board. It removes every current column, resets the
     * count, clears the board and adds each child again. With no columns, the board is hidden and
     * the standalone first-column editor is shown instead. Touch listeners are then rebound over
     * the whole root.
     */
    private void renderBoard() {
        DialogUtils.hideKeyboard(rootView);
        // The assignment inside the condition refreshes boardData. If there is no board, nothing
        // is redrawn, but a pending scroll still runs.
        if (boardPresenter != null && (boardData = boardPresenter.getBoard()) != null) {
            for (int i = 0; i < columnCount; i++) {
                // Always removes index 0, because each removal shifts the remaining columns down;
                // the loop runs columnCount times.
                boardView.removeColumn(0);
            }
            columnCount = 0;
            boardView.clearBoard();

            if (!(boardData.getChildren() == null) && boardData.getChildren().size() > 0) {
                boardView.setVisibility(View.VISIBLE);
                newColumnLayout.setVisibility(View.GONE);
                int size = boardData.getChildren().size();
                for (int k = 0; k < size; k++) {
                    addColumn((TaskGroup) boardData.getChildren().get(k), false);
                }
                // A column can be added (the host's menu item) only on boards where boardType is not
                // "1" and one of the three board flags equals 1.
                if (!boardData.getBoardType().equals("1") && (boardData.getTaskCount() == 1 || boardData.getPageIndex() == 1 ||
                        boardData.getTotalTasks() == 1)) {
                    ((BoardViewActivity) requireActivity()).setCanAddColumn(true);
                }
            } else {
                ((BoardViewActivity) requireActivity()).setCanAddColumn(false);
                boardView.setVisibility(View.GONE);
                newColumnLayout.setVisibility(View.VISIBLE);
                showNewColumnTitleEdit();
            }
            bindTouchListeners(rootView);
        }
        if (pendingScrollColumn != -2) {
            // The 200 ms delay gives BoardView time to lay out the new columns before scrolling.
            // The no-argument Handler binds to the calling thread's looper, which is the UI thread
            // here.
            new Handler().postDelayed(() -> restoreScrollColumn(), 200);
        }
    }

    /**
     * Scrolls with animation, then resets the marker to -2 so later renders do not scroll again.
     */
    private void restoreScrollColumn() {
        boardView.scrollToColumn(pendingScrollColumn, true);
        pendingScrollColumn = -2;
    }

    /**
     * Used when the board has no columns: empties the title field, makes Done or Enter save the
     * first column, and posts the focus and keyboard request.
     */
    private void showNewColumnTitleEdit() {
        WBEditText columnTitle = newColumnLayout.findViewById(R.id.et_column_title);
        columnTitle.setText("");
        columnTitle.setOnEditorActionListener((v, actionId, event) -> onFirstColumnAction(v, actionId, event));
        columnTitle.post(() -> focusAndShowKeyboard(columnTitle));
    }

    /**
     * Same as onNewColumnAction, except that it hides the keyboard before saving.
     */
    private boolean onFirstColumnAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL && keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(textView.getText().toString())) {
                DialogUtils.hideKeyboard(textView);
                saveColumnAction(textView.getText().toString());
            } else {
                showMessage("Column name cannot be empty", 0);
            }
        }
        return true;
    }

    private void focusAndShowKeyboard(WBEditText editText) {
        editText.requestFocusFromTouch();
        InputMethodManager lManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(editText, 0);
    }

    /**
     * Builds the shared listener. Each response handler returns at once when the fragment is no
     * longer added, so late responses do nothing. Successes and errors are dispatched on the
     * action name in the CompositeKey, and view work is moved to the UI thread with runOnUiThread.
     */
    private void initCallback() {
        callback = new EmptyResponseListener() {
            // Action names not listed, such as sort_column, only hide the progress, so a reordered
            // column keeps its local order without a reload.
            @Override
            public void onSuccess(Object response) {
                if (!isAdded()) {
                    return;
                }
                hideProgress();
                CompositeKey data = (CompositeKey) response;
                switch (data.getSecond()) {
                    case "change_column":
                    case "board_preferences":
                    case "save_column":
                        // These writes change the columns or where items sit, so the whole board
                        // is fetched again.
                        requireActivity().runOnUiThread(() -> loadAiBoard());
                        break;
                    case "ai_board":
                        // Both calls post to the UI thread in this order, so the settings popup is
                        // rebuilt before the board is drawn.
                        setupSettingsOnUiThread();
                        renderBoardOnUiThread();
                        break;
                    case "delete_column":
                        requireActivity().runOnUiThread(this::removeDeletedColumn);
                        break;
                    case "update_column":
                        requireActivity().runOnUiThread(this::onUpdateColumnSuccess);
                        break;
                    case "add_ai":
                        requireActivity().runOnUiThread(this::onAddAiSuccess);
                        break;
                    case "board_filters":
                        requireActivity().runOnUiThread(this::onBoardFiltersSuccess);
                        break;
                }
            }

            // Runs in the listener but works on the fragment's fields. Removing the last column
            // switches to the first-column editor.
            private void removeDeletedColumn() {
                boardView.removeColumn(menuColumn);
                columnCount--;
                if (columnCount == 0) {
                    boardView.setVisibility(View.GONE);
                    newColumnLayout.setVisibility(View.VISIBLE);
                    showNewColumnTitleEdit();
                }
            }

            // Copies the edited text into the title view before closing the editor, so the header
            // shows the new name until the reload redraws it.
            private void onUpdateColumnSuccess() {
                if (columnTitleEdit != null && columnTitleText != null) {
                    columnTitleText.setText(Objects.requireNonNull(columnTitleEdit.getText()).toString());
                }
                dismissInlineEditor(false);
                loadAiBoard();
            }

            private void onAddAiSuccess() {
                dismissInlineEditor(false);
                loadAiBoard();
            }

            // The new day count is read back from the params of the request just sent, so it
            // relies on the presenter still holding the board_filters params. The reload then
            // resets the popup from the server.
            private void onBoardFiltersSuccess() {
                doneItemsFilter = (Integer) boardPresenter.getParams().get("done_items");
                loadAiBoard();
            }

            // Network errors of any action show the connection dialog. Other errors choose a
            // handler by action name, and a tag that is not a CompositeKey shows nothing. Progress
            // is hidden in every case where the fragment is still added.
            @Override
            public void onError(ErrorInfo error, Object tag) {
                if (!isAdded()) {
                    return;
                }
                if (DialogUtils.isNetworkError(error)) {
                    requireActivity().runOnUiThread(() -> onNetworkErrorUi(tag));
                } else if (tag instanceof CompositeKey) {
                    switch (((CompositeKey) tag).getSecond()) {
                        case "change_column":
                        // A failed change or reorder moves the card back to where the drag
                        // started.
                        case "sort_column":
                            notifyChangeColumnOnUi();
                            break;
                        case "delete_column":
                            showDeleteColumnErrorOnUi();
                            break;
                        case "save_column":
                            showSaveColumnErrorOnUi();
                            break;
                        case "board_preferences":
                            showBoardPreferencesError();
                            break;
                        case "update_column":
                            showUpdateColumnErrorOnUi();
                            break;
                        case "add_ai":
                            showAddAiErrorOnUi();
                            break;
                        case "board_filters":
                            showBoardFiltersErrorOnUi();
                            break;
                    }
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            // Shows the host activity's unauthorised dialog; the host is cast to WBSuperActivity.
            @Override
            public void onRetry() {
                if (getActivity() != null) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }
        };
    }

    private void onNetworkErrorUi(Object tag) {
        showNetworkError(tag);
    }

    private void showNetworkError(Object tag) {
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity());
        ab.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton((dialog, which) -> onNetworkErrorRetry(tag, dialog, which));
        ab.show();
    }

    /**
     * Only a change_column tag moves the card back when this dialog closes. For any other tag,
     * including null from the settings paths, the dialog just closes.
     */
    private void onNetworkErrorRetry(Object tag, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (tag instanceof CompositeKey && "change_column".equals(((CompositeKey) tag).getSecond())) {
            notifyChangeColumnOnUi();
        }
    }

    /**
     * Posts applyPendingDrag to the UI thread, so it can be called from any thread.
     */
    private void notifyChangeColumnOnUi() {
        requireActivity().runOnUiThread(this::applyPendingDrag);
    }

    /**
     * Fetches the whole board for teamWorkId under the key ai_board; its response triggers
     * setupSettingsList and renderBoard. It runs on the first view, on refresh, on an OK activity
     * result and after most successful writes.
     */
    private void loadAiBoard() {
        if (boardPresenter == null) {
            boardPresenter = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("team_work_id", teamWorkId);
        CompositeKey request = new CompositeKey("board_view", "ai_board");
        boardPresenter.setParams(params);
        boardPresenter.setKey(request);
        if (callback == null) {
            initCallback();
        }
        boardPresenter.setListener(callback);
        boardPresenter.execute(true);
    }

    private void setupSettingsOnUiThread() {
        requireActivity().runOnUiThread(this::setupSettingsList);
    }

    private void renderBoardOnUiThread() {
        requireActivity().runOnUiThread(this::renderBoard);
    }

    private void showDeleteColumnErrorOnUi() {
        requireActivity().runOnUiThread(this::showDeleteColumnError);
    }

    /**
     * Dialog for a failed column delete; its button only closes it.
     */
    private void showDeleteColumnError() {
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity());
        ab.setTitle(R.string.app_name)
                .setMessage(R.string.error_delete_board_column)
                .setPositiveButton((dialog, which) -> dismissDeleteColumnError(dialog, which));
        ab.show();
    }

    private static void dismissDeleteColumnError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showSaveColumnErrorOnUi() {
        requireActivity().runOnUiThread(this::showSaveColumnError);
    }

    /**
     * Dialog for a failed column save; its button only closes it, and the typed name stays in the
     * field.
     */
    private void showSaveColumnError() {
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity());
        ab.setTitle(R.string.app_name)
                .setMessage(R.string.error_save_board_column)
                .setPositiveButton((dialog, which) -> dismissSaveColumnError(dialog, which));
        ab.show();
    }

    private static void dismissSaveColumnError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Runs directly in the error callback, not posted to the UI thread like the other error
     * dialogs.
     */
    private void showBoardPreferencesError() {
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity());
        ab.setTitle(R.string.app_name)
                .setMessage(R.string.error_save_board_preferences_filters)
                .setPositiveButton((dialog, which) -> dismissBoardPreferencesError(dialog, which));
        ab.show();
    }

    private static void dismissBoardPreferencesError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showBoardFiltersErrorOnUi() {
        requireActivity().runOnUiThread(this::showSaveBoardFiltersError);
    }

    /**
     * Dialog for a failed filter change. Its button also closes any open inline editor.
     */
    private void showSaveBoardFiltersError() {
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity());
        ab.setTitle(R.string.app_name)
                .setMessage(R.string.error_save_board_filters)
                .setPositiveButton((dialog, which) -> onSaveBoardFiltersDismissed(dialog, which));
        ab.show();
    }

    private void onSaveBoardFiltersDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        dismissInlineEditor(false);
    }

    private void showAddAiErrorOnUi() {
        requireActivity().runOnUiThread(this::showAddAiError);
    }

    private void showUpdateColumnErrorOnUi() {
        requireActivity().runOnUiThread(this::showUpdateColumnError);
    }

    /**
     * Closes at most one inline editor: the rename editor if it is open, otherwise the add-item
     * editor. It restores each view's visibility and clears the references, so later calls find
     * nothing open. Passing true skips hiding the keyboard; the back-key handlers do this.
     */
    private void dismissInlineEditor(boolean keyboardHidden) {
        if (!keyboardHidden) {
            DialogUtils.hideKeyboard(boardView);
        }
        if (columnTitleEdit != null) {
            columnTitleEdit.setVisibility(View.GONE);
            // columnTitleText is non-null whenever columnTitleEdit is, because
            // startEditColumnTitle sets both.
            columnTitleText.setVisibility(View.VISIBLE);
            columnTitleEdit = null;
            columnTitleText = null;
        } else if (addAiEditText != null) {
            addAiEditText.setText("");
            addAiImageLayout.setVisibility(View.VISIBLE);
            addAiLayout.setVisibility(View.GONE);
            addAiEditText = null;
            addAiLayout = null;
            addAiImageLayout = null;
        }
    }

    /**
     * The dialog is skipped when the fragment is no longer added, and the card then stays where it
     * was dropped.
     */
    private void checkAiOwnerPermission() {
        if (isAdded()) {
            requireActivity().runOnUiThread(this::showAiOwnerError);
        }
    }

    private void showAiOwnerError() {
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity());
        ab.setTitle(R.string.app_name)
                .setMessage(R.string.error_ai_owner_permission)
                .setPositiveButton((dialog, which) -> onAiOwnerErrorDismissed(dialog, which));
        ab.show();
    }

    /**
     * Closing the dialog moves the card back to its starting place.
     */
    private void onAiOwnerErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        notifyChangeColumnOnUi();
    }

    /**
     * Reorders the column's model list in place, then sends the whole list as id_list. Example:
     * [A, B, C] with fromRow 0 and toRow 2 becomes [B, C, A]. Both rows come from the same column,
     * so toRow never exceeds the shortened list's size.
     */
    private void sortColumnItems(String columnId, ArrayList<ListItem> items, int fromRow, int toRow) {

        if (boardPresenter == null) {
            boardPresenter = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("column_id", columnId);
        params.put("team_work_id", teamWorkId);
        ListItem movedItem = items.get(fromRow);
        items.remove(fromRow);
        items.add(toRow, movedItem);
        // The list itself, holding ListItem objects, is what goes under id_list.
        params.put("id_list", items);
        CompositeKey request = new CompositeKey("board_view", "sort_column");
        boardPresenter.setParams(params);
        boardPresenter.setKey(request);
        if (callback == null) {
            initCallback();
        }
        boardPresenter.setListener(callback);
        boardPresenter.execute(true);
    }

    /**
     * The editor opens in the header of the column whose button was pressed.
     */
    private void startAddAi(View v) {
        // Keeps the three editor views in fields so dismissInlineEditor and showAddAiKeyboard can
        // reach them.
        View layout = boardView.getHeaderView(columnOfHeaderChild(R.id.add_ai_image_layout, v));
        addAiImageLayout = layout.findViewById(R.id.add_ai_image_layout);
        addAiLayout = layout.findViewById(R.id.add_ai_layout);
        addAiEditText = layout.findViewById(R.id.et_add_ai);
        addAiImageLayout.setVisibility(View.GONE);
        addAiLayout.setVisibility(View.VISIBLE);
        addAiEditText.setKeyImeChangeListener((keyCode, event) -> onAddAiBackKey(keyCode, event));
        addAiEditText.setOnEditorActionListener((vd, actionId, event) -> onAddAiAction(vd, actionId, event));
        addAiEditText.post(() -> showAddAiKeyboard());
    }

    /**
     * Returns the index of the first header whose descendant with viewId is the given view,
     * compared by identity. If no header matches, it returns the focused column. The search covers
     * only the first columnCount headers.
     */
    private int columnOfHeaderChild(int viewId, View child) {
        for (int i = 0; i < columnCount; i++) {
            View header = boardView.getHeaderView(i);
            if (header != null && header.findViewById(viewId) == child) {
                return i;
            }
        }
        return boardView.getFocusedColumn();
    }

    /**
     * The back key closes the add-item editor without a second keyboard hide.
     */
    private void onAddAiBackKey(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismissInlineEditor(true);
        }
    }

    private void showAddAiKeyboard() {
        addAiEditText.requestFocusFromTouch();
        InputMethodManager lManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(addAiEditText, 0);
    }

    private boolean onAddAiAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL && keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // The column id comes from the header tag of the column holding the editor.
            if (!TextUtils.isEmpty(textView.getText().toString())) {
                // Looks the column up again at send time, so the item goes to the header that
                // holds this editor.
                int index = columnOfHeaderChild(R.id.et_add_ai, textView);
                String columnId = (String) boardView.getHeaderView(index).getTag();
                addActionItem(textView.getText().toString(), columnId);
            } else {
                showMessage("Action Item name cannot be empty", 0);
            }
        }
        return true;
    }

    /**
     * Registers the launcher used by onCardClick; each result goes to onAiActivityResult.
     */
    private void registerActivityResult() {
        actionItemLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onAiActivityResult(result));
    }

    /**
     * Only RESULT_OK reloads the board; any other result leaves it as it is.
     */
    private void onAiActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadAiBoard();
        }
    }

    /**
     * Drag view builder for BoardView. It copies the visible parts of the pressed card onto the
     * floating drag view, sizes that view to match the card, and animates the card's elevation
     * when the drag starts and ends.
     */
    private static class BoardDragItem extends DragItem {
        BoardDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        /**
         * Each optional part (colored stripe, priority, subactions icon, due date, state icon,
         * assignee) is shown on the drag view only if it is visible on the pressed card. Text or
         * color is copied, or an icon is chosen from the card's tag.
         */
        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CardView cardView = clickedView.findViewById(R.id.card);
            View cardBg = dragView.findViewById(R.id.card);
            // The color is copied only from a ColorDrawable background. For any other background
            // colorOf returns -1, and that value is used as the color.
            cardBg.setBackgroundColor(colorOf(cardView));

            View ragView = clickedView.findViewById(R.id.rag_view);
            if (ragView.getVisibility() == View.VISIBLE) {
                dragView.findViewById(R.id.rag_view).setVisibility(View.VISIBLE);
                int color = colorOf(ragView);
                dragView.findViewById(R.id.rag_view).setBackgroundColor(color);
            } else {
                dragView.findViewById(R.id.rag_view).setVisibility(View.GONE);
            }

            CharSequence description = ((TextView) clickedView.findViewById(R.id.list_item_ai_description)).getText();
            ((TextView) dragView.findViewById(R.id.list_item_ai_description)).setText(description);

            ImageView priorityImage = clickedView.findViewById(R.id.priority_image);
            if (priorityImage.getVisibility() == View.VISIBLE) {
                dragView.findViewById(R.id.priority_image).setVisibility(View.VISIBLE);
                // The priority tag holds a string resource id set on the card. Unboxing it throws
                // if the tag is missing. Only the high and medium ids change the icon; any other
                // id keeps the layout's default image.
                int tag = (int) priorityImage.getTag();
                if (tag == R.string.high_priority) {
                    ((ImageView) dragView.findViewById(R.id.priority_image)).setImageResource(R.drawable.high);
                } else if (tag == R.string.medium_priority) {
                    ((ImageView) dragView.findViewById(R.id.priority_image)).setImageResource(R.drawable.medium);
                }
            } else {
                dragView.findViewById(R.id.priority_image).setVisibility(View.GONE);
            }

            ImageView subActionImage = clickedView.findViewById(R.id.sub_ai_image);
            if (subActionImage.getVisibility() == View.VISIBLE) {
                dragView.findViewById(R.id.sub_ai_image).setVisibility(View.VISIBLE);
                ((ImageView) dragView.findViewById(R.id.sub_ai_image)).setImageResource(R.drawable.subactions);
            } else {
                dragView.findViewById(R.id.sub_ai_image).setVisibility(View.GONE);
            }

            TextView dueDate = clickedView.findViewById(R.id.due_date);
            if (dueDate.getVisibility() == View.VISIBLE) {
                dragView.findViewById(R.id.due_date).setVisibility(View.VISIBLE);
                ((TextView) dragView.findViewById(R.id.due_date)).setText(dueDate.getText().toString());
            } else {
                dragView.findViewById(R.id.due_date).setVisibility(View.GONE);
            }

            ImageView stateImage = clickedView.findViewById(R.id.state_image);
            if (stateImage.getVisibility() == View.VISIBLE) {
                dragView.findViewById(R.id.state_image).setVisibility(View.VISIBLE);

                // The tag is compared as text against the decimal form of string resource ids. For
                // example, a tag equal to R.string.done gives the green done icon; a tag that
                // matches none keeps the default image.
                String imageTag = String.valueOf(stateImage.getTag());
                if (imageTag.equalsIgnoreCase(String.valueOf(R.string.done))) {
                    ((ImageView) dragView.findViewById(R.id.state_image)).setImageResource(R.drawable.done_green);
                } else if (imageTag.equalsIgnoreCase(String.valueOf(R.string.doing))) {
                    ((ImageView) dragView.findViewById(R.id.state_image)).setImageResource(R.drawable.doing_blue);
                } else if (imageTag.equalsIgnoreCase(String.valueOf(R.string.next))) {
                    ((ImageView) dragView.findViewById(R.id.state_image)).setImageResource(R.drawable.next_grey);
                } else if (imageTag.equalsIgnoreCase(String.valueOf(R.string.pause))) {
                    ((ImageView) dragView.findViewById(R.id.state_image)).setImageResource(R.drawable.backlog_grey);
                }
            } else {
                dragView.findViewById(R.id.state_image).setVisibility(View.GONE);
            }

            TextView assignee = clickedView.findViewById(R.id.list_item_ai_assignee);
            if (assignee.getVisibility() == View.VISIBLE) {
                dragView.findViewById(R.id.list_item_ai_assignee).setVisibility(View.VISIBLE);
                ((TextView) dragView.findViewById(R.id.list_item_ai_assignee)).setText(assignee.getText().toString());
            } else {
                dragView.findViewById(R.id.list_item_ai_assignee).setVisibility(View.GONE);
            }
            CardView dragCard = dragView.findViewById(R.id.card);

            // The maximum elevation of 40 matches the peak that onStartDragAnimation reaches.
            dragCard.setMaxCardElevation(40);
            dragCard.setCardElevation(cardView.getCardElevation());

            dragCard.setForeground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(),
                    R.drawable.card_view_drag_foreground));
        }

        /**
         * Sizes the drag view to the pressed card plus the padding difference between the two card
         * layouts, then measures it with EXACTLY specs. Example: a 300 by 120 card, with drag
         * padding 8 larger on every side, gives 316 by 136.
         */
        @Override
        public void onMeasureDragView(View clickView, View dragView) {
            CardView dragCardView = dragView.findViewById(R.id.card);
            CardView clickCardView = clickView.findViewById(R.id.card);
            int widthDiff = dragCardView.getPaddingLeft() - clickCardView.getPaddingLeft() +
                    dragCardView.getPaddingRight() - clickCardView.getPaddingRight();
            int heightDiff = dragCardView.getPaddingTop() - clickCardView.getPaddingTop() +
                    dragCardView.getPaddingBottom() - clickCardView.getPaddingBottom();
            int width = clickView.getMeasuredWidth() + widthDiff;
            int height = clickView.getMeasuredHeight() + heightDiff;
            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            dragView.measure(widthSpec, heightSpec);
        }

        /**
         * Animates the card's elevation back down to 6 over 250 ms when the card is dropped.
         * ObjectAnimator reaches it through the CardElevation property setter.
         */
        @Override
        public void onEndDragAnimation(View view) {
            CardView cardView = view.findViewById(R.id.card);
            ObjectAnimator lObjectAnimator = ObjectAnimator.ofFloat(cardView, "CardElevation",
                    cardView.getCardElevation(), 6f);
            lObjectAnimator.setInterpolator(new DecelerateInterpolator());
            lObjectAnimator.setDuration(250);
            lObjectAnimator.start();
        }

        /**
         * Raises the card's elevation to 40 over 250 ms when the drag starts.
         */
        @Override
        public void onStartDragAnimation(View view) {
            CardView cardView = view.findViewById(R.id.card);
            ObjectAnimator lObjectAnimator = ObjectAnimator.ofFloat(cardView, "CardElevation",
                    cardView.getCardElevation(), 40f);
            lObjectAnimator.setInterpolator(new DecelerateInterpolator());
            lObjectAnimator.setDuration(250);
            lObjectAnimator.start();
        }

        /**
         * Returns the background color when the background is a ColorDrawable, and -1 otherwise.
         */
        public int colorOf(View view) {
            if (view.getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) view.getBackground()).getColor();
            }
            return -1;
        }
    }

    /**
     * Handles taps in the settings popup by item type. For checkbox items: offline, the box is
     * reverted; online, the item state flips, the matching flag updates and board_filters is sent
     * with the current day count. The edit item only hides the keyboard. A normal item whose title
     * starts with "List" opens the list view and finishes this screen.
     */
    private void onSettingChanged(int index, View view, boolean isChecked) {
        ActionItem item = (ActionItem) view.getTag();
        String title = settingsList.getItemText(index);
        if (item.getType() == ActionItem.ActionType.CHECKBOX.ordinal()) {
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            // When offline, a box the user just changed is set back silently, with its listener
            // detached and then restored from the checkbox tag, and the item state does not
            // change.
            if (!CommonUtils.isNetworkAvailable()) {
                if (isChecked != item.isChecked()) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(item.isChecked());
                    checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) checkBox.getTag());
                }
                showNetworkError(null);
                return;
            }
            // The stored state is toggled rather than copied from isChecked, so each callback is
            // treated as exactly one change.
            item.setChecked(!item.isChecked());
            if (title.equalsIgnoreCase("Hide Subactions")) {
                if (item.isChecked()) {
                    subActionsFlag = "1";
                } else {
                    subActionsFlag = "0";
                }
            } else if (title.equals("Highlight my items")) {
                if (item.isChecked()) {
                    highlightFlag = "1";
                } else {
                    highlightFlag = "0";
                }
            }

            if (!isChecked) {
                // The listener is detached while syncing the box to avoid a recursive callback.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(item.isChecked());
                checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) checkBox.getTag());
            }
            // Sends the current doneItemsFilter unchanged; only the flags differ from the previous
            // request.
            applyBoardFilters(doneItemsFilter);
        } else if (item.getType() == ActionItem.ActionType.EDIT.ordinal()) {
            DialogUtils.hideKeyboard(boardView);
            DialogUtils.hideKeyboard(boardView);
        } else if (item.getType() == ActionItem.ActionType.NORMAL.ordinal()) {
            if (title.startsWith("List")) {
                if (getActivity() != null) {
                    // The extras carry the work id, the personal flag, the board description and
                    // the host's from index. The host is finished, so back does not return to the
                    // board.
                    Intent intent = new Intent(getActivity(), ActionItemListActivity.class);
                    intent.putExtra("launch_work_stream_ai_key", teamWorkId);
                    intent.putExtra("launch_work_stream_ai_is_personal", launchPersonal);
                    intent.putExtra("launch_work_stream_name_key", boardData.getDescription());
                    intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Opens the item details in update mode for the tapped card through the launcher, so an OK
     * return reloads the board.
     */
    @Override
    public void onCardClick(int itemId) {
        Intent intent = new Intent(getActivity(), ActionItemDetailsActivity.class);
        intent.putExtra("action_item_id", String.valueOf(itemId));
        intent.putExtra("mode", "update_mode");
        intent.putExtra("launch_from_my_work", false);
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        actionItemLauncher.launch(intent);
    }

    /**
     * The spinner is cleared at once, and the reload runs without it.
     */
    @Override
    public void onRefresh() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
            loadAiBoard();
        }
    }

    /**
     * Called by the popup when the days editor is done. A title of exactly "Same String" returns
     * after hiding the keyboard. Offline input, or text that is not a number, puts the old value
     * back and sends nothing. Example: "14" sends board_filters with 14; "abc" restores the
     * previous days.
     */
    @Override
    public void onEditDone(String title, EditText editText, String oldValue) {
        DialogUtils.hideKeyboard(editText);
        if (title.equals("Same String")) {
            return;
        }
        if (CommonUtils.isNetworkAvailable()) {
            if (TextUtils.isEmpty(title)) {
                showMessage("Days cannot be empty", 0);
            } else {
                try {
                    // A value that is not a number puts the previous value back in the field and
                    // sends nothing.
                    applyBoardFilters(Integer.parseInt(title));
                } catch (NumberFormatException nfe) {
                    editText.setText("");
                    editText.append(oldValue);
                    showMessage("Days must be a number", 0);
                }
            }
        } else {
            editText.setText("");
            editText.append(oldValue);
            showNetworkError(null);
        }
    }

    /**
     * Called by the host menu. It clears the board and adds a single temporary new-column editor;
     * the existing columns are drawn again by the next render.
     */
    public void onAddColumn() {
        boardView.clearBoard();
        // Resetting the count makes addColumn scroll to column 0 and restarts counting from the
        // new column.
        columnCount = 0;
        addColumn(new TaskGroup(), true);
    }

    /**
     * Sends board_filters with the two flag strings and the day count. On success the day count is
     * stored from these params and the board reloads; on failure a dialog appears whose button
     * also closes any inline editor.
     */
    private void applyBoardFilters(int doneItems) {
        DialogUtils.hideKeyboard(boardView);
        if (boardPresenter == null) {
            boardPresenter = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("sub_actions", subActionsFlag);
        params.put("highlight_my_items", highlightFlag);
        params.put("done_items", doneItems);
        CompositeKey request = new CompositeKey("board_view", "board_filters");
        boardPresenter.setParams(params);
        boardPresenter.setKey(request);
        if (callback == null) {
            initCallback();
        }
        boardPresenter.setListener(callback);
        boardPresenter.execute(true);
    }

    /**
     * Called by the host to show the settings popup anchored to the activity's overflow view. Any
     * inline editor is closed first. Nothing is shown until a board load has built the popup.
     */
    public void refreshSettings() {
        dismissInlineEditor(false);
        if (settingsList != null) {
            settingsList.showAnchoredTo(((BoardViewActivity) requireActivity()).getOverflowAnchor());
        }
    }
}
