/*
 * Runs a periodic job that gathers statistics through the bound source, asks the target to send
 * once the configured send time has passed, and keeps a notification registered while email is
 * enabled but no sender address is set. The bind and unbind methods inject the collaborators, and
 * activate registers a JMX MBean wrapping this object that deactivate removes. start creates a
 * timer that calls run at once and then every minute, stop cancels it, and isRunning reports
 * whether a timer exists. start, stop and run are synchronized on this instance, so a pass of run
 * and a restart never interleave.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.notifications.INotificationService;
import com.valbevan.fusionreactor.plugin.dailyreport.management.DataGathererMBean;

import java.lang.management.ManagementFactory;
import java.util.Dictionary;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.osgi.service.component.ComponentContext;

public class DataGatherer implements IDailyReportGatherer, Runnable {

	/**
	 * Config for this plugin
	 */
	protected IDailyReportConfiguration config;

	/**
	 * Config for the instance.
	 */
	protected IConfiguration frConfig;

	/**
	 * target for this plugin
	 */
	protected IDailyReportTarget target;

	/**
	 * source for this plugin
	 */
	protected IDailyReportSource source;

	/**
	 * Log for this plugin
	 */
	protected IDailyReportLog log;

	/**
	 * notification service
	 */
	protected INotificationService notificationService;

	/**
	 * the notification for no email setup
	 */
	private DailyReportNotification notification;

	/**
	 * The timer object
	 */
	private Timer timer;

	/**
	 * The jmx mbean this class uses.
	 */
	private ObjectInstance mbean = null;

	/**
	 * This method is called when the bundle starts up.
	 */
	protected void activate(ComponentContext componentContext) {
		// The bound log is used straight away, so bindLog must have run before activation.
		log.log("Activating DataGatherer");

		// Repeated activation does not register a second MBean, because installJMXBean returns
		// early once one is held.
		installJMXBean();
	}

	protected void deactivate(ComponentContext componentContext) {
		uninstallJMXBean();
	}

	@Override
	public synchronized void start() {
		log.log("Starting DataGatherer Timer");

		// Cancels any earlier timer first, so calling start twice leaves only one timer ticking.
		if (timer != null) {
			stop();
		}

		// The timer is a daemon thread, so it does not keep the JVM alive; the first run has 0
		// delay and then repeats every 1 * 60 * 1000 = 60,000 ms.
		timer = new Timer("FusionReactor - Daily Report Plugin DataGatherer", true);
		timer.schedule(new DataGathererTimerTask(), 0, 1 * 60 * 1000);
	}

	/**
	 * A new task instance is made on each start, since a TimerTask can only be scheduled once.
	 */
	private class DataGathererTimerTask extends TimerTask {

		@Override
		public void run() {
			DataGatherer.this.run();
		}

	}

	@Override
	public synchronized void stop() {
		log.log("Stopping DataGatherer Timer");

		// The null check lets stop be called repeatedly or before start without error.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public synchronized void run() {
		log.log(Level.FINEST, "Data Gatherer Running");

		// Catching Throwable keeps failures from escaping into the Timer thread, where an uncaught
		// exception would end the timer and halt all later runs.
		try {
			source.gather();

			Dictionary configuration = config.getProperties();
			// SEND_EMAIL_AT must be stored as a Long of epoch milliseconds; while it stays in the
			// past, send is called on every one-minute tick.
			if (((Long)configuration.get(ConfigurationDefaults.SEND_EMAIL_AT)) < System.currentTimeMillis()) {
				target.send();
			}

			checkNotification();
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Data Gatherer Exception", t);
		}

	}

	/**
	 * Keeps one notification only in the case where sending is enabled and the sender address is
	 * null or blank, and deregisters it when either condition stops holding.
	 */
	protected void checkNotification() {
		// Boolean.valueOf treats null or any text but "true" (in any case) as false, so a missing
		// setting counts as disabled.
		boolean sendMail = Boolean.valueOf((String)config.getProperties().get(ConfigurationDefaults.SEND_EMAIL_ENABLED));
		String emailFrom = frConfig.getStringValue("crashprotection.email.address.from");
		if (sendMail && (emailFrom == null || emailFrom.trim().length() == 0) && notification == null) {
			notification = new DailyReportNotification();
			notificationService.registerNotification(notification);
		} else if (sendMail && notification != null && emailFrom != null && emailFrom.trim().length() > 0) {
			notificationService.deregisterNotification(notification);
			notification = null;
		} else if (!sendMail && notification != null) {
			notificationService.deregisterNotification(notification);
			notification = null;
		}
	}

	@Override
	public boolean isRunning() {
		return this.timer != null;
	}

	/**
	 * Installs the JMX mbeans need by this bundle.
	 */
	protected void installJMXBean() {
		try {
			// A failed registration leaves mbean null, so a later call tries again.
			if (this.mbean != null) {
				return;
			}
			final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			final ObjectName name = new ObjectName("com.valbevan.fusionreactor.plugin.dailyreport:type=DataGathererMBean");
			this.mbean = mbs.registerMBean(new DataGathererMBean(this), name);
		} catch (Exception e) {
			// registration failures are ignored
		}
	}

	/**
	 * Uninstalls the jmx mbeans from the system
	 */
	protected void uninstallJMXBean() {
		try {
			if (this.mbean == null) {
				return;
			}
			final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			mbs.unregisterMBean(mbean.getObjectName());
			mbean = null;
		} catch (Exception e) {
			// unregistration failures are ignored
		}
	}

	protected void bindConfig(IDailyReportConfiguration config) {
		this.config = config;
	}

	protected void unbindConfig(IDailyReportConfiguration config) {
		// Clears the field only when the same instance is being unbound, so unbinding an old
		// service after a replacement was bound keeps the newer one.
		if (this.config == config) {
			this.config = null;
		}
	}

	protected void bindFrConfig(IConfiguration frConfig) {
		this.frConfig = frConfig;
	}

	protected void unbindFrConfig(IConfiguration frConfig) {
		if (this.frConfig == frConfig) {
			this.frConfig = null;
		}
	}

	protected void bindTarget(IDailyReportTarget target) {
		this.target = target;
	}

	protected void unbindTarget(IDailyReportTarget target) {
		if (this.target == target) {
			this.target = null;
		}
	}

	protected void bindSource(IDailyReportSource source) {
		this.source = source;
	}

	protected void unbindSource(IDailyReportSource source) {
		if (this.source == source) {
			this.source = null;
		}
	}

	protected void bindLog(IDailyReportLog log) {
		this.log = log;
	}

	protected void unbindLog(IDailyReportLog log) {
		if (this.log == log) {
			this.log = null;
		}
	}

	protected void bindNotificationService(INotificationService notificationService) {
		this.notificationService = notificationService;
	}

	protected void unbindNotificationService(INotificationService notificationService) {
		if (this.notificationService == notificationService) {
			this.notificationService = null;
		}
	}

}
