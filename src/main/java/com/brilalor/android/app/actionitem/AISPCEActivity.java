/*
 * Lets the user choose four attributes of an action item (status, priority, confidence and
 * effort), each from a group of tappable layouts, and hands the choices back when the user goes
 * back. onCreate reads starting values from the launching intent, binds the layouts and gives each
 * group one shared listener, then simulates clicks so the listeners highlight the starting
 * choices. Each listener first paints every layout in its group white, then stores the code for
 * the tapped layout and gives that layout the selection drawable. The four int fields are the
 * state that links the intent extras, the listeners and onBackPressed, which packs them into the
 * result intent.
 */
package com.brilalor.android.app.actionitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import app.model.PriorityLevel;
import app.model.TaskStatus;

public class AISPCEActivity extends WBSuperActivity {

    private View pauseLayout;
    private View doingLayout;
    private View doneLayout;
    private View nextLayout;

    private View lowLayout;
    private View mediumLayout;
    private View highLayout;

    private View greenLayout;
    private View amberLayout;
    private View redLayout;

    private View easyLayout;
    private View effortMediumLayout;
    private View hugeLayout;

    /**
     * Current selections, set from the intent extras, overwritten by the click listeners and
     * returned by onBackPressed. Status and priority hold codes taken from TaskStatus and
     * PriorityLevel, while confidence (0 to 2) and effort (1 to 3) are plain numbers that must
     * match across the listeners and applySelectedOptions.
     */
    private int status;
    private int priority;
    private int confidence;
    private int effort;

