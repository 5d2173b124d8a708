// Stand-in of the Bukkit API: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {

	PluginDescriptionFile getDescription();

	File getDataFolder();

	Logger getLogger();

}
