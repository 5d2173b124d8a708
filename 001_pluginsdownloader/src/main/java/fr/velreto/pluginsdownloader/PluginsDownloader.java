/*
 * Sets up the plugin when enabled. It loads the config into a static field that the command and
 * request threads read, optionally starts the updater, wires the command executor and registers
 * the quit listener. It also holds the shared per-sender cache of search result pages.
 */
package fr.velreto.pluginsdownloader;

import fr.velreto.pluginsdownloader.commands.PluginsDownloaderCommand;
import fr.velreto.pluginsdownloader.events.GlobalEvents;
import fr.velreto.pluginsdownloader.utils.Pages;
import fr.velreto.pluginsdownloader.utils.Skyupdater;

import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginsDownloader extends JavaPlugin {

	/**
	 * Keyed by sender name. Search threads write it, the page subcommand reads it and the quit
	 * listener removes entries. A concurrent map is used because the writes come from worker
	 * threads.
	 */
	public static final ConcurrentHashMap<String, Pages> pages = new ConcurrentHashMap<String, Pages>();

	public static ConfigFile config;

	@Override
	public final void onEnable() {
		try {
			config = new ConfigFile(getDataFolder());
			// The file must be loaded before enableUpdater and messageNoPermission are read below.
			config.load();
			if (config.enableUpdater) {
				new Skyupdater(this, 75054, this.getFile(), true, true);
			}
			final PluginCommand command = this.getCommand("plugins-downloader");
			// Bukkit shows this usage when the executor returns false.
			command.setUsage(ChatColor.RED + "/p-d search [project name], /p-d infos [project id], /p-d download [project id] or /p-d page [page].");
			command.setExecutor(new PluginsDownloaderCommand(config.messageNoPermission));
			Bukkit.getPluginManager().registerEvents(new GlobalEvents(), this);
		}
		catch (final Exception ex) {
			// Setup failures are only printed, so the plugin stays enabled even if some steps
			// never ran.
			ex.printStackTrace();
		}
	}

}
