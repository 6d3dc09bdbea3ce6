/*
 * Declares a single setter through which an implementer receives a TeamData object.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.TeamData;

public interface TeamDataAware {
	public void setTeamData(TeamData teamData);
}
