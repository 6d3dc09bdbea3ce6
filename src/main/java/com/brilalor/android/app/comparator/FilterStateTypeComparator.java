/*
 * Orders StateType entries by ascending action index, comparing the two ints through boxed Integer
 * compareTo.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.StateType;

import java.util.Comparator;

public class FilterStateTypeComparator implements Comparator<StateType> {

	@Override
	public int compare(StateType lhs, StateType rhs) {
		return Integer.valueOf(lhs.getActionIndex()).compareTo(
				Integer.valueOf(rhs.getActionIndex()));
	}

}
