// Stand-in for the host agent's API: the instance's settings.
package com.valbevan.fusionreactor.config.osgi;

public interface IConfiguration {

	/** The setting's value, or null while it is unset. */
	String getStringValue(String key);
}
