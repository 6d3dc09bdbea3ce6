/*
 * A non-cancelable dialog lets the user pick how a meeting repeats and, optionally, a last date,
 * then reports both through RecurrenceListener when Done is tapped. onCreate inflates the layout
 * and binds the option views. It then replays the incoming recurrence code and end date, so the
 * matching option starts highlighted. Each option click resets all option colours, highlights the
 * tapped one and stores its code in recurrenceType. Tapping the end-date label opens a date
 * picker, whose result updates untilMillis and the label; an end date of 0 stands for no end and
 * shows the Forever label.
 */
package com.brilalor.android.app.meeting;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.core.content.ContextCompat;

import dialog.DatePickerDialogFragment;
import app.request.DialogUtils;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBButton;
import com.brilalor.android.app.widgets.WBTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RecurrenceDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private final boolean quarterlyEnabled;
    private WBTextView occurOnceView;
    private WBTextView dailyView;
    private WBTextView weeklyView;
    private WBTextView biWeeklyView;
    private WBTextView monthlyView;
    private WBTextView quarterlyView;
    private WBTextView untilDateView;
    /**
     * The option currently highlighted; it is null until an option is clicked, and onDialogCancel
     * uses it to restore that highlight when the date picker is cancelled.
     */
    private WBTextView selectedView;
    private RecurrenceListener listener;
    /**
     * Initial selection handed to the date picker. It is created lazily by whichever of onDateSet,
     * applySelection or showDatePicker runs first, and is kept in step with the chosen end date.
     */
    private Calendar calendar;
    /**
     * Recurrence code: "0" once, "4" daily, "1" weekly, "3" bi-weekly, "2" monthly, "5" quarterly,
     * as set in onClick and read in applySelection.
     */
    private String recurrenceType;
    /**
     * End date in epoch milliseconds; 0 means no end date.
     */
    private long untilMillis;
    private OnBackPressedCallback backCallback;
    private final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // A fresh Calendar keeps the current time of day, so untilMillis is the chosen date at
            // the moment of picking, not at midnight.
            Calendar untilCal = Calendar.getInstance();
            untilCal.set(year, month, day);
            untilMillis = untilCal.getTimeInMillis();
            Date untilDate = new Date(untilMillis);
            // Formats as abbreviated month, two-digit day and four-digit year. Once the label no
            // longer reads Forever, Done sends untilMillis instead of 0.
            String dateString = new SimpleDateFormat("MMM dd, yyyy").format(untilDate);
            untilDateView.setText(dateString);
            untilDateView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
        }
    };

    public RecurrenceDialog(Context context, boolean quarterlyEnabled, String recurrenceType,
                            long untilMillis) {
        super(context);
        this.context = context;
        this.quarterlyEnabled = quarterlyEnabled;
        this.recurrenceType = recurrenceType;
        this.untilMillis = untilMillis;
        // A non-cancelable Dialog ignores back presses in its default handling, so onBackPressed
        // dismisses explicitly.
        setCancelable(false);
    }

    private void bindViews() {
        ((WBButton) findViewById(R.id.doneButton)).setOnClickListener(this);
        occurOnceView = findViewById(R.id.occur_once);
        occurOnceView.setOnClickListener(this);
        dailyView = findViewById(R.id.daily);
        dailyView.setOnClickListener(this);
        weeklyView = findViewById(R.id.weekly);
        weeklyView.setOnClickListener(this);
        biWeeklyView = findViewById(R.id.bi_weekly);
        biWeeklyView.setOnClickListener(this);
        monthlyView = findViewById(R.id.monthly);
        monthlyView.setOnClickListener(this);
        quarterlyView = findViewById(R.id.quarterly);
        // When quarterly is off the view is hidden and gets no click listener, so only the other
        // options respond to taps.
        if (quarterlyEnabled) {
            quarterlyView.setVisibility(View.VISIBLE);
            quarterlyView.setOnClickListener(this);
        } else {
            quarterlyView.setVisibility(View.GONE);
        }
        untilDateView = findViewById(R.id.until_date);
        untilDateView.setOnClickListener(this);
        // Starts at Forever; applySelection replaces it when a non-zero end date was passed in.
        untilDateView.setText(R.string.forever);
    }

    /**
     * Runs when the date picker is cancelled: if no date has been chosen yet (the label still
     * reads the literal "Forever"), the current option is highlighted again before the picker is
     * closed.
     */
    private void onDialogCancel(DialogInterface dialog) {
        if (selectedView != null && untilDateView.getText().toString().equals("Forever")) {
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
        }
        dialog.dismiss();
    }

    @SuppressLint("SimpleDateFormat")
    private void applySelection() {
        // A stored end date is shown on the label and seeds the picker's calendar; 0 leaves the
        // Forever label set by bindViews.
        if (untilMillis != 0) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            calendar.setTimeInMillis(untilMillis);
            Date untilDate = new Date(untilMillis);
            String dateString = new SimpleDateFormat("MMM dd, yyyy").format(untilDate);
            untilDateView.setText(dateString);
            untilDateView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
        }
        // performClick routes through onClick, so the same branch that handles a tap sets the
        // highlight and recurrenceType; a code outside "0" to "5" selects nothing.
        switch (this.recurrenceType) {
            case "0": {
                occurOnceView.performClick();
                break;
            }
            case "1": {
                weeklyView.performClick();
                break;
            }
            case "2": {
                monthlyView.performClick();
                break;
            }
            case "3": {
                biWeeklyView.performClick();
                break;
            }
            case "4": {
                dailyView.performClick();
                break;
            }
            case "5": {
                quarterlyView.performClick();
                break;
            }
        }
    }

    /**
     * Greys every option and re-enables the end-date label, undoing the lock that the occur-once
     * branch applies.
     */
    private void resetTextColors() {
        occurOnceView.setTextColor(ContextCompat.getColor(context, R.color.text_color_heading_grey));
        dailyView.setTextColor(ContextCompat.getColor(context, R.color.text_color_heading_grey));
        weeklyView.setTextColor(ContextCompat.getColor(context, R.color.text_color_heading_grey));
        biWeeklyView.setTextColor(ContextCompat.getColor(context, R.color.text_color_heading_grey));
        monthlyView.setTextColor(ContextCompat.getColor(context, R.color.text_color_heading_grey));
        quarterlyView.setTextColor(ContextCompat.getColor(context, R.color.text_color_heading_grey));
        untilDateView.setClickable(true);
    }

    private void showDatePicker() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // Today's date with the time cleared to midnight, passed to the picker alongside the
        // dialog's current calendar.
        Calendar minNow = Calendar.getInstance();
        minNow.set(Calendar.HOUR_OF_DAY, 0);
        minNow.set(Calendar.MINUTE, 0);
        minNow.set(Calendar.SECOND, 0);
        minNow.set(Calendar.MILLISECOND, 0);
        Dialog pickerDialog = new DatePickerDialogFragment(getContext(),
                onDateSetListener, minNow, calendar);
        // Cancelling the picker goes through onDialogCancel rather than simply closing it.
        pickerDialog.setOnCancelListener(dialogInterface -> onDialogCancel(dialogInterface));
        pickerDialog.show();
    }

    public void setListener(RecurrenceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // On newer platforms the callback created in onCreate handles the press, and it only
        // dismisses. Otherwise super runs, which does not cancel a non-cancelable dialog, and
        // dismiss closes it.
        if (DialogUtils.isAndroid13OrLater()) {
            backCallback.handleOnBackPressed();
        } else {
            super.onBackPressed();
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.doneButton) {
            DialogUtils.hideKeyboard(weeklyView);
            // While the label reads Forever the listener receives 0, even if untilMillis still
            // holds an older date, for example one loaded and then cleared by choosing occur once.
            if (!untilDateView.getText().toString().equals("Forever")) {
                listener.onRecurrenceChosen(
                        recurrenceType, untilMillis);
            } else {
                listener.onRecurrenceChosen(
                        recurrenceType, 0);
            }
            dismiss();

        } else if (id == R.id.daily) {
            resetTextColors();
            selectedView = dailyView;
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            recurrenceType = "4";

        } else if (id == R.id.weekly) {
            resetTextColors();
            selectedView = weeklyView;
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            recurrenceType = "1";
        } else if (id == R.id.occur_once) {
            // Occurring once has no end date: the label is reset to Forever, greyed and made
            // unclickable until another option is chosen.
            resetTextColors();
            selectedView = occurOnceView;
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            recurrenceType = "0";
            untilDateView.setText(R.string.forever);
            untilDateView.setTextColor(ContextCompat.
                    getColor(context, R.color.text_color_heading_grey));
            untilDateView.setClickable(false);
        } else if (id == R.id.bi_weekly) {
            resetTextColors();
            selectedView = biWeeklyView;
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            recurrenceType = "3";
        } else if (id == R.id.monthly) {
            resetTextColors();
            selectedView = monthlyView;
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            recurrenceType = "2";
        } else if (id == R.id.quarterly) {
            resetTextColors();
            selectedView = quarterlyView;
            selectedView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            recurrenceType = "5";
        } else if (id == R.id.until_date) {
            showDatePicker();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recurrance_selecttion_dialog);
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                dismiss();
            }
        };
        OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher();
        dispatcher.addCallback(backCallback);
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Views must be bound before applySelection, which clicks them and writes to the end-date
        // label.
        bindViews();
        applySelection();
    }

    /**
     * Receives the recurrence code and the end date in milliseconds, where 0 means no end.
     */
    public interface RecurrenceListener {
        void onRecurrenceChosen(String recurrenceType, long untilMillis);
    }
}
