/*
 * Feeds a ListView with one row per team member, showing picture, name, role and, for members who
 * are not pending, their doing, done and red counts. Pictures load through the application's
 * Volley ImageLoader into a NetworkImageView. A drawable picked from the first letter of the user
 * name is used as both the default and the error image. Rows are reused through a ViewHolder kept
 * in the row tag, and updateItems replaces the whole list on the main thread.
 */
package com.brilalor.android.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.model.TeamMember;

import java.util.List;

public class ViewTeamAdapter extends BaseAdapter {
    private static final String TAG = ViewTeamAdapter.class.getSimpleName();
    private Activity activity;
    private List<TeamMember> teamMembers;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public ViewTeamAdapter(Activity activity, List<TeamMember> teamMembers) {
        this.activity = activity;
        // One loader instance is fetched from the application at construction and handed to every
        // row's image view.
        this.imageLoader = ((BrilaLorApplication)activity.getApplication()).getImageLoader();
        this.teamMembers = teamMembers;

        inflater = LayoutInflater.from(activity);
    }

    /**
     * Swaps the list reference without copying it. The swap and the notification are posted to
     * the main looper so callers on any thread can use this.
     */
    public void updateItems(List<TeamMember> data) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final List<TeamMember> items = data;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                teamMembers = items;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return teamMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return teamMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names the slot rather than the member.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamMember teamMember = teamMembers.get(position);
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_team_member, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Placeholder picture is the letter drawable matching the first letter of the user name
        String lowercaseName = teamMember.getUserName().toLowerCase();
        // Builds a resource name from the first character of the lowercased name: "Alice" gives
        // "@drawable/letter_a". The user name must hold at least one character for substring to
        // succeed.
        String imageName = "@drawable/letter_" + lowercaseName.substring(0, 1);
        // getIdentifier resolves the name inside this app's package and returns 0 when no drawable
        // of that name exists.
        int id = activity.getResources().getIdentifier(imageName, null, activity.getPackageName());
        viewHolder.getUserImageView().setDefaultImageResId(id);
        viewHolder.getUserImageView().setErrorImageResId(id);
        // Both placeholders are set before the URL, so the load started here uses this member's
        // letter and not the one left from the reused row's previous member.
        viewHolder.getUserImageView().setImageUrl(teamMember.getUserPic(), imageLoader);

        viewHolder.getUserNameTextView().setText(teamMember.getUserName());
        viewHolder.getUserRoleTextView().setText(teamMember.getRoleName());

        // Pending members hide the whole count group. Others show it again, since a reused row may
        // have hidden it, and fill the three counts through String.valueOf so setText gets text
        // and not a resource id.
        if (teamMember.isPending()) {
            viewHolder.getAiCountViewGroup().setVisibility(View.GONE);
        } else {
            viewHolder.getAiCountViewGroup().setVisibility(View.VISIBLE);
            viewHolder.getDoingCountTextView().setText(String.valueOf(teamMember.getDoing()));
            viewHolder.getDoneCountTextView().setText(String.valueOf(teamMember.getDone()));
            viewHolder.getRedCountTextView().setText(String.valueOf(teamMember.getRed()));
        }

        return convertView;
    }

    /**
     * Caches the row's child views on first lookup; the row must be an inflated team member row,
     * since every id is searched inside it.
     */
    private static class ViewHolder {
        private final View view;

        private NetworkImageView userImageView = null;
        private TextView userNameTextView = null;
        private TextView userRoleTextView = null;
        private TextView doingCountTextView = null;
        private TextView doneCountTextView = null;
        private TextView redCountTextView = null;

        private ViewGroup aiCountViewGroup = null;

        public ViewHolder(View view) {
            this.view = view;
        }

        public NetworkImageView getUserImageView() {
            if(userImageView == null) {
                userImageView = (NetworkImageView)view.findViewById(R.id.image_view_user_pic);
            }

            return userImageView;
        }

        public TextView getUserNameTextView() {
            if(userNameTextView == null) {
                userNameTextView = (TextView)view.findViewById(R.id.text_view_user_name);
            }

            return userNameTextView;
        }

        public TextView getUserRoleTextView() {
            if(userRoleTextView == null) {
                userRoleTextView = (TextView)view.findViewById(R.id.text_view_user_role);
            }

            return userRoleTextView;
        }

        public TextView getDoingCountTextView() {
            if(doingCountTextView == null) {
                doingCountTextView = (TextView)view.findViewById(R.id.text_view_doing_count);
            }

            return doingCountTextView;
        }

        public TextView getDoneCountTextView() {
            if(doneCountTextView == null) {
                doneCountTextView = (TextView)view.findViewById(R.id.text_view_done_count);
            }

            return doneCountTextView;
        }

        public TextView getRedCountTextView() {
            if(redCountTextView == null) {
                redCountTextView = (TextView)view.findViewById(R.id.text_view_red_count);
            }

            return redCountTextView;
        }

        public ViewGroup getAiCountViewGroup() {
            if(aiCountViewGroup == null) {
                aiCountViewGroup = (ViewGroup)view.findViewById(R.id.layout_ai_count_items);
            }

            return aiCountViewGroup;
        }
    }
}
