/*
 * Orders ActionItemWSListInfo entries by name using String.compareTo, reversing the result when
 * toggle is nonzero.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.ActionItemWSListInfo;

import java.util.Comparator;

public class ActionItemWSListInfoOwnerComparator implements
		Comparator<ActionItemWSListInfo> {

	private int toggle;

	public ActionItemWSListInfoOwnerComparator(int toggle) {
		this.toggle = toggle;
	}

	/**
	 * Only a nonzero result is negated, so equal names stay 0 in either direction.
	 */
	@Override
	public int compare(ActionItemWSListInfo lhs, ActionItemWSListInfo rhs) {
		int result = lhs.getName().compareTo(rhs.getName());
		if (result != 0) {
			if (toggle != 0) {
				result = -result;
			}
		}
		return result;
	}
}
