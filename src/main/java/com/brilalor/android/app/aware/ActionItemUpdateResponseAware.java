/*
 * Declares a single setter through which an implementer receives an ActionItemUpdateResponse.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.ActionItemUpdateResponse;

public interface ActionItemUpdateResponseAware {
	public void setActionItemUpdateResponse(
			ActionItemUpdateResponse actionItemUpdateResponse);
}
