/*
 * Declares a single setter through which an implementer receives a list of MemberActionItem
 * entries.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.MemberActionItem;

import java.util.List;

public interface MemberActionItemsAware {
	public void setMemberActionItems(List<MemberActionItem> memberActionItems);
}
