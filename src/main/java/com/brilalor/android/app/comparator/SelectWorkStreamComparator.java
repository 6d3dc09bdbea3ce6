/*
 * Orders work streams by ascending team id; streams sharing a team id compare as equal.
 */
package com.brilalor.android.app.comparator;

import com.brilalor.android.app.model.WorkStream;

import java.util.Comparator;

public class SelectWorkStreamComparator implements Comparator<WorkStream> {

	@Override
	public int compare(WorkStream o1, WorkStream o2) {
		return Integer.valueOf(o1.getTeamId()).compareTo(Integer.valueOf(o2.getTeamId()));
	}
}
