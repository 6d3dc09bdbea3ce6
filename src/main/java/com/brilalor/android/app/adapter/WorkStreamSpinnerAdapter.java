/*
 * Feeds a spinner from a list of Record, showing each by name in both the closed view and the
 * drop-down. Both paths go through bind, which bolds the row whose parsed id equals the id last
 * passed to setSelected. That mark is only visual and is separate from the spinner's own selected
 * position.
 */
package com.brilalor.android.app.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.model.Record;

/**
 * The work streams of a team for a spinner, each shown by name; the selected one is shown in bold
 * in the drop-down.
 */
public class WorkStreamSpinnerAdapter extends BaseAdapter {

    private final List<Record> workStreams;
    /**
     * Starts at 0, so before setSelected is called a record with id "0" is the one shown bold.
     */
    private int selectedId;

    public WorkStreamSpinnerAdapter(List<Record> workStreams) {
        this.workStreams = workStreams;
    }

    public void setSelected(int workStreamId) {
        selectedId = workStreamId;
        // Redraws the rows so the bold mark moves to the new id.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return workStreams.size();
    }

    @Override
    public Record getItem(int position) {
        return workStreams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Record ids are strings, so a non-numeric id throws NumberFormatException here and
        // therefore also in bind.
        return Long.parseLong(workStreams.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        view.setText(getItem(position).getName());
        // Compares the parsed long id with the int selection; for example, id "17" becomes 17 and
        // is bold after setSelected(17).
        view.setTypeface(null, getItemId(position) == selectedId ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
