/*
 * Orders MyActionItem entries by due date, ascending when toggle is 0, descending otherwise.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.MyActionItem;

import java.util.Comparator;

public class ActionItemDueDateComparator implements Comparator<MyActionItem> {

	private int toggle;

	public ActionItemDueDateComparator(int toggle) {
		this.toggle = toggle;
	}
	
	/**
	 * Zero dates sort after nonzero ones whatever the toggle: lhs 0 against rhs 5 returns
	 * Integer.MAX_VALUE, placing 5 first, and two zeros tie.
	 */
	@Override
	public int compare(MyActionItem lhs, MyActionItem rhs) {
		int result = 0;
		if (lhs.getDueDate() == rhs.getDueDate()) {
			result = 0;
		} else if (lhs.getDueDate() == 0) {
			result = Integer.MAX_VALUE;
		} else if (rhs.getDueDate() == 0) {
			result = Integer.MIN_VALUE;
		} else if (lhs.getDueDate() < rhs.getDueDate()) {
			result = (toggle == 0 ? -1 : 1);
		} else {
			if (lhs.getDueDate() > rhs.getDueDate()) {
				result = (toggle == 0 ? 1 : -1);
			}
		}
		return result;
	}

}
