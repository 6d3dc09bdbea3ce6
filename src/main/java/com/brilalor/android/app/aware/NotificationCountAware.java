/*
 * Declares a single setter through which an implementer receives a notification count.
 */
package com.brilalor.android.app.aware;

public interface NotificationCountAware {
	public void setNotificationCount(int notificationCount);
}
