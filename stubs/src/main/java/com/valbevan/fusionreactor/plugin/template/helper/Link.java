// Stand-in for the host agent's API: the address of a command of the host's UI.
package com.valbevan.fusionreactor.plugin.template.helper;

public final class Link {

	private Link() {
	}

	public static String reactorCommand(String command) {
		return reactorCommand(command, "");
	}

	/** The parameters are appended as given, each starting with "&". */
	public static String reactorCommand(String command, String parameters) {
		return "reactor?cmd=" + command + parameters;
	}
}
