/*
 * Holds the plugin's settings, each field bound to a YAML key by its annotation, with defaults
 * used to build CurseForge API requests. The download folder defaults to the directory that
 * contains the data folder.
 */
package fr.velreto.pluginsdownloader;

import fr.velreto.pluginsdownloader.utils.Skyoconfig;

import java.io.File;
import java.util.Arrays;

public class ConfigFile extends Skyoconfig {

	/**
	 * The value NONE, compared ignoring case, tells the request code not to send an X-API-Key
	 * header.
	 */
	@ConfigOptions(name = "api.key")
	public String apiKey = "NONE";

	@ConfigOptions(name = "api.protocol")
	public String apiProtocol = "https://";

	/**
	 * Requests are built by joining protocol, this URL and a search or infos suffix, so the URL
	 * must end with a slash.
	 */
	@ConfigOptions(name = "api.url")
	public String apiURL = "api.curseforge.com/servermods/";

	@ConfigOptions(name = "api.search")
	public String apiSearch = "projects?search=";

	@ConfigOptions(name = "api.infos")
	public String apiInfos = "files?projectIds=";

	/**
	 * A project's slug is appended to this to form the link shown in search results.
	 */
	@ConfigOptions(name = "api.bukkitdev-plugins-url")
	public String apiBukkitDevPluginsUrl = "http://dev.bukkit.org/bukkit-plugins/";

	@ConfigOptions(name = "options.downloads-directory")
	public String downloadsDir;

	@ConfigOptions(name = "enable.updater")
	public boolean enableUpdater = true;

	@ConfigOptions(name = "messages.no-permission")
	public String messageNoPermission = "§cYou do not have the permission to perform this command !";

	public ConfigFile(final File file) {
		super(new File(file, "config.yml"), Arrays.asList("Plugins Downloader by Jane Doe"));
		// For a data folder plugins/PluginsDownloader this gives plugins, so downloads land next
		// to the other plugins.
		this.downloadsDir = file.getParentFile().getPath();
	}

}
