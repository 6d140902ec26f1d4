// Stand-in for the host agent's API: a text field of a plugin's settings form.
package com.valbevan.fusionreactor.plugin.cfg;

public class StringConfigurationElement extends UxPluginConfigurationElement {

	private final String value;

	public StringConfigurationElement(String label, String key, String description, String value) {
		super(label, key);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
