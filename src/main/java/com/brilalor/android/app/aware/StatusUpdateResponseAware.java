/*
 * Declares a single setter through which an implementer receives a StatusUpdateResponse.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.StatusUpdateResponse;

public interface StatusUpdateResponseAware {
	public void setStatusUpdateResponse(
			StatusUpdateResponse statusUpdateResponse);
}
