/*
 * Orders MemberActionItem entries by priority, ascending when toggle is 0 and descending for any
 * other toggle value.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.MemberActionItem;

import java.util.Comparator;

public class MemberActionItemPriorityComparator implements
        Comparator<MemberActionItem> {

	private int toggle;

	public MemberActionItemPriorityComparator(int toggle) {
		this.toggle = toggle;
	}

	/**
	 * Equal priorities return 0; for example priorities 3 and 1 give 1 with toggle 0, putting 1
	 * first.
	 */
	@Override
	public int compare(MemberActionItem lhs, MemberActionItem rhs) {
		int result = 0;
		if (lhs.getPriority() < rhs.getPriority()) {
			result = (toggle == 0 ? -1 : 1);
		} else {
			if (lhs.getPriority() > rhs.getPriority()) {
				result = (toggle == 0 ? 1 : -1);
			}
		}
		return result;
	}
}
