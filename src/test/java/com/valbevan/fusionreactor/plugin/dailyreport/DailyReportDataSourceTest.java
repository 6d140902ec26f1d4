/*
 * Tests that DailyReportDataSource.gather adds to the stored totals only the growth of the host's
 * running totals since the previous gather. When a total falls, gather adds nothing and takes the
 * new value as its baseline. The anonymous IMetroDataSource reads the test's fields on each call,
 * so each gather sees whatever the helper set just before it.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import static org.junit.Assert.assertEquals;

import java.util.Dictionary;

import org.junit.Before;
import org.junit.Test;

public class DailyReportDataSourceTest {

	/** The running totals that the host reports for the web series and the 5xx statuses. */
	private long webCount;
	private double webSum;
	private int errors;

	private final DailyReportDataSource source = new DailyReportDataSource();
	private DailyReportConfiguration configuration;

	@Before
	public void bind() throws Exception {
		configuration = Fakes.configuration(null);
		source.bindConfig(configuration);
		source.bindLog(Fakes.LOG);
		// Any series but WEB_REQUEST answers -1, so only the web count, the web sum and the 5xx
		// total are driven here.
		source.bindDataSource(new IMetroDataSource() {
			@Override
			public long getCount(SeriesID seriesId) {
				return seriesId == SeriesID.WEB_REQUEST ? webCount : -1;
			}

			@Override
			public double getSum(SeriesID seriesId) {
				return seriesId == SeriesID.WEB_REQUEST ? webSum : -1;
			}

			@Override
			public int getErrorCount() {
				return errors;
			}
		});
	}

	/**
	 * Sets the readings, runs one gather and returns the stored web count, web sum and error total
	 * as "count sum errors".
	 */
	private String gather(long count, double sum, int errorCount) throws Exception {
		webCount = count;
		webSum = sum;
		errors = errorCount;
		source.gather();
		Dictionary stored = configuration.getProperties();
		return stored.get(SeriesID.WEB_REQUEST.getCountID()) + " " + stored.get(SeriesID.WEB_REQUEST.getSumID()) + " "
				+ stored.get(ConfigurationDefaults.HTTP_ERROR_COUNT);
	}

	@Test
	public void addsOnlyGrowthAndMovesTheBaselineOnADrop() throws Exception {
		// the series is missing at first: -1 is no reading and no baseline
		assertEquals("0 0.0 0", gather(-1, -1, 0));
		assertEquals("5 50.0 12", gather(5, 50, 12));
		assertEquals("8 80.0 15", gather(8, 80, 15));
		// All three readings fell (8 to 2, 80 to 20, 15 to 4), so nothing is added and 2, 20 and 4
		// become the new baselines.
		assertEquals("8 80.0 15", gather(2, 20, 4));
		// Growth from the new baselines: 4-2 = 2, 40-20 = 20 and 6-4 = 2, giving 8+2 = 10, 80+20 =
		// 100 and 15+2 = 17.
		assertEquals("10 100.0 17", gather(4, 40, 6));
		// One tick per gather, and the gather that had no reading counts too.
		assertEquals(5L, configuration.getProperties().get(ConfigurationDefaults.TICK_COUNT));
	}
}
