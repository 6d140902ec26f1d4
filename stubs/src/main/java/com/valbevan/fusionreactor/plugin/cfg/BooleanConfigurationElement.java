// Stand-in for the host agent's API: an on/off field of a plugin's settings form, submitted as
// "true" or "false" (the stand-in host shows no labels for the two states).
package com.valbevan.fusionreactor.plugin.cfg;

public class BooleanConfigurationElement extends UxPluginConfigurationElement {

	private final boolean value;

	public BooleanConfigurationElement(String label, String key, String description, boolean value, String trueLabel, String falseLabel) {
		super(label, key);
		this.value = value;
	}

	@Override
	public String getValue() {
		return String.valueOf(value);
	}
}
