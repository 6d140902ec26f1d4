/*
 * Renders the plugin's status page as JSON through PageBuilder. The page holds a sorted table of
 * every stored configuration property and a form for changing the plugin logger's level at
 * runtime. It also has buttons that lead to the log viewer and the plugin configuration page.
 * doCommand builds these in that order and stores the result with setPageString. Values under the
 * four timestamp keys are shown both as raw milliseconds and as a local date.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import com.valbevan.fusionreactor.plugin.template.builder.RowBuilder;
import com.valbevan.fusionreactor.plugin.template.builder.page.PageBuilder;
import com.valbevan.fusionreactor.plugin.template.builder.section.FormSectionBuilder;
import com.valbevan.fusionreactor.plugin.template.builder.section.TableSectionBuilder;
import com.valbevan.fusionreactor.plugin.template.helper.Link;
import com.valbevan.fusionreactor.plugin.ui.extendables.PageContributorImpl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DailyReportPage extends PageContributorImpl {

	/**
	 * Static, but filled by each constructor call; since it is a set, repeated adds leave it
	 * holding four keys.
	 */
	private static final Set<String> dateKeys = new HashSet<String>();

	private IDailyReportConfiguration config;
	/**
	 * Formats in the JVM's default time zone.
	 */
	final private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

	public DailyReportPage() {
		dateKeys.add(ConfigurationDefaults.LAST_EMAIL_SENT_AT);
		dateKeys.add(ConfigurationDefaults.LAST_UPDATED);
		dateKeys.add(ConfigurationDefaults.SEND_EMAIL_AT);
		dateKeys.add(ConfigurationDefaults.START_TIME);
	}


	@Override
	protected void doCommand() throws Exception {
		PageBuilder builder = new PageBuilder(getPageUrlId(), "Daily Report Information");

		addConfiguration(builder);

		addLog(builder);

		addSettings(builder);

		builder.addSetHomePageButton();
		builder.addRefreshControl(PageBuilder.RefreshValue.None);
		setPageString(builder.toJSONString());
	}

	protected void addLog(PageBuilder builder) {
		Logger log = Logger.getLogger("com.valbevan.fusionreactor.logging.plugin-fr-dailyreport");
		Level currentLevel = log.getLevel();
		// A logger without a level of its own logs at its nearest parent's level.
		for (Logger parent = log.getParent(); currentLevel == null && parent != null; parent = parent.getParent()) {
			currentLevel = parent.getLevel();
		}
		// A submitted level is applied to the logger before the form is drawn, so the drop-down
		// shows the new level. It is not written to the configuration. An unknown name makes
		// Level.parse throw IllegalArgumentException.
		if (parameters.containsKey("log.level")) {
			currentLevel = Level.parse((String) parameters.get("log.level"));
			log.finest("Changing logging level to " + currentLevel);
			log.setLevel(currentLevel);
			log.finest("Logging level now " + currentLevel);
		}

		// FINE and CONFIG are not among the offered names.
		String[] values = { Level.ALL.getName(), Level.FINER.getName(), Level.FINEST.getName(), Level.INFO.getName(), Level.WARNING.getName(), Level.SEVERE.getName(), Level.OFF.getName() };

		FormSectionBuilder fsb = builder.addFormSection("log.level.form", "Logging Level", "Configure the daily report logging level");
		fsb.addDropDownSelector("log.level", "Logger Level", "Configure the logging level for the daily report plugin (runtime only, not persistent over restarts)", values, currentLevel.getName());
		fsb.setSubmitButton("Update", Link.reactorCommand(getPageUrlId()), FormSectionBuilder.Position.Bottom);

		// The log link names the plugin by its bundle's symbolic name.
		builder.addTopButton("view.log", "View Log", Link.reactorCommand("logs", "&log=pluginLog&id=" + context.getBundleContext().getBundle().getSymbolicName()));
	}

	protected void addSettings(PageBuilder builder) {
		builder.addTopButton("dr.settings", "Configuration", Link.reactorCommand("pluginConfig", "&id=" + context.getBundleContext().getBundle().getSymbolicName()));
	}

	protected void addConfiguration(PageBuilder builder) throws IOException {
		TableSectionBuilder tableSectionBuilder = builder.addTableSection(getClass().getName(), "Configuration");
		tableSectionBuilder.setShowHeader(true);
		tableSectionBuilder.setHeaders(new String[] { "Property", "Value" }, new double[]{ 50, 50 });

		Dictionary d = config.getProperties();
		Enumeration keys = d.keys();
		// A TreeSet sorts the keys in natural order, so the table lists properties alphabetically.
		// All keys must be mutually comparable.
		Set<Object> sortedSet = new TreeSet<Object>();
		while (keys.hasMoreElements()) {
			sortedSet.add(keys.nextElement());
		}

		for (Object key : sortedSet) {
			RowBuilder rowBuilder = tableSectionBuilder.addRow();
			rowBuilder.addCell("<b>" + key + "</b>");
			Object value = d.get(key);
			rowBuilder.addCell(format(value, dateKeys.contains(key)));
		}
	}

	/**
	 * A Long under a timestamp key shows as the number followed by its date in brackets. Any other
	 * value, including null, goes through String.valueOf, so null appears as "null".
	 */
	private String format(Object value, boolean asDate) {
		if (asDate && value instanceof Long) {
			long dateValue = (Long) value;
			return dateValue + " ( " + simpleDateFormat.format(new Date(dateValue)) + " ) ";
		}
		return String.valueOf(value);
	}

	/**
	 * Serves both as the page ID and as the target of the form's submit link, so the form posts
	 * back to this page.
	 */
	protected String getPageUrlId() {
		return "dailyReport";
	}

	protected void bindConfig(IDailyReportConfiguration config) {
		this.config = config;
	}

	protected void unbindConfig(IDailyReportConfiguration config) {
		if (this.config == config) {
			this.config = null;
		}
	}


}
