/*
 * Tests DailyReportConfiguration through Fakes.configuration, which activates it over one record
 * kept in memory, where a null record means a first start. The first test checks the defaults
 * seeded on a first start. It then activates again on that record with LAST_UPDATED set 150 s
 * back, and checks that this counts as one outage with that gap as downtime. The second test
 * checks that reset zeroes the counters, keeps the user's settings and the last-sent mark, and
 * recomputes SEND_EMAIL_AT from REPORT_TIME.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Dictionary;

import org.junit.Test;

public class DailyReportConfigurationTest {

	@Test
	public void firstStartSeedsDefaultsAndRestartCountsOneOutage() throws Exception {
		// Taken before activation, so START_TIME can be shown to be set during activation and not
		// carried in from anywhere earlier.
		long before = System.currentTimeMillis();
		Dictionary first = Fakes.configuration(null).getProperties();
		assertEquals(0L, first.get(ConfigurationDefaults.OUTAGES));
		assertEquals(0L, first.get(ConfigurationDefaults.DOWNTIME));
		assertEquals("true", first.get(ConfigurationDefaults.SEND_EMAIL_ENABLED));
		assertTrue((Long) first.get(ConfigurationDefaults.START_TIME) >= before);

		long firstStart = (Long) first.get(ConfigurationDefaults.START_TIME);
		// getProperties hands out a copy, so this edit only takes effect because the copy becomes
		// the record of the next activation. Setting the last update 150000 ms (2.5 minutes) back
		// makes that activation see a gap of that length.
		first.put(ConfigurationDefaults.LAST_UPDATED, System.currentTimeMillis() - 150000);
		Dictionary restarted = Fakes.configuration(first).getProperties();
		assertEquals(1L, restarted.get(ConfigurationDefaults.OUTAGES));
		long downtime = (Long) restarted.get(ConfigurationDefaults.DOWNTIME);
		// The downtime is the 150000 ms gap plus the time taken between the put and the second
		// activation, so 10 s of slack is allowed.
		assertTrue(downtime >= 150000 && downtime < 160000);
		// After the restart the last-sent mark still equals the first start time, so the report
		// period is not restarted by an outage.
		assertEquals(firstStart, restarted.get(ConfigurationDefaults.LAST_EMAIL_SENT_AT));
	}

	@Test
	public void resetZeroesTheCountersAndKeepsTheSettings() throws Exception {
		DailyReportConfiguration configuration = Fakes.configuration(null);
		Dictionary properties = configuration.getProperties();
		properties.put(ConfigurationDefaults.CONFIGURATION_EMAIL, "ops@example.com");
		properties.put(ConfigurationDefaults.SEND_EMAIL_ENABLED, "false");
		properties.put(ConfigurationDefaults.REPORT_TIME, "6:30");
		properties.put(ConfigurationDefaults.LAST_EMAIL_SENT_AT, 1234L);
		properties.put(ConfigurationDefaults.OUTAGES, 2L);
		properties.put(ConfigurationDefaults.HTTP_ERROR_COUNT, 9L);
		properties.put(SeriesID.WEB_REQUEST.getCountID(), 40L);
		properties.put(SeriesID.WEB_REQUEST.getSumID(), 400D);
		// Stores the edited copy; without it reset would act on the seeded defaults and the test
		// would prove nothing about kept settings.
		configuration.update(properties);

		configuration.reset();

		Dictionary reset = configuration.getProperties();
		assertEquals(0L, reset.get(ConfigurationDefaults.OUTAGES));
		assertEquals(0L, reset.get(ConfigurationDefaults.HTTP_ERROR_COUNT));
		assertEquals(0L, reset.get(SeriesID.WEB_REQUEST.getCountID()));
		assertEquals(0D, reset.get(SeriesID.WEB_REQUEST.getSumID()));
		assertEquals("ops@example.com", reset.get(ConfigurationDefaults.CONFIGURATION_EMAIL));
		assertEquals("false", reset.get(ConfigurationDefaults.SEND_EMAIL_ENABLED));
		assertEquals("6:30", reset.get(ConfigurationDefaults.REPORT_TIME));
		assertEquals(1234L, reset.get(ConfigurationDefaults.LAST_EMAIL_SENT_AT));
		// Only the hour and minute are checked, in the local calendar, because the date of the
		// next 6:30 depends on when the test runs.
		Calendar sendAt = Calendar.getInstance();
		sendAt.setTimeInMillis((Long) reset.get(ConfigurationDefaults.SEND_EMAIL_AT));
		assertEquals(6, sendAt.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, sendAt.get(Calendar.MINUTE));
	}
}
