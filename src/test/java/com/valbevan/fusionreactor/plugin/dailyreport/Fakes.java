package com.valbevan.fusionreactor.plugin.dailyreport;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * In-memory stand-ins for the services that the host hands the plugin's classes.
 */
final class Fakes {

	/**
	 * This log drops every message.
	 */
	static final IDailyReportLog LOG = new IDailyReportLog() {
		@Override
		public void log(String message) {
		}

		@Override
		public void log(Level status, String message) {
		}

		@Override
		public void log(Level status, String message, Throwable e) {
		}
	};

	private Fakes() {
	}

	/**
	 * A DailyReportConfiguration activated on one ConfigurationAdmin record held in memory, which
	 * like ConfigurationAdmin hands out copies. A null record is a first start.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static DailyReportConfiguration configuration(Dictionary record) throws IOException {
		// A one-element array lets the lambda replace the record.
		Dictionary[] stored = { record };
		// Any call but update is answered with a copy of the record, or null before the first
		// update.
		Configuration configuration = proxy(Configuration.class, (self, method, args) -> {
			if (method.getName().equals("update")) {
				// Update keeps a copy, so later edits to the caller's dictionary reach the record
				// only through another update.
				stored[0] = new Hashtable((Map) args[0]);
				return null;
			}
			return stored[0] == null ? null : new Hashtable((Map) stored[0]);
		});
		DailyReportConfiguration dailyReportConfiguration = new DailyReportConfiguration();
		dailyReportConfiguration.bindLog(LOG);
		// Every ConfigurationAdmin call returns the same Configuration, whatever is asked for.
		dailyReportConfiguration.bindConfigurationAdmin(proxy(ConfigurationAdmin.class, (self, method, args) -> configuration));
		// Activate comes after both bindings, since it reads the record through them.
		dailyReportConfiguration.activate(null);
		return dailyReportConfiguration;
	}

	/**
	 * This builds a dynamic proxy of one interface whose every call goes to the handler.
	 */
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] { type }, handler));
	}
}
