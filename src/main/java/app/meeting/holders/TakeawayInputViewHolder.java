/*
 * Drives the input row for adding agenda topics or notes to a meeting. bind sets the mode from the
 * item's key and shows or hides the editor from its label. It also registers the holder with the
 * host activity, so the host can push tag choices through onResult and expand or collapse the
 * editor through setInputExpanded. The mode buttons submit any pending text, switch between topic
 * and note mode and ask the host to redraw its list. The done view submits without switching. Each
 * submission carries takeawayType, the tag code last chosen through onResult.
 */
package app.meeting.holders;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.TopicDetailsActivity;
import com.brilalor.android.app.widgets.WBButton;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class TakeawayInputViewHolder extends BaseViewHolder implements View.OnClickListener, ResultCallback, TakeawayModeListener {
    private final RelativeLayout inputLayout;
    private final LinearLayout buttonLayout;
    private final EditText inputField;
    private final ImageView tagImage;
    private final WBButton topicsButton;
    private final WBButton takeawayButton;
    private final CardView doneView;
    /**
     * True in note mode and false in topic mode. bind sets it from the item key and the two mode
     * buttons flip it.
     */
    private boolean isNoteMode;
    /**
     * Tag code sent with each submission. It starts at "0" and only onResult changes it.
     */
    private String takeawayType = "0";

    public TakeawayInputViewHolder(Activity activity, View view) {
        super(activity, view);
        inputLayout = view.findViewById(R.id.add_topics_takeaway_layout);
        buttonLayout = view.findViewById(R.id.topics_takeaways_button_layout);
        inputField = view.findViewById(R.id.topics_takeaway_field);
        tagImage = view.findViewById(R.id.tag_image);
        topicsButton = view.findViewById(R.id.topics_button);
        topicsButton.setOnClickListener(this);
        takeawayButton = view.findViewById(R.id.takeaway_button);
        takeawayButton.setOnClickListener(this);
        doneView = view.findViewById(R.id.done_view);
        doneView.setOnClickListener(this);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        if (item != null) {
            // The mode buttons are hidden under TopicDetailsActivity, which gets submissions only
            // through submitTakeaway.
            if (getHostActivity() instanceof TopicDetailsActivity)
                buttonLayout.setVisibility(View.GONE);
            else
                buttonLayout.setVisibility(View.VISIBLE);
            // No horizontal scrolling and no line cap let long input wrap onto as many lines as it
            // needs. The raw input type leaves out the multi-line flag, so the keyboard is not
            // asked for newline entry while the view still wraps.
            inputField.setHorizontallyScrolling(false);
            inputField.setMaxLines(Integer.MAX_VALUE);
            inputField.setRawInputType(InputType.TYPE_CLASS_TEXT);
            // Key "AGENDA" selects topic mode and any other key selects note mode. A null key or
            // label throws NullPointerException.
            if (item.getKey().equals("AGENDA")) {
                inputField.setHint(getHostActivity().getString(R.string.add_a_topic));
                isNoteMode = false;
                topicsButton.setSelected(true);
                takeawayButton.setSelected(false);
            } else {
                inputField.setHint(getHostActivity().getString(R.string.add_a_note));
                isNoteMode = true;
                takeawayButton.setSelected(true);
                topicsButton.setSelected(false);
            }
            if (item.getLabel().equals("READ_MODE")) {
                inputLayout.setVisibility(View.GONE);
            } else {
                inputLayout.setVisibility(View.VISIBLE);
            }
            // Registered again on every bind. Each host has differently named setters for the same
            // two roles: tag choice and input expansion.
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).setTagSelectionListener(this);
                ((NewMeetingDetailsActivity) getHostActivity()).setVisibilityListener(this);
            } else if (getHostActivity() instanceof TopicDetailsActivity) {
                ((TopicDetailsActivity) getHostActivity()).setTagSelector(this);
                ((TopicDetailsActivity) getHostActivity()).setPanelListener(this);
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).setTagChangeListener(this);
                ((New1On1MeetingDetailsActivity) getHostActivity()).setTagLayoutListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.takeaway_button) {
            // Pressing the button of the mode already selected does nothing. Only a switch away
            // from topic mode submits and flips.
            if (!isNoteMode) {
                // Non-empty text is submitted under the old mode before the switch. Under a
                // TopicDetailsActivity host no submission happens here.
                if (!TextUtils.isEmpty(inputField.getText())) {
                    if (getHostActivity() instanceof NewMeetingDetailsActivity)
                        ((NewMeetingDetailsActivity) getHostActivity()).submitNewItem(inputField.getText().toString(), inputField, takeawayType);
                    else if (getHostActivity() instanceof New1On1MeetingDetailsActivity)
                        ((New1On1MeetingDetailsActivity) getHostActivity()).addTopicOrTakeaway(inputField.getText().toString(), inputField, takeawayType);
                }
                // Cleared even when no host took the text.
                inputField.setText("");
                isNoteMode = true;
                takeawayButton.setSelected(true);
                topicsButton.setSelected(false);
                // The host is told to redraw with false here and with true in the topics branch,
                // matching the new mode.
                if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                    ((NewMeetingDetailsActivity) getHostActivity()).populateList(false);
                } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                    ((New1On1MeetingDetailsActivity) getHostActivity()).displayItems(false);
                }
            }
        } else if (view.getId() == R.id.topics_button) {
            // Mirror of the takeaway branch, switching from note mode to topic mode.
            if (isNoteMode) {
                if (!TextUtils.isEmpty(inputField.getText())) {
                    if (getHostActivity() instanceof NewMeetingDetailsActivity)
                        ((NewMeetingDetailsActivity) getHostActivity()).submitNewItem(inputField.getText().toString(), inputField, takeawayType);
                    else if (getHostActivity() instanceof New1On1MeetingDetailsActivity)
                        ((New1On1MeetingDetailsActivity) getHostActivity()).addTopicOrTakeaway(inputField.getText().toString(), inputField, takeawayType);
                }
                inputField.setText("");
                isNoteMode = false;
                takeawayButton.setSelected(false);
                topicsButton.setSelected(true);
                if (getHostActivity() instanceof NewMeetingDetailsActivity)
                    ((NewMeetingDetailsActivity) getHostActivity()).populateList(true);
                else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                    ((New1On1MeetingDetailsActivity) getHostActivity()).displayItems(true);
                }
            }
        } else if (view.getId() == R.id.done_view) {
            submitTakeaway();
        }
    }

    private void submitTakeaway() {
        // Unlike the mode switches, empty input is still forwarded, as "", and the host decides
        // what an empty submission means.
        if (!TextUtils.isEmpty(inputField.getText().toString())) {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).submitNewItem(inputField.getText().toString(), inputField, takeawayType);
            } else if (getHostActivity() instanceof TopicDetailsActivity) {
                ((TopicDetailsActivity) getHostActivity()).submitNote(inputField.getText().toString(), inputField, takeawayType);
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).addTopicOrTakeaway(inputField.getText().toString(), inputField, takeawayType);
            }
        } else {
            if (getHostActivity() instanceof NewMeetingDetailsActivity) {
                ((NewMeetingDetailsActivity) getHostActivity()).submitNewItem("", inputField, takeawayType);
            } else if (getHostActivity() instanceof TopicDetailsActivity) {
                ((TopicDetailsActivity) getHostActivity()).submitNote("", inputField, takeawayType);
            } else if (getHostActivity() instanceof New1On1MeetingDetailsActivity) {
                ((New1On1MeetingDetailsActivity) getHostActivity()).addTopicOrTakeaway("", inputField, takeawayType);
            }
        }
    }

    @Override
    public void onResult(String t) {
        // Each known code sets takeawayType and the matching tag icon. For example, "3" stores "3"
        // and shows the decision drawable, so the next submission sends "3". Codes other than "0"
        // to "9" change nothing, and a null code throws in the string switch.
        switch (t) {
            case "1":
                takeawayType = "1";
                tagImage.setImageResource(R.drawable.ai_blue);
                break;
            case "0":
                takeawayType = "0";
                tagImage.setImageResource(R.drawable.bullet);
                break;
            case "2":
                takeawayType = "2";
                tagImage.setImageResource(R.drawable.idea);
                break;
            case "3":
                takeawayType = "3";
                tagImage.setImageResource(R.drawable.decision);
                break;
            case "6":
                takeawayType = "6";
                tagImage.setImageResource(R.drawable.discussion);
                break;
            case "4":
                takeawayType = "4";
                tagImage.setImageResource(R.drawable.note);
                break;
            case "5":
                takeawayType = "5";
                tagImage.setImageResource(R.drawable.green_new);
                break;
            case "8":
                takeawayType = "8";
                tagImage.setImageResource(R.drawable.red_new);
                break;
            case "9":
                takeawayType = "9";
                tagImage.setImageResource(R.drawable.amber_new);
                break;
            case "7":
                takeawayType = "7";
                tagImage.setImageResource(R.drawable.grey_bullet);
                break;
        }
    }

    @Override
    public void setInputExpanded(boolean isExpanded) {
        if (isExpanded) {
            // setPadding takes pixels, so 130 is a pixel gap below the text, applied while the
            // done view is shown.
            inputField.setPadding(0, 0, 0, 130);
            doneView.setVisibility(View.VISIBLE);
        } else {
            // Sets all four sides to zero, which drops any padding the layout had given the field.
            inputField.setPadding(0, 0, 0, 0);
            doneView.setVisibility(View.GONE);
        }
    }
}
