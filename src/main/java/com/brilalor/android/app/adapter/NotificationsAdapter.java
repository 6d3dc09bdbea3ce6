/*
 * Renders notifications as ListView rows. Each row has a profile picture loaded through the
 * application's Volley ImageLoader, an action icon found by drawable name, a line of HTML-styled
 * text, an optional sub-text and a relative time. getView reuses the ViewHolder in a recycled
 * row's tag and then binds the notification at the position. Drawable names built at run time are
 * resolved with Resources.getIdentifier in the activity's package, so they must match resources in
 * that package.
 */
package com.brilalor.android.app.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.model.Notification;
import com.brilalor.android.app.util.WBUtils;

import java.util.Date;
import java.util.List;

public class NotificationsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<Notification> notificationList;

    /**
     * Shared image loader taken from the application object. The cast in the constructor needs the
     * activity's application to be a BrilaLorApplication.
     */
    private ImageLoader imageLoader;

    public NotificationsAdapter(Activity activity, List<Notification> notificationList) {
        this.activity = activity;
        this.notificationList = notificationList;

        BrilaLorApplication brilaLorApplication = (BrilaLorApplication) activity.getApplication();
        imageLoader = brilaLorApplication.getImageLoader();

        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_notifications_container, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Notification notification = notificationList.get(position);

        if (notification.getUserName() != null && notification.getUserName().trim().length() > 0) {
            // Builds a per-letter placeholder from the lowercased first character of the user
            // name, so "Maria" gives "@drawable/letter_m". getIdentifier returns 0 when no such
            // drawable exists.
            String imageUri = "@drawable/letter_" + (notification.getUserName()).toLowerCase().substring(0, 1);
            int imageResource = activity.getResources().getIdentifier(imageUri, null, activity.getPackageName());
            // The same drawable is used as the default and the error image, so it shows while the
            // picture loads and stays if the load fails. setImageUrl starts the request.
            viewHolder.getProfileImageView().setDefaultImageResId(imageResource);
            viewHolder.getProfileImageView().setErrorImageResId(imageResource);
            viewHolder.getProfileImageView().setImageUrl(notification.getUserPic(), imageLoader);
        } else {
            // A missing or blank user name falls back to the generic user drawable. The picture
            // URL is still requested.
            viewHolder.getProfileImageView().setDefaultImageResId(R.drawable.user_default);
            viewHolder.getProfileImageView().setErrorImageResId(R.drawable.user_default);
            viewHolder.getProfileImageView().setImageUrl(notification.getUserPic(), imageLoader);
        }

        if (notification.getIconName() != null && notification.getIconName().trim().length() > 0) {
            String imageUri = "@drawable/" + notification.getIconName();
            int imageResource = activity.getResources().getIdentifier(imageUri, null, activity.getPackageName());
            // The icon is set as the view's background. Passing 0 in the else branch clears a
            // background left by a recycled row.
            viewHolder.getActionImageView().setBackgroundResource(imageResource);
        } else {
            viewHolder.getActionImageView().setBackgroundResource(0);
        }

        // Builds the HTML line from the bold user name, the text, the activity title in a coloured
        // font tag and the end text, skipping each part that is null. For the name "Sam", the text
        // "commented on" and the title "Plan", the line is the bold Sam, then "commented on", then
        // Plan in the colour.
        String text = "";
        if (notification.getUserName() != null) {
            text = "<b>" + notification.getUserName() + "</b> ";
        }

        if (notification.getText() != null) {
            text = text + (notification.getText()) + " ";
        }

        if (notification.getActivityTitle() != null) {
            text = text + " <font color=\"#52BAD5\">" + (notification.getActivityTitle()) + "</font> ";
        }

        if (notification.getEndText() != null) {
            text = text + notification.getEndText();
        }

        // Html.fromHtml turns the bold and font tags into styled spans for the TextView.
        viewHolder.getNotificationTextView().setText(Html.fromHtml(text));

        if (notification.getSubText() != null) {
            viewHolder.getNotificationSubTextView().setText(notification.getSubText());
        } else {
            // Set to the empty string rather than left alone, so a recycled row does not keep an
            // earlier sub-text.
            viewHolder.getNotificationSubTextView().setText("");
        }

        // The notification time is in seconds and Date wants milliseconds, so it is multiplied by
        // 1000 before WBUtils formats it as a friendly time.
        viewHolder.getTimeSinceTextView().setText(WBUtils.getWBFriendlyTime(
                new Date(notification.getTime() * 1000L), false));

        return convertView;
    }


    /**
     * Looks up each child view on first use and reuses it on later binds of the same row.
     */
    private static class ViewHolder {
        private final View view;

        private NetworkImageView profileImageView = null;
        private ImageView actionImageView = null;
        private TextView notificationTextView = null;
        private TextView notificationSubTextView = null;
        private TextView timeSinceTextView = null;

        public ViewHolder(View base) {
            this.view = base;
        }

        public TextView getNotificationTextView() {
            if (notificationTextView == null) {
                notificationTextView = (TextView) view.findViewById(R.id.text_view_notification);
            }
            return notificationTextView;
        }

        public TextView getNotificationSubTextView() {
            if (notificationSubTextView == null) {
                notificationSubTextView = (TextView) view.findViewById(R.id.text_view_notification_sub);
            }
            return notificationSubTextView;
        }

        public NetworkImageView getProfileImageView() {
            if (profileImageView == null) {
                profileImageView = (NetworkImageView) view.findViewById(R.id.image_view_profile);
            }
            return profileImageView;
        }

        public TextView getTimeSinceTextView() {
            if (timeSinceTextView == null) {
                timeSinceTextView = (TextView) view.findViewById(R.id.text_view_time_since);
            }
            return timeSinceTextView;
        }

        public ImageView getActionImageView() {
            if (actionImageView == null) {
                actionImageView = (ImageView) view.findViewById(R.id.image_view_action);
            }
            return actionImageView;
        }
    }

}
