/*
 * Downloads one attachment into the app's attachment directory and hands it to another app for
 * viewing. onCreate reads the URL and name extras, titles the toolbar with the name, and starts a
 * DownloadTask that reports back to a main-looper handler. On DOWNLOAD_DONE the file is shared
 * through a FileProvider URI, with a MIME type chosen from its name, and the screen finishes. On
 * DOWNLOAD_FAILED a dialog is shown, and other messages go to ErrorDialogHandler.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;

import dialog.AlertDialogBuilder;
import app.service.ErrorDialogHandler;
import app.list.DownloadTask;
import app.util.Logger;

import java.io.File;
import java.io.IOException;
import com.brilalor.android.app.util.MessageCode;

public class AttachmentViewActivity extends WBSuperActivity {
    private String attachmentUrl, attachmentName;

    /**
     * Set by downloadAttachment and read by openAttachment, so the download must start before any
     * open.
     */
    private File downloadedFile;
    private static final String TAG = AttachmentViewActivity.class
            .getSimpleName();

    /**
     * Bound to the main looper, so the progress and dialog calls in handleMessage run on the UI
     * thread whichever thread posts the message.
     */
    private final Handler downloadHandler = new ErrorDialogHandler(
            Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MessageCode.DOWNLOAD_DONE:
                    hideProgress();
                    try {
                        openAttachment(AttachmentViewActivity.this,
                                attachmentName);
                        // Finishes only when openAttachment did not throw. openAttachment catches
                        // ActivityNotFoundException itself, so a missing viewer still finishes the
                        // screen after its toast.
                        finish();
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.toString());
                        Toast.makeText(
                                AttachmentViewActivity.this,
                                "Problem while viewing file "
                                        + attachmentName, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case MessageCode.DOWNLOAD_FAILED:
                    hideProgress();
                    new AlertDialogBuilder(AttachmentViewActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_file_download_failed)
                            .setPositiveButton((dialog, which) -> closeDialog(dialog, which)).show();

                    break;
                default:
                    super.handleMessage(message);
            }
        }

        private static void closeDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        @Override
        public Activity getActivity() {
            return AttachmentViewActivity.this;
        }
    };

    private void downloadAttachment() {
        try {
            // Resolves the directory through "." so the containment check below compares canonical
            // paths on both sides.
            File baseDirectory = new File(BrilaLorApplication.attachmentDirectory, ".").getCanonicalFile();
            downloadedFile = new File(BrilaLorApplication.attachmentDirectory, attachmentName);
            // A separator is appended unless already present, so a sibling directory whose name
            // merely starts with the same text does not count as inside. A name such as "../x"
            // resolves outside and raises an IOException, which is only logged, so no download
            // starts.
            if (!downloadedFile.getCanonicalPath().startsWith(
                    baseDirectory.getPath().endsWith(File.separator)
                            ? baseDirectory.getPath()
                            : baseDirectory.getPath() + File.separator)) {
                throw new IOException("Invalid attachment name: " + attachmentName);
            }
            // createNewFile returns false without error when the file already exists, so a
            // repeated download reuses the same path.
            downloadedFile.createNewFile();
            showProgress();
            DownloadTask downloadTask = new DownloadTask(downloadHandler);
            downloadTask.setDestination(downloadedFile);
            downloadTask.setUrl(attachmentUrl);
            downloadTask.execute();
        } catch (IOException ioException) {
            Logger.error(TAG, ioException.toString());
        }
    }

    private void openAttachment(Context context, String sourcePath) {
        // The authority is the package name plus ".provider", which has to match the FileProvider
        // the app declares.
        Uri URI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider"
                , downloadedFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String pathUrl = sourcePath;
        // Matching uses contains, not the suffix, and the first branch wins. "notes.docx" hits
        // ".doc", and "a.doc.pdf" is also typed as msword; ".mp3" falls into the audio/x-wav
        // branch below.
        if (pathUrl.contains(".doc") || pathUrl.contains(".docx")) {
            // Word document
            intent.setDataAndType(URI, "application/msword");
        } else if (pathUrl.contains(".pdf")) {
            intent.setDataAndType(URI, "application/pdf");
        } else if (pathUrl.contains(".ppt") || pathUrl.contains(".pptx")) {
            intent.setDataAndType(URI, "application/vnd.ms-powerpoint");
        } else if (pathUrl.contains(".xls") || pathUrl.contains(".xlsx")) {
            intent.setDataAndType(URI, "application/vnd.ms-excel");
        } else if (pathUrl.contains(".zip") || pathUrl.contains(".rar")) {
            // ZIP file
            intent.setDataAndType(URI, "application/zip");
        } else if (pathUrl.contains(".rtf")) {
            // RTF file
            intent.setDataAndType(URI, "application/rtf");
        } else if (pathUrl.contains(".wav") || pathUrl.contains(".mp3")) {
            // WAV audio file
            intent.setDataAndType(URI, "audio/x-wav");
        } else if (pathUrl.contains(".gif")) {
            // GIF file
            intent.setDataAndType(URI, "image/gif");
        } else if (pathUrl.contains(".jpg")) {
            // JPG file
            intent.setDataAndType(URI, "image/jpg");
        } else if (pathUrl.contains(".png")) {
            // PNG file
            intent.setDataAndType(URI, "image/png");
        } else if (pathUrl.contains(".txt")) {
            // Text file
            intent.setDataAndType(URI, "text/plain");
        } else if (pathUrl.contains(".3gp") || pathUrl.contains(".mpg")
                || pathUrl.contains(".mpeg") || pathUrl.contains(".mpe")
                || pathUrl.contains(".mp4") || pathUrl.contains(".avi")) {
            // Video files
            intent.setDataAndType(URI, "video/*");
        } else {
            // A name with no known extension gets the wildcard type, leaving the choice of viewer
            // to the system.
            intent.setDataAndType(URI, "*/*");
        }
        // The read grant lets the receiving app open the content URI; NEW_TASK is added because
        // the launch goes through the passed context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // A missing viewer is reported by toast instead of being thrown, so the caller carries
            // on and finishes the screen.
            Toast.makeText(context, "No application found to view " + pathUrl,
                    Toast.LENGTH_SHORT).show();

        }
    }


    private void setupTitle() {
        initToolbar();
        setToolbarTitle(attachmentName);
    }

    @Override
    public void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentLayout(R.layout.activity_attachment_view);
        BrilaLorApplication.trackScreen("Attachment View");
        Intent intent = getIntent();
        attachmentUrl = intent.getStringExtra("attachment_url");
        attachmentName = intent.getStringExtra("attachment_name");
        setupTitle();
        downloadAttachment();
    }
}
