/*
 * A non-cancelable dialog that edits the HTML of a topic or note in a RichEditor and lets the user
 * pick one tag code, "0" to "9", by tapping one of ten icon views. The caller sets the starting
 * HTML, the parent id and the save listener before the dialog is shown, because onCreate loads the
 * HTML into the editor. From then on, the editor's text-change listener keeps the html field
 * current. A tag tap runs onClick, which stores the code, highlights that view and shows its icon
 * in tagImage; selectTag can preset a code and replays the matching tap once the views exist. Both
 * buttons report through OnSaveListener.onSave and then swap the keyboard listener that
 * DialogHelper registered on the owner activity before dismissing.
 */
package app.epa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.TopicDetailsActivity;
import com.brilalor.android.app.widgets.WBButton;

import jp.wasabeef.richeditor.RichEditor;

import app.request.AppHolder;
import app.request.DialogUtils;

import keyboard.DialogHelper;

public class EditTopicDialog extends Dialog implements View.OnClickListener {

    /**
     * Fixed at construction. It picks the placeholder text, the empty-text error message and which
     * set of tags is visible, and it is passed back in every onSave call.
     */
    private final boolean isTopic;
    private RichEditor editor;
    /**
     * Seeded by setHtml before onCreate, then overwritten on every editor text change, so
     * onSaveClick always reads what is on screen.
     */
    private String html;
    private OnSaveListener saveListener;
    /**
     * Assigned only when the dialog's owner is one of three meeting activities; it is the target
     * of both keyboard listener registrations.
     */
    private Activity ownerActivity;
    private String parentId;

    private ImageView tagImage, tagDefault, tagAi, tagIdea, tagDecision, tagNote, tagGreen, tagDiscussion, tagFyi, tagRed, tagAmber;
    private HorizontalScrollView tagLayout;
    /**
     * Code of the chosen tag, numbered in the order onClick handles the views; it starts at "0",
     * the default bullet.
     */
    private String selectedTag = "0";

    public EditTopicDialog(Context context, boolean isTopic) {
        super(context);
        this.isTopic = isTopic;
        // Back presses and taps outside the dialog do nothing, so the two buttons are the only
        // ways to close it, and each one calls the save listener.
        setCancelable(false);
    }

    /**
     * Views are looked up and given this dialog as click listener only on the first call. The
     * visibility set here is default, AI, idea, green, red and amber shown, with decision, note,
     * discussion and FYI hidden.
     */
    private void bindTagViews() {
        if (tagDefault == null) {
            tagDefault = findViewById(R.id.tag_default);
            tagDefault.setOnClickListener(this);
        }
        tagDefault.setVisibility(View.VISIBLE);

        if (tagAi == null) {
            tagAi = findViewById(R.id.tag_ai);
            tagAi.setOnClickListener(this);
        }
        tagAi.setVisibility(View.VISIBLE);

        if (tagIdea == null) {
            tagIdea = findViewById(R.id.tag_idea);
            tagIdea.setOnClickListener(this);
        }
        tagIdea.setVisibility(View.VISIBLE);

        if (tagDecision == null) {
            tagDecision = findViewById(R.id.tag_decision);
            tagDecision.setOnClickListener(this);
        }
        tagDecision.setVisibility(View.GONE);

        if (tagNote == null) {
            tagNote = findViewById(R.id.tag_note);
            tagNote.setOnClickListener(this);
        }
        tagNote.setVisibility(View.GONE);

        if (tagGreen == null) {
            tagGreen = findViewById(R.id.tag_green);
            tagGreen.setOnClickListener(this);
        }
        tagGreen.setVisibility(View.VISIBLE);

        if (tagDiscussion == null) {
            tagDiscussion = findViewById(R.id.tag_discussion);
            tagDiscussion.setOnClickListener(this);
        }
        tagDiscussion.setVisibility(View.GONE);

        if (tagFyi == null) {
            tagFyi = findViewById(R.id.tag_fyi);
            tagFyi.setOnClickListener(this);
        }
        tagFyi.setVisibility(View.GONE);

        if (tagRed == null) {
            tagRed = findViewById(R.id.tag_red);
            tagRed.setOnClickListener(this);
        }
        tagRed.setVisibility(View.VISIBLE);

        if (tagAmber == null) {
            tagAmber = findViewById(R.id.tag_amber);
            tagAmber.setOnClickListener(this);
        }
        tagAmber.setVisibility(View.VISIBLE);
    }

