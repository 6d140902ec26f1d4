/*
 * Turns cumulative readings from the bound IMetroDataSource into additions to the persisted totals
 * each time gather is called. For every SeriesID it reads the sum and count and subtracts the
 * reading from the previous call. Only positive differences are added to the matching
 * configuration entries, and the 5xx error count is handled the same way. It then increments the
 * tick count, stamps LAST_UPDATED and writes the dictionary back in a single update.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import java.io.IOException;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class DailyReportDataSource implements IDailyReportSource {

	/**
	 * A map that stores the previous values so we can calculate the diff
	 */
	private final Map<String, Number> previousValues = new HashMap<String, Number>();

	protected IMetroDataSource dataSource;
	protected IDailyReportConfiguration config;
	protected IDailyReportLog log;

	/**
	 * Starts at zero, so the first error reading is added in full.
	 */
	private long previousErrorCount = 0;

	@Override
	public void gather() throws IOException {
		updateValues();
	}

	private void updateValues() throws IOException {

		Dictionary properties = config.getProperties();
		for (SeriesID counterID : SeriesID.values()) {
			updateFromMetroSeries(counterID, properties);
		}
		long lastCount = (long) properties.get(ConfigurationDefaults.TICK_COUNT);
		lastCount++;
		properties.put(ConfigurationDefaults.TICK_COUNT, lastCount);

		// now we update the error counts
		long errorCount = this.dataSource.getErrorCount();
		// A value of -1 means no reading, and the baseline is kept so that the next good reading
		// covers the gap.
		if (errorCount != -1) {
			long newErrors = errorCount - previousErrorCount;
			previousErrorCount = errorCount;
			log.log(Level.FINER, "Response Code 5xx = " + errorCount + " new = " + newErrors); //$NON-NLS-1$ //$NON-NLS-2$
			// A fall in the reading moves the baseline down but adds nothing. For example,
			// readings of 10 and then 4 set the baseline to 4 and leave the total unchanged.
			if (newErrors > 0) {
				long totalErrorsInConfig = (Long) properties.get(ConfigurationDefaults.HTTP_ERROR_COUNT);
				totalErrorsInConfig += newErrors;
				properties.put(ConfigurationDefaults.HTTP_ERROR_COUNT, totalErrorsInConfig);
			}
		}
		properties.put(ConfigurationDefaults.LAST_UPDATED, System.currentTimeMillis());
		config.update(properties);
	}

	/**
	 * For example, a previous sum of 120.5 and a current sum of 150.0 add 29.5 to the stored sum.
	 * A sum reading of -1 is skipped without touching its baseline.
	 */
	private void updateFromMetroSeries(SeriesID seriesID, Dictionary properties) {
		double sum = dataSource.getSum(seriesID);
		if (sum != -1) {
			String sumID = seriesID.getSumID();
			double oldSum = 0;
			if (previousValues.containsKey(sumID)) {
				oldSum = (Double) previousValues.get(sumID);
			}
			double newSum = sum - oldSum;
			previousValues.put(sumID, sum);
			log.log(Level.FINER, sumID + " sum = " + sum + " previousSum = " + oldSum + " newSum = " + newSum); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (newSum > 0) {
				// The stored entry must already exist as a Double, as setupDefaults and reset
				// write it; otherwise the unboxing fails.
				double configSum = (Double) properties.get(sumID);
				properties.put(sumID, configSum + newSum);
			}
		}
		long count = dataSource.getCount(seriesID);
		// A count of -1 means no reading. The baseline is left unchanged.
		if (count != -1) {
			String countID = seriesID.getCountID();
			long oldCount = 0;
			if (previousValues.containsKey(countID)) {
				oldCount = (Long) previousValues.get(countID);
			}
			long newCount = count - oldCount;
			previousValues.put(countID, count);
			log.log(Level.FINER,
					countID + " count = " + count + " previousCount = " + oldCount + " newCount = " + newCount); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (newCount > 0) {
				long configCount = (Long) properties.get(countID);
				properties.put(countID, configCount + newCount);
			}
		}
	}

	protected void bindDataSource(IMetroDataSource dataSource) {
		this.dataSource = dataSource;
	}

	protected void unbindDataSource(IMetroDataSource dataSource) {
		if (this.dataSource == dataSource) {
			this.dataSource = null;
		}
	}

	protected void bindConfig(IDailyReportConfiguration config) {
		this.config = config;
	}

	protected void unbindConfig(IDailyReportConfiguration config) {
		if (this.config == config) {
			this.config = null;
		}
	}

	protected void bindLog(IDailyReportLog log) {
		this.log = log;
	}

	protected void unbindLog(IDailyReportLog log) {
		if (this.log == log) {
			this.log = null;
		}
	}

}
