/*
 * Binds a team member row from a Preferences item: picture, name, role and, unless the invite is
 * pending, the doing, done and red counts. Both the whole row and the picture send their clicks to
 * this holder. The holder forwards the tagged item, its adapter position and the tapped view to
 * the listener saved during bind.
 */
package app.board;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;

import app.model.Preferences;
import app.util.ServerConfig;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import image.ImageLoader;

public class TeamMemberViewHolder extends BaseViewHolder implements View.OnClickListener {
    private final LinearLayout memberContainer;
    private final NetworkImageView userPicView;
    private final TextView userNameView;
    private final TextView userRoleView;
    private final TextView doneCountView;
    private final TextView redCountView;
    private final TextView doingCountView;
    private final ViewGroup aiCountLayout;
    /**
     * Set in bind and read in onClick; it stays null until the first bind of a Preferences item.
     */
    private MultiTypeAdapter.ItemClickListener2 listener;

    public TeamMemberViewHolder(Activity context, View view) {
        super(context, view);

        memberContainer = view.findViewById(R.id.team_member_container);
        userPicView = view.findViewById(R.id.image_view_user_pic);
        userNameView = view.findViewById(R.id.text_view_user_name);
        userRoleView = view.findViewById(R.id.text_view_user_role);
        doingCountView = view.findViewById(R.id.text_view_doing_count);
        doneCountView = view.findViewById(R.id.text_view_done_count);
        redCountView = view.findViewById(R.id.text_view_red_count);

        aiCountLayout = view.findViewById(R.id.layout_ai_count_items);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {
        // Items of any other ListItem type are skipped, leaving the view as it was last bound.
        if (item instanceof Preferences) {
            Preferences teamMember = (Preferences) item;
            listener = clickListener;
            memberContainer.setOnClickListener(this);
            memberContainer.setTag(item);

            int defaultImageResId = BrilaLorApplication.getDefaultImageResId(teamMember.getUserName());
            // -1 means there is no default image for this name, so the view keeps its current
            // default.
            if (defaultImageResId != -1) {
                userPicView.setDefaultImageResId(defaultImageResId);
            }

            // Relative picture paths are resolved against the server base URL
            String url = teamMember.getPicture();
            // Example: "/pics/a.png" becomes the base URL followed by "/pics/a.png"; a value that
            // already contains "http" is used as it is.
            if (!TextUtils.isEmpty(url) && !url.contains("http"))
                url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), url);
            ImageLoader.getInstance().loadImage(url, userPicView);

            userPicView.setOnClickListener(this);
            userPicView.setTag(item);
            userNameView.setText(teamMember.getUserName());
            userRoleView.setText(teamMember.getRoleName());

            // For a pending invite the whole count block is hidden and no counts are written.
            if (teamMember.isPendingInvite()) {
                aiCountLayout.setVisibility(View.GONE);
            } else {
                aiCountLayout.setVisibility(View.VISIBLE);
                doingCountView.setText(String.valueOf(teamMember.getDoingCount()));
                doneCountView.setText(String.valueOf(teamMember.getDoneCount()));
                redCountView.setText(String.valueOf(teamMember.getRedCount()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views not tagged with a ListItem are ignored; passing the view tells the
        // listener whether the row or the picture was tapped.
        if (listener != null && v.getTag() instanceof ListItem) {
            listener.onItemClick(this, (ListItem) v.getTag(),
                    getAdapterPosition(), v);
        }
    }
}
