// Stand-in for the host agent's API: a notification that the host shows until it is deregistered.
package com.valbevan.fusionreactor.notifications;

public class DefaultNotification {

	private final String title;
	private final String text;
	private final Short severity;
	private final boolean dismissible;
	private final INotificationSource source;

	public DefaultNotification(String title, String text, Short severity, boolean dismissible, INotificationSource source) {
		this.title = title;
		this.text = text;
		this.severity = severity;
		this.dismissible = dismissible;
		this.source = source;
	}

	@Override
	public String toString() {
		return source.getName() + " (" + source.getID() + "), severity " + severity + (dismissible ? ", dismissible" : "") + ": " + title + " - " + text;
	}
}