    /**
     * One listener serves all four status layouts. Whitening all four before highlighting keeps at
     * most one shown as selected. A view whose id matches no branch leaves status unchanged, but
     * its group still ends up all white.
     */
    private final View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pauseLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            nextLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            doingLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            doneLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            int viewId = view.getId();
            if (viewId == R.id.pause_layout) {
                status = TaskStatus.PAUSE.getCode();
                pauseLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            } else if (viewId == R.id.next_layout) {
                status = TaskStatus.NEXT.getCode();
                nextLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            } else if (viewId == R.id.doing_layout) {
                status = TaskStatus.DOING.getCode();
                doingLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            } else if (viewId == R.id.done_layout) {
                status = TaskStatus.DONE.getCode();
                doneLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            }
        }
    };

    /**
     * The low, medium and high layouts map to NO_PRIORITY, PRIORITY and HIGH_PRIORITY. The
     * whitening list names the same three layouts that bindViews attaches this listener to.
     */
    private final View.OnClickListener priorityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            lowLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            highLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            mediumLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            int viewId = view.getId();
            if (viewId == R.id.low_layout) {
                priority = PriorityLevel.NO_PRIORITY.getValue();
                lowLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            } else if (viewId == R.id.high_layout) {
                priority = PriorityLevel.HIGH_PRIORITY.getValue();
                highLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            } else if (viewId == R.id.medium_layout) {
                priority = PriorityLevel.PRIORITY.getValue();
                mediumLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            }
        }
    };

    /**
     * Green, amber and red store 0, 1 and 2. applySelectedOptions tests the same literals, so
     * changing one here without changing it there would stop the starting choice from being
     * highlighted.
     */
    private final View.OnClickListener confidenceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            greenLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            amberLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            redLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            int viewId = view.getId();
            if (viewId == R.id.green_layout) {
                confidence = 0;
                greenLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            } else if (viewId == R.id.amber_layout) {
                confidence = 1;
                amberLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            } else if (viewId == R.id.red_layout) {
                confidence = 2;
                redLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            }
        }
    };

    /**
     * Effort counts from 1, not 0: easy is 1, medium is 2 and huge is 3. The default of 1 in
     * readIntentExtras therefore preselects easy.
     */
    private final View.OnClickListener effortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            easyLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            effortMediumLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            hugeLayout.setBackgroundColor(ContextCompat.getColor(AISPCEActivity.this, R.color.white));
            int viewId = view.getId();
            if (viewId == R.id.easy_layout) {
                effort = 1;
                easyLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            } else if (viewId == R.id.effort_medium_layout) {
                effort = 2;
                effortMediumLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            } else if (viewId == R.id.huge_layout) {
                effort = 3;
                hugeLayout.setBackground(ContextCompat.getDrawable(AISPCEActivity.this, R.drawable.background_spec_item));
            }
        }
    };

    /**
     * If an extra is missing, the defaults are status 1, priority 3, confidence 0 and effort 1. A
     * value that matches no option in its group is still kept: applySelectedOptions then
     * highlights nothing for that group, and onBackPressed returns the value unchanged unless the
     * user taps an option. If there is no intent, all four fields keep Java's default of 0.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            status = getIntent().getIntExtra("status", 1);
            priority = getIntent().getIntExtra("priority", 3);
            confidence = getIntent().getIntExtra("confidence", 0);
            effort = getIntent().getIntExtra("effort", 1);
        }
    }

    /**
     * Must run after the content layout is set, because findViewById searches that layout. It must
     * also run before applySelectedOptions, which clicks these views and relies on the listeners
     * being attached here.
     */
    private void bindViews() {
        pauseLayout = findViewById(R.id.pause_layout);
        pauseLayout.setOnClickListener(statusClickListener);
        doingLayout = findViewById(R.id.doing_layout);
        doingLayout.setOnClickListener(statusClickListener);
        doneLayout = findViewById(R.id.done_layout);
        doneLayout.setOnClickListener(statusClickListener);
        nextLayout = findViewById(R.id.next_layout);
        nextLayout.setOnClickListener(statusClickListener);

        lowLayout = findViewById(R.id.low_layout);
        lowLayout.setOnClickListener(priorityClickListener);
        mediumLayout = findViewById(R.id.medium_layout);
        mediumLayout.setOnClickListener(priorityClickListener);
        highLayout = findViewById(R.id.high_layout);
        highLayout.setOnClickListener(priorityClickListener);

        greenLayout = findViewById(R.id.green_layout);
        greenLayout.setOnClickListener(confidenceClickListener);
        amberLayout = findViewById(R.id.amber_layout);
        amberLayout.setOnClickListener(confidenceClickListener);
        redLayout = findViewById(R.id.red_layout);
        redLayout.setOnClickListener(confidenceClickListener);

        easyLayout = findViewById(R.id.easy_layout);
        easyLayout.setOnClickListener(effortClickListener);
        effortMediumLayout = findViewById(R.id.effort_medium_layout);
        effortMediumLayout.setOnClickListener(effortClickListener);
        hugeLayout = findViewById(R.id.huge_layout);
        hugeLayout.setOnClickListener(effortClickListener);
    }

    // Highlights the current values by simulating a click on the matching option.
    private void applySelectedOptions() {
        // performClick runs statusClickListener, which writes the same code back into status. The
        // only lasting effect is therefore the highlight on the matching layout.
        if (status == TaskStatus.DONE.getCode()) {
            doneLayout.performClick();
        } else if (status == TaskStatus.DOING.getCode()) {
            doingLayout.performClick();
        } else if (status == TaskStatus.NEXT.getCode()) {
            nextLayout.performClick();
        } else if (status == TaskStatus.PAUSE.getCode()) {
            pauseLayout.performClick();
        }

        // Priority is compared by value here, so the checks must use the same PriorityLevel
        // constants that priorityClickListener assigns.
        if (priority == PriorityLevel.HIGH_PRIORITY.getValue()) {
            highLayout.performClick();
        } else if (priority == PriorityLevel.PRIORITY.getValue()) {
            mediumLayout.performClick();
        } else if (priority == PriorityLevel.NO_PRIORITY.getValue()) {
            lowLayout.performClick();
        }

        // These literals mirror confidenceClickListener. For example, a confidence extra of 1
        // clicks amberLayout, which whitens green and red and highlights amber.
        if (confidence == 0) {
            greenLayout.performClick();
        } else if (confidence == 1) {
            amberLayout.performClick();
        } else if (confidence == 2) {
            redLayout.performClick();
        }

        // These literals mirror effortClickListener. For example, an effort of 3 clicks
        // hugeLayout.
        if (effort == 1) {
            easyLayout.performClick();
        } else if (effort == 2) {
            effortMediumLayout.performClick();
        } else if (effort == 3) {
            hugeLayout.performClick();
        }
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_action_item_attributes));
    }

    /**
     * Back is the only way this screen returns its choices, and it always reports RESULT_OK with
     * all four values, even when nothing was changed. setResult is called before
     * super.onBackPressed so that the result is in place before the activity can finish.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.putExtra("priority", priority);
        intent.putExtra("confidence", confidence);
        intent.putExtra("effort", effort);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * The calls are in a required order. The layout must be set before bindViews can find the
     * views. readIntentExtras must run before applySelectedOptions, because that method chooses
     * which options to click based on the fields readIntentExtras fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_ai_spce);
        setupToolbar();
        readIntentExtras();
        bindViews();
        applySelectedOptions();
    }
}
