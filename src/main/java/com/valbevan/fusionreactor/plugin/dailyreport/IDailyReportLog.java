package com.valbevan.fusionreactor.plugin.dailyreport;

import java.util.logging.Level;

/**
 * Logging for the plugin, with an optional level and error.
 */
public interface IDailyReportLog {

	/**
	 * Log a message
	 *
	 * @param message
	 *            The message to log
	 */
	void log(String message);

	/**
	 * Log a message with a status
	 *
	 * @param status
	 *            The log level
	 * @param message
	 *            The message you want to send
	 */
	void log(Level status, String message);

	/**
	 * Log a message with a status and an error.
	 *
	 * @param status
	 *            The log level
	 * @param message
	 *            The message you want to send
	 * @param e
	 *            The throwable you want to send.
	 */
	void log(Level status, String message, Throwable e);

}
