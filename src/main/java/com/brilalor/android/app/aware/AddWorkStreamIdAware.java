/*
 * Declares a single setter through which an implementer receives a work stream id.
 */
package com.brilalor.android.app.aware;

public interface AddWorkStreamIdAware {
	public void setWorkStreamId(int id);
}
