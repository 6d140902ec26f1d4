// Stand-in for the host agent's API: a plugin with a settings form.
package com.valbevan.fusionreactor.plugin;

import com.valbevan.fusionreactor.plugin.cfg.UxPluginConfigurationElement;
import com.valbevan.fusionreactor.plugin.cfg.UxPluginConfigurationResponse;

import java.util.List;
import java.util.Map;

public interface IPlugin {

	boolean isConfigurable();

	/** The fields of the settings form, with their current values. */
	List<UxPluginConfigurationElement> getUxPluginConfigurationElements();

	/** Takes the submitted form, field key to value; returns the problems found, empty when saved. */
	List<UxPluginConfigurationResponse> configure(Map configuredElements);
}
