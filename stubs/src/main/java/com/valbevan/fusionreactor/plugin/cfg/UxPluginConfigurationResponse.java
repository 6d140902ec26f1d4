// Stand-in for the host agent's API: a problem that configure reports back to the settings form.
package com.valbevan.fusionreactor.plugin.cfg;

public class UxPluginConfigurationResponse {

	private final String title;
	private final String message;

	public UxPluginConfigurationResponse(String title, String message) {
		this.title = title;
		this.message = message;
	}

	@Override
	public String toString() {
		return title + ": " + message;
	}
}
