/*
 * Binds a MetricItem into a row where the user sets a value on a seek bar and types a comment, and
 * writes those edits back into the same item. bind fills the labels, restores the value and
 * comment from either the edited or the server fields, then tags the seek bar and comment field
 * with the item. The seek bar listener and the comment focus listener read that tag to store
 * edits, so edits survive the row being rebound.
 */
package app.decor;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.Objects;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class MetricViewHolder2 extends BaseViewHolder {

    private final WBTextView metricName, metricData, count, outOf, progressRangeText, intervalText, lastUpdate;
    private final SeekBar progressBar;
    private final WBEditText commentEdit;

    public MetricViewHolder2(View itemView) {
        super(itemView);
        metricName = itemView.findViewById(R.id.tvMetricName);
        count = itemView.findViewById(R.id.tvCount);
        outOf = itemView.findViewById(R.id.tvOutOf);
        metricData = itemView.findViewById(R.id.tvMetricData);
        progressBar = itemView.findViewById(R.id.progressRangeBar);
        // Registered before progressRangeText is looked up; the null check covers any change fired
        // before that assignment.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // showing the current progress in the range text
                if (null != progressRangeText) {
                    // Also runs for progress set from code, so the setProgress calls in bind
                    // overwrite the range text with the integer whenever the progress actually
                    // changes.
                    progressRangeText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing to do!
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // updating value info to source object
                MetricItem metricItem = (MetricItem) seekBar.getTag();
                // Only the end of a drag records an edit, and the stored value is the integer
                // progress as text, such as "37".
                if (metricItem != null) {
                    metricItem.setValueEdited(true);
                    metricItem.setEditedValue(String.valueOf(seekBar.getProgress()));
                }
            }
        });
        progressRangeText = itemView.findViewById(R.id.progressRangeText);
        intervalText = itemView.findViewById(R.id.tvIntervalText);
        lastUpdate = itemView.findViewById(R.id.tvLastUpdate);
        commentEdit = itemView.findViewById(R.id.etMetricDataComment);
        // Comment edits are saved only when the field loses focus, not on each keystroke.
        commentEdit.setOnFocusChangeListener((view, b) -> onCommentFocusChanged(view, b));
    }

    // Comment focus change listener to set edited info in Item data
    private static void onCommentFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            WBEditText editText = (WBEditText) v;
            // update comment edit changes to model class
            if (null != editText && editText.getId() == R.id.etMetricDataComment) {
                MetricItem metricItem = (MetricItem) editText.getTag();
                if (metricItem != null) {
                    metricItem.setCommentEdited(true);
                    // requireNonNull throws if the field reports no text rather than storing null.
                    metricItem.setEditedComment(Objects.requireNonNull(editText.getText()).toString());
                }
            }
        }
    }

    @Override
    public void bind(int position, ListItem listItem, MultiTypeAdapter.ItemClickListener2 listener) {
        // A list item of another type throws ClassCastException here; a null item skips the whole
        // bind.
        MetricItem metricItem = (MetricItem) listItem;
        if (metricItem != null) {
            metricName.setText(metricItem.getTitle());
            count.setText(metricItem.getCount());
            // parseColor throws on a count color it cannot parse.
            count.setTextColor(Color.parseColor(metricItem.getCountColor()));
            outOf.setText(String.format("of %s", metricItem.getTotal()));
            intervalText.setText(String.format("%s %s", metricItem.getInterval(), metricItem.getIntervalUnit()));
            metricData.setText(metricItem.getName());
            lastUpdate.setText(metricItem.getAverageUpdates());
            // An edited value takes priority over the server value, and an empty string resets the
            // bar and clears the text. Values are parsed as doubles and truncated, so "42.9" sets
            // progress 42. Non-numeric text throws NumberFormatException.
            progressBar.setProgress(0);
            // Cleared after the reset because setProgress(0) can fire the listener and write "0"
            // into the text.
            progressRangeText.setText("");
            if (metricItem.isValueEdited()) {
                if (!TextUtils.isEmpty(metricItem.getEditedValue())) {
                    progressRangeText.setText(metricItem.getEditedValue());
                    int value = (int) Double.parseDouble(metricItem.getEditedValue());
                    progressBar.setProgress(value);
                }
            } else {
                if (!TextUtils.isEmpty(metricItem.getValue())) {
                    progressRangeText.setText(metricItem.getValue());
                    int value = (int) Double.parseDouble(metricItem.getValue());
                    progressBar.setProgress(value);
                }
            }
            if (metricItem.isCommentEdited()) {
                commentEdit.setText(metricItem.getEditedComment());
            } else {
                // Unedited comments come from the item as HTML through setTextFromHtml; edited
                // ones are shown as plain text.
                commentEdit.setTextFromHtml(metricItem.getComment());
            }
            // Tagged last so the listeners reach the item bound now, not the one the row showed
            // before.
            commentEdit.setTag(metricItem);
            progressBar.setTag(metricItem);
        }
    }
}
