/*
 * Declares a single setter through which an implementer receives a Holder as its login.
 */
package com.brilalor.android.app.aware;

import app.model.Holder;

public interface LoginAware {
	public void setLogin(Holder login);
}
