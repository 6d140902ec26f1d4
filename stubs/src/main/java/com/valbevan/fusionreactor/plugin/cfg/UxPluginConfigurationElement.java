// Stand-in for the host agent's API: one field of a plugin's settings form. The host reads back
// the key, label and value to show it; the description is not shown by the stand-in host.
package com.valbevan.fusionreactor.plugin.cfg;

public abstract class UxPluginConfigurationElement {

	private final String label;
	private final String key;

	protected UxPluginConfigurationElement(String label, String key) {
		this.label = label;
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public String getKey() {
		return key;
	}

	/** The current value as the form submits it. */
	public abstract String getValue();
}
