/*
 * Adapts java.util.logging levels to the bound OSGi LogService, so the plugin's components log
 * through one interface. Every overload ends in the three-argument form, which passes the
 * exception on only when one is given.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

import java.util.logging.Level;

import org.osgi.service.log.LogService;

public class DailyReportLog implements IDailyReportLog {

	protected LogService logService;

	@Override
	public void log(String message) {
		log(Level.INFO, message);
	}

	@Override
	public void log(Level level, String message) {
		log(level, message, null);
	}

	@Override
	public void log(Level level, String message, Throwable exception) {
		if (exception == null) {
			logService.log(javaLevelToOsgiLevel(level), message);
		} else {
			logService.log(javaLevelToOsgiLevel(level), message, exception);
		}
	}

	/**
	 * Levels below INFO, such as FINE and CONFIG, become debug. INFO and WARNING map directly, and
	 * SEVERE and above, including OFF, become error. Any other level falls through to info.
	 */
	private static int javaLevelToOsgiLevel(Level level) {
		if (level.intValue() < Level.INFO.intValue()) {
			return LogService.LOG_DEBUG;
		} else if (level.intValue() == Level.INFO.intValue()) {
			return LogService.LOG_INFO;
		} else if (level.intValue() == Level.WARNING.intValue()) {
			return LogService.LOG_WARNING;
		} else if (level.intValue() >= Level.SEVERE.intValue()) {
			return LogService.LOG_ERROR;
		} else {
			return LogService.LOG_INFO;
		}
	}

	protected void bindLogService(LogService logService) {
		this.logService = logService;
	}

	protected void unbindLogService(LogService logService) {
		if (this.logService == logService) {
			this.logService = null;
		}
	}

}
