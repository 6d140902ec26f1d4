// Stand-in for the host agent's API: who raised a notification.
package com.valbevan.fusionreactor.notifications;

public interface INotificationSource {

	String getName();

	String getID();
}
