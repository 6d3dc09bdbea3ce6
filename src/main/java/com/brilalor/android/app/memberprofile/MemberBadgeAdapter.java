/*
 * Binds member badges to rows of member_profile_badge_layout in a RecyclerView, with an optional
 * cap of three rows. setBadges copies the given list and records the limited flag, and
 * getItemCount applies the cap. onBindViewHolder fills each row's image, name, date, sender and
 * optional HTML comment through the holder's static accessors.
 */
package com.brilalor.android.app.memberprofile;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;

import java.util.ArrayList;
import java.util.List;

public class MemberBadgeAdapter extends RecyclerView.Adapter<MemberBadgeAdapter.BadgeViewHolder>
{
	private final List<MemberProfileBadge> badges = new ArrayList<>();
	/**
	 * When true, getItemCount caps the visible rows at three.
	 */
	private boolean showLimited;

	MemberBadgeAdapter()
	{
	}

	// Badge images are bundled drawables named "b_" plus the image file name from the URL
	private void loadBadgeImage(String url, ImageView badgeImage)
	{
		final Context context = badgeImage.getContext();
		// Example: a URL ending in img/Gold_Star.PNG gives the last segment Gold_Star.PNG.
		// Lowercasing and dropping .png turn that into gold_star, so the lookup name is
		// @drawable/b_gold_star. Lowercasing comes first so that an upper-case .PNG suffix is
		// removed too.
		String[] tokens = url.split("/");

		// A URL made only of slashes splits to an empty array, which this check skips.
		if ((context != null) && (tokens.length > 0))
		{
			String imageName = tokens[tokens.length - 1];
			imageName = imageName.toLowerCase().replace(".png", "");
			Resources resources = context.getResources();
			final int resourceId = resources.getIdentifier("@drawable/b_" + imageName, null, context.getPackageName());
			badgeImage.setImageResource(resourceId);
		}
	}

	@Override
	public void onBindViewHolder(BadgeViewHolder holder, int position)
	{
		MemberProfileBadge badge = badges.get(position);

		// A null entry leaves the recycled row's views as they were.
		if (badge != null)
		{
			loadBadgeImage(badge.getImageUrl(), BadgeViewHolder.getBadgeImage(holder));
			BadgeViewHolder.getBadgeName(holder).setText(badge.getName());
			BadgeViewHolder.getBadgeDate(holder).setText(badge.getDate());
			BadgeViewHolder.getBadgeFrom(holder).setText(badge.getFrom());

			// Visibility is set in both branches because holders are reused, so a row without a
			// comment must hide a comment left by an earlier badge.
			if (!TextUtils.isEmpty(badge.getComment()))
			{
				BadgeViewHolder.getBadgeComment(holder).setVisibility(View.VISIBLE);
				BadgeViewHolder.getBadgeComment(holder).setText(Html.fromHtml(badge.getComment(), Html.FROM_HTML_MODE_LEGACY));
			}
			else
			{
				BadgeViewHolder.getBadgeComment(holder).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public BadgeViewHolder onCreateViewHolder(ViewGroup container, int viewType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
		View view = layoutInflater.inflate(R.layout.member_profile_badge_layout, container, false);
		return new BadgeViewHolder(view);
	}

	/**
	 * Replaces the badges already held.
	 */
	public void setBadges(List<MemberProfileBadge> badges, boolean showLimited)
	{
		// No change notification is sent here, so the caller has to refresh the RecyclerView after
		// replacing the badges.
		this.showLimited = showLimited;
		this.badges.clear();
		this.badges.addAll(badges);
	}

	// In limited mode at most three badges are shown
	@Override
	public int getItemCount()
	{
		// Example: five badges in limited mode count as 3, so only positions 0 to 2 are bound and
		// the rest stay stored. Two badges count as 2 either way.
		return showLimited && (badges.size() > 3) ? 3 : badges.size();
	}

	static class BadgeViewHolder extends RecyclerView.ViewHolder
	{
		private final ImageView badgeImage;
		private final TextView badgeName;
		private final TextView badgeDate;
		private final TextView badgeFrom;
		private final TextView badgeComment;

		BadgeViewHolder(View itemView)
		{
			super(itemView);

			badgeImage = itemView.findViewById(R.id.badge_image);
			badgeName = itemView.findViewById(R.id.badge_name);
			badgeDate = itemView.findViewById(R.id.badge_date);
			badgeFrom = itemView.findViewById(R.id.badge_from);
			badgeComment = itemView.findViewById(R.id.badge_comment);
		}

		static TextView getBadgeComment(BadgeViewHolder holder)
		{
			return holder.badgeComment;
		}

		static TextView getBadgeDate(BadgeViewHolder holder)
		{
			return holder.badgeDate;
		}

		static TextView getBadgeFrom(BadgeViewHolder holder)
		{
			return holder.badgeFrom;
		}

		static TextView getBadgeName(BadgeViewHolder holder)
		{
			return holder.badgeName;
		}

		static ImageView getBadgeImage(BadgeViewHolder holder)
		{
			return holder.badgeImage;
		}
	}
}
