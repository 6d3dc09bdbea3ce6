/*
 * Shows one board as horizontally scrolling columns of draggable item cards and sends the user's
 * edits to the server. Most actions (load, move, sort, add, rename or delete a column, add a text
 * or image item, delete an item) fill a parameter map, set a CompositeKey whose second part names
 * the action, attach the shared apiCallback and execute. The callback dispatches on that action
 * name, usually by reloading board details, and populateBoard then rebuilds every column from the
 * result. Fields link the asynchronous steps: pendingScrollColumn restores the visible column,
 * pendingImageName connects a camera launch to its result, the last drag positions let a move be
 * replayed, and the open-editor references let a tap anywhere close the editor. initViews must run
 * in onCreateView before onViewCreated registers the result launchers and starts the first load,
 * because loadBoardDetails reads boardView.
 */
package app.board2;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.boards.BoardDetailsActivity;
import com.brilalor.android.app.boards.BoardHeaderDetailsActivity;
import com.brilalor.android.app.boards.BoardItemEditActivity;
import com.brilalor.android.app.common.CustomSwipeToRefresh;
import com.brilalor.android.app.common.WBSuperActivity;
import app.model.FileInfo;
import app.request.CompositeKey;
import app.request.BaseRequest;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.board.ColumnActionPopup;
import app.board.TaskGroup;
import ai.history.AttachmentUploadRequest;
import app.util.BitmapUtils;
import app.list.ListItem;
import app.callback.ResponseListener;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import jp.wasabeef.richeditor.RichEditor;

import base.BaseFragment;
import androidx.core.util.Pair;
import androidx.core.app.ActivityCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import dialog.AlertDialogBuilder;
import files.FileExtensions;
import menu.ActionMenuItem;
import keyboard.DialogHelper;

/**
 * Acts as three listeners: the item adapter's listener (onDeleteBoard and onEditBoard for item
 * cards), the swipe-to-refresh listener, and the click listener for the camera permission dialog
 * built in openCamera.
 */
