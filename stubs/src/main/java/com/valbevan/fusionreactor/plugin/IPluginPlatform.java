// Stand-in for the host agent's API: the platform handed to a plugin.
package com.valbevan.fusionreactor.plugin;

public interface IPluginPlatform {
}
