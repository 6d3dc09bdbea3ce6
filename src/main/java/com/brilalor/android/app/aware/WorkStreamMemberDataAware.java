package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.WorkStreamMemberData;

/**
 * Lets a class be handed WorkStreamMemberData through this setter.
 */
public interface WorkStreamMemberDataAware {
	public void setWorkStreamMemberData(WorkStreamMemberData data);
}
