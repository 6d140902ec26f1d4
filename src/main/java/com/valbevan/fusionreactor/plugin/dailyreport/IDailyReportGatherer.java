package com.valbevan.fusionreactor.plugin.dailyreport;

/**
 * Controls the scheduled gathering of report data.
 */
public interface IDailyReportGatherer {

	/**
	 * Allows you to start the gatherer
	 */
	void start();

	/**
	 * Allows you to stop the gatherer
	 */
	void stop();

	/**
	 * Get the running state of the gatherer
	 *
	 * @return Boolean value that defines if the gatherer is running
	 */
	boolean isRunning();

}
