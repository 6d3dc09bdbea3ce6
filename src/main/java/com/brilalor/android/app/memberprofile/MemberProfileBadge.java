/*
 * Holds one badge's display fields as a ListItem for MemberBadgeAdapter, which reads them through
 * the package-private getters.
 */
package com.brilalor.android.app.memberprofile;

import app.list.ListItem;

class MemberProfileBadge extends ListItem
{
	private String comment;
	private String from;
	private String date;
	private String name;
	/**
	 * MemberBadgeAdapter uses only the last path segment of this URL to pick a bundled drawable.
	 */
	private String imageUrl;

	String getComment()
	{
		return comment;
	}

	String getFrom()
	{
		return from;
	}

	String getDate()
	{
		return date;
	}

	String getName()
	{
		return name;
	}

	String getImageUrl()
	{
		return imageUrl;
	}

	void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	void setComment(String comment)
	{
		this.comment = comment;
	}

	void setFrom(String from)
	{
		this.from = from;
	}

	void setDate(String date)
	{
		this.date = date;
	}

	void setName(String name)
	{
		this.name = name;
	}
}
