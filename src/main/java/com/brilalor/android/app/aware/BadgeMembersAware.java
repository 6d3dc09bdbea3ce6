/*
 * Declares a single setter through which an implementer receives a list of BadgeMember entries.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.BadgeMember;

import java.util.List;

public interface BadgeMembersAware {
	public void setMembers(List<BadgeMember> badgeMembers);
}
