/*
 * Shows one badge passed in the launching intent, takes an optional comment, submits it as a
 * rating through SubmitRatingTask, and tells the caller whether it was given. onCreate reads the
 * Tag and the user, team and action item ids from the intent extras, then wires the close and send
 * buttons. A send click builds and runs the task with the handler as its callback target. The
 * handler runs on the main looper and clears the progress shown by onSendClick. On BADGE_GIVE_DONE
 * it sets badgeGiven and then leaves through onBackPressed, which turns that flag into the result
 * code.
 */
package com.brilalor.android.app.badge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.util.MessageCode;

import app.service.ErrorDialogHandler;

import dialog.AlertDialogBuilder;

import app.request.DialogUtils;

import app.model.Tag;

import app.async.SubmitRatingTask;

import app.util.CommonUtils;

public class GiveBadgeActivity extends WBSuperActivity {

    private Button sendButton;
    /**
     * Set only by the handler on BADGE_GIVE_DONE and read by onBackPressed to choose the result
     * code, so it must be true before that call.
     */
    private boolean badgeGiven = false;

    /**
     * Bound to the main looper so messages from the task update views on the UI thread;
     * getActivity hands this activity to ErrorDialogHandler.
     */
    private final Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {
        @Override
        public Activity getActivity() {
            return GiveBadgeActivity.this;
        }

        @Override
        public void handleMessage(Message msg) {
            // Progress is hidden first for every message code, including codes passed on to the
            // base handler.
            hideProgress();
            switch (msg.what) {
                case MessageCode.BADGE_GIVE_FAILED: {
                    final DialogInterface.OnClickListener dialogListener = (dialog, which) -> dialog.dismiss();
                    new AlertDialogBuilder(GiveBadgeActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_give_badge_failed)
                            .setPositiveButton(dialogListener)
                            .show();
                }
                break;
                case MessageCode.BADGE_GIVE_DONE: {
                    // The flag is set before onBackPressed so the caller gets result 210 rather
                    // than 211.
                    GiveBadgeActivity.this.badgeGiven = true;
                    GiveBadgeActivity.this.onBackPressed();
                }
                break;
                default: {
                    super.handleMessage(msg);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentLayout(R.layout.activity_give_badge);
        restoreToolbar();

        final Intent intent = getIntent();
        final Tag tag = (Tag) intent.getSerializableExtra("badge_object");
        // Missing ids default to 0 and are sent as they are; nothing here checks them.
        final int userId = intent.getIntExtra("user_id", 0);
        final int teamId = intent.getIntExtra("team_id", 0);
        final int actItemId = intent.getIntExtra("action_item_id", 0);


        ImageView imageViewBadge = findViewById(R.id.image_view_badge);

        // Badge images are bundled as drawables named "b_" plus the image name without extension
        String uri = "@drawable/b_" + tag.getName().replace(".png", "");
        // getIdentifier returns 0 when no drawable matches. For example, a tag name of "gold.png"
        // looks up b_gold, and every ".png" in the name is removed, not only a trailing one.
        int imageResource = getResources().getIdentifier(uri, null, getPackageName());

        imageViewBadge.setImageResource(imageResource);
        TextView textViewName = findViewById(R.id.text_view_badge_name);
        textViewName.setText(tag.getValue());

        ImageButton imageButtonClose = findViewById(R.id.image_button_close);
        imageButtonClose.setOnClickListener(v -> onCloseClick(v));

        EditText editTextComment = findViewById(R.id.edit_text_comment);

        sendButton = findViewById(R.id.button_send);
        // The lambda captures the tag, ids and EditText read once in onCreate, so each send uses
        // those values plus the comment text at click time.
        sendButton.setOnClickListener(v -> onSendClick(tag, actItemId, userId, teamId, editTextComment, v));
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    private void onSendClick(Tag tag, int actionItemId, int userId, int teamId, EditText editTextComment, View v) {
        showProgress();

        SubmitRatingTask submitRatingTask = new SubmitRatingTask(handler);
        submitRatingTask.setRank(tag.getLevel());
        submitRatingTask.setActId(actionItemId);
        submitRatingTask.setMemberId(userId);
        submitRatingTask.setTeamId(teamId);

        // An empty field sends an empty string rather than leaving the comment unset.
        if (!CommonUtils.isEmpty(editTextComment)) {
            submitRatingTask.setComment(editTextComment.getText().toString());
        } else {
            submitRatingTask.setComment("");
        }
        submitRatingTask.execute();
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        // sendButton is assigned in onCreate, so this relies on onCreate having run.
        DialogUtils.hideKeyboard(sendButton);
        // Result 210 when the handler marked the badge as given, 211 for a close or back without
        // success. setResult comes before super.onBackPressed so the result is set before the
        // activity finishes.
        if (badgeGiven) {
            setResult(210, intent);
        } else {
            setResult(211, intent);
        }
        super.onBackPressed();
    }
}
