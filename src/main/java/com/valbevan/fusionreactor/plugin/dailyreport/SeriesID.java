/*
 * Maps each tracked metric to its metro series path; getSumID and getCountID append the
 * ConfigurationDefaults suffixes to build the keys under which EmailContentBuilder reads stored
 * sums and counts.
 */
package com.valbevan.fusionreactor.plugin.dailyreport;

public enum SeriesID {
	WEB_REQUEST("/transit/txntracker/WebRequest/history"), JDBC_REQUEST("/transit/txntracker/JDBCRequest/history"),
	CPU_INSTANCE("/com/valbevan/fusionreactor/apm/cpu/all/instance"), HEAP_USED("/com/valbevan/fusionreactor/apm/memory/heap/used");

	/**
	 * The id of our series
	 */
	private final String id;

	SeriesID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public String getSumID() {
		return id + ConfigurationDefaults.SUM;
	}

	public String getCountID() {
		return id + ConfigurationDefaults.COUNT;
	}
}
