package com.brilalor.android.app.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;

import java.util.ArrayList;

import ai.history.UserViewHolder;
import app.list.BaseViewHolder;
import app.list.ListItem;

/**
 * The members in the loop of an action item, one UserViewHolder row each. Taps on a row's delete
 * button go to the listener.
 */
public class MemberAdapter extends RecyclerView.Adapter<UserViewHolder> {

    public interface OnMemberClickListener {
        void onMemberItemClick(BaseViewHolder holder, ListItem item, int position, View view);
    }

    private final Context context;
    private final OnMemberClickListener listener;
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * The context must be an Activity; the rows are built for it.
     */
    public MemberAdapter(Context context, OnMemberClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The caller calls notifyDataSetChanged afterwards.
     */
    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_loop_user_item, parent, false);
        return new UserViewHolder((Activity) context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        holder.bind(position, items.get(position), listener::onMemberItemClick);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
