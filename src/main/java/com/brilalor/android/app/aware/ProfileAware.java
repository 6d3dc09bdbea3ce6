/*
 * Declares a single setter through which an implementer receives a Profile.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.Profile;

public interface ProfileAware {
	public void setProfile(Profile profile);
}
