/*
 * Binds a Playlist item to a section header row by showing its team name. No click listener is set
 * on it.
 */
package ai.history;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.Playlist;

public class HeaderViewHolder extends BaseViewHolder {

    private final TextView headerView;

    public HeaderViewHolder(Activity hostActivity, View itemView) {
        super(hostActivity, itemView);
        this.headerView = itemView.findViewById(R.id.lblListHeader);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        if (null == item) {
            return;
        }
        // The adapter must pass a Playlist here, or the cast throws.
        Playlist playlist = (Playlist) item;
        headerView.setText(playlist.getTeamName());
    }

}
