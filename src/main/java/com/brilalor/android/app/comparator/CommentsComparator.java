/*
 * Orders comments by date with the largest value first; equal dates compare as 0.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.Comment;

import java.util.Comparator;

public class CommentsComparator implements Comparator<Comment> {

	@Override
	public int compare(Comment lhs, Comment rhs) {

		return lhs.getDate() < rhs.getDate() ? 1 : lhs.getDate() > rhs
				.getDate() ? -1 : 0;
	}

}
