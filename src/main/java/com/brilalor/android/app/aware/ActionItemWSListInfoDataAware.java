/*
 * Declares accessors for an implementer holding a list of ActionItemWSListInfo entries and a
 * WorkStream; a separate setter takes a done list, with no getter declared for it.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.ActionItemWSListInfo;
import com.brilalor.android.app.model.WorkStream;

import java.util.List;

public interface ActionItemWSListInfoDataAware {
	public void setActionItemWSListInfos(
			List<ActionItemWSListInfo> actionItemWSListInfos);

	public List<ActionItemWSListInfo> getActionItemWSListInfos();

	public void setDoneActionItemWSListInfos(
			List<ActionItemWSListInfo> actionItemWSListInfos);

	public void setWorkStream(WorkStream workStream);

	public WorkStream getWorkStream();
}
