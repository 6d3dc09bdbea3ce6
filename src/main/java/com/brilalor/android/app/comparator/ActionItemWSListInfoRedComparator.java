/*
 * Orders ActionItemWSListInfo entries by rag value, highest first when toggle is 0 and lowest
 * first otherwise.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.ActionItemWSListInfo;

import java.util.Comparator;

public class ActionItemWSListInfoRedComparator implements
		Comparator<ActionItemWSListInfo> {

	private int toggle;

	public ActionItemWSListInfoRedComparator(int toggle) {
		this.toggle = toggle;
	}

	/**
	 * With toggle 0, rag 1 against rag 3 returns 1, so the rag 3 entry sorts earlier; equal rags
	 * return 0.
	 */
	@Override
	public int compare(ActionItemWSListInfo lhs, ActionItemWSListInfo rhs) {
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
