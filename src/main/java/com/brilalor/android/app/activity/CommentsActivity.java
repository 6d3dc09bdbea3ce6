/*
 * Shows the comments of BrilaLorApplication.currentActionItem in a list ordered by
 * CommentsComparator, lets the user post a new one, and keeps the shown list in step with the
 * server's answers. Posting runs AddCommentTask; the handler, which is also handed to
 * CommentsAdapter, receives codes 570 and 580 and then edits commentList locally, using the ids
 * stored through setAddCommentId and setDeletedCommentId. Those ids must be stored before the
 * matching message is handled, since the handler reads the fields at that moment. Any add or
 * delete sets commentAddedOrDeleted, which makes onBackPressed return RESULT_OK to the caller.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.adapter.CommentsAdapter;
import com.brilalor.android.app.aware.AddCommentIdAware;
import com.brilalor.android.app.aware.DeleteCommentIdAware;
import com.brilalor.android.app.comparator.CommentsComparator;
import com.brilalor.android.app.model.ActionItem;
import com.brilalor.android.app.model.Comment;
import com.brilalor.android.app.model.Profile;
import com.brilalor.android.app.task.AddCommentTask;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.Collections;
import java.util.List;

public class CommentsActivity extends Activity implements AddCommentIdAware, DeleteCommentIdAware {
    private BrilaLorApplication application;
    private ImageLoader imageLoader;
    private ListView listView;
    private NetworkImageView profileImageView;
    private EditText commentEditText;
    private ImageButton backImageButton;
    private Button postButton;
    private ActionItem actionItem;
    private List<Comment> commentList;
    private CommentsAdapter commentsAdapter;
    /**
     * Becomes true at the first handled add or delete and is never reset; onBackPressed reports
     * RESULT_OK only when it is set.
     */
    private boolean commentAddedOrDeleted = false;
    /**
     * Ids from the Aware setters, read by the 570 and 580 branches respectively.
     */
    private int addCommentId;
    private int deleteCommentId;
    /**
     * Text captured when Post is tapped; the 570 branch uses it rather than the field, which the
     * user may have changed while the task ran.
     */
    private String postedCommentText;
    private Handler handler = new BrilaLorHandler() {
        @Override
        public Activity getCurrentActivity() {
            return CommentsActivity.this;
        }

        @Override
        public ProgressDialog getProgressDialog() {
            // This screen opens no progress dialog, so none is offered to BrilaLorHandler.
            return null;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Comment added
                case 570: {
                    commentAddedOrDeleted = true;
                    // The text is the one taken from the field when Post was tapped. The field
                    // is cleared only if it still holds that text, so a newer draft stays.
                    String commentText = postedCommentText;
                    if (commentText.equals(commentEditText.getText().toString())) {
                        commentEditText.setText("");
                    }

                    // Update the comments
                    Comment comment = new Comment();
                    // The new comment is built locally from the stored id and the current profile
                    // instead of being reloaded, and is flagged editable and deletable with the
                    // value 1.
                    comment.setId(addCommentId);
                    comment.setComment(commentText);
                    Profile profile = application.getProfile();
                    comment.setOwner(profile);
                    comment.setCommenter(profile.getName());
                    comment.setCanEdit(1);
                    // The date is kept in whole seconds: 1234567 ms since the epoch gives 1234.
                    comment.setDate(System.currentTimeMillis() / 1000);
                    comment.setCanDelete(1);
                    comment.setOwnerId(profile.getId());

                    commentList.add(comment);
                    // Re-sorted after each change so the new comment lands where
                    // CommentsComparator puts it rather than at the end; the adapter then receives
                    // the whole list again.
                    Collections.sort(commentList, new CommentsComparator());
                    commentsAdapter.updateComments(commentList);
                    break;
                }
                // Action item of the comment not found
                case 571: {
                    new WBDialog(CommentsActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_action_item_not_found)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                }
                // Comment deleted
                case 580: {
                    commentAddedOrDeleted = true;
                    Comment toDeleteComment = null;
                    // Looks for the first comment whose int id equals the id stored by
                    // setDeletedCommentId and stops at that match.
                    for (Comment comment : commentList) {
                        if (comment.getId() == deleteCommentId) {
                            toDeleteComment = comment;
                            break;
                        }
                    }
                    commentList.remove(toDeleteComment);
                    Collections.sort(commentList, new CommentsComparator());
                    commentsAdapter.updateComments(commentList);
                    break;
                }
                // Comment delete failed
                case 581: {
                    new WBDialog(CommentsActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_comment_delete_failed)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                }
                // Codes not handled here go to BrilaLorHandler.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        BrilaLorApplication.sendScreenTracker("Comments");
        application = (BrilaLorApplication) getApplication();
        imageLoader = application.getImageLoader();

        listView = (ListView) findViewById(R.id.list_view_comments);
        profileImageView = (NetworkImageView) findViewById(R.id.image_view_self_picture);
        commentEditText = (EditText) findViewById(R.id.edit_text_comment_new);
        backImageButton = (ImageButton) findViewById(R.id.button_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        postButton = (Button) findViewById(R.id.button_post);

        // The action item comes from a static field of BrilaLorApplication, so it must be set
        // before this activity starts; the list returned by getComments is sorted in place.
        actionItem = BrilaLorApplication.currentActionItem;
        commentList = actionItem.getComments();
        Collections.sort(commentList, new CommentsComparator());

        commentsAdapter = new CommentsAdapter(this, handler, commentList);
        listView.setAdapter(commentsAdapter);

        Profile profile = application.getProfile();
        // The fallback picture is a drawable named from the lower-cased first letter of the first
        // name, so Maria gives @drawable/letter_m; getIdentifier returns 0 when no such drawable
        // exists. The same id serves as default and error image around the network load.
        String uri = "@drawable/letter_" + profile.getFirstName().toLowerCase().substring(0, 1);
        int imageResource = getResources().getIdentifier(uri, null, getPackageName());
        profileImageView.setDefaultImageResId(imageResource);
        profileImageView.setErrorImageResId(imageResource);
        profileImageView.setImageUrl(profile.getPicture(), imageLoader);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WBUtils.hideSoftKeyboard(CommentsActivity.this);
                // A blank field shows a dialog instead of posting; otherwise the task gets the
                // action item id as a string together with the captured text.
                if (!WBUtils.isEmpty(commentEditText)) {
                    String commentText = commentEditText.getText().toString();
                    postedCommentText = commentText;
                    AddCommentTask task = new AddCommentTask(CommentsActivity.this, handler, actionItem.getId() + "", commentText);
                    task.execute();
                } else {
                    new WBDialog(CommentsActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_comment_empty)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    public void setAddCommentId(int addCommentId) {
        this.addCommentId = addCommentId;
    }

    @Override
    public void setDeletedCommentId(int deletedCommentId) {
        this.deleteCommentId = deletedCommentId;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity; with no change
        // the caller gets the default result.
        if (commentAddedOrDeleted) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WBUtils.hideSoftKeyboard(this);
        return false;
    }
}
