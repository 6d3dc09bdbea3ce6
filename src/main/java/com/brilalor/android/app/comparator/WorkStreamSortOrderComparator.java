/*
 * Orders work streams ascending by the Integer each maps to in the map passed to the constructor.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.WorkStream;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class WorkStreamSortOrderComparator implements Comparator<WorkStream> {

	private Map<WorkStream, Integer> workStreamOrder = new HashMap<WorkStream, Integer>();

	/**
	 * Stores that map by reference, not a copy, and looks up both streams on every compare.
	 */
	public WorkStreamSortOrderComparator(Map<WorkStream, Integer> workStreamOrder) {
		this.workStreamOrder = workStreamOrder;
	}

	@Override
	public int compare(WorkStream o1, WorkStream o2) {

		return workStreamOrder.get(o1).compareTo(workStreamOrder.get(o2));
	}
}
