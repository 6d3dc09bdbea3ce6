/*
 * Declares a single setter through which an implementer receives work stream member data as a
 * Library.
 */
package com.brilalor.android.app.aware;

import app.model.Library;

public interface WorkStreamMemberDataAware {
	public void setWorkStreamMemberData(Library data);
}
