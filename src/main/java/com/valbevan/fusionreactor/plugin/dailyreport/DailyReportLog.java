package com.valbevan.fusionreactor.plugin.dailyreport;

import java.util.logging.Level;

import org.osgi.service.log.LogService;

/**
 * Adapts java.util.logging levels to OSGi LogService levels.
 */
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

	// basically LogService.LOG_DEBUG = 4; LogService.LOG_ERROR = 1; LogService.LOG_INFO = 3; LogService.LOG_WARNING = 2;
	private static int javaLevelToOsgiLevel(Level level) {
		// Levels between INFO and WARNING, or between WARNING and SEVERE, fall through to info.
		// Example: FINER (400) maps to debug, and 850 maps to info.
		if (level.intValue() < Level.INFO.intValue()) {
			return 4;
		} else if (level.intValue() == Level.INFO.intValue()) {
			return 3;
		} else if (level.intValue() == Level.WARNING.intValue()) {
			return 2;
		} else if (level.intValue() >= Level.SEVERE.intValue()) {
			return 1;
		} else {
			return 3;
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
