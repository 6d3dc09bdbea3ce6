/*
 * A screen lists the prior occurrences of the meeting held by the shared meetings data handler and
 * opens the one the user taps. onCreate sets up the toolbar and reads the meeting. It then gives
 * the list a divider and a linear layout and fills it through refreshDates. A tap highlights the
 * row, starts a details screen for the chosen occurrence, marks this screen's result as OK and
 * finishes it.
 */
package com.brilalor.android.app.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.decor.DividerItemDecoration;
import app.epa.MeetingItem;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.service.DataFactory;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;

public class RecurringDatesActivity extends WBSuperActivity implements MultiTypeAdapter.ItemClickListener2 {
    private MeetingItem meeting;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;

    /**
     * Reads the meeting from the shared MEETINGS handler; onCreate calls this before refreshDates,
     * which reads the meeting's prior meetings.
     */
    private void loadMeeting() {
        MeetingServiceHandler manager =
                (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);

        meeting = manager.getMeetingDetail();

    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshDates() {
        // The adapter is created and attached only on first use; later calls just replace its
        // items and redraw the whole list.
        if (adapter == null) {
            adapter = new MultiTypeAdapter(this);
            recyclerView.setAdapter(adapter);
        }
        ArrayList<ListItem> list = meeting.getPriorMeetings();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Choose a Meeting");
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentLayout(R.layout.activity_recurring_dates);
        setupToolbar();
        loadMeeting();
        recyclerView = findViewById(R.id.recyclerView);
        Drawable horizontalDivider2 = ContextCompat.getDrawable(this, R.drawable.list_divider_smaller);
        final DividerItemDecoration horizontalDecoration2 =
                new DividerItemDecoration(this, 1,
                        horizontalDivider2);
        // add the divider between rows
        recyclerView.addItemDecoration(horizontalDecoration2);
        // The layout manager is built with the application context from AppHolder rather than with
        // the activity.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(AppHolder.getInstance().getApplication());
        recyclerView.setLayoutManager(layoutManager);
        refreshDates();
    }

    @Override
    public void onItemClick(
            BaseViewHolder h, ListItem itm, final int position, View view) {
        // A null item is ignored and the screen stays open.
        if (itm != null) {
            // The tapped row is coloured and its date text turned white as visible feedback before
            // the screen closes.
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color));
            ((WBTextView) view.findViewById(R.id.date)).setTextColor(
                    ContextCompat.getColor(this, R.color.white));
            String newId = itm.getId();
            // Meeting type "1" goes to the 1-on-1 details screen and any other type to the general
            // one; both receive the same extras.
            if (meeting.getMeetingType().equals("1")) {
                Intent intent = new Intent(RecurringDatesActivity.this,
                        New1On1MeetingDetailsActivity.class);
                // Only the first row, position 0, opens in edit mode; every other row opens
                // read-only.
                if (position == 0) {
                    intent.putExtra("mode", "edit_mode");
                } else {
                    intent.putExtra("mode", "read_mode");
                }
                intent.putExtra("meeting_id", newId);
                intent.putExtra("from_index", fromIndex);
                startActivity(intent);
                // The OK result carries an empty Intent, so the caller learns only that a choice
                // was made.
                setResult(Activity.RESULT_OK, new Intent());
            } else {
                Intent intent = new Intent(RecurringDatesActivity.this, NewMeetingDetailsActivity.class);
                if (position == 0) {
                    intent.putExtra("mode", "edit_mode");
                } else {
                    intent.putExtra("mode", "read_mode");
                }
                intent.putExtra("meeting_id", newId);
                intent.putExtra("from_index", fromIndex);
                startActivity(intent);
                setResult(Activity.RESULT_OK, new Intent());
            }


            // Finishing right after starting the details screen means going back from there does
            // not return to this list.
            finish();
        }
    }
}
