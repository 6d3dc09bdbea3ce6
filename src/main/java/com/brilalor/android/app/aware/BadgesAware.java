/*
 * Declares a single setter through which an implementer receives a list of Badge entries.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.Badge;

import java.util.List;

public interface BadgesAware {
	public void setBadges(List<Badge> badges);
}
