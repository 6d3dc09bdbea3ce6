/*
 * Declares a single setter through which an implementer receives a deleted member id.
 */
package com.brilalor.android.app.aware;

public interface DeleteMemberIdAware {
	void setDeletedMemberId(int id);
}
