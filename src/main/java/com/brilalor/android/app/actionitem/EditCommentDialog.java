/*
 * Modal dialog for editing an existing comment. It shows the current text, and on confirm hands
 * back the edited text with newlines turned into "<br />" and URL-encoded; on cancel it hands back
 * an empty string. setCommentText must be called before the dialog is shown, because onCreate
 * reads it, and setListener before any tap, because every button click calls the listener.
 */
package com.brilalor.android.app.actionitem;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.snackbar.Snackbar;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.widgets.WBButton;
import com.brilalor.android.app.widgets.WBEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.request.DialogUtils;

public class EditCommentDialog extends Dialog implements View.OnClickListener {
    private WBEditText commentInput;
    private OnEditSubmitListener listener;
    private String commentText;
    private int commentPosition;
    public interface OnEditSubmitListener {
        public void onEditSubmitted(String comment, boolean enterAndIsNeeded, int position);
    }

    public EditCommentDialog(Context context) {
        super(context);
        // Because the dialog is not cancelable, the back key and outside taps do nothing. It
        // closes only through its two buttons, and each of them reports to the listener before
        // dismissing.
        this.setCancelable(false);
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setListener(OnEditSubmitListener listener) {
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_comment_dialog);
        // The width is seven eighths of the stored screen width, multiplied before dividing so
        // integer math keeps precision, e.g. 1080 px gives 7560 / 8 = 945.
        getWindow().setLayout((BrilaLorApplication.screenWidth * 7) / 8, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        commentInput = findViewById(R.id.editComment);
        commentInput.setTextFromHtml(commentText);
        WBButton cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        WBButton editButton = findViewById(R.id.editButton);
        editButton.setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancelButton) {
            DialogUtils.hideKeyboard(commentInput);
            // Cancel reports an empty string with false, which lets the listener tell it apart
            // from a real edit.
            this.listener.onEditSubmitted("", false, commentPosition);
            dismiss(); // close dialog
        } else if (id == R.id.editButton) {
            DialogUtils.hideKeyboard(commentInput);
            // Newlines are replaced before the empty check, so input made of just a line break
            // still counts as non-empty, and so does text made only of spaces.
            String comment = commentInput.getText().toString().replaceAll("\\n", "<br />");
            if (!TextUtils.isEmpty(comment)) {
                try {
                    // The HTML form is encoded as UTF-8 form data, e.g. "a\nb" becomes
                    // "a%3Cbr+%2F%3Eb". If encoding fails, the unencoded text is sent instead.
                    comment = URLEncoder.encode(comment, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                this.listener.onEditSubmitted(comment, true, commentPosition);
                dismiss(); // close dialog

            } else {
                // Empty input keeps the dialog open and shows a short snackbar instead of calling
                // the listener.
                Snackbar.make(commentInput, "Cannot update empty comment.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
