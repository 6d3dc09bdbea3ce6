/*
 * Declares a single setter through which an implementer receives a list of error message strings.
 */
package com.brilalor.android.app.aware;

import java.util.List;

public interface ErrorMessageAware {
	public void setErrorMessages(List<String> errorMessages);
}
