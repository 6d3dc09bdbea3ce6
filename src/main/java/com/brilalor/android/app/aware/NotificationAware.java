/*
 * Declares a single setter through which an implementer receives a list of Notification entries.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.Notification;

import java.util.List;

public interface NotificationAware {
	public void setNotifications(List<Notification> notifications);
}
