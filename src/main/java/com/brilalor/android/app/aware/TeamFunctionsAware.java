/*
 * Declares a single setter through which an implementer receives a list of TeamFunction entries.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.TeamFunction;

import java.util.List;

public interface TeamFunctionsAware {
	public void setTeamFunctions(List<TeamFunction> teamFunctions);
}
