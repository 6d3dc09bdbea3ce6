/*
 * Shows a metric's label, a numeric value on a seek bar with a text readout, a comment field and
 * an optional progress-type label, and records the user's edits on the item. bind fills the views,
 * preferring an edited value and comment over the originals, and then stores the item in the seek
 * bar and comment tags. The drag listener and the comment focus listener find their item only
 * through those tags, so nothing is recorded for a view that has not been bound yet.
 */
package app.decor;

import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

/**
 * Binds one metric row. Edits are written back to the bound MetricValueItem, which reaches the
 * listeners through the view tags, so reused holders write to whatever item they were last bound
 * to.
 */
public class MetricDataViewHolder2 extends BaseViewHolder {
    private final WBTextView metricDataText;
    private final WBTextView metricDataValue;
    private final SeekBar progressRangeBar;
    private final WBEditText commentEditText;
    private final WBTextView progressTypeText;

    public MetricDataViewHolder2(View itemView) {
        super(itemView);
        metricDataText = itemView.findViewById(R.id.tvMetricDataText);
        metricDataValue = itemView.findViewById(R.id.tvMetricDataValue);
        progressRangeBar = itemView.findViewById(R.id.progressRangeBar);

        progressRangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(metricDataValue != null) {
                    // This also runs for progress set from code, so setProgress in bind rewrites
                    // this text with the integer progress whenever the progress actually changes.
                    metricDataValue.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no-op
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the end of a drag is recorded on the item; positions in between update the
                // readout only.
                MetricValueItem metricDataItem = (MetricValueItem) seekBar.getTag();
                if (metricDataItem != null) {
                    metricDataItem.setValueEdited(true);
                    // Stored as the integer progress in string form, e.g. a bar left at 7 records
                    // "7".
                    metricDataItem.setEditedValue(String.valueOf(seekBar.getProgress()));
                }
            }
        });

        commentEditText = itemView.findViewById(R.id.etMetricDataComment);
        commentEditText.setOnFocusChangeListener((v, hasFocus) -> onCommentFocusChanged(v, hasFocus));
        progressTypeText = itemView.findViewById(R.id.progressTypeText);
    }

    /**
     * Static and stateless, because the target item comes from the view's tag. Only losing focus
     * commits the text, and it marks the comment edited even if the text is unchanged.
     */
    private static void onCommentFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            WBEditText editText = (WBEditText) view;
            if (editText != null) {
                if (editText.getId() == R.id.etMetricDataComment) {
                    MetricValueItem item = (MetricValueItem) editText.getTag();
                    if (item != null) {
                        item.setCommentEdited(true);
                        item.setEditedComment(editText.getText().toString());
                    }
                }
            }
        }
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {
        MetricValueItem metricDataItem = (MetricValueItem)item;
        if(metricDataItem != null) {
            metricDataText.setText(metricDataItem.getDataText());

            if(!TextUtils.isEmpty(metricDataItem.getDetail())) {
                // The detail string is the bar's maximum, e.g. "10" allows 0 to 10, and an empty
                // detail pins the bar at 0. A non-integer string makes parseInt throw
                // NumberFormatException out of bind. The maximum is set before the progress so the
                // new progress is not clamped to the previous item's range.
                progressRangeBar.setMax(Integer.parseInt(metricDataItem.getDetail()));
            }
            else{
                progressRangeBar.setMax(0);
            }

            // An edited value wins over the original. The string is parsed as a double and
            // truncated for the bar, e.g. "7.9" puts the bar at 7 while the text is set to "7.9";
            // if the progress changed, the seek bar listener then replaces that text with "7".
            if(metricDataItem.isValueEdited() && !TextUtils.isEmpty(metricDataItem.getEditedValue())) {
                metricDataValue.setText(metricDataItem.getEditedValue());
                int progress = (int) Double.parseDouble(metricDataItem.getEditedValue());
                progressRangeBar.setProgress(progress);
            } else if(!TextUtils.isEmpty(metricDataItem.getValue())) {
                metricDataValue.setText(metricDataItem.getValue());
                int progress = (int) Double.parseDouble(metricDataItem.getValue());
                progressRangeBar.setProgress(progress);
            }
            else {
                // With no value at all, both readout and bar are reset so a reused row does not
                // keep the previous item's number.
                metricDataValue.setText("0");
                progressRangeBar.setProgress(0);
            }

            // An edited comment is restored as typed plain text, while the original comment is
            // rendered from HTML.
            if(metricDataItem.isCommentEdited()) {
                commentEditText.setText(metricDataItem.getEditedComment());
            } else {
                commentEditText.setTextFromHtml(metricDataItem.getComment());
            }

            if(!TextUtils.isEmpty(metricDataItem.getProgressType())) {
                progressTypeText.setVisibility(View.VISIBLE);
                progressTypeText.setText(metricDataItem.getProgressType());
            } else {
                progressTypeText.setVisibility(View.GONE);
            }

            // Tags are set last, after the views are filled; the listeners reach the current item
            // only through these tags.
            progressRangeBar.setTag(metricDataItem);
            commentEditText.setTag(metricDataItem);
        }
    }
}
