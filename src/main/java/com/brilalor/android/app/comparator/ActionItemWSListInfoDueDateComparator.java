/*
 * Orders ActionItemWSListInfo entries by actual due date, ascending when toggle is 0 and
 * descending otherwise.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.ActionItemWSListInfo;

import java.util.Comparator;

public class ActionItemWSListInfoDueDateComparator implements
		Comparator<ActionItemWSListInfo> {

	private int toggle;
	
	public ActionItemWSListInfoDueDateComparator(int toggle) {
		this.toggle = toggle;
	}

	/**
	 * A zero actual due date sorts after every nonzero one regardless of toggle, through
	 * Integer.MAX_VALUE or MIN_VALUE; two zeros tie. For example 7 against 0 returns MIN_VALUE,
	 * keeping 7 first.
	 */
	@Override
	public int compare(ActionItemWSListInfo lhs, ActionItemWSListInfo rhs) {
		int result = 0;
		if (lhs.getActualDueDate() == rhs.getActualDueDate()) {
			result = 0;
		} else if (lhs.getActualDueDate() == 0) {
			result = Integer.MAX_VALUE;
		} else if (rhs.getActualDueDate() == 0) {
			result = Integer.MIN_VALUE;
		} else if (lhs.getActualDueDate() < rhs.getActualDueDate()) {
			result = (toggle == 0 ? -1 : 1);
		} else {
			if (lhs.getActualDueDate() > rhs.getActualDueDate()) {
				result = (toggle == 0 ? 1 : -1);
			}
		}
		return result;
	}

}
