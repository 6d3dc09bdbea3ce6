/*
 * Adapts a list of TeamItem to a list widget, with one text row per team showing its name. Row ids
 * are each team's own id rather than its position.
 */
package com.brilalor.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.model.TeamItem;

/**
 * The teams a user can invite members to, one row with the team's name each.
 */
public class InviteTeamAdapter extends BaseAdapter {

    /**
     * Kept as given and not copied, so changes to the list show only after the adapter is
     * notified.
     */
    private final List<TeamItem> teams;
    private final LayoutInflater inflater;

    public InviteTeamAdapter(List<TeamItem> teams, Context context) {
        this.teams = teams;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public TeamItem getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return teams.get(position).getTeamId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is rewritten. Android's one-line item layout
        // has a TextView as its root, which the cast relies on.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getItem(position).getName());
        return row;
    }
}
