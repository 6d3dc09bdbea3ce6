/*
 * Builds the duration popup with four options tagged 1 to 4 for daily, weekly, monthly and
 * quarterly, and reports the tapped option's tag to the listener given at construction.
 * selectedDuration decides which options stay active. createContent must run to inflate and wire
 * the options before the popup is of use, and onClick dismisses it after reporting a choice.
 */
package com.brilalor.android.app.objectives;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;

import app.list.PopupMenuHelper;

class DurationPopup extends PopupMenuHelper {
    /**
     * Expected to be 1 to 4; any other value matches no case, so none of the options gets a click
     * listener here.
     */
    private final int selectedDuration;

    DurationPopup(PopupMenuHelper.OnPopupItemClickListener listener, int selectedDuration) {
        super(listener);
        this.selectedDuration = selectedDuration;
    }

    void createContent(Context context) {
        // The option lookups below read contentView, so createPopup must inflate the layout first.
        createPopup(context, R.layout.duration_popup_window);
        TextView daily = contentView.findViewById(R.id.daily);
        // Each tag is the value later reported to the listener and must stay an Integer, because
        // onClick casts it.
        daily.setTag(1);
        TextView weekly = contentView.findViewById(R.id.weekly);
        weekly.setTag(2);
        TextView monthly = contentView.findViewById(R.id.monthly);
        monthly.setTag(3);
        TextView quarterly = contentView.findViewById(R.id.quarterly);
        quarterly.setTag(4);

        // Durations shorter than the selected one are faded out and not clickable
        switch (selectedDuration) {
            // Example: a selectedDuration of 1 keeps all four options active, while 3 leaves only
            // monthly and quarterly clickable.
            case 1:
                daily.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                daily.setOnClickListener(this);
                weekly.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                weekly.setOnClickListener(this);
                monthly.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                monthly.setOnClickListener(this);
                quarterly.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                quarterly.setOnClickListener(this);
                break;
            case 2:
                daily.setTextColor(ContextCompat.getColor(context, R.color.duration_popup_fade_color));
                daily.setOnClickListener(null);
                weekly.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                weekly.setOnClickListener(this);
                monthly.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                monthly.setOnClickListener(this);
                quarterly.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                quarterly.setOnClickListener(this);
                break;
            case 3:
                daily.setTextColor(ContextCompat.getColor(context, R.color.duration_popup_fade_color));
                daily.setOnClickListener(null);
                weekly.setTextColor(ContextCompat.getColor(context, R.color.duration_popup_fade_color));
                weekly.setOnClickListener(null);
                monthly.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                monthly.setOnClickListener(this);
                quarterly.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                quarterly.setOnClickListener(this);
                break;
            case 4:
                daily.setTextColor(ContextCompat.getColor(context, R.color.duration_popup_fade_color));
                daily.setOnClickListener(null);
                weekly.setTextColor(ContextCompat.getColor(context, R.color.duration_popup_fade_color));
                weekly.setOnClickListener(null);
                monthly.setTextColor(ContextCompat.getColor(context, R.color.duration_popup_fade_color));
                monthly.setOnClickListener(null);
                quarterly.setTextColor(ContextCompat.getColor(context, R.color.black_with_de));
                quarterly.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap is ignored and the popup stays open.
        if (listener != null) {
            listener.onItemClick(v, (Integer) v.getTag());
            dismiss();
        }
    }
}