    /**
     * Applied when isTopic is false, overriding bindTagViews: default, AI, idea, decision, note
     * and discussion are shown; green, FYI, red and amber are hidden. bindTagViews must run first
     * because these fields are used without null checks.
     */
    private void showTagsForTopic() {
        tagDefault.setVisibility(View.VISIBLE);
        tagAi.setVisibility(View.VISIBLE);
        tagIdea.setVisibility(View.VISIBLE);
        tagDecision.setVisibility(View.VISIBLE);
        tagNote.setVisibility(View.VISIBLE);
        tagGreen.setVisibility(View.GONE);
        tagDiscussion.setVisibility(View.VISIBLE);
        tagFyi.setVisibility(View.GONE);
        tagRed.setVisibility(View.GONE);
        tagAmber.setVisibility(View.GONE);
    }

    /**
     * Runs from onCreate after setContentView, so each findViewById here resolves against the
     * dialog's layout.
     */
    private void initViews() {
        editor = findViewById(R.id.topic_editor);
        // getDimension returns pixels as a float and the cast truncates, so a value of 13.75
        // becomes 13.
        int pad = (int) BrilaLorApplication.getInstance().getResources().getDimension(R.dimen.five_dp);
        editor.setPadding(0, pad, 0, pad);
        if (isTopic) {
            editor.setPlaceholder(BrilaLorApplication.getInstance().getString(R.string.add_a_topic));
        } else {
            editor.setPlaceholder(BrilaLorApplication.getInstance().getString(R.string.add_a_note));
        }
        // Registered before the initial HTML is loaded; each later edit replaces the html field.
        editor.setOnTextChangeListener(textChangeListener);
        editor.setHtml(html);

        tagImage = findViewById(R.id.tag_image);
        tagLayout = findViewById(R.id.tag_layout);
        WBButton btn = findViewById(R.id.cancelButton);
        btn.setOnClickListener(view -> onCancelClick(btn, view));
        WBButton saveBtn = findViewById(R.id.editButton);
        saveBtn.setOnClickListener(view -> onSaveClick(saveBtn, view));

        // tagImage, assigned above, is the field selectTag polls for; by the time that poll
        // triggers clickSelectedTag, the tag views bound here must exist.
        bindTagViews();
        if (!isTopic) {
            showTagsForTopic();
        }
    }

    /**
     * Cancel still notifies the listener, passing an empty string and false so the receiver can
     * tell it apart from a save, along with the current parent id, mode and tag.
     */
    private void onCancelClick(WBButton btn, View view) {
        saveListener.onSave("", false, parentId, isTopic, selectedTag);
        DialogUtils.hideKeyboard(btn);
        // Swaps the owner activity's keyboard listener from the tag-strip toggle to
        // onKeyboardChange before the dialog goes away.
        showTagPicker();
        dismiss();
    }

    private void onSaveClick(WBButton btn, View view) {
        // TextUtils.isEmpty treats null and "" alike, so a dialog never seeded with HTML and never
        // edited is refused too; the Snackbar anchors on the editor and the dialog stays open.
        if (TextUtils.isEmpty(html)) {
            String errMessage = "Cannot update empty Takeaway";
            if (isTopic) {
                errMessage = "Cannot update empty Topic";
            }
            Snackbar.make(editor, errMessage, Snackbar.LENGTH_SHORT).show();
            return;
        }
        DialogUtils.hideKeyboard(btn);
        // The listener receives the latest text captured by the text-change listener and the tag
        // last chosen in onClick.
        saveListener.onSave(html, true, parentId, isTopic, selectedTag);
        showTagPicker();
        dismiss();
    }

