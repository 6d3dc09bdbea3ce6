/*
 * Orders ActionItemWSListInfo entries by priority, ascending when toggle is 0 and descending for
 * any other toggle value.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.ActionItemWSListInfo;

import java.util.Comparator;

public class ActionItemWSListInfoPriorityComparator implements
		Comparator<ActionItemWSListInfo> {

	private int toggle;

	public ActionItemWSListInfoPriorityComparator(int toggle) {
		this.toggle = toggle;
	}

	/**
	 * Equal priorities return 0; for example priorities 2 and 4 give 1 when toggle is nonzero,
	 * putting 4 first.
	 */
	@Override
	public int compare(ActionItemWSListInfo lhs, ActionItemWSListInfo rhs) {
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
