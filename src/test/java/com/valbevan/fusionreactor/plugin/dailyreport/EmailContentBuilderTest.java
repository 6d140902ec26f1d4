/*
 * Builds the report's HTML with EmailContentBuilder from a dictionary of period totals, calling
 * the header and three row builders in order. It then checks that each derived cell appears in the
 * result.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import static org.junit.Assert.assertTrue;

import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.Test;

public class EmailContentBuilderTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void rowsShowTheTotalsOfThePeriod() {
		Dictionary<String, Object> totals = new Hashtable<String, Object>();
		// The period began two days ago, so it spans 48 hours.
		totals.put(ConfigurationDefaults.LAST_EMAIL_SENT_AT, System.currentTimeMillis() - 2 * DAY);
		totals.put(ConfigurationDefaults.DOWNTIME, DAY + 60 * 60 * 1000L);
		totals.put(ConfigurationDefaults.OUTAGES, 3L);
		totals.put(SeriesID.WEB_REQUEST.getCountID(), 4L);
		totals.put(SeriesID.WEB_REQUEST.getSumID(), 1000D);
		totals.put(SeriesID.JDBC_REQUEST.getCountID(), 0L);
		totals.put(SeriesID.JDBC_REQUEST.getSumID(), 0D);
		totals.put(ConfigurationDefaults.HTTP_ERROR_COUNT, 7L);
		totals.put(SeriesID.HEAP_USED.getCountID(), 0L);
		totals.put(SeriesID.HEAP_USED.getSumID(), 0D);
		totals.put(SeriesID.CPU_INSTANCE.getCountID(), 3L);
		totals.put(SeriesID.CPU_INSTANCE.getSumID(), 90D);

		EmailContentBuilder email = new EmailContentBuilder("shop-1", totals);
		email.createTableHeader();
		email.buildFirstRow();
		email.buildSecondRow();
		email.buildThirdRow();
		String html = email.getEmailBuilder().toString();

		// 25 hours down in 48: 47.92% up, shown as one day and an hour
		String[] cells = { ">47.92<font size=\"1\">%", ">1d 01:00:00<", ">3<", ">4<font size=\"1\"> pages", ">250<font size=\"1\"> ms",
				">0<font size=\"1\"> ms", ">7<font size=\"1\"> pages", ">0.00<font size=\"1\">%", ">30.00<font size=\"1\">%", "shop-1<br> " };
		// Averages are sum divided by count: web 1000/4 = 250 ms and CPU 90/3 = 30.00%. A zero
		// count (JDBC, heap) shows 0 ms or 0.00% instead of failing. The 5xx total shows as 7
		// pages, and the instance name heads the report.
		for (String cell : cells) {
			assertTrue(cell + " in " + html, html.contains(cell));
		}
	}
}
