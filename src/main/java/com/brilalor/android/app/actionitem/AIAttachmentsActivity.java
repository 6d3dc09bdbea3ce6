/*
 * Lets the user view and add attachments for one action item, in two modes chosen by the "mode"
 * extra. In "update_mode" the list is fetched from the server through an ActionItemRequest, and
 * each new file is uploaded at once through an attachment request. Both requests report to one
 * shared response listener, which routes by the second part of the CompositeKey. In any other
 * mode, files are kept in a local list that is handed back to the caller on back press. New files
 * come from a camera image, a camera video or a content picker, via three result launchers
 * registered in onCreate; each file is stored in the app's external files folder, checked against
 * a running size budget, then passed to addAttachment. Camera capture needs the CAMERA permission
 * first, and the permission callback resumes the capture that was chosen, using the captureVideo
 * flag.
 */
package com.brilalor.android.app.actionitem;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.activity.AttachmentViewActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.request.AppHolder;
import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import dialog.AlertDialogBuilder;
import files.FileExtensions;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.FileInfo;
import ai.history.AttachmentUploadRequest;
import app.util.BitmapUtils;
import app.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The activity is its own pull-to-refresh listener, its own item click listener for the attachment
 * adapter, and its own click listener for the add button.
 */
public class AIAttachmentsActivity extends WBSuperActivity implements SwipeRefreshLayout.OnRefreshListener, MultiTypeAdapter.ItemClickListener2, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shown in place of the list whenever there are no attachments to display.
     */
    private WBTextView emptyMessageView;

    /**
     * Holds the request from the most recent fetch; showAttachmentList reads getAttachments() from
     * it after a successful fetch, so it is replaced on every fetch.
     */
    private ActionItemRequest actionItemModel;
    /**
     * One listener is shared by the fetch and the upload requests. Whichever request runs first
     * creates it lazily, and it tells the two apart by the action in the CompositeKey.
     */
    private ResponseListener responseListener;
    /**
     * Created with the first non-empty list and reused after that; updateEmptyView treats a null
     * adapter as an empty list.
     */
    private MultiTypeAdapter attachmentAdapter;

    /**
     * mode drives most branches: "update_mode" talks to the server, and any other value keeps
     * attachments only in the local list.
     */
    private String actionItemId, mode;
    /**
     * Local attachments used outside update mode. The list comes from the intent extra, or is
     * created empty in onCreate, and is returned to the caller in onBackPressed. onCreate casts
     * each entry to FileInfo.
     */
    private ArrayList<ListItem> attachments;
    /**
     * Running total, in bytes, of the files counted so far, checked in addFileSize. It is reset to
     * zero after an upload succeeds or fails.
     */
    private long totalFileSize = 0L;

    /**
     * Registered in onCreate; each of the three launchers hands its result to onImageCaptured,
     * onVideoCaptured or onFilePicked.
     */
    private ActivityResultLauncher<Intent> imageCaptureLauncher;
    private ActivityResultLauncher<Intent> videoCaptureLauncher;
    private ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * Name of the file the camera app is asked to write into the external files folder. The
     * capture callbacks rebuild the path from this name, so it must stay the same between launch
     * and result.
     */
    private String captureFileName = "";
    /**
     * Records which capture was chosen, so that onRequestPermissionsResult can start the same kind
     * once permission is granted.
     */
    private boolean captureVideo;
    /**
     * Size of the last server list shown; onBackPressed returns it as attachment_count once an
     * upload has succeeded.
     */
    private int attachmentCount;
    /**
     * Set after a successful upload; onBackPressed then returns the count instead of the local
     * list.
     */
    private boolean attachmentsSent;
    /**
     * Either this or refreshData makes the first server fetch show progress.
     */
    private boolean fromUriNotification;
    private boolean refreshData;

    /**
     * Extensions refused in onFilePicked. The match ignores case, so the mixed letter case in this
     * list does not change which names are refused.
     */
    private final String[] blockedExtensions = new String[]{"ACTION", "APK", "APP", "BAT", "BIN", "CMD",
            "COM", "COMMAND", "CPL", "csh", "exe", "gadget", "ins", "INX", "IPA", "ISU",
            "JOB", "JSE", "KSH", "LNK", "MSC", "MSI", "MSP", "MST", "OSX", "OUT", "PAF",
            "PIF", "PRG", "PS1", "REG", "RGS", "RUN", "SCR", "SCT", "SHB", "SHS", "U3P",
            "VB", "VBE", "VBS", "VBSCRIPT", "WORKFLOW", "WS", "WSF", "WSH", "OXE", "73K",
            "89K", "A6P", "AC", "ACC", "ACR", "ACTM", "AHK", "AIR", "APP", "APSCRIPT", "AS",
            "ASB", "AWK", "AZW2", "BEAM", "BTM", "CEL", "CELX", "CHM", "COF", "CRT", "DEK",
            "DLD", "DMC", "DOCM", "DOTM", "DXL", "EAR", "EBM", "EBS", "EBS2", "ECF", "EHAM",
            "ELF", "ES", "EX4", "EXOPC", "EZS", "FAS", "FKY", "FPI", "FRS", "FXP", "GS",
            "HAM", "HMS", "HPF", "HTA", "IIM", "IPF", "ISP", "JAR", "JS", "JSX", "KIX",
            "LO", "LS", "MAM", "MCR", "MEL", "MPX", "MRC", "MS", "MXE", "NEXE", "OBS",
            "ORE", "OTM", "PEX", "PLX", "POTM", "PPAM", "PPSM", "PPTM", "PRC", "PVD",
            "PWC", "PYC", "PYO", "QPX", "RBX", "ROX", "RPJ", "S2A", "SBS", "SCA", "SCAR",
            "SCB", "SCRIPT", "SMM", "SPR", "TCP", "THM", "TLB", "TMS", "UDF", "UPX", "URL",
            "VLX", "VPM", "WCM", "WIDGET", "WIZ", "WPK", "WPM", "XAP", "XBAP", "XLAM",
            "XLM", "XLSM", "XLTM", "XQT", "XYS", "ZL9", "php", "svg"};

    /**
     * Initialise member variables from extras.
     */
    private void readIntentExtras() {
        // Each field is read only when an intent is present; extras that are absent leave strings
        // and the list null, and the two flags false.
        if (getIntent() != null) {
            actionItemId = getIntent().getStringExtra("action_item_id");
            mode = getIntent().getStringExtra("mode");
            // Unchecked cast from a Serializable extra; onCreate later casts each item to FileInfo
            // to total the sizes.
            attachments = (ArrayList<ListItem>) getIntent().getSerializableExtra("local_attachment_list");
            fromUriNotification = getIntent().getBooleanExtra("is_for_uri_to_app_notification", false);
            refreshData = getIntent().getBooleanExtra("key_refresh_data", false);
        }
    }

    /**
     * Find views and initialise them.
     */
    private void initViews() {
        // 1. Swipe refresh layout
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh triggers onRefresh, which fetches again; onCreate disables it outside
        // update mode.
        refreshLayout.setOnRefreshListener(this);

        // 2. Recycler view
        recyclerView = findViewById(R.id.recyclerView);
        // The layout manager is built with the application context taken from AppHolder, not with
        // this activity.
        LinearLayoutManager manager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        recyclerView.setLayoutManager(manager);

        // 3 Empty message
        emptyMessageView = findViewById(R.id.emptyListMessage);

        // 4. Add button
        WBTextView addAttachment = findViewById(R.id.addAttachment);
        // The activity's onClick shows the dialog with the three ways to add a file.
        addAttachment.setOnClickListener(this);
    }

    /**
     * Set up toolbar.
     */
    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_attachments));
    }

    /**
     * Fetch attachments from the server, with progress when opened from a notification or asked to refresh.
     */
    private void refreshFromServer() {
        // Starts the first fetch; progress is shown only when opened from a notification or when a
        // refresh was requested.
        setRefreshing(fromUriNotification || refreshData);
    }

    /**
     * Create response listener.
     */
    private void createResponseListener() {
        // Success and cancel both hide progress. An error shows a dialog chosen by the network
        // state and the action, and a retry shows the unauthorised dialog.
        responseListener = new EmptyResponseListener() {
            @Override
            public void onSuccess(Object tag) {
                hideProgress();
                // The second part of the key names the request: "tw_attachments" for the list
                // fetch and "send_attachment" for an upload. Any other action only hides progress.
                String action = ((CompositeKey) tag).getSecond();
                if ("tw_attachments".equals(action)) {
                    // Goes through runOnUiThread because the list views are updated from this
                    // callback.
                    showAttachmentListOnUi();
                } else if ("send_attachment".equals(action)) {
                    // Add done.
                    attachmentsSent = true;
                    // After an upload the staged files no longer count, so the size budget starts
                    // again from zero.
                    totalFileSize = 0L;
                    // Deletes every file in the external files folder, which is where picked
                    // copies and camera captures were written before the upload.
                    File dir = getExternalFilesDir(null);
                    File[] files = dir.listFiles();
                    // requireNonNull throws if the folder cannot be listed, since listFiles
                    // returns null in that case.
                    for (File file : Objects.requireNonNull(files)) {
                        file.delete();
                    }
                    // Fetches the list again with progress shown, so the new attachment appears.
                    setRefreshing(true);
                }
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onError(ErrorInfo responseError, Object tag) {
                // A network error gets the same dialog for any action. Other errors need a
                // CompositeKey tag to choose a message, and an unknown action shows no dialog.
                if (DialogUtils.isNetworkError(responseError)) {
                    runOnUiThread(() -> showNetworkError(tag));
                } else {
                    if (tag instanceof CompositeKey) {
                        String action = ((CompositeKey) tag).getSecond();
                        if ("tw_attachments".equals(action)) {
                            runOnUiThread(() -> showFetchError());
                        } else if ("send_attachment".equals(action)) {
                            runOnUiThread(() -> showAddError());
                        }
                    }
                }
                // Progress is hidden in every error case, after the dialog has been posted.
                hideProgress();
            }

            @Override
            public void onRetry() {
                // A retry callback is answered with the unauthorised dialog, shown asynchronously.
                showUnauthorisedDialogAsync();
            }

            private void showNetworkError(Object tag) {
                String action = ((CompositeKey) tag).getSecond();
                // For these two actions the adapter is redrawn before the alert is shown.
                if ("update_sub_ai".equals(action) || "delete_sub_ai".equals(action)) {
                    attachmentAdapter.notifyDataSetChanged();
                }
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AIAttachmentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).setMessage(R.string.text_message_check_internet).setPositiveButton((dialog, which) -> dismissNetworkAlert(dialog, which));
                alertDialogBuilder.show();
            }

            private void dismissNetworkAlert(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showFetchError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AIAttachmentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_attachments_error)
                        .setPositiveButton((dialog, which) -> dismissFetchError(dialog, which));
                alertDialogBuilder.show();
                // After a failed fetch, the empty message shows if the adapter has nothing to
                // display.
                updateEmptyView();
            }

            private void dismissFetchError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showAddError() {
                // A failed upload also frees the size budget, just as a successful one does.
                totalFileSize = 0L;
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AIAttachmentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.attachment_add_error)
                        .setPositiveButton((dialog, which) -> dismissAddError(dialog, which));
                alertDialogBuilder.show();
            }

            private void dismissAddError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Adds the given size to the total unless the size limit would be exceeded.
     *
     * @param fileSize file size.
     * @return true if the size was added.
     */
    private boolean addFileSize(long fileSize) {
        // The limit is in bytes, because every size passed in comes from File.length(). Example:
        // with 15,000,000 already counted, a 4,000,000-byte file gives 19,000,000 and is added; a
        // further 2,000,000-byte file would give 21,000,000, so it is refused and the total stays
        // at 19,000,000.
        long limit = (long) 20000000;
        long total = fileSize + totalFileSize;
        if (total > limit) {
            return false;
        } else {
            totalFileSize = total;
            return true;
        }
    }

    /**
     * Fetch attachments on the UI thread.
     *
     * @param canShow true to display progress, false otherwise.
     */
    private void setRefreshing(boolean canShow) {
        // Posts the fetch through runOnUiThread, so it can be called from listener callbacks as
        // well as from the UI thread.
        runOnUiThread(() -> fetchAttachments(canShow));
    }

    /**
     * Fetch action item attachments.
     *
     * @param showProgress true to display status bar progress.
     */
    private void fetchAttachments(boolean showProgress) {
        // A request object is taken from DataFactory on each fetch and stored in actionItemModel,
        // which showAttachmentList reads after success.
        actionItemModel = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        // The listener uses the second part of this key to route the result to the list display.
        CompositeKey compositeKey = new CompositeKey("action_item", "tw_attachments");
        HashMap<String, Object> body = new HashMap<>();
        body.put("ai_id", actionItemId);
        actionItemModel.setParams(body);
        actionItemModel.setKey(compositeKey);
        // The listener may already exist from an upload; it is shared, not created again.
        if (responseListener == null) {
            createResponseListener();
        }
        actionItemModel.setListener(responseListener);
        actionItemModel.execute(showProgress);
    }

    /**
     * Handle the option selected in the add attachment dialog.
     *
     * @param option option selected.
     */
    private void onAddOptionSelected(DialogInterface dialog, int option) {
        // The indexes follow the order of the options built in onClick: 0 is a camera image, 1 a
        // camera video and 2 a file browse.
        switch (option) {
            case 0:
                // Set before the permission check, so that a permission granted later resumes the
                // right kind of capture.
                captureVideo = false;
                // Without permission a request is made and this returns;
                // onRequestPermissionsResult then builds its own file name and launches the
                // camera.
                if (!checkCameraPermission()) return;
                Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String fileLocation = getExternalFilesDir(null).toString();
                // The name is "brilalor" followed by the current milliseconds and ".png". It is
                // stored in a field because the result callback rebuilds the path from it.
                captureFileName = "brilalor" + System.currentTimeMillis() + ".png";
                File file = new File(fileLocation, captureFileName);
                // The camera app writes into this content URI from the app's FileProvider
                // authority; getUriForFile throws if the file lies outside the paths that provider
                // exposes.
                Uri path = FileProvider.getUriForFile(BrilaLorApplication.getAppContext(), "com.brilalor.android.app.provider", file);
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, path);
                imageCaptureLauncher.launch(intentCapture);
                break;
            case 1:
                captureVideo = true;
                if (!checkCameraPermission()) return;
                Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                String fileLoc = getExternalFilesDir(null).toString();
                // Same scheme as for images, with the .mp4 extension instead of .png.
                captureFileName = "brilalor" + System.currentTimeMillis() + ".mp4";
                File captureFile = new File(fileLoc, captureFileName);
                Uri uri2 = FileProvider.getUriForFile(BrilaLorApplication.getAppContext(), "com.brilalor.android.app.provider", captureFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
                videoCaptureLauncher.launch(captureIntent);
                break;
            case 2:
                // GET_CONTENT with any type and CATEGORY_OPENABLE asks for content that can be
                // opened as a stream, which onFilePicked then copies.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                filePickerLauncher.launch(intent);
                break;
        }
    }

    /**
     * Handle a click in the camera permission dialog.
     *
     * @param which button click.
     */
    private void onCameraPermissionDialogClick(DialogInterface dialog, int which) {
        // OK asks for the permission again; Cancel is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            checkCameraPermission();
        }
    }

    /**
     * Add a file picked from storage.
     *
     * @param result result data.
     */
    private void onFilePicked(ActivityResult result) {
        // A cancelled result or missing data is ignored without a message.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                try {
                    Uri uri = data.getData();
                    // Tags are stripped through the URI before the content is copied; no target
                    // file is passed here.
                    CommonUtils.stripExifTags(this, uri, null);
                    String displayName;
                    // When the resolver reports no MIME type, the name comes from a resolved file
                    // path or, failing that, from the URI string. Otherwise it is read from the
                    // DISPLAY_NAME column of a content query.
                    if (getContentResolver().getType(uri) == null) {
                        String path = BitmapUtils.getFilePath(this, uri);
                        if (path == null) {
                            displayName = FileExtensions.getFileNameFromPath(uri.toString());
                        } else {
                            File file = new File(path);
                            displayName = file.getName();
                        }
                    } else {
                        Uri selectedContentUri = data.getData();
                        Cursor selectedContentCursor = getContentResolver()
                                .query(selectedContentUri, null, null, null, null);
                        int nameIndex = selectedContentCursor
                                .getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // Only the first row of the query is read.
                        selectedContentCursor.moveToFirst();
                        displayName = selectedContentCursor.getString(nameIndex);
                        selectedContentCursor.close();
                    }
                    if (displayName != null) {
                        // Keep only the last path segment so the copy stays inside the app folder.
                        displayName = new File(displayName).getName();
                    }
                    // Any exception in this block, from the query, the copy or the name handling,
                    // is caught below and shown as the generic add error.
                    boolean validFile = true;
                    // Each blocked extension is compared ignoring case, so a found "Exe" matches
                    // the listed "exe" and the file is refused with a format error; an empty
                    // extension never matches.
                    for (String extension : blockedExtensions) {
                        // Computed again on every pass, though it depends only on displayName.
                        String foundExtension = FileExtensions.getExtension(displayName);
                        if (!TextUtils.isEmpty(foundExtension) && foundExtension.equalsIgnoreCase(extension)) {
                            validFile = false;
                            showErrorDialog(R.string.invalid_format_error);
                            break;
                        }
                    }
                    if (validFile) {
                        // The copy is named after displayName inside the external files folder, so
                        // two picks with the same name use the same path.
                        String fileName = String.format("%s/%s",
                                getExternalFilesDir(null).toString(), displayName);
                        File newFile = new File(fileName);
                        BitmapUtils.copyUriToFile(newFile, uri, this);
                        // The size is taken from the copy, after it has been written.
                        long fileSize = newFile.length();
                        // The file is counted against the limit only after it has been copied.
                        if (addFileSize(fileSize)) {
                            FileInfo fileInfo = new FileInfo();
                            // onItemClick later passes getName() to the viewer as attachment_name.
                            fileInfo.setName(displayName);
                            fileInfo.setFilePath(fileName);
                            fileInfo.setFileName(displayName);
                            fileInfo.setFile(newFile);
                            fileInfo.setSize(fileSize);
                            addAttachment(fileInfo);
                        } else {
                            showErrorDialog(R.string.text_message_file_size_overflow_error);
                        }
                    }
                } catch (Exception e) {
                    // Any failure is logged and reported with the generic add error dialog.
                    e.printStackTrace();
                    showErrorDialog(R.string.attachment_add_error);
                }
            }
        }
    }

    /**
     * Add the image captured by the camera.
     *
     * @param result result data.
     */
    private void onImageCaptured(ActivityResult result) {
        // Only RESULT_OK is handled; a cancelled capture adds nothing.
        if (result.getResultCode() == RESULT_OK) {
            String fileLoc = getExternalFilesDir(null).toString();
            // The path is rebuilt from the captureFileName set when the camera was launched.
            File capturedFile = new File(String.format("%s/%s", fileLoc, captureFileName));
            Uri uri = FileProvider.getUriForFile(BrilaLorApplication.getAppContext(), "com.brilalor.android.app.provider", capturedFile);
            // Tags are stripped from the captured file before it is decoded.
            CommonUtils.stripExifTags(this, uri, capturedFile);
            try {
                // Decodes a sampled bitmap and writes it back over the same file as a PNG, so the
                // stored file is the sampled image. PNG is lossless, so the quality value of 100
                // has no effect.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromUri(
                        BrilaLorApplication.getAppContext(), uri);
                // A null bitmap stops here with an error, and nothing is added.
                if (bitmap == null) {
                    showErrorDialog(R.string.attachment_add_error);
                    return;
                }
                FileOutputStream fosCaptured = null;
                try {
                    fosCaptured = new FileOutputStream(capturedFile.getAbsoluteFile());
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fosCaptured);
                } catch (Exception e) {
                    // A failed write is only logged; if the file exists, it is still added below.
                    e.printStackTrace();
                } finally {
                    if (fosCaptured != null) {
                        try {
                            fosCaptured.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The size is read after the rewrite, so the limit applies to the re-encoded file.
            if (capturedFile.exists()) {
                long fileSize = capturedFile.length();
                if (addFileSize(fileSize)) {
                    FileInfo fileInfo = new FileInfo();
                    // The generated name serves as both the display name and the file name.
                    fileInfo.setName(captureFileName);
                    fileInfo.setFilePath(fileLoc + "/" + captureFileName);
                    fileInfo.setFileName(captureFileName);
                    fileInfo.setFile(capturedFile);
                    fileInfo.setSize(fileSize);
                    addAttachment(fileInfo);
                } else {
                    showErrorDialog(R.string.text_message_file_size_overflow_error);
                }
            }
        }
    }

    /**
     * Add the video captured by the camera.
     *
     * @param result result data.
     */
    private void onVideoCaptured(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Videos are added as the camera app wrote them, with no decoding or rewrite.
            String file = getExternalFilesDir(null).toString();
            File capturedFile = new File(file + "/" + captureFileName);
            // If the camera app wrote nothing, the result is dropped without a message.
            if (capturedFile.exists()) {
                long fileSize = capturedFile.length();
                if (addFileSize(fileSize)) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setName(captureFileName);
                    fileInfo.setFilePath(file + "/" + captureFileName);
                    fileInfo.setFileName(captureFileName);
                    fileInfo.setFile(capturedFile);
                    fileInfo.setSize(fileSize);
                    addAttachment(fileInfo);
                } else {
                    showErrorDialog(R.string.text_message_file_size_overflow_error);
                }
            }
        }
    }

    /**
     * Shared dismiss handler for every dialog built by showErrorDialog.
     */
    private static void dismissErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showAttachmentListOnUi() {
        // Runs showAttachmentList on the UI thread, because it is called from the request
        // listener.
        runOnUiThread(this::showAttachmentList);
    }

    /**
     * Show attachments in list.
     */
    private void showAttachmentList() {
        // Reads the list held by the last fetch request; before any fetch, nothing changes.
        if (actionItemModel != null) {
            ArrayList<ListItem> attachments = actionItemModel.getAttachments();
            if (attachments != null && attachments.size() > 0) {
                // Records the server count, which onBackPressed returns after an upload.
                attachmentCount = attachments.size();
                emptyMessageView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The adapter is created once, with this activity as both context and click
                // listener, and reused for later lists.
                if (attachmentAdapter == null) {
                    attachmentAdapter = new MultiTypeAdapter(this, this);
                    recyclerView.setAdapter(attachmentAdapter);
                }
                attachmentAdapter.setItems(attachments);
                attachmentAdapter.notifyDataSetChanged();
            } else {
                emptyMessageView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refresh attachment list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshListView() {
        // Same display logic as showAttachmentList, but over the local list instead of the
        // server's.
        if (attachments != null && attachments.size() > 0) {
            emptyMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (attachmentAdapter == null) {
                attachmentAdapter = new MultiTypeAdapter(this, this);
                recyclerView.setAdapter(attachmentAdapter);
            }
            attachmentAdapter.setItems(attachments);
            attachmentAdapter.notifyDataSetChanged();
        } else {
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the swipe spinner at once; the request shows its own progress instead.
        refreshLayout.setRefreshing(false);
        setRefreshing(true);
    }

    @Override
    public void onBackPressed() {
        // Hides any open keyboard before leaving.
        DialogUtils.hideKeyboard(recyclerView);
        Intent intent = new Intent();
        // After a successful upload, the caller gets the server count. Otherwise it gets the local
        // list, which can be null in update mode when no list was passed in.
        if (attachmentsSent) {
            intent.putExtra("attachment_count", attachmentCount);
        } else {
            intent.putExtra("local_attachment_list", attachments);
        }
        // RESULT_OK is set on every back press, even when nothing changed.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addAttachment) {
            // The order of these options sets the indexes used in onAddOptionSelected.
            final CharSequence[] options = {getString(R.string.text_option_camera_image),
                    getString(R.string.text_option_camera_video),
                    getString(R.string.text_option_browse_files)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.text_option_select)).setItems(options,
                    (dialog, option) -> onAddOptionSelected(dialog, option));
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_ai_attachment);
        readIntentExtras();
        initViews();
        setupToolbar();
        // Update mode loads from the server. Any other mode shows the list passed in and turns off
        // pull-to-refresh, since there is nothing to fetch.
        if (mode.equals("update_mode")) {
            refreshFromServer();
        } else {
            if (attachments == null) {
                attachments = new ArrayList<>();
            } else {
                // Get total file size
                for (int i = 0; i < attachments.size(); i++) {
                    FileInfo fileInfo = (FileInfo) attachments.get(i);
                    totalFileSize += fileInfo.getSize();
                }
                refreshListView();
            }
            refreshLayout.setEnabled(false);
        }
        // The launchers are registered in every onCreate, before the activity starts, as
        // registerForActivityResult requires.
        registerImageCapture();
        registerVideoCapture();
        registerFilePicker();
    }

    /**
     * Check camera permission.
     *
     * @return Will return true if permission is granted.
     */
    private boolean checkCameraPermission() {
        // Only CAMERA is checked; it is collected into a list that becomes the request array.
        List<String> permissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!permissionsNeeded.isEmpty()) {
            // Request code 23 is the one matched in onRequestPermissionsResult.
            requestPermissions(permissionsNeeded.toArray(new String[]{}),
                    23);
            // Returns false while the request is pending; the capture then starts from the result
            // callback.
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 23:
                // CAMERA is seeded as granted, then overwritten by the real results. An empty
                // result array, as when the request is interrupted, leads to no action.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // if all permissions granted, launch camera
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // Builds a new name and URI, because onAddOptionSelected returned before
                        // creating them when the permission was missing.
                        String fileLoc = getExternalFilesDir(null).toString();
                        Intent intentCapture;
                        if (captureVideo) {
                            intentCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            captureFileName = "brilalor" + System.currentTimeMillis() + ".mp4";
                        } else {
                            intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            captureFileName = "brilalor" + System.currentTimeMillis() + ".png";
                        }
                        File file = new File(fileLoc, captureFileName);
                        Uri path = FileProvider.getUriForFile(BrilaLorApplication
                                .getAppContext(), "com.brilalor.android.app.provider", file);
                        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, path);
                        // The captureVideo flag set in onAddOptionSelected picks the launcher, so
                        // the result reaches the matching callback.
                        if (captureVideo) {
                            videoCaptureLauncher.launch(intentCapture);
                        } else {
                            imageCaptureLauncher.launch(intentCapture);
                        }
                    } else {
                        // Permission is denied (this is the first time, when "never ask again"
                        // is not checked) so ask again explaining the usage of permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.CAMERA)) {
                            // OK in this dialog calls checkCameraPermission again, which asks once
                            // more and returns here with the result.
                            showOptionDialog(getString(R.string.camera_permission_message),
                                    (dialog, which) -> onCameraPermissionDialogClick(dialog, which));
                        } else {
                            // Permission denied for good; tell the user.
                            Toast.makeText(this, getString(R.string.camera_permission_deny_message),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Show option dialog.
     *
     * @param message  message to be shown.
     * @param listener listener when clicked.
     */
    private void showOptionDialog(String message, DialogInterface.OnClickListener listener) {
        // The dialog cannot be cancelled, so one button must be pressed; both buttons go to the
        // same listener, which checks which one was pressed.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }

    /**
     * Add attachment.
     *
     * @param fileInfo attachment file info.
     */
    private void addAttachment(FileInfo fileInfo) {
        // Hides any open keyboard before the list changes or the upload starts.
        DialogUtils.hideKeyboard(recyclerView);
        // In update mode the file is uploaded at once and the list is fetched again on success.
        // Otherwise it is only added to the local list.
        if (mode.equals("update_mode")) {
            // Cast to AttachmentUploadRequest and then held as a BaseRequest.
            BaseRequest attachmentRequest = (AttachmentUploadRequest)
                    DataFactory.getInstance(DataFactory.DataType.ATTACHMENT);
            CompositeKey compositeKey = new CompositeKey("type_ai", "send_attachment");
            HashMap<String, Object> body = new HashMap<>();
            // The upload body takes a list, which here holds just this one file.
            ArrayList<FileInfo> listFile = new ArrayList<>();
            listFile.add(fileInfo);
            body.put("ai_id", actionItemId);
            body.put("attachment_list", listFile);
            attachmentRequest.setParams(body);
            attachmentRequest.setKey(compositeKey);
            if (responseListener == null) {
                createResponseListener();
            }
            attachmentRequest.setListener(responseListener);
            // Runs with progress shown; the shared listener handles the "send_attachment" result.
            attachmentRequest.execute(true);
        } else {
            // The priority field carries the item type, and onItemClick acts only on items with
            // this value.
            fileInfo.setPriority(ListItem.ItemType.AI_ATTACHMENT.ordinal());
            attachments.add(fileInfo);
            refreshListView();
        }
    }

    /**
     * Attachment item clicked.
     *
     * @param holder   view holder of the item.
     * @param listItem list item.
     * @param position position of item in adapter.
     * @param tag      clicked view.
     */
    @Override
    public void onItemClick(BaseViewHolder holder, ListItem listItem, int position, View tag) {
        // Items of any other type are ignored.
        if (listItem.getPriority() == ListItem.ItemType.AI_ATTACHMENT.ordinal()) {
            FileInfo fileInfo = (FileInfo) listItem;
            // Server items open in AttachmentViewActivity by their full path. Local items open in
            // an outside app through a FileProvider URI.
            if (mode.equals("update_mode")) {
                Intent intent = new Intent(AIAttachmentsActivity.this, AttachmentViewActivity.class);
                intent.putExtra("from_index", fromIndex);
                intent.putExtra("hide_navigation_drawer", true);
                intent.putExtra("attachment_url", fileInfo.getFullPath());
                intent.putExtra("attachment_name", fileInfo.getName());
                startActivity(intent);
            } else {
                String fileName = fileInfo.getFileName();
                File localFile = fileInfo.getFile();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getUriForFile throws IllegalArgumentException for files outside the provider's
                // paths; picked and captured files are stored in the external files folder.
                Uri uri = FileProvider.getUriForFile(this, "com.brilalor.android.app.provider", localFile);
                // The MIME type is chosen from the file name, not from the content.
                setIntentMimeType(intent, fileName, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the viewing app read access to this content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    String msg = "No application found to view " + fileName;
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Update empty view.
     */
    private void updateEmptyView() {
        // Only shows the empty state; it never hides it, since showing the list is left to the
        // list methods.
        if (attachmentAdapter == null || attachmentAdapter.getItemCount() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Show error dialog.
     *
     * @param message string resource of the message to display.
     */
    private void showErrorDialog(int message) {
        // Every error dialog has the app name as its title and a single dismiss button.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton((dialog, which) -> dismissErrorDialog(dialog, which));
        alertDialogBuilder.show();
    }

    /**
     * Register file picker launcher.
     */
    @SuppressLint("Recycle")
    private void registerFilePicker() {
        // The picker result goes to onFilePicked, which copies the content and counts its size.
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onFilePicked(result));
    }

    /**
     * Register image capture launcher.
     */
    private void registerImageCapture() {
        imageCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onImageCaptured(result));
    }

    /**
     * Register video capture launcher.
     */
    private void registerVideoCapture() {
        videoCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onVideoCaptured(result));
    }

    /**
     * Sets the open file MIME type to the given intent, based on the file extension.
     *
     * @param intent   that is used to call the system application to view the file
     * @param fileName is the name of the file
     * @param uri      file path uri
     */
    private void setIntentMimeType(Intent intent, String fileName, Uri uri) {
        // The checks use contains, not endsWith, and the first match wins, so their order decides
        // the type. Example: "notes.docx.pdf" contains ".doc" and is opened as a Word document,
        // while "clip.mpeg" matches ".mpeg" in the video branch.
        if (fileName.contains(".doc") || fileName.contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (fileName.contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (fileName.contains(".ppt")
                || fileName.contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (fileName.contains(".xls") || fileName.contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (fileName.contains(".zip") || fileName.contains(".rar")) {
            // ZIP or RAR archive
            intent.setDataAndType(uri, "application/zip");
        } else if (fileName.contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (fileName.contains(".wav") || fileName.contains(".mp3")) {
            // WAV or MP3 audio file
            intent.setDataAndType(uri, "audio/x-wav");
        } else if (fileName.contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (fileName.contains(".jpg") || fileName.contains(".jpeg")
                || fileName.contains(".png")) {
            // JPG or PNG image
            intent.setDataAndType(uri, "image/jpeg");
        } else if (fileName.contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (fileName.contains(".3gp") || fileName.contains(".mpg")
                || fileName.contains(".mpeg") || fileName.contains(".mpe")
                || fileName.contains(".mp4") || fileName.contains(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            intent.setDataAndType(uri, "*/*");
        }
    }
}
