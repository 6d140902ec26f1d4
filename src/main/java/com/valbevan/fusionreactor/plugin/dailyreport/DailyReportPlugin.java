/*
 * Serves as the plugin's entry point: activation starts the bound gatherer and deactivation stops
 * it. It also serves the settings form. getUxPluginConfigurationElements reads the stored enabled
 * flag, email address and report time into three form elements. configure checks the submitted
 * values, copies every submitted entry into the stored dictionary, recomputes the next send time
 * and saves the result. An empty list from configure means the values were accepted, and each
 * rejection returns at once with a single message.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import com.valbevan.fusionreactor.osgi.pluginservice.IPluginService;
import com.valbevan.fusionreactor.plugin.IPlugin;
import com.valbevan.fusionreactor.plugin.IPluginPlatform;
import com.valbevan.fusionreactor.plugin.cfg.BooleanConfigurationElement;
import com.valbevan.fusionreactor.plugin.cfg.StringConfigurationElement;
import com.valbevan.fusionreactor.plugin.cfg.UxPluginConfigurationElement;
import com.valbevan.fusionreactor.plugin.cfg.UxPluginConfigurationResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;

import org.osgi.service.component.ComponentContext;

public class DailyReportPlugin implements IPlugin, IPluginService {

    protected IDailyReportLog log;
    protected IDailyReportConfiguration config;
    protected IDailyReportGatherer dataGatherer;

    /**
     * Left empty; the startup work runs in activate once the log and gatherer are bound.
     */
    public void init(IPluginPlatform platform) {
    }

    protected void activate(ComponentContext componentContext) {
        log.log("Activating DailyReportPlugin");
        dataGatherer.start();
    }

    protected void deactivate(ComponentContext componentContext) {
        dataGatherer.stop();
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    public List<UxPluginConfigurationElement> getUxPluginConfigurationElements() {
        try {
            Dictionary configuration = config.getProperties();
            // Boolean.valueOf is true only for "true" in any case, so a missing or different value
            // reads as disabled.
            boolean reportState = Boolean.valueOf((String) configuration.get(ConfigurationDefaults.SEND_EMAIL_ENABLED));

            List<UxPluginConfigurationElement> elements = new ArrayList<UxPluginConfigurationElement>();
            elements.add(new BooleanConfigurationElement("Enable/Disable Daily Report email.", ConfigurationDefaults.SEND_EMAIL_ENABLED, "Enables or disables the email sending for the plugin", reportState, "Enabled", "Disabled"));
            elements.add(new StringConfigurationElement("Email Address", ConfigurationDefaults.CONFIGURATION_EMAIL,
                    "If an address is entered here the email settings will be overridden. (Multiple emails should be separated by a comma.)", (String) configuration.get(ConfigurationDefaults.CONFIGURATION_EMAIL)));


            // An unset report time is shown as the 00:05 default, the same value updateSendEmailAt
            // falls back to.
            String reportTime = (String) configuration.get(ConfigurationDefaults.REPORT_TIME);
            elements.add(new StringConfigurationElement("Report Time", ConfigurationDefaults.REPORT_TIME,
                    "The local time of day to send the daily report.  Use HH:MM format",reportTime!=null? reportTime:
                    DailyReportConfiguration.DEFAULT_REPORT_TIME));

            return elements;
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to generate configuration elements", e);
            return null;
        }
    }

    @Override
    public List<UxPluginConfigurationResponse> configure(Map configuredElements) {
        Dictionary configuration = config.getProperties();
        List<UxPluginConfigurationResponse> elements = new ArrayList<UxPluginConfigurationResponse>();

        String configEmail = (String) configuredElements.get(ConfigurationDefaults.CONFIGURATION_EMAIL);
        // An empty address is allowed. Any other value only needs to contain @, so "a@b" passes
        // and "ab" is rejected.
        if (!(configEmail.equals("") || configEmail.contains("@"))) {
            elements.add(new UxPluginConfigurationResponse("The Email Address is not valid", "must contain @ symbol"));
            return elements;
        }

        String reportTime = (String) configuredElements.get(ConfigurationDefaults.REPORT_TIME);
        // The pattern accepts 0 to 99 for both hours and minutes, so range checks follow. For
        // example, "24:00" and "12:60" are rejected, while "7:05" is accepted.
        Matcher matcher = DailyReportConfiguration.TIME_HH_MM_REGEX.matcher(reportTime);
        if (!matcher.matches()) {
            elements.add(new UxPluginConfigurationResponse("The Report Time is not a valid time", "The report time is not a valid time.  Use HH:MM format"));
            return elements;
        }
        int hrs = Integer.parseInt(matcher.group(1));
        int mins = Integer.parseInt(matcher.group(2));
        if (hrs >= 24) {
            elements.add(new UxPluginConfigurationResponse("The Report Time is not a valid time", "Hours must be 0 to 23"));
            return elements;
        }
        if (mins >= 60) {
            elements.add(new UxPluginConfigurationResponse("The Report Time is not a valid time", "Minutes must be 0 to 59."));
            return elements;
        }


        // Every earlier check returns on failure, so the list is empty whenever this point is
        // reached.
        if (elements.isEmpty()) {
            try {
                // Every submitted entry is copied, not only the three fields checked above.
                for (Object o : configuredElements.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    configuration.put(entry.getKey(), entry.getValue());
                }
                // The next send time is recomputed from the new report time before saving, so the
                // change applies to the next scheduled send.
                DailyReportConfiguration.updateSendEmailAt(configuration);
                config.update(configuration);

            } catch (IOException e) {
                // A failed write is reported back to the form as a response rather than thrown.
                elements.add(new UxPluginConfigurationResponse("Failed to update configuration", e.toString()));
            }
        }
        return elements;
    }

    @Override
    public IPlugin getPlugin() {
        return this;
    }

    protected void bindLog(IDailyReportLog log) {
        this.log = log;
    }

    protected void unbindLog(IDailyReportLog log) {
        if (this.log == log) {
            this.log = null;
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

    protected void bindDataGatherer(IDailyReportGatherer dataGatherer) {
        this.dataGatherer = dataGatherer;
    }

    protected void unbindDataGatherer(IDailyReportGatherer dataGatherer) {
        if (this.dataGatherer == dataGatherer) {
            this.dataGatherer = null;
        }
    }
}
