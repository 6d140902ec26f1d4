/*
 * Runs the built plugin jar in Host with a bundle folder and a fresh data folder, and drives it
 * only through text console commands. Stored values are read back from the JSON of the page
 * command. Each test starts the host and waits for the first gather, and the @After method stops
 * it. The "start" command restarts the gatherer, which gathers at once, so a gather is forced by
 * restarting it and waiting for TICK_COUNT to change. Waits poll every 100 ms for about 10
 * seconds.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.host.Host;

/**
 * Runs the built bundle in the stand-in host, through its console commands.
 */
public class HostIT {

	/**
	 * Each test gets an empty data folder, so stored totals never leak between tests. A restart
	 * within one test reuses the folder and so keeps them.
	 */
	@Rule
	public final TemporaryFolder data = new TemporaryFolder();

	private Host host;

	/** Starts the host and waits for the first gather. */
	private void start() throws Exception {
		// The build must set the bundles and plugin.jar system properties; without them new
		// File(null) throws NullPointerException.
		host = new Host(new File(System.getProperty("bundles")), new File(System.getProperty("plugin.jar")), data.getRoot());
		await(() -> !stored(ConfigurationDefaults.TICK_COUNT).equals("0"));
	}

	@After
	public void stop() throws Exception {
		// Null when the test failed before the host was built.
		if (host != null) {
			host.stop();
		}
	}

	/** The stored values that the admin page lists, by key. */
	private Map<String, String> stored() {
		Map<String, String> values = new HashMap<String, String>();
		// Reads the first section's rows, each a list whose first cell is the key, possibly
		// wrapped in <b>, and whose second cell is the value. The tags are stripped so the keys
		// match the constants.
		JSONObject page = (JSONObject) JSONValue.parse(host.command("page"));
		List<?> rows = (List<?>) ((JSONObject) ((List<?>) page.get("sections")).get(0)).get("rows");
		for (Object row : rows) {
			List<?> cells = (List<?>) row;
			values.put(cells.get(0).toString().replaceAll("</?b>", ""), cells.get(1).toString());
		}
		return values;
	}

	private String stored(String key) {
		return stored().get(key);
	}

	private static void await(Supplier<Boolean> condition) throws InterruptedException {
		// Up to 100 tries 100 ms apart; the assert checks once more, so a condition met during the
		// last sleep still passes.
		for (int tries = 0; tries < 100 && !condition.get(); tries++) {
			Thread.sleep(100);
		}
		assertTrue(condition.get());
	}

	/** Restarting the gatherer gathers at once. */
	private void gather() throws InterruptedException {
		// Read before the restart, so the wait below sees a new gather rather than the one already
		// counted.
		String ticks = stored(ConfigurationDefaults.TICK_COUNT);
		host.command("start");
		await(() -> !stored(ConfigurationDefaults.TICK_COUNT).equals(ticks));
	}

	@Test
	public void startsGathersAndTheGathererFollowsJmx() throws Exception {
		start();
		assertEquals("true", host.command("running"));
		host.command("stop");
		assertEquals("false", host.command("running"));
		gather();
		assertEquals("true", host.command("running"));
		// Two ticks: one when the host started, one when the gatherer was restarted.
		assertEquals("2", stored(ConfigurationDefaults.TICK_COUNT));
	}

	@Test
	public void aRestartOnTheSameDataCountsOneOutage() throws Exception {
		start();
		assertEquals("0", stored(ConfigurationDefaults.OUTAGES));
		host.stop();
		start();
		// The second host reuses the same data folder, so it finds the first run's record and
		// counts the gap as one outage.
		assertEquals("1", stored(ConfigurationDefaults.OUTAGES));
	}

	@Test
	public void requestsAndServerErrorsReachTheTotals() throws Exception {
		start();
		// Each "request" takes a duration in ms and a status: 120+80 = 200 ms over two requests,
		// and only the 503 counts as a server error.
		host.command("request 120 200");
		host.command("request 80 503");
		host.command("jdbc 15");
		gather();
		Map<String, String> totals = stored();
		assertEquals("2", totals.get(SeriesID.WEB_REQUEST.getCountID()));
		assertEquals("200.0", totals.get(SeriesID.WEB_REQUEST.getSumID()));
		assertEquals("1", totals.get(SeriesID.JDBC_REQUEST.getCountID()));
		assertEquals("15.0", totals.get(SeriesID.JDBC_REQUEST.getSumID()));
		assertEquals("1", totals.get(ConfigurationDefaults.HTTP_ERROR_COUNT));
	}

