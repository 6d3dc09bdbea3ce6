package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.Login;

/**
 * Lets a class be handed a Login through this setter.
 */
public interface LoginAware {
	public void setLogin(Login login);
}
