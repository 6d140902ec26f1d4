/*
 * Builds the HTML body of the daily report email from statistics stored in a configuration
 * Dictionary. The constructor starts an EmailBuilder headed with the instance name and report
 * date. createTableHeader must run before the three buildXRow methods, since they append to
 * tableSection, which is null until then. Each of those methods appends a spacer row, a header row
 * and a value row of three cells, styled by rowHeaderFormat and rowFormat. Values are read by
 * casting dictionary entries, so each key must hold the Long or Double it is cast to.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import com.valbevan.fusionreactor.plugin.template.builder.section.TableSectionBuilder;
import com.valbevan.fusionreactor.plugin.template.email.EmailBuilder;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Locale;
import java.util.TimeZone;

public final class EmailContentBuilder {
	private final DateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
	/**
	 * Both formatters use US grouping, so 1234567 prints as "1,234,567"; the constructor fixes
	 * this one to exactly two fraction digits.
	 */
	private final NumberFormat decimalFormatter = NumberFormat.getInstance(Locale.US);
	private final NumberFormat formatter = NumberFormat.getInstance(Locale.US);
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private final long MILLIS_IN_A_DAY = 24 * 60 * 60 * 1000;

	private final EmailBuilder emailBuilder;
	private final Dictionary config;
	private TableSectionBuilder tableSection;

	public EmailContentBuilder(String instanceName, Dictionary config) {
		this.config = config;

		// getDate can be used here because field initializers, including dateFormat, run before
		// the constructor body.
		this.emailBuilder = new EmailBuilder("Daily Report", "", instanceName + "<br> " + getDate());

		decimalFormatter.setMaximumFractionDigits(2);
		decimalFormatter.setMinimumFractionDigits(2);
	}

	public void buildThirdRow() {
		long error = (Long)config.get(ConfigurationDefaults.HTTP_ERROR_COUNT);

		double memorySum = (Double)config.get(SeriesID.HEAP_USED.getSumID());
		long memoryCount = (Long)config.get(SeriesID.HEAP_USED.getCountID());
		double averageMemoryInMBs = getValue(memorySum, memoryCount);

		// Average heap is compared with the JVM maximum heap converted from bytes to MB; for
		// example an average of 512 with a 2048 MB maximum gives 25.00.
		double averageMemoryUsedAsPercentage = (averageMemoryInMBs / ((Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0)) * 100);

		double cpuSum = (Double)config.get(SeriesID.CPU_INSTANCE.getSumID());
		long cpuCount = (Long)config.get(SeriesID.CPU_INSTANCE.getCountID());
		double cpu = getValue(cpuSum, cpuCount);

		tableSection.addRow(new String[] {" <br/>", " ", " "});
		tableSection.addRow(new String[] {rowHeaderFormat("HTTP 500s"), rowHeaderFormat("Avg Memory"), rowHeaderFormat("Avg CPU")});
		tableSection.addRow(new String[] {rowFormat(formatter.format(error) + "<font size=\"1\"> pages</font>"),
				rowFormat(decimalFormatter.format(averageMemoryUsedAsPercentage) + "<font size=\"1\">%</font>"),
				rowFormat(decimalFormatter.format(cpu) + "<font size=\"1\">%</font>")});

	}

	public void buildSecondRow() {
		long webRequestCount = (Long)config.get(SeriesID.WEB_REQUEST.getCountID());
		double webRequestTime = (Double)config.get(SeriesID.WEB_REQUEST.getSumID());

		long jdbcRequestCount = (Long)config.get(SeriesID.JDBC_REQUEST.getCountID());
		double jdbcTime = (Double)config.get(SeriesID.JDBC_REQUEST.getSumID());

		tableSection.addRow(new String[] {" <br/>", " ", " "});
		tableSection.addRow(new String[] {rowHeaderFormat("Web Requests"), rowHeaderFormat("Avg Web Response"), rowHeaderFormat("Avg JDBC")});
		// Averages are sum divided by count, rounded; 4500 ms over 3 requests shows "1,500 ms".
		tableSection.addRow(new String[] {rowFormat(formatter.format(webRequestCount) + "<font size=\"1\"> pages</font>"),
				rowFormat(formatter.format(Math.round(webRequestTime / webRequestCount)) + "<font size=\"1\"> ms</font>"),
				rowFormat(formatter.format(Math.round(jdbcTime / jdbcRequestCount)) + "<font size=\"1\"> ms</font>")});
	}

	public void buildFirstRow() {
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		// GMT keeps a duration formatted as a time of day from being shifted by the local zone;
		// 3,723,000 ms prints "01:02:03".
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		long lastEmailSentAt = getLastEmailSentAtTime();
		long now = System.currentTimeMillis();
		long timeSinceLastEmail = now - lastEmailSentAt;
		long downTime = (Long)config.get(ConfigurationDefaults.DOWNTIME);
		int daysDownTime = (int)(downTime / MILLIS_IN_A_DAY);

		//@formatter:off
		double upTime = ((double)(timeSinceLastEmail - downTime) / timeSinceLastEmail) * 100D;
		//@formatter:on

		long outages = (Long)config.get(ConfigurationDefaults.OUTAGES);

		// From one day up, the remainder goes to HH:mm:ss and whole days are shown apart;
		// 90,000,000 ms becomes "1d 01:00:00".
		if (daysDownTime > 0) {
			downTime = downTime % MILLIS_IN_A_DAY;
		}

		tableSection.addRow(new String[] {" <br/>", " ", " "});
		tableSection.addRow(new String[] {rowHeaderFormat("Uptime"), rowHeaderFormat("Downtime"), rowHeaderFormat("Outages")});

		if (daysDownTime == 0) {
			tableSection.addRow(new String[] {rowFormat(decimalFormatter.format(upTime) + "<font size=\"1\">%</font>"),
					rowFormat(timeFormat.format(downTime)), rowFormat(formatter.format(outages))});
		} else {
			tableSection.addRow(new String[] {rowFormat(decimalFormatter.format(upTime) + "<font size=\"1\">%</font>"),
					rowFormat(daysDownTime + "d " + timeFormat.format(downTime)), rowFormat(formatter.format(outages))});
		}
	}

	/**
	 * This method just formats how the headers for each row look.
	 *
	 * @param title
	 *            The header title
	 * @return The formatted rows is a string
	 */
	private String rowHeaderFormat(String title) {
		String row = "<td width=\"33%\"><div style=\"font-family:Arial;" + "font-size:15px;" + "color:#000000;" + "background-color:#F5F5F5;"
				+ "outline:white solid 4px;" + "height:40px;" + "text-align:center;\"><center>";
		row += "<div style=\"height:40px;display:table-cell;vertical-align:middle;\">" + title + "</div>";
		row += "</center></div></td>";
		return row;
	}

	/**
	 * Does checks on the data series.
	 *
	 * @param val
	 *            The value you want to check
	 * @param count
	 *            the count you want to check
	 * @return the value/count or 0 if it fails checks
	 */
	private Double getValue(Double val, Long count) {
		// Returns 0 for a zero or NaN sum or a zero count, so an empty series shows 0.00.
		if (val == 0 || count == 0 || val.isNaN() || Double.isNaN(count))
			return 0.0D;
		return (val / count);
	}

	/**
	 * This method just formats how the data for each row look.
	 *
	 * @param data
	 *            The data you want formatted
	 * @return The formatted string of data
	 */
	private String rowFormat(String data) {
		String row = "<td width=\"33%\"><div style=\"font-family:Arial;" + "font-size:18px;" + "color:#000000;" + "outline:white solid 4px;"
				+ "height:40px;" + "text-align:center;\"><b><center>";
		row += "<div style=\"height:40px;display:table-cell;vertical-align:middle;\">" + data + "</div>";
		row += "</center></b></div></td>";
		return row;
	}

	public void createTableHeader() {
		// Must be called before any buildXRow method.
		this.tableSection = emailBuilder.addTableSection("report", "");
	}

	public void addText(String text) {
		emailBuilder.addTextSection("space", "</br>");
		emailBuilder.addTextSection("description", "<center><font size=\"1\">" + text + "</font></center>");
	}

	public String getDate() {
		Calendar c = Calendar.getInstance();
		// Before noon local time the date moves back one day, so a morning run shows the previous
		// day's date.
		if (c.get(Calendar.AM_PM) == Calendar.AM) {
			c.add(Calendar.DAY_OF_WEEK, -1);
		}

		return dateFormat.format(c.getTime());
	}

	public EmailBuilder getEmailBuilder() {
		return emailBuilder;
	}

	protected long getLastEmailSentAtTime() {
		Long lastEmailSentAt = (Long)config.get(ConfigurationDefaults.LAST_EMAIL_SENT_AT);
		// Falls back to START_TIME when no email has been sent yet; if both are missing, unboxing
		// on return throws NullPointerException.
		if (lastEmailSentAt == null) {
			lastEmailSentAt = (Long)config.get(ConfigurationDefaults.START_TIME);
		}
		return lastEmailSentAt;
	}
}
