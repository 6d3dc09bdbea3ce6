/*
 * Shows a board's name and rich-text description for editing and saves the changes through the
 * board data handler from DataFactory. onCreate reads the board from the handler's cached details,
 * fills both fields and locks them when the board is not editable. The save menu item checks that
 * the name is not blank. It finishes at once when nothing changed; otherwise it sends the board
 * id, name and description under the "filter_save_board_info" key. The listener closes the screen
 * with RESULT_OK on success and shows a network or save error dialog on failure.
 */
package com.brilalor.android.app.boards;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBEditText;

import java.util.HashMap;
import java.util.Objects;

import jp.wasabeef.richeditor.RichEditor;

import app.board2.BoardDataHandler;
import app.board2.Board;

import app.request.CompositeKey;
import app.request.DialogUtils;

import app.callback.ErrorInfo;
import app.callback.EmptyResponseListener;

import app.service.DataFactory;

import dialog.AlertDialogBuilder;

/**
 * @class Board Header Details Activity
 * @description Display Board details, name and description.
 * @extends WBSuperActivity
 */


public class BoardHeaderDetailsActivity extends WBSuperActivity {

    private RichEditor descriptionEditor;
    private WBEditText nameInput;
    private String description;
    private EmptyResponseListener saveListener;
    private Board boardData;
    /**
     * Name as loaded, compared in saveBoard to decide whether anything changed.
     */
    private String originalName;
    private BoardDataHandler boardController;
    /**
     * Set by descriptionListener on any editor change made while it is attached; loadBoard
     * detaches it while filling the editor.
     */
    private boolean descriptionChanged;

    private final RichEditor.OnTextChangeListener descriptionListener
            = new RichEditor.OnTextChangeListener() {
        @Override
        public void onTextChange(String text) {
            description = text;
            descriptionChanged = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_board_header_details);
        setupToolbar();
        initViews();
        loadBoard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_action_item, menu);
        return true;
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard tied to the editor as the screen goes away; skipped when the views
        // were never bound.
        if (descriptionEditor != null)
            DialogUtils.hideKeyboard(descriptionEditor);
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Boards");
    }

    private void initViews() {
        descriptionEditor = findViewById(R.id.description);
        descriptionEditor.setPadding(10, 10, 10, 20);
        descriptionEditor.setPlaceholder(
                getString(R.string.board_description_hint));
        descriptionEditor.setEditorFontColor(
                ContextCompat.getColor(this, R.color.ai_edit_text_hint_color));
        descriptionEditor.setOnTextChangeListener(descriptionListener);
        descriptionEditor.setHorizontalScrollBarEnabled(true);
        descriptionEditor.setVerticalScrollBarEnabled(true);
        nameInput = findViewById(R.id.board_name);
    }

    private void loadBoard() {
        boardController = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        // When the handler holds no details, nothing is filled and boardData stays null, so a
        // later save shows the save error dialog.
        if (boardController.getBoardDetails() != null) {
            boardData = boardController.getBoardDetails().getBoard();
            originalName = boardData.getName();
            description = boardData.getDescription();
            // The listener is detached while the stored HTML is loaded so that it does not count
            // as a user edit and descriptionChanged stays false.
            descriptionEditor.setOnTextChangeListener(null);
            descriptionEditor.setHtml("");
            // An empty description or the literal text "null" leaves the editor blank, which shows
            // the placeholder instead.
            if (!TextUtils.isEmpty(description) && !description.equals("null"))
                descriptionEditor.setHtml(boardData.getDescription());
            descriptionEditor.setOnTextChangeListener(
                    descriptionListener);
            nameInput.setText(boardData.getName());
            // For a read-only board both fields are disabled, so the values cannot change and
            // saving just finishes.
            if (!boardData.isEditable()) {
                descriptionEditor.setEnabled(false);
                descriptionEditor.setInputEnabled(Boolean.FALSE);
                descriptionEditor.setOnLongClickListener(null);
                nameInput.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemMenu) {
        if (itemMenu.getItemId() == R.id.action_ai_save) {
            if (getWindow().getCurrentFocus() != null)
                getWindow().getCurrentFocus().clearFocus();
            saveBoard();
            return true;
        }
        return super.onOptionsItemSelected(itemMenu);
    }

    private void saveBoard() {
        DialogUtils.hideKeyboard(descriptionEditor);
        Editable boardName = nameInput.getText();
        Objects.requireNonNull(boardName);
        // A blank or whitespace-only name, such as "   ", trims to "" and gets the empty-name
        // dialog instead of a save.
        if (!TextUtils.isEmpty(boardName.toString().trim())) {
            if (boardData == null) {
                showSaveErrorDialog();
            } else if (!descriptionChanged
                    && originalName.equals(
                    nameInput.getText().toString())) {
                finish();
            } else {
                if (boardController == null)
                    boardController = (BoardDataHandler) DataFactory
                            .getInstance(DataFactory.DataType.BOARDS);
                HashMap<String, Object> args = new HashMap<>();
                args.put("key_board_Id",
                        boardData.getId());
                args.put("board_name",
                        nameInput.getText().toString());
                args.put("board_info", description);
                CompositeKey compositeKey =
                        new CompositeKey("board_view",
                                "filter_save_board_info");
                // Params, key and listener are set on the handler before execute; the listener
                // matches "filter_save_board_info" against the key's second part to recognise this
                // request.
                boardController.setParams(args);
                boardController.setKey(
                        compositeKey);
                // Built once and reused for later saves from this screen.
                if (saveListener == null)
                    createSaveListener();
                boardController.setListener(
                        saveListener);
                boardController.execute(true);
            }
        } else {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
            dialogBuilder.setTitle(R.string.app_name)
                    .setMessage(R.string.error_message_empty_board_name)
                    .setPositiveButton((dialog, which) -> dialog.dismiss());
            dialogBuilder.show();
        }
    }

    private void createSaveListener() {
        saveListener = new EmptyResponseListener() {
            @Override
            public void onSuccess(Object tag) {
                hideProgress();
                if ("filter_save_board_info"
                        .equals(((CompositeKey) tag).getSecond())) {
                    // setResult and finish are wrapped in runOnUiThread, so they run on the main
                    // thread whichever thread delivers the callback.
                    runOnUiThread(() -> {
                        setResult(RESULT_OK);
                        finish();
                    });
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object tag) {
                // A network failure shows the internet dialog. Other failures show the save error
                // only when the tag carries this save key. Progress is hidden in every case.
                if (DialogUtils.isNetworkError(errorInfo)) {
                    runOnUiThread(
                            () -> showInternetErrorDialog());
                } else {
                    if (tag instanceof CompositeKey && "filter_save_board_info"
                            .equals(((CompositeKey) tag).getSecond())) {
                        showSaveErrorOnUi();
                    }
                }
                hideProgress();
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        };
    }

    private void showSaveErrorOnUi() {
        runOnUiThread(() -> showSaveErrorDialog());
    }

    private void showSaveErrorDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.error_save_board_info)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        dialogBuilder.show();
    }

    private void showInternetErrorDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        dialogBuilder.show();
    }
}
