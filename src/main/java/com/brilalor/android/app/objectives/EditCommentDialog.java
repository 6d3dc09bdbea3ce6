/*
 * A dialog for editing an existing comment, with two buttons. onCreate puts the text given to
 * setComment into the input as HTML. Cancel reports empty text with isUpdated false to the
 * listener. Edit rejects empty text and otherwise sends the listener a URL-encoded version of the
 * text. setComment must be called before the dialog is first shown, and setListener before any
 * button is clicked, because neither value is checked for null.
 */
package com.brilalor.android.app.objectives;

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
import java.util.Objects;

import app.request.DialogUtils;

public class EditCommentDialog extends Dialog implements View.OnClickListener {

    private WBEditText commentInput;
    private String comment;
    private CommentEditListener listener;
    private int commentId;

    public EditCommentDialog(Context context) {
        super(context);
        // Back presses and taps outside the dialog do not close it, so the user leaves through
        // Cancel or Edit.
        setCancelable(false);
    }

    /**
     * Only read in onCreate, so a value set after the dialog is created does not reach the input.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setListener(CommentEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelButton) {
            DialogUtils.hideKeyboard(commentInput);
            // Empty text with false lets the listener tell a cancel apart from a real edit.
            listener.onCommentEdited("", false, commentId);
            dismiss();
        } else if (v.getId() == R.id.editButton) {
            DialogUtils.hideKeyboard(commentInput);
            String text = Objects.requireNonNull(commentInput.getText()).toString();

            // An empty input keeps the dialog open, so the user can type again.
            if (TextUtils.isEmpty(text)) {
                Snackbar.make(commentInput, "Cannot update empty comment.",
                        Snackbar.LENGTH_SHORT).show();
            } else {
                try {
                    // line breaks are sent as HTML breaks, URL-encoded
                    text = URLEncoder.encode(text.replaceAll("\\n", "<br />"), "UTF-8");
                    listener.onCommentEdited(text, true, commentId);
                } catch (UnsupportedEncodingException e) {
                    // If encoding throws, the listener is not called, but the dialog is still
                    // dismissed below.
                    e.printStackTrace();
                }

                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_comment_dialog);
        // The width is 7/8 of the stored screen width in integer pixels, for example 1080 * 7 / 8
        // = 945.
        getWindow().setLayout(BrilaLorApplication.screenWidth * 7 / 8,
                WindowManager.LayoutParams.WRAP_CONTENT);
        commentInput = findViewById(R.id.editComment);
        commentInput.setTextFromHtml(comment);
        WBButton cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        WBButton editButton = findViewById(R.id.editButton);
        editButton.setOnClickListener(this);
        // Asks for the soft keyboard to show as soon as the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public interface CommentEditListener {
        void onCommentEdited(String text, boolean isUpdated, int commentId);
    }
}
