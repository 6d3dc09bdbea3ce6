/*
 * Modal dialog for writing a reply, starting from an empty input. On send it passes the text to
 * OnReplySubmitListener with newlines as "<br />" and URL-encoded; on cancel it passes an empty
 * string and false. setListener must be called before any button is tapped.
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

public class ReplyCommentDialog extends Dialog implements View.OnClickListener {
    private WBEditText commentInput;
    private OnReplySubmitListener listener;

    public interface OnReplySubmitListener {
        public void onReplySubmitted(String comment, boolean enterAndIsNeeded);
    }

    public ReplyCommentDialog(Context context) {
        super(context);
        // Only the two buttons can close it, so the listener hears about every dismissal.
        this.setCancelable(false);
    }

    public void setListener(OnReplySubmitListener listener) {
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reply_comment_dialog);
        // The width is seven eighths of the screen width, e.g. 1080 px gives 945 px, and the
        // height wraps the content.
        getWindow().setLayout((BrilaLorApplication.screenWidth * 7) / 8, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        commentInput = findViewById(R.id.editComment);
        WBButton cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        // The send button uses the editButton id, which is what onClick checks for.
        WBButton editButton = findViewById(R.id.editButton);
        editButton.setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancelButton) {
            DialogUtils.hideKeyboard(commentInput);
            this.listener.onReplySubmitted("", false);
            dismiss(); // close dialog
        } else if (id == R.id.editButton) {
            DialogUtils.hideKeyboard(commentInput);
            // Line breaks are converted before the empty check, so a reply of just "\n" is sent as
            // the encoded "<br />", that is "%3Cbr+%2F%3E".
            String comment = commentInput.getText().toString().replaceAll("\\n","<br />");
            if (!TextUtils.isEmpty(comment)) {
                try {
                    comment = URLEncoder.encode(comment, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                this.listener.onReplySubmitted(comment, true);
                dismiss(); // close dialog

            } else {
                // When the text is empty, nothing is sent and the dialog stays open.
                Snackbar.make(commentInput, "Cannot reply with empty comment.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
