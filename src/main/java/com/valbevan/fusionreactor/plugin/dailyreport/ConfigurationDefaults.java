package com.valbevan.fusionreactor.plugin.dailyreport;

/**
 * Holds the keys under which the plugin's state is stored in its ConfigurationAdmin record. The
 * configuration, data source, page and plugin classes all read and write these keys.
 */
public final class ConfigurationDefaults {

	/**
	 * This is the persistent identity passed to ConfigurationAdmin.getConfiguration. A different
	 * value selects a different record, so the stored counters would start over.
	 */
	public final static String CONFIG_PID = "com/valbevan/fusionreactor/plugin/dailyreport/DailyReportPlugin"; //$NON-NLS-1$

	public final static String LAST_UPDATED = "last_updated"; //$NON-NLS-1$

	public final static String CONFIGURATION_EMAIL = "plugin_email"; //$NON-NLS-1$

	/**
	 * A sum series id that is the sum of a single transaction sample
	 */
	public final static String SUM = "/sum"; //$NON-NLS-1$
	/**
	 * A count series id that is the count of a single transaction sample
	 */
	public final static String COUNT = "/count"; //$NON-NLS-1$
	/**
	 * The time the action started, <code>long</code>
	 */
	public final static String START_TIME = "start_time"; //$NON-NLS-1$
	/**
	 * The number of samples, <code>long</code>
	 */
	public final static String TICK_COUNT = "count"; //$NON-NLS-1$
	/**
	 * The total down time, <code>long</code> in milliseconds
	 */
	public final static String DOWNTIME = "downtime"; //$NON-NLS-1$
	/**
	 * The count of the outages, <code>long</code>
	 */
	public final static String OUTAGES = "outages"; //$NON-NLS-1$
	public final static String HTTP_ERROR_COUNT = "http_error_count"; //$NON-NLS-1$

	public final static String SEND_EMAIL_ENABLED = "send_email_enabled"; //$NON-NLS-1$

	public final static String SEND_EMAIL_AT = "send_email_at"; //$NON-NLS-1$

	public final static String LAST_EMAIL_SENT_AT = "last_email_sent_at"; //$NON-NLS-1$

	/**
	 * Holds the report time as an "H:MM" or "HH:MM" string. When the key is absent,
	 * DEFAULT_REPORT_TIME is used.
	 */
	public static final String REPORT_TIME = "report_time";  //$NON-NLS-1$

	private ConfigurationDefaults() {
	}

}
