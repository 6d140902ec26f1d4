/*
 * Tests DailyReportPlugin.configure with a submitted form of the three settings fields. A rejected
 * form returns its problems as UxPluginConfigurationResponse items and stores nothing. A good form
 * stores the address and time, and sets SEND_EMAIL_AT to the next time of day that matches the
 * report time.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbevan.fusionreactor.plugin.cfg.UxPluginConfigurationResponse;

import java.util.Calendar;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class DailyReportPluginTest {

	private final DailyReportPlugin plugin = new DailyReportPlugin();
	private DailyReportConfiguration configuration;

	@Before
	public void bind() throws Exception {
		configuration = Fakes.configuration(null);
		plugin.bindLog(Fakes.LOG);
		plugin.bindConfig(configuration);
	}

	/**
	 * Submits a form with sending enabled. It returns "saved" for an empty response list;
	 * otherwise it returns the number of problems and the first one as "title: message".
	 */
	private String firstProblem(String email, String reportTime) {
		Map<String, String> form = new HashMap<String, String>();
		form.put(ConfigurationDefaults.SEND_EMAIL_ENABLED, "true");
		form.put(ConfigurationDefaults.CONFIGURATION_EMAIL, email);
		form.put(ConfigurationDefaults.REPORT_TIME, reportTime);
		List<UxPluginConfigurationResponse> responses = plugin.configure(form);
		return responses.isEmpty() ? "saved" : responses.size() + " " + responses.get(0);
	}

	@Test
	public void configureChecksAddressThenFormatThenHourThenMinute() {
		// Each input also has later faults, yet only one problem comes back. That shows the order
		// of the checks and that they stop at the first failure. An address without @ wins over a
		// bad time. "07:5" fails the HH:MM format before any range check. An empty address passes
		// the address check, so "24:60" reports the hour and "23:60" the minute.
		assertEquals("1 The Email Address is not valid: must contain @ symbol", firstProblem("ops.example.com", "24:60"));
		assertEquals("1 The Report Time is not a valid time: The report time is not a valid time.  Use HH:MM format", firstProblem("ops@example.com", "07:5"));
		assertEquals("1 The Report Time is not a valid time: Hours must be 0 to 23", firstProblem("", "24:60"));
		assertEquals("1 The Report Time is not a valid time: Minutes must be 0 to 59.", firstProblem("", "23:60"));
		// After four rejected forms the address is still the empty default, so a rejected form
		// saves nothing.
		assertEquals("", configuration.getProperties().get(ConfigurationDefaults.CONFIGURATION_EMAIL));
	}

	@Test
	public void aGoodSubmissionIsSavedAndReschedulesTheSend() {
		// A comma-separated list of addresses is accepted. A one-digit hour is accepted too,
		// unlike the one-digit minute above.
		assertEquals("saved", firstProblem("ops@example.com,dev@example.com", "7:05"));

		Dictionary saved = configuration.getProperties();
		assertEquals("ops@example.com,dev@example.com", saved.get(ConfigurationDefaults.CONFIGURATION_EMAIL));
		assertEquals("7:05", saved.get(ConfigurationDefaults.REPORT_TIME));
		long sendAt = (Long) saved.get(ConfigurationDefaults.SEND_EMAIL_AT);
		// The send time lies strictly ahead and no more than one day ahead, i.e. the next 7:05
		// today or tomorrow.
		assertTrue(sendAt > System.currentTimeMillis() && sendAt <= System.currentTimeMillis() + 24 * 60 * 60 * 1000);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sendAt);
		assertEquals(7, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, calendar.get(Calendar.MINUTE));
	}
}
