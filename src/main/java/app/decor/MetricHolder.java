/*
 * Binds a MetricItem row with its title, a coloured count, an "of total" line, the interval, its
 * name, the average updates, a yes/no radio pair and a comment box. It also writes the user's
 * input back into that same MetricItem. Checking yes or no stores an edited value of "1" or "0"
 * and sets the edited flag. Leaving the comment box stores its text as the edited comment. bind
 * clears the button tags before resetting the checks and sets the tags again only at the end. This
 * makes the checks that bind sets itself invisible to the listener, so only real user input marks
 * the item as edited.
 */
package app.decor;

import android.graphics.Color;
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

public class MetricHolder extends BaseViewHolder {
    private final WBTextView metricName;
    private final WBTextView count;
    private final WBTextView outOf;
    private final WBTextView metricData;
    private final RadioButton yesButton;
    private final RadioButton noButton;
    private final WBTextView totalUpdates;
    private final WBTextView intervalText;
    private final WBEditText commentEdit;

    /**
     * One listener serves both buttons and keeps the pair in opposite states itself. The
     * setChecked(false) it makes on the other button fires this listener again with isChecked
     * false, and that call does nothing.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MetricItem item;
            final int id = buttonView.getId();
            RadioButton radioButton = (RadioButton) buttonView;
            // During bind the tag is null, so checks set by the code are ignored here.
            item = (MetricItem) radioButton.getTag();
            if (item != null && isChecked) {
                if (id == R.id.yesRadioButton) {
                    item.setValueEdited(true);
                    // Yes is stored as "1" and no as "0", the same codes bind parses back.
                    item.setEditedValue(String.valueOf(1));
                    yesButton.setChecked(true);
                    noButton.setChecked(false);
                } else if (id == R.id.noRadioButton) {
                    item.setValueEdited(true);
                    item.setEditedValue(String.valueOf(0));
                    yesButton.setChecked(false);
                    noButton.setChecked(true);
                }
            }
        }
    };

    public MetricHolder(View itemView) {
        super(itemView);
        metricName = itemView.findViewById(R.id.tvMetricName);
        count = itemView.findViewById(R.id.tvCount);
        outOf = itemView.findViewById(R.id.tvOutOf);
        metricData = itemView.findViewById(R.id.tvMetricData);
        yesButton = itemView.findViewById(R.id.yesRadioButton);
        yesButton.setOnCheckedChangeListener(onCheckedChangeListener);

        noButton = itemView.findViewById(R.id.noRadioButton);
        noButton.setOnCheckedChangeListener(onCheckedChangeListener);
        intervalText = itemView.findViewById(R.id.tvIntervalText);
        totalUpdates = itemView.findViewById(R.id.tvTotalUpdates);
        commentEdit = itemView.findViewById(R.id.etMetricDataComment);
        // The comment is saved only when the box loses focus, so text typed while it still has
        // focus is not yet in the item.
        commentEdit.setOnFocusChangeListener(MetricHolder::onCommentFocusChange);
    }

    /**
     * Static, because the item is read from the view's tag rather than from holder fields.
     */
    private static void onCommentFocusChange(View v, boolean hasFocus) {
        WBEditText wbEditText;
        if (!hasFocus) {
            wbEditText = (WBEditText) v;
            if (wbEditText != null && wbEditText.getId() == R.id.etMetricDataComment) {
                MetricItem item = (MetricItem) wbEditText.getTag();
                if (item != null) {
                    item.setCommentEdited(true);
                    // This throws NullPointerException if the edit text returns null text.
                    item.setEditedComment(Objects.requireNonNull(wbEditText.getText()).toString());
                }
            }
        }
    }

    /**
     * An edited value takes precedence over the server value. Values are parsed as doubles, so
     * "1.0" counts as yes. A non-number throws NumberFormatException. Any number other than 0 or 1
     * leaves both buttons unchecked.
     */
    @Override
    public void bind(int position, ListItem item, ItemClickListener2 itemActionListener) {
        MetricItem metricItem = (MetricItem) item;
        if (metricItem != null) {
            metricName.setText(metricItem.getTitle());
            count.setText(metricItem.getCount());
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            // "#FF0000" parses.
            count.setTextColor(Color.parseColor(metricItem.getCountColor()));
            // A total of "10" shows as "of 10".
            outOf.setText(String.format("of %s", metricItem.getTotal()));
            intervalText.setText(String.format("%s %s", metricItem.getInterval(), metricItem.getIntervalUnit()));
            metricData.setText(metricItem.getName());
            totalUpdates.setText(metricItem.getAverageUpdates());
            // The tags must be cleared before the resets below; otherwise the previous item bound
            // to this recycled row could be marked edited.
            yesButton.setTag(null);
            noButton.setTag(null);
            // Both buttons are unchecked first, so a value that is missing or not 0 or 1 shows no
            // answer rather than the last row's answer.
            yesButton.setChecked(false);
            noButton.setChecked(false);
            if (metricItem.isValueEdited()) {
                // An edited flag with an empty edited value leaves both buttons unchecked; it does
                // not fall back to the server value.
                if (!TextUtils.isEmpty(metricItem.getEditedValue())) {
                    double value = Double.parseDouble(metricItem.getEditedValue());
                    if (value == 0) {
                        yesButton.setChecked(false);
                        noButton.setChecked(true);
                    } else if (value == 1) {
                        yesButton.setChecked(true);
                        noButton.setChecked(false);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(metricItem.getValue())) {
                    double value = Double.parseDouble(metricItem.getValue());
                    if (value == 0) {
                        yesButton.setChecked(false);
                        noButton.setChecked(true);
                    } else if (value == 1) {
                        yesButton.setChecked(true);
                        noButton.setChecked(false);
                    }
                }
            }

            if (metricItem.isCommentEdited()) {
                // The edited comment is set as plain text, as the user typed it, while the server
                // comment below is rendered from HTML.
                commentEdit.setText(metricItem.getEditedComment());
            } else {
                commentEdit.setTextFromHtml(metricItem.getComment());
            }

            // The tags are set last, after every setChecked call above, so the listener and the
            // focus handler write only to this item.
            yesButton.setTag(metricItem);
            noButton.setTag(metricItem);
            commentEdit.setTag(metricItem);
        }
    }
}