    /**
     * Callback registered with DialogHelper: true makes the tag strip visible, false removes it
     * from the layout.
     */
    private void setTagLayoutVisible(boolean isVisible) {
        if (isVisible) {
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replays a tap on the view for the stored code so that onClick does the highlighting and icon
     * change. For example, "3" clicks tagDecision, and tagImage shows the decision icon. A code
     * outside "0" to "9" matches no case and changes nothing.
     */
    private void clickSelectedTag() {
        switch (selectedTag) {
            case "0":
                tagDefault.performClick();
                break;
            case "1":
                tagAi.performClick();
                break;
            case "2":
                tagIdea.performClick();
                break;
            case "3":
                tagDecision.performClick();
                break;
            case "4":
                tagNote.performClick();
                break;
            case "5":
                tagGreen.performClick();
                break;
            case "6":
                tagDiscussion.performClick();
                break;
            case "7":
                tagFyi.performClick();
                break;
            case "8":
                tagRed.performClick();
                break;
            case "9":
                tagAmber.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Installed on close by showTagPicker; whatever state it is passed, it hides the soft keyboard
     * through the editor.
     */
    private void onKeyboardChange(boolean isOpen) {
        DialogUtils.hideKeyboard(editor);
    }

    /**
     * Only the three listed activity types are stored. For any other owner, ownerActivity keeps
     * its previous value, which is null on the first run, and that value goes to DialogHelper.
     * This runs last in onCreate because setTagLayoutVisible uses tagLayout from initViews.
     */
    private void resolveOwnerActivity() {
        if (getOwnerActivity() instanceof NewMeetingDetailsActivity) {
            ownerActivity = getOwnerActivity();
        } else if (getOwnerActivity() instanceof New1On1MeetingDetailsActivity) {
            ownerActivity = getOwnerActivity();
        } else if (getOwnerActivity() instanceof TopicDetailsActivity) {
            ownerActivity = getOwnerActivity();
        }

        DialogHelper.setKeyboardListener(ownerActivity, this::setTagLayoutVisible);
    }

    private void selectTagOnUiThread() {
        // Posts through the owner activity so that view clicks run on the UI thread; an owner
        // activity must be set on the dialog by then.
        getOwnerActivity().runOnUiThread(this::clickSelectedTag);
    }

    private void showTagPicker() {
        DialogHelper.setKeyboardListener(ownerActivity, EditTopicDialog.this::onKeyboardChange);
    }

    /**
     * Every tag background is first reset to the plain drawable so only the tapped one ends up
     * highlighted. A view id outside the ten tags leaves all of them plain and selectedTag
     * unchanged.
     */
    @Override
    public void onClick(View v) {
        tagDefault.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagAi.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagIdea.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagDecision.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagNote.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagGreen.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagDiscussion.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagFyi.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagRed.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagAmber.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));

        int id = v.getId();
        if (id == R.id.tag_default) {
            selectedTag = "0";
            tagImage.setImageResource(R.drawable.bullet);
            tagDefault.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_ai) {
            selectedTag = "1";
            tagImage.setImageResource(R.drawable.ai_blue);
            tagAi.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_idea) {
            selectedTag = "2";
            tagImage.setImageResource(R.drawable.idea);
            tagIdea.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_decision) {
            selectedTag = "3";
            tagImage.setImageResource(R.drawable.decision);
            tagDecision.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_note) {
            selectedTag = "4";
            tagImage.setImageResource(R.drawable.note);
            tagNote.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_green) {
            selectedTag = "5";
            tagImage.setImageResource(R.drawable.green_new);
            tagGreen.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_discussion) {
            selectedTag = "6";
            tagImage.setImageResource(R.drawable.discussion);
            tagDiscussion.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_fyi) {
            selectedTag = "7";
            tagImage.setImageResource(R.drawable.grey_bullet);
            tagFyi.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_red) {
            selectedTag = "8";
            tagImage.setImageResource(R.drawable.red_new);
            tagRed.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_amber) {
            selectedTag = "9";
            tagImage.setImageResource(R.drawable.amber_new);
            tagAmber.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_topic_dialog);
        // Width is seven eighths of the stored screen width in integer math, so 1080 px gives 945
        // px; the height wraps the content.
        getWindow().setLayout(BrilaLorApplication.screenWidth * 7 / 8, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        // Asks for the soft keyboard to be shown when the dialog window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        resolveOwnerActivity();
    }

    /**
     * Must be called before the dialog is first shown, since onCreate pushes this value into the
     * editor; a later call changes only the field, not the editor's content.
     */
    public void setHtml(String html) {
        this.html = html;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Must be set before either button is tapped, because both handlers call it without a null
     * check.
     */
    public void setSaveListener(OnSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    private final RichEditor.OnTextChangeListener textChangeListener = new RichEditor.OnTextChangeListener() {
        @Override
        public void onTextChange(String text) {
            html = text;
        }
    };

    /**
     * Can be called before show. The code is stored at once, and a check every 100 ms on the
     * calling thread's Looper waits until initViews has assigned tagImage, then replays the tap.
     * For example, called right after construction, checks keep rescheduling until onCreate runs.
     * new Handler() needs the calling thread to have a Looper.
     */
    public void selectTag(String selectedTag) {
        this.selectedTag = selectedTag;

        // Retry until the tag views have been bound
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagImage != null) {
                    selectTagOnUiThread();
                } else {
                    handler.postDelayed(this, 100);
                }

            }
        }, 100);
    }

    /**
     * Single callback for both outcomes: isSave is true with the edited HTML on save, and false
     * with "" on cancel.
     */
    public interface OnSaveListener {
        void onSave(String html, boolean isSave, String parentId, boolean isTopic, String selectedTag);
    }
}
