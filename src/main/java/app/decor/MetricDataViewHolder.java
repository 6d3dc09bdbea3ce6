/*
 * Binds a MetricValueItem row with an editable value and comment, and writes the user's edits back
 * into the item. bind fills the fields, preferring the edited copies when their flags are set, and
 * tags both fields with the item. When either field loses focus, the shared static listener reads
 * that tag and stores the text and the matching edited flag. Because the item travels on the tag,
 * an edit always lands on the item most recently bound to this recycled row.
 */
package app.decor;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.Objects;

public class MetricDataViewHolder extends BaseViewHolder {

    private final WBTextView dataText;
    private final WBEditText valueField;
    private final WBEditText commentField;
    private final WBTextView progressTypeText;

    public MetricDataViewHolder(View view) {
        super(view);
        dataText = view.findViewById(R.id.tvMetricDataText);
        valueField = view.findViewById(R.id.etMetricDataValue);

        // One listener serves both fields; handleFocusLost tells them apart by view id.
        View.OnFocusChangeListener focusListener =
                (v, hasFocus) -> MetricDataViewHolder.handleFocusLost(v, hasFocus);
        valueField.setOnFocusChangeListener(focusListener);
        commentField = view.findViewById(R.id.etMetricDataComment);
        commentField.setOnFocusChangeListener(focusListener);
        progressTypeText = view.findViewById(R.id.progressTypeText);
    }

    /**
     * Acts only when focus is lost, and skips a field whose tag is still null because bind has not
     * run yet. Comment newlines become <br /> so that bind can pass the stored text back through
     * setTextFromHtml and show them as line breaks again; for example "a\nb" is stored as "a<br
     * />b".
     */
    private static void handleFocusLost(View v, boolean hasFocus) {
        if (!hasFocus) {
            EditText textView = (EditText) v;

            if (textView != null) {
                int id = textView.getId();
                if (id == R.id.etMetricDataValue) {
                    MetricValueItem d = (MetricValueItem) textView.getTag();
                    if (d != null) {
                        d.setValueEdited(true);
                        d.setEditedValue(Objects.requireNonNull(textView.getText()).toString());
                    }
                } else if (id == R.id.etMetricDataComment) {
                    MetricValueItem d = (MetricValueItem) textView.getTag();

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
        MetricValueItem d = (MetricValueItem) item;

        if (d != null) {
            dataText.setText(d.getDataText());


            // check edited text
            if (d.isValueEdited()) {
                valueField.setText(d.getEditedValue());
            } else {
                valueField.setText(d.getValue());
            }

            if (d.isCommentEdited()) {
                commentField.setTextFromHtml(d.getEditedComment());
            } else {
                commentField.setTextFromHtml(d.getComment());
            }

            // show progressType
            if (!TextUtils.isEmpty(d.getProgressType())) {
                progressTypeText.setVisibility(View.VISIBLE);
                progressTypeText.setText(d.getProgressType());
            } else {
                progressTypeText.setVisibility(View.GONE);
            }

            // The tags are set last so the focus listener writes into this item rather than into
            // the one the row held before.
            valueField.setTag(d);
            commentField.setTag(d);
        }
    }
}
