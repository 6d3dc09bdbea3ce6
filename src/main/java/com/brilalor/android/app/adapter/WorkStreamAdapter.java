/*
 * Feeds a ListView with one row per work stream. Each row shows the name, action item count,
 * optional goal and team name, a red count, and a background color chosen by work stream type.
 * insert and remove edit the held list in place under a lock, then notify the list directly
 * instead of posting to the main looper. Rows are reused through a ViewHolder kept in each row's
 * tag.
 */
package com.brilalor.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.model.WorkStream;

import java.util.List;

public class WorkStreamAdapter extends BaseAdapter {
    private List<WorkStream> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Lock taken only around the list edits in insert and remove; getCount, getItem and getView
     * read the list without it.
     */
    private final Object mLock = new Object();


    /**
     * The list is kept by reference, so insert and remove also change the caller's list.
     */
    public WorkStreamAdapter(Context context, List<WorkStream> items) {
        this.items = items;
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * index must lie between 0 and the current size, or List.add throws IndexOutOfBoundsException.
     * With 3 items, index 3 appends and index 0 puts the new item first.
     */
    public void insert(WorkStream object, int index) {
        synchronized (mLock) {
            items.add(index, object);
        }
        // The notification runs after the lock is released, so redrawing rows does not happen
        // while holding it.
        notifyDataSetChanged();
    }

    /**
     * Removes the first element that equals object. If none matches, the list is unchanged but the
     * list widget is still notified.
     */
    public void remove(WorkStream object) {
        synchronized (mLock) {
            items.remove(object);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_work_stream, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        WorkStream item = items.get(position);

        viewHolder.getNameTextView().setText(item.getName());
        // The count is appended to an empty string so setText receives text rather than an int
        // resource id.
        viewHolder.getTotalActionItemCountTextView().setText(item.getTotalActionItemCount() + "");

        // The goal shows only when it is non-null and not blank after trimming; a goal of "  "
        // hides the view, and so does null.
        if(item.getGoal() != null && !item.getGoal().trim().equals("")) {
            viewHolder.getGoalTextView().setVisibility(View.VISIBLE);
            viewHolder.getGoalTextView().setText(item.getGoal());
        } else {
            viewHolder.getGoalTextView().setVisibility(View.GONE);
        }

        // Same rule as the goal: a null or blank team name hides its view.
        if(item.getTeamName() != null && !item.getTeamName().trim().equals("")) {
            viewHolder.getTeamNameTextView().setVisibility(View.VISIBLE);
            viewHolder.getTeamNameTextView().setText(item.getTeamName());
        } else {
            viewHolder.getTeamNameTextView().setVisibility(View.GONE);
        }

        // A red count of 0 hides both the count and the icon; any other value shows them, so 4
        // shows "4".
        if(item.getTotalRedRegCount() == 0) {
            viewHolder.getRedCountTextView().setVisibility(View.GONE);
            viewHolder.getRedImageView().setVisibility(View.GONE);
        } else {
            viewHolder.getRedCountTextView().setText("" + item.getTotalRedRegCount());
            viewHolder.getRedCountTextView().setVisibility(View.VISIBLE);
            viewHolder.getRedImageView().setVisibility(View.VISIBLE);
        }

        // The background comes from the work stream type. Types outside the five listed leave the
        // background as it already was.
        switch (item.getWorkStreamType()) {
            case RED_ACTIVITY:
                convertView.setBackgroundColor(context.getResources().getColor(R.color.ws_red));
                break;

            case WEEK_ACTIVITY:
                convertView.setBackgroundColor(context.getResources().getColor(R.color.ws_this_week));
                break;

            case ACTIVITY:
                convertView.setBackgroundColor(context.getResources().getColor(R.color.ws_activities));
                break;

            case DELEGATED_ACTIVITY:
                convertView.setBackgroundColor(context.getResources().getColor(R.color.ws_delegated));
                break;

            case PERSONAL_ACTIVITY:
                convertView.setBackgroundColor(context.getResources().getColor(R.color.ws_personal_stream));
                break;

            default:
                break;
        }


        return convertView;
    }

    /**
     * Caches each child of a work stream row on first lookup, so reuse of the row avoids repeated
     * findViewById calls.
     */
    private static class ViewHolder {
        private final View view;

        private TextView nameTextView = null;
        private TextView totalActionItemCountTextView = null;
        private ImageView dragImageView = null;
        private TextView goalTextView = null;
        private TextView teamNameTextView = null;
        private TextView redCountTextView = null;
        private ImageView redImageView = null;

        public ViewHolder(View view) {
            this.view = view;
        }

        public TextView getNameTextView() {
            if(nameTextView == null) {
                nameTextView = (TextView)view.findViewById(R.id.list_item_work_stream_name);
            }

            return nameTextView;
        }

        public TextView getTotalActionItemCountTextView() {
            if(totalActionItemCountTextView == null) {
                totalActionItemCountTextView = (TextView)view.findViewById(R.id.list_item_work_stream_ai_count);
            }

            return totalActionItemCountTextView;
        }

        public TextView getGoalTextView() {
            if(goalTextView == null) {
                goalTextView = (TextView)view.findViewById(R.id.list_item_work_stream_goal);
            }

            return goalTextView;
        }

        public TextView getTeamNameTextView() {
            if(teamNameTextView == null) {
                teamNameTextView = (TextView)view.findViewById(R.id.list_item_work_stream_team_name);
            }

            return teamNameTextView;
        }

        public TextView getRedCountTextView() {
            if(redCountTextView == null) {
                redCountTextView = (TextView)view.findViewById(R.id.list_item_work_stream_ai_red_count);
            }

            return redCountTextView;
        }

        public ImageView getRedImageView() {
            if(redImageView == null) {
                redImageView = (ImageView)view.findViewById(R.id.list_item_work_stream_ai_red_image);
            }

            return redImageView;
        }
    }
}