public class BoardDetailFragment extends BaseFragment implements VisualBoardAdapter.BoardListener,
        SwipeRefreshLayout.OnRefreshListener, DialogInterface.OnClickListener {
    /**
     * Created lazily from DataFactory by whichever request runs first. It is then reused for every
     * board request, so each call resets params, key and listener before execute to replace what
     * the previous request left.
     */
    private BoardDataHandler boardApi;
    /**
     * Built once by createApiCallback and shared by all board requests and the image upload
     * request. Its handlers read the action name from the key object they receive.
     */
    private ResponseListener apiCallback;

    /**
     * All five launchers are null until onViewCreated registers them, so nothing may launch them
     * before that point.
     */
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<String> permissionLauncher;
    private ActivityResultLauncher<Intent> itemEditLauncher;
    private ActivityResultLauncher<Intent> boardHeaderLauncher;

    /**
     * Read from the "board_id" argument set by newInstance. It is sent as "key_board_Id" with most
     * requests.
     */
    private String boardId;
    /**
     * Static, so it keeps counting across reloads and across every instance of this fragment in
     * the process. Each item wrapped in addColumnView takes the next value, so no two Pair
     * ids repeat, even after the board is rebuilt.
     */
    private static int nextColumnKey;
    /**
     * columnCount counts the columns added through addColumnView and is lowered on a column
     * delete. The other four hold the last drag's end positions so that moveDraggedItem can replay
     * the move.
     */
    private int columnCount, toItem, fromItem, toColumn, fromColumn;
    /**
     * When non-null, editColumnTitle is the open inline title editor and addAiEditText is the open
     * add-item text field. closeAllEditors hides whichever is open and sets these references back
     * to null.
     */
    private WBEditText editColumnTitle = null, addAiEditText;
    private WBTextView columnTitleView = null;
    private LinearLayout addAiLayout;
    private RelativeLayout addAiImageLayout;
    /**
     * The most recent result of a board fetch. onItemDragEnded reads its columns to build the id
     * lists it sends.
     */
    private BoardDetails boardDetails = null;
    /**
     * The item picked up when the current drag started. Its id goes into the move request when the
     * drag ends.
     */
    private BoardItem selectedItem = null;

    private View rootView, newColumnLayout;
    private BoardView boardView;
    private WBTextView boardText;
    private View boardCard;
    private CustomSwipeToRefresh swipeRefresh;

    /**
     * Set just before the camera is launched and read in the camera result callback to find the
     * file the camera wrote.
     */
    private String pendingImageName;
    /**
     * Taken from Board.isEditable in populateBoard. It gates drag, the column header menu and
     * add-item button, and the adapters' edit mode.
     */
    private boolean canEdit;
    private WBTextView emptyMessageView;
    /**
     * Index of the focused column when a header menu item was chosen. onDeleteColumnSuccess
     * removes this index.
     */
    private int editColumnIndex = 0;
    /**
     * Set to the focused column before a reload or an edit, then consumed and reset by the delayed
     * scroll in populateBoard.
     */
    private int pendingScrollColumn = -2; // -2 = no pending scroll

    /**
     * Stores the board id in the arguments bundle so it is read again when the fragment is
     * recreated.
     */
    public static BoardDetailFragment newInstance(String boardId) {
        Bundle args = new Bundle();
        args.putString("board_id", boardId);
        BoardDetailFragment fragment = new BoardDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the root view first, and setContentLayout then fills it. boardId
        // has to be read before initViews, and initViews has to finish before onViewCreated
        // triggers the first load.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_board_detail_view);
        Bundle bundle = getArguments();
        if (null != bundle) {
            boardId = bundle.getString("board_id");
        }
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*
            Register camera launcher
         */
        registerCameraLauncher();
        /*
             Register for gallery launcher
        */
        registerGalleryLauncher();
        /*
            Register board header launcher
         */
        registerBoardHeaderLauncher();
        /*
             Register board item edit launcher
         */
        registerItemEditLauncher();
        /*
            Register for take photo permission
         */
        registerPermissionLauncher();
        // The first load passes false for the loading flag. Later reloads caused by user actions
        // pass true.
        loadBoardDetails(false);
    }

    @SuppressLint("Recycle")
    private void registerGalleryLauncher() {
        // Handles a picked image. It works out a file name, copies the content into the app's
        // external files folder under that name, checks the copied size and uploads it. Any
        // exception along the way ends in the add-image error dialog.
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            try {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {

                        Uri selectedUri = data.getData();
                        String fileName = "";
                        // When the resolver reports no MIME type, the name comes from a resolved
                        // media path, or from the URI string itself when no path can be found.
                        String mimeType = requireActivity().getContentResolver().getType(selectedUri);
                        if (mimeType == null) {
                            String mediaPath = BitmapUtils.getFilePath(getActivity(), selectedUri);
                            if (mediaPath == null) {
                                fileName = FileExtensions.getFileNameFromPath(selectedUri.toString());
                            } else {
                                File f = new File(mediaPath);
                                fileName = f.getName();
                            }
                        } else {
                            Uri returnUri = data.getData();
                            // The query cursor is read only at its first row. A provider that
                            // returns no row, or no DISPLAY_NAME column, throws here, and the
                            // outer catch shows the add-image error.
                            Cursor returnCursor = requireActivity().getContentResolver().query(returnUri, null, null, null, null);
                            try {
                                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                returnCursor.moveToFirst();
                                fileName = returnCursor.getString(nameIndex);
                            } finally {
                                if (returnCursor != null) {
                                    returnCursor.close();
                                }
                            }
                        }

                        // Any name containing "svg" anywhere is rejected, for example
                        // "mysvgshot.png" as well as "logo.svg".
                        if (!fileName.contains("svg")) {
                            String path = requireActivity().getExternalFilesDir(null).toString();
                            File file = new File(path + "/" + fileName);
                            // The provider supplies the display name, so a name such as "../x.png"
                            // could resolve outside the folder. The canonical-path check rejects
                            // it before anything is written.
                            if (!isInsideFolder(new File(path), file)) {
                                showErrorDialog(R.string.invalid_format_error);
                                return;
                            }
                            // The content is copied first so that file.length() reports the real
                            // byte count used by the size check.
                            BitmapUtils.copyUriToFile(file, selectedUri, getActivity());
                            long fileSize = file.length();
                            // The limit is 20,000,000 bytes and a file of exactly that size is
                            // accepted. Anything larger shows the size error and is not uploaded.
                            if (fileSize <= 20000000L) {
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setName(fileName);
                                fileInfo.setPath(path + "/" + fileName);
                                fileInfo.setDescription(fileName);
                                fileInfo.setFile(file);
                                fileInfo.setSize(fileSize);
                                sendAddImage(fileInfo);
                            } else {
                                showErrorDialog(R.string.text_message_file_size_overflow_error);
                            }

                        } else {
                            showErrorDialog(R.string.invalid_format_error);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(R.string.add_image_error);
            }


        });
    }

    /**
     * Both paths are canonicalised, so ".." segments and links are resolved before comparing. The
     * separator is appended to the base so that a sibling such as "/files2/a" does not count as
     * inside "/files".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void registerCameraLauncher() {
        // The camera writes the full photo to pendingImageName in the external files folder. This
        // callback re-encodes that file and then uploads it when the size limit allows.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                String path = requireActivity().getExternalFilesDir(null).toString();
                File file = new File(path + "/" + pendingImageName);
                Uri photoUri = FileProvider.getUriForFile(BrilaLorApplication.getAppContext(), "com.brilalor.android.app.provider", file);

                try {
                    // The photo is decoded through the provider URI with sampling and written back
                    // over the same file as PNG. A decode that returns null ends the callback
                    // without uploading, and write failures are only logged.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromUri(BrilaLorApplication.getAppContext(), photoUri);
                    if (bitmap == null)
                        return;
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file.getAbsoluteFile());
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); // PNG is a lossless format
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The size check uses the re-encoded file, with the same 20,000,000-byte limit as
                // the gallery path.
                if (file.exists()) {
                    long fileSize = file.length();
                    if (fileSize <= 20000000L) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setName(pendingImageName);
                        fileInfo.setPath(path + "/" + pendingImageName);
                        fileInfo.setDescription(pendingImageName);
                        fileInfo.setFile(file);
                        fileInfo.setSize(fileSize);
                        sendAddImage(fileInfo);
                    } else {
                        showErrorDialog(R.string.text_message_file_size_overflow_error);
                    }

                }
            }

        });
    }

    private void registerBoardHeaderLauncher() {
        // A successful header edit also marks the hosting activity's result as OK, so the screen
        // that opened the board can tell something changed. The board is then reloaded.
        boardHeaderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                requireActivity().setResult(Activity.RESULT_OK);
                loadBoardDetails(true);
            }
        });
    }

    private void registerItemEditLauncher() {
        // A successful item edit is shown by reloading the whole board rather than patching a
        // single card.
        itemEditLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                loadBoardDetails(true);
            }
        });
    }

    private void registerPermissionLauncher() {
        // The boolean grant result goes straight to openCamera, which handles both granted and
        // denied.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::openCamera);
    }

    /**
     * This runs only as the permission request's result. When granted, it builds a fresh file name
     * and launches the camera just like the camera option in showAddImageOptions.
     */
    private void openCamera(Boolean isGranted) {
        if (isGranted) {
            String path = requireActivity().getExternalFilesDir(null).toString();
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pendingImageName = "brilalor" + System.currentTimeMillis() + ".png";
            File file = new File(path, pendingImageName);
            Uri photoUri = FileProvider.getUriForFile(BrilaLorApplication.getAppContext(), "com.brilalor.android.app.provider", file);
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraLauncher.launch(takePicture);
        } else {
            // When the platform says a rationale should be shown, the user gets a dialog whose OK
            // asks again. Otherwise only a short denial message is shown.
            boolean somePermissionForeverDenied = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.CAMERA");
            if (somePermissionForeverDenied) {

                // OK asks for the camera permission again
                DialogInterface.OnClickListener openSettingsListener = this;
                AlertDialog openSettingsDialog = DialogUtils.createDialog(requireActivity(), "", getString(R.string.camera_permission_message), getString(R.string.text_button_ok), openSettingsListener, getString(R.string.text_button_cancel), null, null);
                openSettingsDialog.show();
            } else {
                showMessage(getString(R.string.camera_permission_deny_message), 0);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            checkCameraPermission();
        }
    }

    /**
     * Sends the board_details fetch. The success callback then runs populateBoard on the UI
     * thread, which takes the parsed details from boardApi.
     */
    private void loadBoardDetails(boolean showLoading) {
        // Remember the visible column so we can scroll back after the reload
        pendingScrollColumn = boardView.getFocusedColumn();
        if (null == boardApi) {
            boardApi = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_board_Id", boardId);
        // Columns are requested at 87% of the screen width, truncated to an int. For example, 1080
        // px gives 939.6, which is sent as "939".
        params.put("column_width", String.valueOf((int) (getResources().getDisplayMetrics().widthPixels * 0.87)));
        CompositeKey compositeKey = new CompositeKey("board_view", "board_details");
        boardApi.setParams(params);
        boardApi.setKey(compositeKey);

        if (apiCallback == null) {
            createApiCallback();
        }
        boardApi.setListener(apiCallback);
        boardApi.execute(showLoading);
    }

    /**
     * Every success and error handler first checks isAdded, so results that arrive after the
     * fragment is detached change nothing. UI work is posted to the activity's UI thread because
     * results may arrive off it.
     */
    private void createApiCallback() {
        apiCallback = new EmptyResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                // The result object is cast to CompositeKey without a type check, and its second
                // part selects the handler. Actions that match no branch only hide the progress
                // indicator.
                String action = ((CompositeKey) obj).getSecond();
                if (isAdded()) {
                    if ("board_details".equals(action)) {
                        postReloadBoard();
                    } else if ("change_column".equals(action) || "sort_column".equals(action)) {
                        requireActivity().runOnUiThread(() -> onColumnChangeSuccess());
                    } else if ("delete_column".equals(action)) {
                        requireActivity().runOnUiThread(() -> onDeleteColumnSuccess());
                    } else if ("save_column".equals(action) || "update_column".equals(action)) {
                        requireActivity().runOnUiThread(() -> onSaveColumnSuccess());
                    } else if ("save_free_text".equals(action)) {
                        requireActivity().runOnUiThread(() -> onSaveFreeTextSuccess());
                    } else if ("add_image".equals(action)) {
                        requireActivity().runOnUiThread(() -> onAddImageSuccess());
                    } else if ("delete_board_item".equals(action)) {
                        requireActivity().runOnUiThread(() -> onDeleteBoardItemSuccess());
                    }
                }
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            private void onColumnChangeSuccess() {
                BoardDetailFragment.this.loadBoardDetails(true);
            }

            // Remove the deleted column; show the new column editor when no column is left
            private void onDeleteColumnSuccess() {
                // The column is removed locally by the index captured when the Delete menu item
                // was chosen, with no reload.
                boardView.removeColumn(editColumnIndex);
                columnCount -= 1;
                if (columnCount == 0) {
                    boardView.setVisibility(View.GONE);
                    newColumnLayout.setVisibility(View.VISIBLE);
                    BoardDetailFragment.this.showNewColumnEditor();
                }
            }

            private void onSaveColumnSuccess() {
                BoardDetailFragment.this.loadBoardDetails(true);
            }

            private void onSaveFreeTextSuccess() {
                BoardDetailFragment.this.closeAllEditors(false);
                BoardDetailFragment.this.loadBoardDetails(true);
            }

            // The uploaded image files are no longer needed
            private void onAddImageSuccess() {
                // Deletes every file directly inside the external files folder once the upload
                // succeeds, including copies left by earlier picks. Subfolders are only deleted if
                // they are empty, because File.delete does not recurse.
                File[] files = requireActivity().getExternalFilesDir(null).listFiles();
                Objects.requireNonNull(files);
                for (File file : files) {
                    file.delete();
                }
                BoardDetailFragment.this.closeAllEditors(false);
                BoardDetailFragment.this.loadBoardDetails(true);
            }

            private void onDeleteBoardItemSuccess() {
                BoardDetailFragment.this.loadBoardDetails(true);
            }

            @Override
            public void onError(ErrorInfo error, Object obj) {
                // Network errors get the check-internet dialog for any action. Other errors only
                // show a dialog when the object is a CompositeKey with one of the listed action
                // names.
                boolean isNetworkError = DialogUtils.isNetworkError(error);
                if (isAdded()) {
                    if (isNetworkError) {
                        requireActivity().runOnUiThread(() -> onNetworkError(obj));
                    } else {
                        if (obj instanceof CompositeKey) {
                            String action = ((CompositeKey) obj).getSecond();
                            if ("board_details".equals(action)) {
                                BoardDetailFragment.this.scheduleBoardFetchError();
                            } else if ("change_column".equals(action)) {
                                BoardDetailFragment.this.scheduleDragError();
                            } else if ("delete_column".equals(action)) {
                                BoardDetailFragment.this.scheduleDeleteColumnError();
                            } else if ("save_free_text".equals(action)) {
                                BoardDetailFragment.this.scheduleAddImageTextError();
                            } else if ("sort_column".equals(action)) {
                                BoardDetailFragment.this.scheduleDragError();
                            } else if ("add_image".equals(action)) {
                                requireActivity().runOnUiThread(() -> showAddImageErrorDialog());
                            } else if ("save_column".equals(action)) {
                                BoardDetailFragment.this.scheduleSaveBoardError();
                            } else if ("update_column".equals(action)) {
                                BoardDetailFragment.this.scheduleUpdateColumnError();
                            }
                        }
                    }
                    // The progress indicator is hidden only while the fragment is added, and this
                    // runs after the error dialog has been scheduled.
                    BoardDetailFragment.this.hideProgress();
                }
            }

            @Override
            public void onRetry() {
                if (getActivity() != null) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }

            private void onNetworkError(Object obj) {
                BoardDetailFragment.this.showCheckInternetDialog(obj);
            }

            private void showAddImageErrorDialog() {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
                dialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.add_image_error)
                        .setPositiveButton((dialog, id) -> dialog.dismiss());
                dialogBuilder.show();
            }
        };
    }

    /**
     * Gives every view in the tree a touch listener that closes open editors, so tapping anywhere
     * else on the board commits nothing and closes the editor. EditTexts are skipped so tapping
     * into an editor does not close it. setOnTouchListener replaces any touch listener a view
     * already had. Views added after this runs, such as a column added by onAddColumn(), have no listener
     * until the next populateBoard.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListenersRecursive(View view) {
        // EditTexts are skipped so that touching an open editor does not close it.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> onBoardTouch(v, event));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setTouchListenersRecursive(innerView);
            }
        }

    }

    /**
     * The add_image button is exempt because its action depends on the open add-item editor:
     * sendAddImage later reads addAiEditText for the description. Returning false lets the touch
     * continue to the view's normal handling.
     */
    private boolean onBoardTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.add_image) {
            closeAllEditors(false);
        }

        return false;
    }

    /**
     * Only one editor is closed per call, and an open title editor takes priority over the
     * add-item field. keepKeyboard is true when the back key has already dismissed the keyboard.
     */
    private void closeAllEditors(boolean keepKeyboard) {
        if (!keepKeyboard) {
            DialogUtils.hideKeyboard(boardView);
        }

        if (null != editColumnTitle) {
            editColumnTitle.setVisibility(View.GONE);
            columnTitleView.setVisibility(View.VISIBLE);
            editColumnTitle = null;
            columnTitleView = null;
        } else if (null != addAiEditText) {
            addAiEditText.setText("");
            addAiImageLayout.setVisibility(View.VISIBLE);
            addAiLayout.setVisibility(View.GONE);
            addAiEditText = null;
            addAiLayout = null;
            addAiImageLayout = null;
        }
    }

    private void initViews() {
        if (getActivity() != null) {
            // The keyboard listener only toggles the title editor's cursor. It shows the cursor
            // while the keyboard is up and hides it otherwise.
            DialogHelper.setKeyboardListener(getActivity(), this::onKeyboardVisibility);
        }

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);

        boardText = rootView.findViewById(R.id.board_text);
        boardCard = rootView.findViewById(R.id.card);
        // The header card stays hidden until populateBoard has board details to show.
        boardCard.setVisibility(View.GONE);

        boardCard.setOnClickListener(this::openBoardHeaderDetails);

        newColumnLayout = rootView.findViewById(R.id.new_column_layout);

        boardView = rootView.findViewById(R.id.boardView);
        emptyMessageView = rootView.findViewById(R.id.emptyListMessage);

        // Columns snap to the centre while scrolling and dragging, except in landscape, and a
        // dragged card jumps to the touch point.
        boardView.setSnapToColumnsWhenScrolling(true);
        boardView.setSnapToColumnWhenDragging(true);
        boardView.setSnapDragItemToTouch(true);
        boardView.setCustomDragItem(new BoardDragItem(getActivity(), R.layout.visual_board_detail_item));
        boardView.setSnapToColumnInLandscape(false);
        boardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);

        // Only the start and end of a drag are handled. Reporting a drop to the server depends on
        // the fields captured here.
        boardView.setBoardListener(new BoardView.BoardListenerAdapter() {
            @Override
            public void onItemDragStarted(int column, int row) {
                // Swipe refresh is turned off for the length of a drag so vertical finger movement
                // does not start a reload. onItemDragEnded turns it back on.
                swipeRefresh.setEnabled(false);
                VisualBoardAdapter adapter = (VisualBoardAdapter) boardView.getRecyclerView(column).getAdapter();
                if (adapter != null) {
                    selectedItem = adapter.getItem(row);
                }
            }

            @Override
            public void onItemChangedPosition(int column, int row, int toColumn, int toRow) {
            }

            @Override
            public void onItemChangedColumn(int column, int row) {
            }

            @Override
            public void onItemDragEnded(int toColumn, int toRow, int fromColumn, int fromRow) {

                swipeRefresh.setEnabled(true);
                BoardDetailFragment.this.fromColumn = fromColumn;
                BoardDetailFragment.this.toColumn = toColumn;
                BoardDetailFragment.this.toItem = toRow;
                BoardDetailFragment.this.fromItem = fromRow;

                // A move across columns sends the target and source column ids (taken from the
                // header view tags) along with an id list. If either header view or the columns
                // data is missing, the drop is not reported.
                if (toColumn != fromColumn) {
                    if (boardView.getHeaderView(toColumn) == null || boardView.getHeaderView(fromColumn) == null) {
                        return;
                    }
                    String toColumnId = (String) boardView.getHeaderView(toColumn).getTag();
                    String fromColumnId = (String) boardView.getHeaderView(fromColumn).getTag();
                    ArrayList<ListItem> columnList = boardDetails.getColumns();
                    if (columnList == null || columnList.size() <= 0 || fromColumn >= columnList.size()) {
                        return;
                    }
                    // The id list is built from the children of the column at fromColumn, with the
                    // selected id inserted before index fromRow. For example, children [a, b, c]
                    // and fromRow 1 give [a, sel, b, c]. An empty column gives just [sel].
                    TaskGroup columnOfToColumn = (TaskGroup) columnList.get(fromColumn);
                    ArrayList<String> idList = new ArrayList<>();
                    if (columnOfToColumn != null && columnOfToColumn.getChildren() != null && columnOfToColumn.getChildren().size() > 0) {
                        for (int col = 0; col < columnOfToColumn.getChildren().size(); col++) {
                            if (col == fromRow) {
                                idList.add(selectedItem.getId());
                            }
                            idList.add(columnOfToColumn.getChildren().get(col).getId());
                        }
                    } else {
                        idList.add(selectedItem.getId());
                    }

                    changeColumn(toColumnId, fromColumnId, selectedItem.getId(), idList);
                } else {
                    // A move within one column sends a sort request with the column's children
                    // list from boardDetails, which sortColumnItems reorders in place.
                    if (fromItem != toRow) {
                        if (boardView.getHeaderView(toColumn) == null || boardView.getHeaderView(fromColumn) == null) {
                            return;
                        }
                        String columnId = (String) boardView.getHeaderView(toColumn).getTag();
                        ArrayList<ListItem> columnList = boardDetails.getColumns();
                        if (columnList == null || columnList.size() <= 0 || toColumn >= columnList.size()) {
                            return;
                        }
                        TaskGroup columnData = (TaskGroup) columnList.get(toColumn);
                        if (columnData != null && columnData.getChildren() != null) {
                            sortColumnItems(columnId, columnData.getChildren(), toRow, fromItem);
                        }
                    } else {
                        // A drop at its starting row is replayed through moveDraggedItem on the UI
                        // thread, and nothing is sent to the server.
                        scheduleMoveItem();
                    }
                }
            }
        });
    }

    /**
     * Reorders the given list in place and sends the whole list as id_list. Removing at fromItem
     * and inserting at toItem with [A, B, C], fromItem 0 and toItem 2 gives [B, C] and then [B, C,
     * A]. An index outside the list throws IndexOutOfBoundsException.
     */
    private void sortColumnItems(String columnId, ArrayList<ListItem> list, int fromItem, int toItem) {
        if (null == boardApi) {
            boardApi = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("column_id", columnId);
        params.put("key_board_Id", boardId);

        ListItem item = list.get(fromItem);
        list.remove(fromItem);
        list.add(toItem, item);

        params.put("id_list", list);
        CompositeKey compositeKey = new CompositeKey("board_view", "sort_column");
        boardApi.setParams(params);
        boardApi.setKey(compositeKey);
        if (apiCallback == null) {
            createApiCallback();
        }
        boardApi.setListener(apiCallback);
        boardApi.execute(true);
    }

    /**
     * The first id is sent as column_id and the second as new_column_id, together with the moved
     * item's id and the full id list.
     */
    private void changeColumn(String columnId, String fromColumnId, String itemId, ArrayList<String> list) {
        if (null == boardApi) {
            boardApi = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_board_Id", boardId);
        params.put("column_id", columnId);
        params.put("new_column_id", fromColumnId);
        params.put("item_id", itemId);
        params.put("id_list", list);
        CompositeKey compositeKey = new CompositeKey("board_view", "change_column");
        boardApi.setParams(params);
        boardApi.setKey(compositeKey);
        if (apiCallback == null) {
            createApiCallback();
        }
        boardApi.setListener(apiCallback);
        boardApi.execute(true);
    }

    /**
     * Rebuilds the board from scratch using the details boardApi parsed. If there are no details,
     * the current columns stay as they are, but the pending scroll still runs.
     */
    private void populateBoard() {
        DialogUtils.hideKeyboard(rootView);

        if (null != boardApi) {
            boardDetails = boardApi.getBoardDetails();

            if (boardDetails != null) {
                emptyMessageView.setVisibility(View.GONE);
                boardCard.setVisibility(View.VISIBLE);

                // Index 0 is removed columnCount times because each removal shifts the next column
                // to index 0. clearBoard then resets the board view.
                for (int i = 0; i < columnCount; i++) {
                    boardView.removeColumn(0);
                }
                columnCount = 0;
                boardView.clearBoard();

                Board board = boardDetails.getBoard();

                // If the details contain no board, canEdit keeps the value from the previous load.
                if (board != null) {
                    boardText.setText(board.getName());
                    canEdit = board.isEditable();
                }

                if (boardDetails.getColumns() != null && boardDetails.getColumns().size() > 0) {
                    boardView.setVisibility(View.VISIBLE);
                    newColumnLayout.setVisibility(View.GONE);
                    int size = boardDetails.getColumns().size();
                    // Each column goes through addColumnView, which gives every item its own id
                    // from the static counter and raises columnCount again from 0.
                    for (int i = 0; i < size; i++) {
                        addColumnView((TaskGroup) boardDetails.getColumns().get(i), false);
                    }
                    if (canEdit) {
                        boardView.setDragEnabled(true);
                    } else {
                        boardView.setDragEnabled(false);
                    }
                    ((BoardDetailsActivity) requireActivity()).setCanAddColumn(canEdit);
                } else {
                    ((BoardDetailsActivity) requireActivity()).setCanAddColumn(false);
                    if (canEdit) {
                        boardView.setVisibility(View.GONE);
                        newColumnLayout.setVisibility(View.VISIBLE);
                        showNewColumnEditor();
                    } else {
                        boardView.setVisibility(View.GONE);
                        newColumnLayout.setVisibility(View.GONE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }
                }
                // Listeners are attached again after each rebuild so the new column headers and
                // cards also close editors on touch.
                setTouchListenersRecursive(rootView);
            }
        }

        // Scroll back to the column that was in view before the reload
        if (pendingScrollColumn != -2) {
            // The scroll waits 200 ms so the columns just added are laid out before BoardView
            // scrolls to one of them.
            new Handler().postDelayed(() -> {
                boardView.scrollToColumn(pendingScrollColumn, true);
                pendingScrollColumn = -2;
            }, 200);
        }
    }

    /**
     * Used when the board has no columns. It reuses the static new-column layout, clears any
     * earlier text and opens its title field.
     */
    private void showNewColumnEditor() {
        final WBEditText newColumn = newColumnLayout.findViewById(R.id.et_column_title);

        newColumn.setText("");
        newColumn.setOnEditorActionListener((v, actionId, event) -> onFirstColumnEditorAction(v, actionId, event));
        // Focus and keyboard are requested in a post so they run after the editor is attached and
        // laid out.
        newColumn.post(() -> this.focusColumnTitleEditor(newColumn));
    }

    /**
     * Accepts the keyboard's Done action, or a key-down with IME_NULL as sent by a hardware Enter
     * key. The empty id makes saveColumn send a save_column request. Returning true consumes every
     * editor action, including unrelated ones.
     */
    private boolean onFirstColumnEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (!TextUtils.isEmpty(v.getText()
                        .toString())) {
                DialogUtils.hideKeyboard(v);
                saveColumn("", v.getText()
                        .toString());
            } else {
                showMessage("Column name cannot be empty", 0);
            }
        }
        return true;
    }

    private void focusColumnTitleEditor(WBEditText newColumn) {
        newColumn.requestFocusFromTouch();
        InputMethodManager lManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(newColumn, 0);
    }

    /**
     * A new column gets an empty adapter, a title editor header and an empty tag, and the board
     * then scrolls to it. Since columnCount rises after the add, the scroll target is the new
     * column's index; with 3 columns it is 3.
     */
    private void addColumnView(TaskGroup taskGroup, boolean isNewColumn) {
        ArrayList pairs = new ArrayList<>();
        if (isNewColumn) {

            VisualBoardAdapter visualBoardAdapter = new VisualBoardAdapter(getActivity(), pairs, R.id.item_layout, true, this, canEdit);
            final View header = View.inflate(getActivity(), R.layout.new_column, null);
            setupNewColumnInput(header);
            header.setTag("");
            boardView.addColumn(visualBoardAdapter, header, null, false);
            boardView.scrollToColumn(columnCount, false);
        } else {
            if (null != taskGroup.getChildren()) {
                int size = taskGroup.getChildren().size();
                for (int i = 0; i < size; i++) {
                    // The static counter makes each Pair id unique across reloads and instances.
                    // The adapter receives (id, item) pairs.
                    long id = nextColumnKey++;
                    ListItem listItem = taskGroup.getChildren().get(i);
                    Pair item = new Pair(id, listItem);
                    pairs.add(item);
                }
            }
            VisualBoardAdapter visualBoardAdapter = new VisualBoardAdapter(getActivity(), pairs, R.id.item_layout, true, this, canEdit);
            final View header = View.inflate(getActivity(), R.layout.board_column_header, null);
            bindColumnHeader(header, taskGroup);
            header.setTag(taskGroup.getId());
            boardView.addColumn(visualBoardAdapter, header, null, false);
        }
        columnCount += 1;
    }

    /**
     * Fills a column header with its title, color and edit controls. The popup and parent layout
     * are stored as tags on the menu icon so that the static click handler can find them.
     */
    private void bindColumnHeader(final View header, TaskGroup column) {

        final RelativeLayout parentButton = header.findViewById(R.id.column_parent);
        WBTextView columnTitle = header.findViewById(R.id.text_column_title);

        columnTitle.setText(column.getGroupName());
        final ImageView overFlowMenu = header.findViewById(R.id.overFlowMenu);
        overFlowMenu.setTag(R.integer.tag_column_parent, parentButton);

        // The column's owner string is parsed as a color, and Color.parseColor throws
        // IllegalArgumentException for text it cannot parse. An empty owner gets the fixed default
        // color.
        if (!TextUtils.isEmpty(column.getOwner())) {
            parentButton.setBackgroundColor(Color.parseColor(column.getOwner()));
        } else {
            parentButton.setBackgroundColor(Color.parseColor("#184967"));
        }

        RelativeLayout addAiImageLayout = header.findViewById(R.id.add_ai_image_layout);

        if (canEdit) {
            overFlowMenu.setVisibility(View.VISIBLE);
            addAiImageLayout.setVisibility(View.VISIBLE);

            setupColumnMenu(overFlowMenu);

            // The menu opens the popup built by setupColumnMenu. The add-item button opens the
            // inline text field in whichever column has focus.
            overFlowMenu.setOnClickListener(BoardDetailFragment::onColumnMenuClick);
            addAiImageLayout.setOnClickListener(this::showAddAiInput);
        } else {
            overFlowMenu.setVisibility(View.GONE);
            addAiImageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The item texts set here are the same strings onColumnMenuItem compares against, so renaming
     * one here breaks its action unless both change.
     */
    private void setupColumnMenu(ImageView overFlowMenu) {
        ColumnActionPopup popup = new ColumnActionPopup(getActivity());
        overFlowMenu.setTag(popup);

        ActionMenuItem edit = new ActionMenuItem("Edit Name");
        popup.addItem(edit);

        ActionMenuItem delete = new ActionMenuItem("Delete");
        popup.addItem(delete);

        // The position is turned back into the item's text, so actions are matched by label rather
        // than by index.
        popup.setActionListener(position -> onColumnMenuItem(popup, position));
    }

    /**
     * Wires the title editor in a freshly added column header. Done saves a new column; there is
     * no back-key handler for this editor.
     */
    private void setupNewColumnInput(View view) {
        final WBEditText newColumn = view.findViewById(R.id.et_column_title);
        newColumn.requestFocus();
        newColumn.post(() -> showKeyboardFor(newColumn));
        newColumn.setOnEditorActionListener((v, actionId, event) -> onNewColumnEditorAction(v, actionId, event));
    }

    private void showKeyboardFor(WBEditText newColumn) {
        InputMethodManager lManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(newColumn, 0);
    }

    /**
     * Static, so it reads everything it needs from tags set in bindColumnHeader. When no popup tag
     * is present, it does nothing.
     */
    private static void onColumnMenuClick(View view) {
        ColumnActionPopup actionPopup = (ColumnActionPopup) view.getTag();
        RelativeLayout parent = (RelativeLayout) view.getTag(R.integer.tag_column_parent);

        if (actionPopup != null) {
            actionPopup.showAnchoredTo(parent);
        }
    }

    /**
     * The column is taken from the current focus, not from the header whose menu was tapped. The
     * focused index is stored for onDeleteColumnSuccess.
     */
    private void onColumnMenuItem(ColumnActionPopup popup, int position) {
        editColumnIndex = boardView.getFocusedColumn();
        String menuItem = popup.getItemText(position);
        View view = boardView.getHeaderView(editColumnIndex);
        if (view != null) {
            if (menuItem.equals("Edit Name")) {
                startEditColumnName(view);
            } else if (menuItem.equals("Delete")) {
                deleteColumn((String) view.getTag());
            }
        }
    }

    /**
     * Opens the inline title editor over the focused column's header. Its field references are
     * what closeAllEditors and onColumnTitleEditorAction use later.
     */
    private void startEditColumnName(View view) {
        // Remember which column was in view so we can scroll back after re-render
        pendingScrollColumn = boardView.getFocusedColumn();
        // Close any other open editors first
        closeAllEditors(false);

        editColumnTitle = view.findViewById(R.id.et_column_title);
        editColumnTitle.setCursorVisible(false);
        editColumnTitle.setVisibility(View.VISIBLE);
        columnTitleView = view.findViewById(R.id.text_column_title);
        // Clearing and then appending leaves the cursor at the end of the current title.
        editColumnTitle.setText("");
        editColumnTitle.append(columnTitleView.getText()
             .toString());
        columnTitleView.setVisibility(View.GONE);
        // The back key closes the editor while keeping the keyboard state, since the system is
        // already handling the keyboard.
        editColumnTitle.setKeyImeChangeListener((keyCode, event) -> onTitleKeyBack(keyCode, event));
        editColumnTitle.setOnEditorActionListener((v, actionId, event) -> onColumnTitleEditorAction(v, actionId, event));
        editColumnTitle.post(() -> this.focusColumnTitle());
    }

    private void focusColumnTitle() {
        editColumnTitle.requestFocusFromTouch();
        InputMethodManager lManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(editColumnTitle, 0);
    }

    /**
     * Only the back key closes the editor; other IME key events are ignored.
     */
    private void onTitleKeyBack(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeAllEditors(true);
        }
    }

    /**
     * Saving an unchanged title only closes the editor and sends nothing. A changed title goes to
     * saveColumn with the focused column's id, which produces update_column.
     */
    private boolean onColumnTitleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (!TextUtils.isEmpty(v.getText()
                        .toString())) {
                if (columnTitleView.getText()
                        .toString()
                        .equals(v.getText()
                                .toString())) {
                    // Title unchanged
                    closeAllEditors(false);
                } else {
                    int position = boardView.getFocusedColumn();
                    String columnId = (String) boardView.getHeaderView(position).getTag();
                    saveColumn(columnId, Objects.requireNonNull(editColumnTitle.getText())
                            .toString());
                }
            } else {
                showMessage("Column name cannot be empty", 0);
            }
        }
        return true;
    }

    /**
     * Adds a text-only item to a column. The empty item_id marks it as a new item, and on success
     * the editors close and the board reloads.
     */
    private void saveFreeText(String content, String columnId) {
        // Remember the current column so we can scroll back after the reload
        pendingScrollColumn = boardView.getFocusedColumn();
        if (null == boardApi) {
            boardApi = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("column_id", columnId);
        params.put("description", content);
        params.put("item_id", "");
        CompositeKey compositeKey = new CompositeKey("board_view", "save_free_text");
        boardApi.setParams(params);
        boardApi.setKey(compositeKey);
        if (apiCallback == null) {
            createApiCallback();
        }
        boardApi.setListener(apiCallback);
        boardApi.execute(true);
    }

    /**
     * Used both for creating and renaming a column. An empty id selects save_column and any other
     * id selects update_column, and both reload the board on success.
     */
    private void saveColumn(String columnId, String title) {
        DialogUtils.hideKeyboard(boardView);
        if (null == boardApi) {
            boardApi = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("column_name", title);
        params.put("column_id", columnId);
        params.put("key_board_Id", boardId);
        CompositeKey compositeKey = TextUtils.isEmpty(columnId) ? new CompositeKey("board_view", "save_column") : new CompositeKey("board_view", "update_column");
        boardApi.setKey(compositeKey);
        boardApi.setParams(params);
        if (apiCallback == null) {
            createApiCallback();
        }
        boardApi.setListener(apiCallback);
        boardApi.execute(true);
    }

    /**
     * Same acceptance rules as onFirstColumnEditorAction, but the keyboard is hidden only inside
     * saveColumn.
     */
    private boolean onNewColumnEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (!TextUtils.isEmpty(v.getText()
                        .toString())) {
                saveColumn("", v.getText()
                        .toString()); // empty id = new column
            } else {
                showMessage("Column name cannot be empty", 0);
            }
        }
        return true;
    }

    /**
     * On success the column is removed locally by onDeleteColumnSuccess, and the board is not
     * reloaded.
     */
    private void deleteColumn(String columnId) {
        if (null == boardApi) {
            boardApi = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("column_id", columnId);
        params.put("key_board_Id", boardId);
        CompositeKey compositeKey = new CompositeKey("board_view", "delete_column");
        boardApi.setParams(params);
        boardApi.setKey(compositeKey);
        if (apiCallback == null) {
            createApiCallback();
        }
        boardApi.setListener(apiCallback);
        boardApi.execute(true);
    }

    /**
     * The header is looked up by the focused column, not from the tapped view. The field
     * references set here are what closeAllEditors, onAddAiEditorAction and sendAddImage rely on.
     */
    private void showAddAiInput(View view) {
        View parent = boardView.getHeaderView(boardView.getFocusedColumn());
        addAiImageLayout = parent.findViewById(R.id.add_ai_image_layout);
        addAiLayout = parent.findViewById(R.id.add_ai_layout);
        addAiEditText = parent.findViewById(R.id.et_add_ai);
        ImageView addImage = parent.findViewById(R.id.add_image);

        // The image button belongs to the open add-item layout, so an image can be added only
        // while this editor is open.
        addImage.setOnClickListener(this::onAddImageClick);

        addAiImageLayout.setVisibility(View.GONE);
        addAiLayout.setVisibility(View.VISIBLE);
        addAiEditText.setKeyImeChangeListener((keyCode, event) -> onAddAiKeyBack(keyCode, event));
        addAiEditText.setOnEditorActionListener((v, actionId, event) -> onAddAiEditorAction(v, actionId, event));
        addAiEditText.post(() -> this.focusAddAiText());
    }

    private void focusAddAiText() {
        addAiEditText.requestFocusFromTouch();
        InputMethodManager lManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(addAiEditText, 0);
    }

    private void onAddAiKeyBack(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeAllEditors(true);
        }
    }

    /**
     * Sends the typed text for the focused column through saveFreeText. Empty text shows a message
     * and sends nothing.
     */
    private boolean onAddAiEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (!TextUtils.isEmpty(v.getText()
                        .toString())) {
                int position = boardView.getFocusedColumn();
                String columnId = (String) boardView.getHeaderView(position).getTag();
                saveFreeText(v.getText()
                         .toString(),
                        columnId);
            } else {
                showMessage("Text cannot be empty", 0);
            }
        }

        return true;
    }

    private void onAddImageClick(View v) {
        showAddImageOptions();
    }

    /**
     * The two options map to the switch below: index 0 is the camera and index 1 is file browsing.
     */
    private void showAddImageOptions() {

        if (getActivity() == null) {
            return;
        }

        CharSequence[] options = {getString(R.string.text_option_camera_image), getString(R.string.text_option_browse_files)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.text_option_select)).setItems(options, (dialog, which) -> {
            switch (which) {
                case 0: { // open camera

                    // Without the permission, checkCameraPermission starts the request and returns
                    // false. The camera is then launched from openCamera once the result arrives.
                    if (checkCameraPermission()) {
                        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String path = getActivity().getExternalFilesDir(null).toString();
                        // Name format: "brilalor", the current time in milliseconds, then ".png".
                        // The camera callback reads this field to find the file.
                        pendingImageName = "brilalor" + System.currentTimeMillis() + ".png";
                        File file = new File(path, pendingImageName);
                        Uri photoUri = FileProvider.getUriForFile(BrilaLorApplication.getAppContext(), "com.brilalor.android.app.provider", file);
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                        cameraLauncher.launch(takePicture);
                    }

                    break;
                }
                case 1: { // open gallery
                    // Browsing asks for any openable image type. The result is handled by the
                    // gallery launcher.
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    galleryLauncher.launch(galleryIntent);
                    break;
                }
                default: {
                    break;
                }
            }

        });
        builder.show();
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request,
     * whose result goes to openCamera.
     */
    private boolean checkCameraPermission() {
        int permission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.CAMERA);
            return false;
        }
        return true;
    }

    /**
     * Uploads one image through the separate attachment request while sharing apiCallback. Its
     * key's action is "add_image", so the callback's add_image branches handle it.
     */
    private void sendAddImage(FileInfo fileInfo) {
        // Remember the current column so we can scroll back after the reload
        pendingScrollColumn = boardView.getFocusedColumn();
        DialogUtils.hideKeyboard(boardView);

        BaseRequest uploadRequest = (AttachmentUploadRequest) DataFactory.getInstance(DataFactory.DataType.ATTACHMENT);
        CompositeKey compositeKey = new CompositeKey("type_ai", "add_image");
        HashMap<String, Object> params = new HashMap<>();
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(fileInfo);
        int position = boardView.getFocusedColumn();
        String columnId = (String) boardView.getHeaderView(position).getTag();
        // The add-item text becomes the image description, so addAiEditText must still be open
        // when the picker or camera returns. onBoardTouch leaves it open when the add_image button
        // is tapped.
        String itemName = Objects.requireNonNull(addAiEditText.getText())
                .toString();
        params.put("attachment_list", files);
        params.put("description", itemName);
        params.put("column_id", columnId);
        params.put("item_id", "");

        uploadRequest.setParams(params);
        uploadRequest.setKey(compositeKey);
        if (apiCallback == null) {
            createApiCallback();
        }
        uploadRequest.setListener(apiCallback);
        uploadRequest.execute(true);
    }

    /**
     * The index of the hosting activity is passed along so the header screen gets the same
     * "from_index" value.
     */
    private void openBoardHeaderDetails(View view) {
        Intent intent = new Intent(getActivity(), BoardHeaderDetailsActivity.class);
        intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
        boardHeaderLauncher.launch(intent);
    }

    /**
     * The spinner is stopped at once. The reload shows its own loading state because it passes
     * true.
     */
    @Override
    public void onRefresh() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
            loadBoardDetails(true);
        }
    }

    /**
     * Called by the adapter for an item card, and a successful delete reloads the board.
     */
    @Override
    public void onDeleteBoard(String itemId) {
        if (null == boardApi) {
            boardApi = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("item_id", itemId);
        params.put("key_board_Id", boardId);
        CompositeKey compositeKey = new CompositeKey("board_view", "delete_board_item");
        boardApi.setParams(params);
        boardApi.setKey(compositeKey);
        if (apiCallback == null) {
            createApiCallback();
        }
        boardApi.setListener(apiCallback);
        boardApi.execute(true);
    }

    /**
     * The item goes to the edit screen as the "model" extra. A successful edit reloads the board
     * through itemEditLauncher.
     */
    @Override
    public void onEditBoard(ListItem itemContents) {
        Intent intent = new Intent(getActivity(), BoardItemEditActivity.class);
        intent.putExtra("model", itemContents);
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        itemEditLauncher.launch(intent);
    }

    // Adds an empty column with a title editor
    public void onAddColumn() {
        // addColumnView raises columnCount for the new column, which populateBoard later removes
        // along with the others.
        boardView.clearBoard();
        addColumnView(new TaskGroup(), true);
    }

    /**
     * Only the title editor is affected; the add-item field keeps its default cursor.
     */
    private void onKeyboardVisibility(boolean visible) {
        if (visible) {
            if (null != editColumnTitle) {
                editColumnTitle.setCursorVisible(true);
            }
        } else {
            if (null != editColumnTitle) {
                editColumnTitle.setCursorVisible(false);
            }
        }
    }

    /*
        Schedule handles errors onto UI thread
    */
    private void scheduleBoardFetchError() {
        // This one checks for an attached activity. The other schedule methods below use
        // requireActivity, which throws IllegalStateException when the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::showBoardFetchError);
        }
    }

    private void scheduleDeleteColumnError() {
        requireActivity().runOnUiThread(this::showDeleteColumnError);
    }

    /**
     * Used when a drag ends on its own row, after a drag error dialog, and when the check-internet
     * dialog closes after a failed change_column.
     */
    private void scheduleMoveItem() {
        requireActivity().runOnUiThread(this::moveDraggedItem);
    }

    private void scheduleDragError() {
        requireActivity().runOnUiThread(this::showDragItemError);
    }

    private void scheduleSaveBoardError() {
        requireActivity().runOnUiThread(this::showSaveBoardError);
    }

    private void scheduleUpdateColumnError() {
        requireActivity().runOnUiThread(this::showUpdateColumnError);
    }

    private void scheduleAddImageTextError() {
        requireActivity().runOnUiThread(this::showAddImageTextError);
    }

    private void showCheckInternetDialog(Object obj) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton((dialog, id) -> {
                    dialog.dismiss();
                    // Only a failed cross-column move is replayed after the dialog. Other actions
                    // just close it.
                    if (obj instanceof CompositeKey) {
                        String action = ((CompositeKey) obj).getSecond();
                        if ("change_column".equals(action)) {
                            scheduleMoveItem();
                        }
                    }
                });
        dialogBuilder.show();
    }

    private void showBoardFetchError() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.error_fetch_visual_board_detail)
                .setPositiveButton(this::onBoardFetchErrorClosed);
        dialogBuilder.show();
    }

    /**
     * The empty state is shown only when the board has no columns, so a failed reload leaves
     * previously loaded columns visible.
     */
    private void onBoardFetchErrorClosed(DialogInterface dialog, int id) {
        dialog.dismiss();
        // Show the empty message when no column could be loaded
        if (boardView.getColumnCount() == 0) {
            boardView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
            boardCard.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the item at the stored from-position to the stored to-position, with animation.
     */
    private void moveDraggedItem() {
        boardView.moveItem(fromColumn, fromItem, toColumn, toItem, true);
    }

    private void showDragItemError() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.error_drag_board_column_item)
                .setPositiveButton(this::onDragErrorDismissed);
        dialogBuilder.show();
    }

    /**
     * The move is replayed before the dialog closes.
     */
    private void onDragErrorDismissed(DialogInterface dialog, int id) {
        scheduleMoveItem();
        dialog.dismiss();
    }

    private void showDeleteColumnError() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.error_delete_board_column)
                .setPositiveButton(BoardDetailFragment::dismissDeleteBoardError);
        dialogBuilder.show();
    }

    private static void dismissDeleteBoardError(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void showSaveBoardError() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.error_save_board_column)
                .setPositiveButton(BoardDetailFragment::dismissSaveBoardError);
        dialogBuilder.show();
    }

    private static void dismissSaveBoardError(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * The add-item editor closes before the error appears, so its text is discarded.
     */
    private void showAddImageTextError() {
        closeAllEditors(false);
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.error_add_image_text_to_column)
                .setPositiveButton(BoardDetailFragment::dismissColumnImageError);
        dialogBuilder.show();
    }

    private static void dismissColumnImageError(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Takes a string resource id and shows it with the app name as title and one dismiss button.
     */
    private void showErrorDialog(int message) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.app_name).setMessage(message).setPositiveButton(
                BoardDetailFragment::dismissGenericError);
        builder.show();
    }

    private static void dismissGenericError(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * The title editor closes when the dialog is dismissed, so the header shows the title text it
     * had before editing.
     */
    private void showUpdateColumnError() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.error_update_column)
                .setPositiveButton((aDialog, id) -> {
                    aDialog.dismiss();
                    closeAllEditors(false);
                });
        dialogBuilder.show();
    }

    /**
     * populateBoard touches views, so it is posted to the UI thread from the success callback.
     */
    private void postReloadBoard() {
        requireActivity().runOnUiThread(this::populateBoard);
    }

    /**
     * Draws the floating card while an item is dragged. It copies the touched card's color,
     * content and elevation and animates elevation up on start and back down on drop.
     */
    private static class BoardDragItem extends DragItem {
        BoardDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CardView clickedCard = clickedView.findViewById(R.id.card);
            dragView.findViewById(R.id.card).setBackgroundColor(getBackgroundColor(clickedCard));
            // The item's HTML is read from the description view's tag, not from the editor, and
            // rendered into the drag view's own editor.
            String html = (String) ((RichEditor) clickedView.findViewById(R.id.description)).getTag();
            ((RichEditor) dragView.findViewById(R.id.description)).setHtml(html);
            CardView dragCard = dragView.findViewById(R.id.card);
            dragCard.setMaxCardElevation(40.0F);
            dragCard.setCardElevation(clickedCard.getCardElevation());
            dragCard.setForeground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(),
                    R.drawable.card_view_drag_foreground));
        }

        @Override
        public void onEndDragAnimation(View dragView) {
            CardView dragCard = dragView.findViewById(R.id.card);
            ObjectAnimator animator = ObjectAnimator.ofFloat(dragCard, "CardElevation",
                    dragCard.getCardElevation(), 6.0F);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(250L);
            animator.start();
        }

        // Sizes the drag view like the clicked view, allowing for the card padding difference
        @Override
        public void onMeasureDragView(View clickedView, View dragView) {
            CardView dragCard = dragView.findViewById(R.id.card);
            CardView clickedCard = clickedView.findViewById(R.id.card);
            // For example, drag padding of 10 + 10 against clicked padding of 4 + 4 gives
            // widthDiff 12, so a 300 px card becomes a 312 px drag view. Height is adjusted the
            // same way.
            int widthDiff = dragCard.getPaddingLeft() - clickedCard.getPaddingLeft() + dragCard.getPaddingRight() - clickedCard.getPaddingRight();
            int heightDiff = dragCard.getPaddingTop() - clickedCard.getPaddingTop() + dragCard.getPaddingBottom() - clickedCard.getPaddingBottom();
            int width = clickedView.getMeasuredWidth() + widthDiff;
            int height = clickedView.getMeasuredHeight() + heightDiff;
            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            dragView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }

        /**
         * When a drag starts, the elevation eases up to 40, the maximum set in onBindDragView,
         * over 250 ms.
         */
        @Override
        public void onStartDragAnimation(View dragView) {
            CardView dragCard = dragView.findViewById(R.id.card);
            ObjectAnimator animator = ObjectAnimator.ofFloat(dragCard, "CardElevation",
                    dragCard.getCardElevation(), 40.0F);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(250L);
            animator.start();
        }

        /**
         * Only a plain ColorDrawable background gives a color. Any other background gives -1 as
         * the fallback color.
         */
        public int getBackgroundColor(View view) {
            return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor()
                    : -1;
        }
    }

}
