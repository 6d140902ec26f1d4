package com.valbevan.fusionreactor.plugin.dailyreport;

/**
 * Delivers the finished report.
 */
public interface IDailyReportTarget {

	/**
	 * Sends over email.
	 */
	void send();

}
