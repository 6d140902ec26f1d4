package com.valbevan.fusionreactor.plugin.dailyreport;

import java.io.IOException;

/**
 * Collects and stores stats for the report.
 */
public interface IDailyReportSource {

	/**
	 * Gather and save stats
	 *
	 * @throws IOException
	 */
	void gather() throws IOException;

}
