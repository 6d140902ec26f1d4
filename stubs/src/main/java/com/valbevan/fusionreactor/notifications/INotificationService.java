// Stand-in for the host agent's API: the notifications that the host shows.
package com.valbevan.fusionreactor.notifications;

public interface INotificationService {

	void registerNotification(DefaultNotification notification);

	void deregisterNotification(DefaultNotification notification);
}
