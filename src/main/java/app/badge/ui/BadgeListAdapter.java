/*
 * Adapts a list of Tag badges to grid cells, each showing a bundled drawable chosen from the badge
 * name, with the badge value as its label. getView recycles cells through a holder kept in the
 * view tag, and the holder looks up its child views only on first use.
 */
package app.badge.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;

import java.util.List;

import app.model.Tag;

public class BadgeListAdapter extends BaseAdapter {

  private final Activity activity;
  private final LayoutInflater inflater;
  private final List<Tag> badges;

  public BadgeListAdapter(Activity activity, List<Tag> badges) {
    this.activity = activity;
    this.badges = badges;
    this.inflater = LayoutInflater.from(activity);
  }

  @Override
  public int getCount() {
    return badges.size();
  }

  @Override
  public Object getItem(int i) {
    return badges.get(i);
  }

  /**
   * The id is the position, which GiveBadgeFragment uses to index its own badge list when a cell
   * is tapped.
   */
  @Override
  public long getItemId(int i) {
    return i;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    BadgeViewHolder holder;

    // A new cell gets a holder in its tag; a recycled cell reuses the holder it already carries.
    if (view == null) {
      view = inflater.inflate(R.layout.list_item_badges_item, null);
      holder = new BadgeViewHolder(view);

      view.setTag(holder);
    } else {
      holder = (BadgeViewHolder) view.getTag();
    }
    final Tag badge = badges.get(i);

    // The badge image file name maps to a bundled "b_" drawable
    String resPath = "@drawable/b_"+badge.getName().replace("-", "_").toLowerCase().replace(".png","");
    // For example, "Team-Player.PNG" becomes "Team_Player.PNG", is lowercased to "team_player.png"
    // and loses ".png", so it resolves "@drawable/b_team_player"; getIdentifier returns 0 when no
    // such drawable exists.
    int resourceId = activity.getResources().getIdentifier(resPath, null, activity.getPackageName());

    holder.getImageView().setImageResource(resourceId);
    holder.getNameView().setText(badge.getValue());
    return view;
  }

  private static class BadgeViewHolder {
    private final View root;
    private ImageView imageView = null;
    private TextView nameView = null;

    public BadgeViewHolder(View root) {
      this.root = root;
    }

    public ImageView getImageView() {
      if (this.imageView == null) {
        this.imageView = root.findViewById(R.id.image_view_badge);
      }
      return imageView;
    }

    public TextView getNameView() {
      if (this.nameView == null) {
        this.nameView = root.findViewById(R.id.text_view_badge_name);
      }
      return nameView;
    }
  }
}
