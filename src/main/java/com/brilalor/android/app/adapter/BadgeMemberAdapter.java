/*
 * Lists badge members as rows with a network-loaded picture, first name and role. Each row's
 * placeholder is a letter drawable chosen from the first letter of the member's first name and
 * used both while the picture loads and when loading fails. The picture itself comes through the
 * application's Volley ImageLoader, and rows are reused through a ViewHolder kept in the view's
 * tag.
 */
package com.brilalor.android.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.model.BadgeMember;

import java.util.List;

public class BadgeMemberAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<BadgeMember> members;
    private ImageLoader imageLoader;

    public BadgeMemberAdapter(Activity activity, List<BadgeMember> members) {
        this.activity = activity;
        this.members = members;
        inflater = LayoutInflater.from(activity);
        // Taken from the application rather than created for each adapter.
        imageLoader = ((BrilaLorApplication) activity.getApplication()).getImageLoader();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not stay with a member when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_badge_member_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BadgeMember member = members.get(position);

        // Builds a resource name such as "@drawable/letter_k" for a first name starting with K;
        // min(1, length) keeps substring in range, so an empty name gives "@drawable/letter_".
        String lowerFirstName = member.getFirstName().toLowerCase();
        String drawableLetter = "@drawable/letter_"+lowerFirstName.substring(0, Math.min(1, lowerFirstName.length()));
        // getIdentifier resolves the name in this app's package and returns 0 when no such
        // drawable exists.
        int imageResource = activity.getResources().getIdentifier(drawableLetter, null, activity.getPackageName());

        // Default and error images both use the letter drawable, so the row shows it while the URL
        // loads and again if the load fails.
        viewHolder.getImageView().setDefaultImageResId(imageResource);
        viewHolder.getImageView().setErrorImageResId(imageResource);
        // Called on every bind, so a recycled row is pointed at this member's picture rather than
        // the previous one.
        viewHolder.getImageView().setImageUrl(member.getUserPic(), imageLoader);
        viewHolder.getMemberTextView().setText(member.getFirstName());
        viewHolder.getRoleTextView().setText(member.getRole());
        return convertView;
    }

    /**
     * Lazy, cached lookups of the row's three views, kept in the row's tag.
     */
    private static class ViewHolder {
        private final View view;
        private NetworkImageView imageView = null;
        private TextView memberTextView = null;
        private TextView roleTextView = null;

        public ViewHolder(View view) {
            this.view = view;
        }

        public NetworkImageView getImageView() {
            if (imageView == null) {
                imageView = (NetworkImageView) view.findViewById(R.id.image_view_member);
            }
            return imageView;
        }

        public TextView getMemberTextView() {
            if (memberTextView == null) {
                memberTextView = (TextView) view.findViewById(R.id.text_view_member_name);
            }
            return memberTextView;
        }

        public TextView getRoleTextView() {
            if (roleTextView == null) {
                roleTextView = (TextView) view.findViewById(R.id.text_view_role_name);
            }
            return roleTextView;
        }
    }
}
