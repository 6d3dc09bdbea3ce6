/*
 * Orders attachments by creation time, newest first: a larger createdAt value sorts earlier, and
 * equal values tie.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.Attachment;

import java.util.Comparator;

public class AttachmentsComparator implements Comparator<Attachment> {

	@Override
	public int compare(Attachment lhs, Attachment rhs) {
		return lhs.getCreatedAt() < rhs.getCreatedAt() ? 1 : lhs
				.getCreatedAt() > rhs.getCreatedAt() ? -1 : 0;
	}

}
