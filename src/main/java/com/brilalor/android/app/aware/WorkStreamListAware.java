/*
 * Declares a single setter through which an implementer receives a list of WorkStream entries.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.WorkStream;

import java.util.List;

public interface WorkStreamListAware {
	public void setWorkStreamList(List<WorkStream> workStreams);
}
