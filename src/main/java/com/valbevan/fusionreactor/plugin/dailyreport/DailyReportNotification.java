/*
 * Defines a fixed notification warning that email settings are not configured. It is tied to the
 * plugin's notification source, and the short value 1 and the true flag go to the parent
 * unchanged.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import com.valbevan.fusionreactor.notifications.DefaultNotification;

public final class DailyReportNotification extends DefaultNotification {
	public DailyReportNotification() {
		super("Email Configuration", "Email settings are not configured properly, To remove this notification please configure email settings (Settings>Email Settings) or disable the plugin(Plugins/DailyReport/Configuration)", Short.valueOf("1"), true, new DailyReportNotificationSource());
	}
}
