/*
 * Declares a single setter through which an implementer receives an ActionItem.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.ActionItem;

public interface ActionItemAware {
	public void setActionItem(ActionItem actionItem);
}
