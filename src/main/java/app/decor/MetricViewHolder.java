/*
 * Binds a MetricItem row that shows a title, a count out of a total, an interval, a name and
 * average updates, plus editable value and comment fields whose edits are kept on the item. bind
 * fills every view, preferring the edited copies when their flags are set, and finally tags both
 * fields with the item. The static focus listener reads that tag when a field loses focus and
 * writes the text and its edited flag back, following the same flow as MetricDataViewHolder but on
 * MetricItem.
 */
package app.decor;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.Objects;

public class MetricViewHolder extends BaseViewHolder {

    private final WBTextView metricName;
    private final WBTextView count;
    private final WBTextView outOf;
    private final WBTextView metricData;
    private final EditText metricValueField;
    private final WBTextView intervalText;
    private final WBTextView averageUpdates;
    private final WBEditText metricCommentField;

    public MetricViewHolder(Activity activity, View view) {
        super(activity, view);
        metricName = view.findViewById(R.id.tvMetricName);
        count = view.findViewById(R.id.tvCount);
        outOf = view.findViewById(R.id.tvOutOf);
        metricData = view.findViewById(R.id.tvMetricData);
        metricValueField = view.findViewById(R.id.etMetricDataValue);

        // One listener serves both fields; the view id decides which part of the item is written.
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> MetricViewHolder.handleFocusLost(v, hasFocus);
        metricValueField.setOnFocusChangeListener(focusListener);

        intervalText = view.findViewById(R.id.tvIntervalText);
        averageUpdates = view.findViewById(R.id.tvAverageUpdates);
        metricCommentField = view.findViewById(R.id.etMetricDataComment);
        metricCommentField.setOnFocusChangeListener(focusListener);
    }

    /**
     * Reacts only to focus loss. The cast relies on bind having tagged the field with a
     * MetricItem, and an untagged field is skipped. Comment newlines become <br /> so that
     * setTextFromHtml in bind turns them back into line breaks.
     */
    private static void handleFocusLost(View v, boolean hasFocus) {
        if (!hasFocus) {
            EditText textView = (EditText) v;

            if (textView != null) {
                int id = textView.getId();
                if (id == R.id.etMetricDataValue) {
                    MetricItem d = (MetricItem) textView.getTag();
                    if (d != null) {
                        d.setValueEdited(true);
                        d.setEditedValue(Objects.requireNonNull(textView.getText()).toString());
                    }
                } else if (id == R.id.etMetricDataComment) {
                    MetricItem d = (MetricItem) textView.getTag();

                    if (d != null) {
                        d.setCommentEdited(true);
                        d.setEditedComment(Objects.requireNonNull(textView.getText()).toString().replaceAll("\\n", "<br />"));
                    }
                }
            }
        }
    }

    @Override
    public void bind(int pos, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {

        MetricItem d = (MetricItem) item;
        if (d != null) {
            metricName.setText(d.getTitle());

            count.setText(d.getCount());
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // countColor must be a valid color such as "#FF0000".
            count.setTextColor(Color.parseColor(d.getCountColor()));
            // A total of "10" shows as "of 10".
            outOf.setText(String.format("of %s", d.getTotal()));

            // An interval of "3" with the unit "days" shows as "3 days".
            String interval = String.format("%s %s", d.getInterval(), d.getIntervalUnit());
            intervalText.setText(interval);

            metricData.setText(d.getName());

            // set average updates
            averageUpdates.setText(d.getAverageUpdates());

            // check edited text
            if (d.isValueEdited()) {
                metricValueField.setText(d.getEditedValue());
            } else {
                metricValueField.setText(d.getValue());
            }

            if (d.isCommentEdited()) {
                metricCommentField.setTextFromHtml(d.getEditedComment());
            } else {
                metricCommentField.setTextFromHtml(d.getComment());
            }

            // Tagging after the text is set points the focus listener at the item this recycled
            // row now shows.
            metricValueField.setTag(d);
            metricCommentField.setTag(d);
        }
    }
}
