/*
 * Edits one board item passed in the intent as the serialized "model" extra, either by saving its
 * rich-text description or by uploading a camera or picked image to the item's column. A text save
 * sends the column id, item id and description under the "save_free_text" key through the board
 * data handler. An image is first placed in the app's external files folder and capped at
 * 20,000,000 bytes, then sent with the current description under the "add_image" key through the
 * attachment request. Both requests share one listener that tells them apart by the key's second
 * part. Camera capture may first need the CAMERA permission; it then continues in
 * onRequestPermissionsResult.
 */
package com.brilalor.android.app.boards;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import ai.history.AttachmentUploadRequest;

import app.board2.BoardDataHandler;
import app.board2.BoardItem;

import app.request.CompositeKey;
import app.request.DialogUtils;

import app.model.FileInfo;

import app.util.BitmapUtils;

import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.callback.EmptyResponseListener;

import app.service.DataFactory;

import files.FileExtensions;

import keyboard.DialogHelper;

import androidx.activity.result.contract.ActivityResultContracts;

import dialog.AlertDialogBuilder;

import androidx.core.app.ActivityCompat;

/**
 * @class Board Item Edit Activity
 * @description Display a column item (free text or image) for edit.
 * @extends WBSuperActivity
 */

public class BoardItemEditActivity extends WBSuperActivity
        implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 29;

    /**
     * Null when the intent lacks the "model" extra; loadDescription then leaves the editor empty.
     */
    private BoardItem item;
    private RichEditor descriptionEditor;
    private String description;
    /**
     * One listener handles both the text save and the image upload, and tells them apart by the
     * key's second part.
     */
    private ResponseListener saveListener;
    private boolean descriptionChanged;
    private ActivityResultLauncher<Intent> galleryLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    /**
     * Chosen just before the camera is launched; handleCameraResult rebuilds the same path from
     * it, so it must be set before every launch.
     */
    private String imageFileName;

    /**
     * Detached while loadDescription fills the editor, so loaded content does not set
     * descriptionChanged.
     */
    private final RichEditor.OnTextChangeListener descriptionListener =
            new RichEditor.OnTextChangeListener() {
                @Override
                public void onTextChange(String text) {
                    description = text;
                    descriptionChanged = true;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_board_item_edit);
        // Must run before loadDescription, which reads the item.
        loadItemFromIntent();
        setupToolbar();
        initViews();
        loadDescription();
        // registerForActivityResult has to be called before the activity is started, so both
        // launchers are registered here rather than when the user picks a source.
        registerCameraLauncher();
        registerGalleryLauncher();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_action_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemMenu) {
        if (itemMenu.getItemId() == R.id.action_ai_save) {
            saveFreeText();
            return true;
        }
        return super.onOptionsItemSelected(itemMenu);
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Boards");
    }

    private void initViews() {
        findViewById(R.id.add_image).setOnClickListener(this);
        descriptionEditor = findViewById(R.id.description);
        findViewById(R.id.descriptionLayout)
                .setOnClickListener(this::onDescriptionLayoutClick);
        descriptionEditor.setPlaceholder(
                getString(R.string.action_item_description_hint));
        descriptionEditor.setEditorFontColor(
                ContextCompat.getColor(this, R.color.ai_edit_text_hint_color));
        descriptionEditor.setOnTextChangeListener(descriptionListener);
        descriptionEditor.setHorizontalScrollBarEnabled(true);
        DialogHelper.setKeyboardListener(this,
                BoardItemEditActivity::onKeyboardVisibilityChanged);
    }

    private static void onKeyboardVisibilityChanged(boolean visible) {
        // Nothing to do when the keyboard shows or hides.
    }

    private void saveFreeText() {
        DialogUtils.hideKeyboard(descriptionEditor);
        // With no edit since loading, the screen closes without a request; image uploads do not
        // depend on this flag.
        if (!descriptionChanged) {
            finish();
            return;
        }
        BoardDataHandler boardDataController
                = (BoardDataHandler) DataFactory
                .getInstance(DataFactory.DataType.BOARDS);
        HashMap<String, Object> args = new HashMap<>();
        // The item's column and id identify which entry the new description belongs to.
        args.put("column_id",
                item.getBoardColumn());
        args.put("description", description);
        args.put("item_id",
                item.getId());
        CompositeKey compositeKey = new CompositeKey(
                "board_view",
                "save_free_text");
        boardDataController.setParams(args);
        boardDataController.setKey(compositeKey);
        // Built once and shared with addImageAttachment.
        if (saveListener == null)
            createSaveListener();
        boardDataController.setListener(saveListener);
        boardDataController.execute(true);
    }

    private void loadDescription() {
        if (item != null) {
            // Listener removed, editor cleared, stored HTML set, then listener restored, so only
            // later user edits count as changes.
            descriptionEditor.setOnTextChangeListener(null);
            descriptionEditor.setHtml("");
            description = item.getDescription();
            descriptionEditor.setHtml(description);
            descriptionEditor.setOnTextChangeListener(
                    descriptionListener);
        }
    }

    private void loadItemFromIntent() {
        if (getIntent() != null) {
            item = (BoardItem) getIntent().getSerializableExtra(
                    "model");
        }
    }

    @Override
    public void onClick(View v) {
        showImageSourceDialog();
    }

    /**
     * Returns true when CAMERA is already granted. Otherwise it asks for it and returns false, and
     * the capture resumes in onRequestPermissionsResult.
     */
    private boolean checkCameraPermission() {
        int resultPermissionCamera
                = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        List<String> listPermission = new ArrayList<>();

        if (resultPermissionCamera
                != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.CAMERA);
        }
        if (!listPermission.isEmpty()) {
            requestPermissions(
                    listPermission.toArray(new String[0]),
                    REQUEST_CAMERA_PERMISSION);
            return false;
        }
        return true;
    }

    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           
                                           String[] permissions,
                                           
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // The map starts with CAMERA as granted and is overwritten by the actual results. An
            // empty grantResults, as when the request is interrupted, does nothing.
            Map<String, Object> perms = new HashMap<>();
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // The map holds Object values, so the result is cast back to int before comparing
                // with PERMISSION_GRANTED.
                if (((int) perms.get(Manifest.permission.CAMERA))
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent
                            = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String extPath
                            = getExternalFilesDir(null).toString();
                    // Same naming as onImageSourceSelected, for example "brilalor12345.png"; keep
                    // both copies in step.
                    imageFileName = "brilalor".concat(
                            String.valueOf(
                                    System.currentTimeMillis()))
                            .concat(".png");
                    File file = new File(extPath, imageFileName);
                    Uri uri = FileProvider.getUriForFile(BrilaLorApplication.getAppContext(),
                            "com.brilalor.android.app.provider", file);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    cameraLauncher.launch(cameraIntent);
                } else {
                    // shouldShowRequestPermissionRationale is true after an ordinary denial, so
                    // the dialog explains and lets the user ask again. It is false, for example,
                    // after the user chose not to be asked again; then only a short toast appears.
                    boolean showRationale
                            = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA);
                    if (showRationale) {
                        showPermissionDialog(getString(R.string.camera_permission_message),
                                this::onCameraPermissionDialogClick);
                    } else {
                        showToastAsync(
                                getString(R.string.camera_permission_deny_message),
                                Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    private void onCameraPermissionDialogClick(
            DialogInterface dialog, int which) {
        // OK and Cancel share this listener; only OK asks for the permission again.
        if (which == DialogInterface.BUTTON_POSITIVE)
            checkCameraPermission();
    }

    /**
     * Picks a file name one of two ways, then copies the picked content into the app's external
     * files folder. When the resolver gives no MIME type, the name comes from a resolved file path
     * or else from the URI string. Otherwise it comes from the provider's DISPLAY_NAME column. Any
     * exception is printed and the image is dropped.
     */
    private void handleGalleryResult(
            ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent resultIntent = result.getData();
            if (resultIntent != null) {
                try {
                    Uri uri = resultIntent.getData();
                    File file = null;
                    String fileName = "";
                    String extPath = getExternalFilesDir(null).toString();
                    FileInfo fileInfo;
                    if (getContentResolver().getType(uri) == null) {
                        String path = BitmapUtils.getFilePath(this, uri);
                        if (path == null) {
                            fileName = FileExtensions.getFileNameFromPath(uri.toString());
                        } else {
                            file = new File(path);
                            fileName = file.getName();
                        }
                        // The content is copied into the app folder under the chosen name, so the
                        // upload works on a local file whatever the source was.
                        file = new File(extPath + "/" + fileName);
                        BitmapUtils.copyUriToFile(file, uri, this);
                    } else {
                        Cursor returnCursor
                                = getContentResolver().query(
                                resultIntent.getData(), null, null, null, null);
                        int sizeIndex = returnCursor.getColumnIndex(
                                OpenableColumns.DISPLAY_NAME);
                        returnCursor.moveToFirst();
                        fileName = returnCursor.getString(sizeIndex);
                        returnCursor.close();
                        // Keep only the last path segment so the copy stays inside the app folder
                        if (fileName != null)
                            fileName = new File(fileName).getName();
                        file = new File(extPath + "/" + fileName);
                        BitmapUtils.copyUriToFile(file, uri, this);
                    }
                    // Size is read from the copy; the limit is inclusive, so 20,000,000 bytes
                    // passes and 20,000,001 shows the size error.
                    long fileSizeInBytes = file.length();
                    if (fileSizeInBytes <= 20000000L) {
                        fileInfo = new FileInfo();
                        fileInfo.setName(fileName);
                        fileInfo.setFilePath(extPath + "/" + fileName);
                        fileInfo.setFileName(fileName);
                        fileInfo.setFile(file);
                        fileInfo.setSize(fileSizeInBytes);
                        addImageAttachment(fileInfo);
                    } else {
                        showFileSizeError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showFileSizeError() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_file_size_overflow_error)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        dialogBuilder.show();
    }

    private void showPermissionDialog(
            String message,
            DialogInterface.OnClickListener onClickListener) {
        // Not cancelable, so the dialog closes only through OK or Cancel, both of which reach the
        // given listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", onClickListener)
                .create()
                .show();
    }

    @SuppressLint("Recycle")
    private void registerGalleryLauncher() {
        galleryLauncher
                = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleGalleryResult);
    }

    private void registerCameraLauncher() {
        cameraLauncher
                = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleCameraResult);
    }

    /**
     * The camera writes the full image to the file named by EXTRA_OUTPUT. The image is decoded
     * from that file as a sampled bitmap and rewritten over the same file as PNG; the quality
     * value 100 has no effect for PNG, which is lossless. The rewritten file is then size-checked
     * and uploaded.
     */
    private void handleCameraResult(
            ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            String extPath = getExternalFilesDir(null).toString();
            File file = new File(extPath + "/" + imageFileName);
            Uri uri = FileProvider.getUriForFile(BrilaLorApplication.getAppContext(),
                    "com.brilalor.android.app.provider", file);
            try {
                final Bitmap bitmap
                        = BitmapUtils.decodeSampledBitmapFromUri(
                        BrilaLorApplication.getAppContext(), uri);
                // A bitmap that cannot be decoded ends handling here and nothing is attached.
                if (bitmap == null)
                    return;
                FileOutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(file.getAbsoluteFile());
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The file exists only if the camera wrote it or the rewrite created it. When it is
            // absent, nothing is uploaded and no message is shown.
            if (file.exists()) {
                FileInfo fileInfo;
                long fileSizeInBytes = file.length();
                // Same inclusive 20,000,000-byte limit as for picked files.
                if (fileSizeInBytes <= 20000000L) {
                    fileInfo = new FileInfo();
                    fileInfo.setName(imageFileName);
                    fileInfo.setFilePath(extPath + "/" + imageFileName);
                    fileInfo.setFileName(imageFileName);
                    fileInfo.setFile(file);
                    fileInfo.setSize(fileSizeInBytes);
                    addImageAttachment(fileInfo);
                } else {
                    showFileSizeError();
                }
            }
        }
    }

    private void showImageSourceDialog() {
        CharSequence[] items
                = {getString(R.string.text_option_camera_image),
                getString(R.string.text_option_browse_files)};
        AlertDialog.Builder builder
                = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_option_select))
                .setItems(items, this::onImageSourceSelected);
        builder.show();
    }

    private void onImageSourceSelected(DialogInterface dialog, int which) {
        // which is the index into the items array built in showImageSourceDialog: 0 is the camera,
        // 1 is browsing files.
        switch (which) {
            case 0: {
                // When the permission is missing it has just been requested, and
                // onRequestPermissionsResult carries out the same capture steps once it is
                // granted.
                if (!checkCameraPermission())
                    break;
                Intent cameraIntent
                        = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String extPath
                        = getExternalFilesDir(null).toString();
                // The current time in milliseconds gives each capture a new file name, so an
                // earlier capture is not overwritten.
                imageFileName = "brilalor".concat(
                        String.valueOf(
                                System.currentTimeMillis()))
                        .concat(".png");
                File file = new File(extPath, imageFileName);
                Uri photoURI = FileProvider.getUriForFile(BrilaLorApplication.getAppContext(),
                        "com.brilalor.android.app.provider", file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                cameraLauncher.launch(cameraIntent);
                break;
            }
            case 1: {
                Intent imagePickerIntent
                        = new Intent(Intent.ACTION_GET_CONTENT);
                imagePickerIntent.setType("image/*");
                imagePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                galleryLauncher.launch(imagePickerIntent);
                break;
            }
        }
    }

    /**
     * Uploads one file as a single-element "attachment_list" together with the current description
     * and the item's column and id. It uses the shared listener, which finishes the screen on
     * success.
     */
    private void addImageAttachment(FileInfo fileInfo) {
        DialogUtils.hideKeyboard(descriptionEditor);
        AttachmentUploadRequest attachmentController
                = (AttachmentUploadRequest) DataFactory
                .getInstance(DataFactory.DataType.ATTACHMENT);
        CompositeKey compositeKey = new CompositeKey(
                "type_ai", "add_image");
        HashMap<String, Object> args = new HashMap<>();
        List<FileInfo> fileInfoList = new ArrayList<>();
        fileInfoList.add(fileInfo);
        args.put("attachment_list", fileInfoList);
        // Sends whatever the editor holds now, whether or not it was edited.
        args.put("description", description);
        args.put("column_id",
                item.getBoardColumn());
        args.put("item_id",
                item.getId());
        attachmentController.setParams(args);
        attachmentController.setKey(compositeKey);
        if (saveListener == null)
            createSaveListener();
        attachmentController.setListener(saveListener);
        attachmentController.execute(true);
    }

    private void createSaveListener() {
        saveListener = new EmptyResponseListener() {

            @Override
            public void onSuccess(Object tag) {
                hideProgress();
                // Both keys end the same way, with RESULT_OK and finish on the main thread; other
                // keys are ignored apart from hiding progress.
                String secondTag
                        = ((CompositeKey) tag).getSecond();
                if ("save_free_text".equals(secondTag))
                    runOnUiThread(this::finishAfterSave);
                else if ("add_image".equals(secondTag))
                    runOnUiThread(this::finishAfterAddImage);
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object tag) {
                // Network failures get the internet dialog. A failed text save shows the
                // add-text-to-column error, and a failed upload shows the add-image error. Tags
                // that are not a CompositeKey show nothing.
                if (DialogUtils.isNetworkError(errorInfo)) {
                    runOnUiThread(() ->
                            showInternetErrorDialog());
                } else {
                    if (tag instanceof CompositeKey) {
                        CompositeKey compositeKey = (CompositeKey) tag;
                        String secondTag = compositeKey.getSecond();
                        if ("save_free_text"
                                .equals(secondTag))
                            showAddImageError();
                        else if ("add_image".equals(
                                secondTag))
                            runOnUiThread(
                                    this::showAddImageErrorMessage);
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
                showProgress();
            }

            private void finishAfterSave() {
                setResult(RESULT_OK);
                finish();
            }

            private void finishAfterAddImage() {
                setResult(RESULT_OK);
                finish();
            }

            private void showAddImageErrorMessage() {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(BoardItemEditActivity.this);
                dialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.add_image_error)
                        .setPositiveButton((dialogInterface, i) -> dialogInterface.dismiss());
                dialogBuilder.show();
            }
        };
    }

    private void showInternetErrorDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton((dialogInterface, i) -> dialogInterface.dismiss());
        dialogBuilder.show();
    }

    private void showAddImageError() {
        runOnUiThread(this::showAddImageErrorDialog);
    }

    private void showAddImageErrorDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.error_add_image_text_to_column)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        dialogBuilder.show();
    }

    /**
     * When the keyboard is hidden it is forced open for the window, then the editor takes focus,
     * so a tap anywhere in the surrounding layout starts editing.
     */
    private void onDescriptionLayoutClick(View descriptionLayout) {
        if (!DialogHelper.isKeyboardVisible(
                this)) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(
                    descriptionLayout.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED, 0);
        }
        descriptionEditor.focusEditor();
    }
}
