/*
 * Declares a single setter through which an implementer receives a TeamInfo object.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.TeamInfo;

public interface TeamInfoAware {
	public void setTeamInfo(TeamInfo teamInfo);
}
