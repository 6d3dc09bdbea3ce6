/*
 * Shows work streams in a ListView, each row giving the stream's action-item count, its name and,
 * when there is one, its goal. The constructor keeps the caller's list as the backing store
 * without copying it. insert and remove change that same list while holding mLock, then call
 * notifyDataSetChanged, so the caller's list and the rows change together. getView reuses the
 * ViewHolder in a recycled row's tag and binds the stream at the position.
 */
package com.brilalor.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.model.WorkStream;

import java.util.List;

public class NewWorkStreamAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private Context context;

    private List<WorkStream> workStreams;
    /**
     * Lock object that only insert and remove hold while they change the list.
     */
    private final Object mLock = new Object();

    @Override
    public int getCount() {
        return workStreams.size();
    }

    @Override
    public Object getItem(int i) {
        return workStreams.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids follow slots, not streams.
        return i;
    }

    public NewWorkStreamAdapter(List<WorkStream> workStreams, Context context) {
        this.workStreams = workStreams;

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Follows List.add, so the index must lie between 0 and the current size. The change notice
     * goes out after the lock is released.
     */
    public void insert(WorkStream workStream, int index) {
        synchronized (mLock) {
            workStreams.add(index, workStream);
        }
        NewWorkStreamAdapter.this.notifyDataSetChanged();
    }

    public void remove(WorkStream workStream) {
        synchronized (mLock) {
            // Removes the first element equal to workStream by equals. If nothing matches, the
            // list stays the same but the change notice is still sent.
            workStreams.remove(workStream);
        }
        NewWorkStreamAdapter.this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder viewHolder = null;

        if (view == null) {
            // Inflated against the container with attachToRoot false, so the row gets layout
            // params for that parent while the ListView does the attaching.
            view = inflater.inflate(R.layout.list_item_new_work_stream, container, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        WorkStream workStream = workStreams.get(position);

        // The "" + count makes a CharSequence, so setText does not treat the number as a resource
        // id.
        viewHolder.getAiCountTextView().setText("" + workStream.getTotalActionItemCount());
        viewHolder.getWorkStreamNameTextView().setText(workStream.getName());


        // The goal view is hidden when the goal is null or empty. It is made visible again in the
        // other branch because the row may be a recycled one where it was hidden.
        if (workStream.getGoal() == null || (workStream.getGoal()).equals("")) {
            viewHolder.getWorkStreamGoalTextView().setVisibility(View.GONE);
        } else {
            viewHolder.getWorkStreamGoalTextView().setVisibility(View.VISIBLE);
            viewHolder.getWorkStreamGoalTextView().setText(workStream.getGoal());
        }

        return view;
    }


    private static class ViewHolder {
        private final View view;

        private TextView aiCountTextView = null;
        private TextView workStreamNameTextView = null;
        private TextView workStreamGoalTextView = null;

        public ViewHolder(View base) {
            this.view = base;
        }

        public TextView getAiCountTextView() {
            if (aiCountTextView == null) {
                aiCountTextView = (TextView) view.findViewById(R.id.text_view_ai_count);
            }
            return aiCountTextView;
        }

        public TextView getWorkStreamNameTextView() {
            if (workStreamNameTextView == null) {
                workStreamNameTextView = (TextView) view.findViewById(R.id.text_view_work_stream_name);
            }
            return workStreamNameTextView;
        }

        public TextView getWorkStreamGoalTextView() {
            if (workStreamGoalTextView == null) {
                workStreamGoalTextView = (TextView) view.findViewById(R.id.text_view_work_stream_goal);
            }
            return workStreamGoalTextView;
        }
    }


}