	@Test
	public void sendMailsTheReportWhenMailIsSetUpAndResetsEitherWay() throws Exception {
		start();
		host.command("request 100 200");
		gather();
		assertEquals("1", stored(SeriesID.WEB_REQUEST.getCountID()));
		// SMTP on localhost port 3025, which must be free, matching the server set below.
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			// With no mail settings nothing is received, yet the totals are still reset.
			host.command("send");
			assertEquals("0", stored(SeriesID.WEB_REQUEST.getCountID()));
			assertEquals(0, smtp.getReceivedMessages().length);

			host.command("request 300 500");
			gather();
			// Sets the instance name used in the subject and the server, sender and recipient that
			// mail needs.
			host.command("set name shop-1");
			host.command("set crashprotection.email.server localhost:3025");
			host.command("set crashprotection.email.address.from agent@example.com");
			host.command("set crashprotection.email.address.to ops@example.com");
			host.command("send");
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertTrue(mail.getSubject().startsWith("FusionReactor Daily Report: shop-1 "));
			assertEquals("ops@example.com", mail.getAllRecipients()[0].toString());
			MimeMultipart parts = (MimeMultipart) mail.getContent();
			String html = parts.getBodyPart(0).getContent().toString();
			// Only the 300 ms request of this period shows, because the first send reset the
			// earlier one.
			assertTrue(html, html.contains(">1<font size=\"1\"> pages") && html.contains(">300<font size=\"1\"> ms"));
			// No plugin address is set, so the mail goes to the crashprotection recipient and says
			// so.
			assertTrue(html, html.contains("This is currently using the default email address."));
			// The second part is the inline icon that the HTML refers to as cid:fusionicon. Bytes
			// 1 to 3 of a PNG file spell "PNG".
			assertEquals("<fusionicon>", parts.getBodyPart(1).getHeader("Content-ID")[0]);
			ByteArrayOutputStream icon = new ByteArrayOutputStream();
			parts.getBodyPart(1).getDataHandler().writeTo(icon);
			assertEquals("PNG", new String(icon.toByteArray(), 1, 3, "US-ASCII"));
			assertEquals("0", stored(SeriesID.WEB_REQUEST.getCountID()));
			assertEquals("0", stored(ConfigurationDefaults.HTTP_ERROR_COUNT));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void formShowsAndConfigureChecksAndSavesTheSettings() throws Exception {
		start();
		// One line per field as key | label | value; the defaults are sending on, no address and
		// 00:05.
		assertEquals("send_email_enabled | Enable/Disable Daily Report email. | true\nplugin_email | Email Address | \nreport_time | Report Time | 00:05",
				host.command("form"));
		// A rejected configure answers with the first problem; a good one answers "saved".
		assertEquals("The Report Time is not a valid time: Hours must be 0 to 23", host.command("configure report_time=24:00"));
		assertEquals("saved", host.command("configure plugin_email=ops@example.com report_time=6:30"));
		assertTrue(host.command("form").endsWith("plugin_email | Email Address | ops@example.com\nreport_time | Report Time | 6:30"));
		assertEquals("6:30", stored(ConfigurationDefaults.REPORT_TIME));
	}

	@Test
	public void pageListsTheStoredValuesAndSetsTheLogLevel() throws Exception {
		start();
		Logger logger = Logger.getLogger("com.valbevan.fusionreactor.logging.plugin-fr-dailyreport");
		try {
			// The log.level parameter sets the level of the plugin's logger, and the page shows
			// the level in effect.
			String page = host.command("page log.level=FINER");
			assertEquals(Level.FINER, logger.getLevel());
			assertTrue(page, page.contains("\"value\":\"FINER\"") && page.contains("&id=plugin-fr-dailyreport"));
			assertTrue(stored(ConfigurationDefaults.START_TIME).matches("\\d+ \\( \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\) "));
			// An unknown level name fails, since Level.parse throws IllegalArgumentException, and
			// the command answers with the error.
			assertTrue(host.command("page log.level=LOUD").startsWith("error: java.lang.IllegalArgumentException"));
			logger.setLevel(null);
			assertTrue(host.command("page").contains("\"value\":\"INFO\""));
		} finally {
			// Logger levels are global to the JVM, so INFO is put back for later tests.
			logger.setLevel(Level.INFO);
		}
	}

	@Test
	public void theNotificationStaysWhileNoSenderAddressIsSet() throws Exception {
		start();
		// The notification stays while no sender address is set. Once the address is set, the next
		// gather removes it.
		await(() -> host.command("notifications").contains("Email Configuration"));
		host.command("set crashprotection.email.address.from agent@example.com");
		gather();
		assertEquals("", host.command("notifications"));
	}
}
