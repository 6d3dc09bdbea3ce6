/*
 * Declares a single setter through which an implementer receives an action item id.
 */
package com.brilalor.android.app.aware;

public interface ActionItemIdAware {
	public void setActionItemId(int actionItemId);
}
