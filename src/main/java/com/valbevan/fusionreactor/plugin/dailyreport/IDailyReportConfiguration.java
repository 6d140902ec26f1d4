package com.valbevan.fusionreactor.plugin.dailyreport;

import java.io.IOException;
import java.util.Dictionary;

/**
 * Configuration of the daily report plugin.
 */
public interface IDailyReportConfiguration {

	/**
	 * @return Configuration Dictionary
	 */
	Dictionary getProperties();

	/**
	 * Updates Configuration
	 *
	 * @param newConfig
	 *            to update
	 * @throws IOException
	 */

	void update(Dictionary newConfig) throws IOException;

	/** Resets the Configuration to defaultConfiguration */
	void reset() throws IOException;
}
