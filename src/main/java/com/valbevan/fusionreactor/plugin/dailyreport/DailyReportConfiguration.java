/*
 * Keeps the plugin's running totals and email schedule in one persisted OSGi configuration, and
 * lets the other components read, write and reset it. On activation it fetches that configuration
 * and writes zeroed defaults if it has no properties. It then either stamps a first start time or,
 * when a start time already exists, counts the gap since the last update as one outage and adds
 * that gap to the downtime. Callers change the dictionary returned by getProperties and pass it
 * back to update. The log and ConfigurationAdmin must be bound before activate runs.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import java.io.IOException;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;

public class DailyReportConfiguration implements IDailyReportConfiguration {

    protected IDailyReportLog log;
    private ConfigurationAdmin configurationAdmin;

    /**
     * Takes one or two hour digits, a colon and exactly two minute digits, so "7:30" and "07:30"
     * match and "7:3" does not; the ranges are not checked here, so "99:99" also matches.
     */
    public final static Pattern TIME_HH_MM_REGEX = Pattern.compile("(\\d{1,2}):(\\d{2})");

    public final static String DEFAULT_REPORT_TIME = "00:05";

    /**
     * Sets config, which every other instance method reads, so none of them can be used before
     * activation.
     */
    protected void activate(ComponentContext componentContext) throws IOException {
        log.log("Activating DailyReportConfiguration");
        config = configurationAdmin.getConfiguration(ConfigurationDefaults.CONFIG_PID);
        initConfiguration();
    }

    protected void initConfiguration() throws IOException {
        Dictionary properties = config.getProperties();
        // A missing or empty dictionary is treated as a first install, and defaults are written
        // before anything reads from it.
        if (properties == null || properties.isEmpty()) {
            setupDefaults();
        }
        // this is a new config or has been reset after plugin was uploaded
        properties = config.getProperties();
        // A zero start time exists only just after setupDefaults has run. Any other value means
        // the plugin ran before, so the time since LAST_UPDATED counts as an outage. The stored
        // value must be a Long for this cast to succeed.
        if ((long) properties.get(ConfigurationDefaults.START_TIME) == 0) {
            updateStartTime(properties);
        } else {
            // count down time and set the start time
            updateServerDown(properties);
        }
        // Persists the changes made by either branch.
        config.update(properties);
    }

    /**
     * The clock is read twice, so the two stamps can differ by a few milliseconds.
     */
    protected void updateStartTime(Dictionary properties) throws IOException {
        properties.put(ConfigurationDefaults.START_TIME, System.currentTimeMillis());
        properties.put(ConfigurationDefaults.LAST_UPDATED, System.currentTimeMillis());
    }

    /**
     * For example, with LAST_UPDATED at 1,000,000 and the current time at 1,060,000, this adds
     * 60,000 ms to DOWNTIME and 1 to OUTAGES, then restarts the clock. All four values read here
     * must be stored as Longs.
     */
    protected void updateServerDown(Dictionary properties) throws IOException {
        long start = (long) properties.get(ConfigurationDefaults.START_TIME);
        long lastEnd = (long) properties.get(ConfigurationDefaults.LAST_UPDATED);
        long outages = (long) properties.get(ConfigurationDefaults.OUTAGES);
        long downtime = (long) properties.get(ConfigurationDefaults.DOWNTIME);
        Long lastEmail = (Long) properties.get(ConfigurationDefaults.LAST_EMAIL_SENT_AT);
        // A configuration with no last-email stamp takes the previous start time as that stamp.
        if (lastEmail == null) {
            properties.put(ConfigurationDefaults.LAST_EMAIL_SENT_AT, start);
        }
        outages++;
        downtime += System.currentTimeMillis() - lastEnd;
        properties.put(ConfigurationDefaults.OUTAGES, outages);
        properties.put(ConfigurationDefaults.DOWNTIME, downtime);
        updateStartTime(properties);
    }

    /**
     * Sums are stored as Doubles and counts as Longs, matching the casts in the data source.
     * REPORT_TIME is not set here, so the next send time is taken from the 00:05 default.
     */
    protected void setupDefaults() throws IOException {
        log.log(Level.FINEST, "Setting up default configuration values"); //$NON-NLS-1$
        Dictionary updatedConfiguration = new Properties();
        updatedConfiguration.put(ConfigurationDefaults.DOWNTIME, 0L);
        updatedConfiguration.put(ConfigurationDefaults.OUTAGES, 0L);
        updatedConfiguration.put(ConfigurationDefaults.START_TIME, 0L);
        updatedConfiguration.put(ConfigurationDefaults.LAST_UPDATED, 0L);
        updatedConfiguration.put(ConfigurationDefaults.TICK_COUNT, 0L);
        updatedConfiguration.put(ConfigurationDefaults.CONFIGURATION_EMAIL, ""); //$NON-NLS-1$
        updatedConfiguration.put(ConfigurationDefaults.HTTP_ERROR_COUNT, 0L);
        for (SeriesID seriesID : SeriesID.values()) {
            updatedConfiguration.put(seriesID.getSumID(), 0D);
            updatedConfiguration.put(seriesID.getCountID(), 0L);
        }
        updatedConfiguration.put(ConfigurationDefaults.SEND_EMAIL_ENABLED, "true"); //$NON-NLS-1$
        updateSendEmailAt(updatedConfiguration);
        // Written at once so that initConfiguration can read it back through getProperties.
        config.update(updatedConfiguration);
    }

    protected Configuration config;

    @Override
    public Dictionary getProperties() {
        return config.getProperties();
    }

    @Override
    public void update(Dictionary properties) throws IOException {
        config.update(properties);
    }

    /**
     * Counters, downtime, outages, errors and ticks go to zero and the clock restarts. The email
     * address, enabled flag, report time and LAST_EMAIL_SENT_AT keep their values.
     */
    @Override
    public void reset() throws IOException {
        Dictionary properties = config.getProperties();
        for (SeriesID seriesID : SeriesID.values()) {
            properties.put(seriesID.getCountID(), 0L);
            properties.put(seriesID.getSumID(), 0D);
        }
        // reset outages
        properties.put(ConfigurationDefaults.DOWNTIME, 0L);
        properties.put(ConfigurationDefaults.OUTAGES, 0L);
        // reset errors
        properties.put(ConfigurationDefaults.HTTP_ERROR_COUNT, 0L);
        // reset ticks
        properties.put(ConfigurationDefaults.TICK_COUNT, 0L);
        // update start time
        updateStartTime(properties);
        // update email time
        updateSendEmailAt(properties);

        config.update(properties);
    }

    /**
     * Static so that the plugin's configure can apply it to a dictionary it has just edited. A
     * missing report time falls back to 00:05. A value that does not parse throws
     * IllegalStateException and leaves SEND_EMAIL_AT unchanged.
     */
    public static void updateSendEmailAt(Dictionary properties) {
        // may fail if corrupt config
        String reportTime = (String) properties.get(ConfigurationDefaults.REPORT_TIME);
        if (reportTime == null) {
            reportTime = DEFAULT_REPORT_TIME;
        }
        Matcher matcher = TIME_HH_MM_REGEX.matcher(reportTime);
        if (matcher.matches()) {
            int hrs = Integer.parseInt(matcher.group(1));
            int mins = Integer.parseInt(matcher.group(2));
            properties.put(ConfigurationDefaults.SEND_EMAIL_AT, getNextTime(hrs, mins));
        } else {
            throw new IllegalStateException(reportTime + " could not be parsed");
        }


    }

    /**
     * Gives today's hrs:mins in local time with seconds zeroed, or the same time tomorrow if that
     * moment is now or already past. For example, at 10:00 an input of 09:30 gives tomorrow at
     * 09:30, and 10:30 gives today at 10:30.
     */
    protected static long getNextTime(int hrs, int mins) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hrs);
        calendar.set(Calendar.MINUTE, mins);
        calendar.set(Calendar.SECOND, 0);

        // if this is in the past add a day
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // Adding to DAY_OF_WEEK moves the date forward by one day, rolling over into the next
            // month or year when needed.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
        return calendar.getTimeInMillis();
    }

    protected void bindLog(IDailyReportLog log) {
        this.log = log;
    }

    protected void unbindLog(IDailyReportLog log) {
        // The field is cleared only if the outgoing service is the one held, so unbinding an old
        // service after a replacement is bound keeps the new one.
        if (this.log == log) {
            this.log = null;
        }
    }

    protected void bindConfigurationAdmin(ConfigurationAdmin configurationAdmin) {
        this.configurationAdmin = configurationAdmin;
    }

    protected void unbindConfigurationAdmin(ConfigurationAdmin configurationAdmin) {
        if (this.configurationAdmin == configurationAdmin) {
            this.configurationAdmin = null;
        }
    }

}
