/*
 * Identifies the daily report plugin as a notification source, with a fixed display name and ID.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import com.valbevan.fusionreactor.notifications.INotificationSource;

public final class DailyReportNotificationSource implements INotificationSource {
	@Override
	public String getName() {
		return "Plugin: Daily Report";
	}

	@Override
	public String getID() {
		return "fr-daily-report-plugin";
	}
}
