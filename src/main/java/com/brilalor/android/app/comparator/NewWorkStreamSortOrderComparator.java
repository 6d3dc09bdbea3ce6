/*
 * Orders work streams by the integers mapped to them in a map supplied at construction, lowest
 * first.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.WorkStream;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewWorkStreamSortOrderComparator implements Comparator<WorkStream> {

	private Map<WorkStream, Integer> workStreamOrder = new LinkedHashMap<WorkStream, Integer>();

	/**
	 * Keeps the caller's map itself, so later edits to it change the ordering; each compared
	 * stream needs an entry.
	 */
	public NewWorkStreamSortOrderComparator(Map<WorkStream, Integer> workStreamOrder) {
		this.workStreamOrder = workStreamOrder;
	}

	@Override
	public int compare(WorkStream lhs, WorkStream rhs) {
		return workStreamOrder.get(lhs).compareTo(workStreamOrder.get(rhs));
	}

}
