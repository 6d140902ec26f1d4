// Stand-in for the host agent's API: the service under which a plugin offers itself to the host.
package com.valbevan.fusionreactor.osgi.pluginservice;

import com.valbevan.fusionreactor.plugin.IPlugin;

public interface IPluginService {

	IPlugin getPlugin();
}
