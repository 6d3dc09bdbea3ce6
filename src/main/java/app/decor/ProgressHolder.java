/*
 * Binds a MetricValueItem row with its data text, a yes/no radio pair, a comment box and an
 * optional progress-type label. It writes the user's input back into that item. Checking yes
 * stores an edited value of "2" and no stores "1", and leaving the comment box stores its text as
 * the edited comment. bind clears the button tags before resetting and restoring the checks from
 * the edited or server value, and sets the tags again at the end. This keeps its own setChecked
 * calls from being recorded as edits. Unlike MetricHolder, the answers are coded 2 and 1, and any
 * other number explicitly unchecks both buttons.
 */
package app.decor;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter.ItemClickListener2;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.Objects;

public class ProgressHolder extends BaseViewHolder {

    private final RadioButton yesButton;
    private final RadioButton noButton;
    private final WBEditText commentEdit;
    private final WBTextView metricDataText;
    private final WBTextView progressTypeText;

    /**
     * Acts only when a button becomes checked on a tagged MetricValueItem. Unchecking the other
     * button raises a callback with isChecked false, which is ignored.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MetricValueItem item;
            final int id = buttonView.getId();
            RadioButton radioButton = (RadioButton) buttonView;
            item = (MetricValueItem) radioButton.getTag();
            if (item != null && isChecked) {
                if (id == R.id.yesRadioButton) {
                    item.setValueEdited(true);
                    // Yes is stored as "2" and no as "1"; bind reads the same codes back.
                    item.setEditedValue(String.valueOf(2));
                    // Setting the already checked button again raises no callback; unchecking the
                    // other one raises a call that is ignored.
                    yesButton.setChecked(true);
                    noButton.setChecked(false);
                } else if (id == R.id.noRadioButton) {
                    item.setValueEdited(true);
                    item.setEditedValue(String.valueOf(1));
                    yesButton.setChecked(false);
                    noButton.setChecked(true);
                }
            }
        }
    };

    public ProgressHolder(View itemView) {
        super(itemView);
        metricDataText = itemView.findViewById(R.id.tvMetricDataText);
        yesButton = itemView.findViewById(R.id.yesRadioButton);
        yesButton.setOnCheckedChangeListener(onCheckedChangeListener);

        noButton = itemView.findViewById(R.id.noRadioButton);
        noButton.setOnCheckedChangeListener(onCheckedChangeListener);

        commentEdit = itemView.findViewById(R.id.etMetricDataComment);
        // The comment reaches the item only when the box loses focus.
        commentEdit.setOnFocusChangeListener(ProgressHolder::onCommentFocusChange);

        progressTypeText = itemView.findViewById(R.id.progressTypeText);
    }

    private static void onCommentFocusChange(View v, boolean hasFocus) {
        WBEditText wbEditText;
        if (!hasFocus) {
            wbEditText = (WBEditText) v;
            if (wbEditText != null && wbEditText.getId() == R.id.etMetricDataComment) {
                MetricValueItem item = (MetricValueItem) wbEditText.getTag();
                if (item != null) {
                    item.setCommentEdited(true);
                    // This throws NullPointerException if the edit text returns null text.
                    item.setEditedComment(Objects.requireNonNull(wbEditText.getText()).toString());
                }
            }
        }
    }

    @Override
    public void bind(int position, ListItem item, ItemClickListener2 itemActionListener) {
        // A null item is skipped and the recycled row keeps its previous content.
        MetricValueItem metricDataItem = (MetricValueItem) item;
        if (metricDataItem != null) {
            metricDataText.setText(metricDataItem.getDataText());
            // The tags must be null before the checks are reset, or the reset would be stored as
            // an edit on the item previously bound to this row.
            yesButton.setTag(null);
            noButton.setTag(null);
            noButton.setChecked(false);
            yesButton.setChecked(false);
            // An edited value wins over the server value. An edited flag with an empty edited
            // value leaves both buttons unchecked.
            if (metricDataItem.isValueEdited()) {
                if (!TextUtils.isEmpty(metricDataItem.getEditedValue())) {
                    // Parsed as a double, so "2.0" checks yes. A non-number throws
                    // NumberFormatException.
                    double value = Double.parseDouble(metricDataItem.getEditedValue());
                    if (value == 1) {
                        yesButton.setChecked(false);
                        noButton.setChecked(true);
                    } else if (value == 2) {
                        yesButton.setChecked(true);
                        noButton.setChecked(false);
                    } else {
                        noButton.setChecked(false);
                        yesButton.setChecked(false);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(metricDataItem.getValue())) {
                    // The server value goes through the same 1-or-2 mapping; for example, "1"
                    // checks no.
                    double value = Double.parseDouble(metricDataItem.getValue());
                    if (value == 1) {
                        yesButton.setChecked(false);
                        noButton.setChecked(true);
                    } else if (value == 2) {
                        yesButton.setChecked(true);
                        noButton.setChecked(false);
                    } else {
                        noButton.setChecked(false);
                        yesButton.setChecked(false);
                    }
                }
            }

            if (metricDataItem.isCommentEdited()) {
                commentEdit.setText(metricDataItem.getEditedComment());
            } else {
                // The server comment is rendered from HTML, while the edited comment above is set
                // as plain text.
                commentEdit.setTextFromHtml(metricDataItem.getComment());
            }

            // GONE removes the label's space when there is no progress type.
            if (!TextUtils.isEmpty(metricDataItem.getProgressType())) {
                progressTypeText.setVisibility(View.VISIBLE);
                progressTypeText.setText(metricDataItem.getProgressType());
            } else {
                progressTypeText.setVisibility(View.GONE);
            }

            // The tags are set last, so only user input after bind changes the item.
            yesButton.setTag(metricDataItem);
            noButton.setTag(metricDataItem);
            commentEdit.setTag(metricDataItem);
        }
    }
}
