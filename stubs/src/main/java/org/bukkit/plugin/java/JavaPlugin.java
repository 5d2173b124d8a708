// Stand-in of the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private File dataFolder;
	private File file;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

	/**
	 * Called by the stand-in server once it has created the plug-in's main class.
	 */
	public final void init(final PluginDescriptionFile description, final File dataFolder, final File file) {
		this.description = description;
		this.dataFolder = dataFolder;
		this.file = file;
		description.getCommands().forEach((name, values) -> commands.put(name, new PluginCommand(name, String.valueOf(values.getOrDefault("usage", "")), this)));
	}

	public void onEnable() {
	}

	@Override
	public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
		return false;
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	protected File getFile() {
		return file;
	}

	public PluginCommand getCommand(final String name) {
		return commands.get(name);
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public Logger getLogger() {
		// Bukkit returns a PluginLogger that prefixes the plug-in name; this stub returns the
		// plain java.util.logging logger of that name.
		return Logger.getLogger(description.getName());
	}

}
