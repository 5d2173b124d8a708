// Stand-in of the Bukkit API: only what the plug-in calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {

	private static PluginManager pluginManager = new PluginManager();

	private Bukkit() {
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static void setPluginManager(final PluginManager manager) {
		pluginManager = manager;
	}

}
