/*
 * Orders MemberActionItem entries by rag value, highest first when toggle is 0 and lowest first
 * otherwise.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.MemberActionItem;

import java.util.Comparator;

public class MemberActionItemRedComparator implements Comparator<MemberActionItem> {

	private int toggle;

	public MemberActionItemRedComparator(int toggle) {
		this.toggle = toggle;
	}
	
	/**
	 * With toggle 0, rag 2 against rag 1 returns -1, so the rag 2 entry comes first.
	 */
	@Override
	public int compare(MemberActionItem lhs, MemberActionItem rhs) {
		int result = 0;
		if (lhs.getRag() < rhs.getRag()) {
			result = (toggle == 0 ? 1 : -1);
		} else {
			if (lhs.getRag() > rhs.getRag()) {
				result = (toggle == 0 ? -1 : 1);
			}
		}
		return result;
	}

}
