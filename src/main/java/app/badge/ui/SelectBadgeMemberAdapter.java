/*
 * Binds credential entries to list rows that show a remote avatar with a letter placeholder, the
 * name and the role. Rows are recycled through a holder kept in the view tag, whose child lookups
 * run once. Tapping an avatar opens MemberProfileActivity for that member, reading the origin
 * index from the host SelectBadgeMemberActivity.
 */
package app.badge.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.badge.SelectBadgeMemberActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;

import java.util.List;

import app.model.Credential;

public class SelectBadgeMemberAdapter extends BaseAdapter {

  private final Activity activity;
  private final LayoutInflater inflater;
  /**
   * Fixed at construction; the adapter has no way to replace it.
   */
  private final List<Credential> members;
  private final ImageLoader imageLoader;

  public SelectBadgeMemberAdapter(Activity activity, List<Credential> members) {
    this.activity = activity;
    this.members = members;
    this.inflater = LayoutInflater.from(activity);
    // Requires the application to be a BrilaLorApplication to get the shared image loader.
    this.imageLoader =
        ((BrilaLorApplication) activity.getApplication()).getImageLoader();
  }

  private void onMemberClick(final Credential model, View v) {
    Intent intent = new Intent(v.getContext(), MemberProfileActivity.class);
    // getVersion() supplies the profile id as a string; for example, 7 becomes "7".
    intent.putExtra("key_profile_id", String.valueOf(model.getVersion()));

    // The cast fails if any other activity hosts the adapter.
    intent.putExtra("from_index", ((SelectBadgeMemberActivity) activity).getFromIndex());
    v.getContext().startActivity(intent);
  }

  @Override
  public int getCount() {
    return members.size();
  }

  @Override
  public Object getItem(int i) {
    return members.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    MemberViewHolder holder;

    if (view == null) {
      view = inflater.inflate(R.layout.list_item_badge_member_item, null);
      holder = new MemberViewHolder(view);

      view.setTag(holder);
    } else {
      holder = (MemberViewHolder) view.getTag();
    }

    final Credential member = members.get(i);
    // Placeholder avatar is the drawable for the member's initial
    String resPath = "@drawable/letter_" + member.getName().toLowerCase().charAt(0) + "_rnd";
    int resourceId = activity.getResources().getIdentifier(resPath, null, activity.getPackageName());
    // The default and error images both use the letter drawable, so the initial shows before a
    // download and in place of a failed one.
    holder.getImageView().setDefaultImageResId(resourceId);
    holder.getImageView().setErrorImageResId(resourceId);

    holder.getImageView().setImageUrl(member.getImageUrl(), imageLoader);
    // Set on each bind, so a tap on a recycled row follows its current member.
    holder.getImageView().setOnClickListener(v -> onMemberClick(member, v));

    holder.getNameView().setText(member.getName());
    // Unlike GiveBadgeMemberAdapter, this adapter fills in the role text instead of hiding it.
    holder.getRoleView().setText(member.getRole());

    return view;
  }

  private static class MemberViewHolder {
    private final View root;
    private NetworkImageView imageView = null;
    private TextView nameView = null;
    private TextView roleView = null;

    public MemberViewHolder(View root) {
      this.root = root;
    }

    public NetworkImageView getImageView() {
      if (this.imageView == null) {
        this.imageView = root.findViewById(R.id.image_view_member);
      }
      return imageView;
    }

    public TextView getNameView() {
      if (this.nameView == null) {
        this.nameView = root.findViewById(R.id.text_view_member_name);
      }
      return nameView;
    }

    public TextView getRoleView() {
      if (this.roleView == null) {
        this.roleView = root.findViewById(R.id.text_view_role_name);
      }
      return roleView;
    }
  }
}
