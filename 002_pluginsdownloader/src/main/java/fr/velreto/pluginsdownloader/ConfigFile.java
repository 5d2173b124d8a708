/*
 * Holds the plugin's settings as public fields with their defaults, and points the inherited
 * config file at config.yml in the data folder; PluginsDownloader calls init on it when enabled.
 */
package fr.velreto.pluginsdownloader;

import fr.velreto.pluginsdownloader.utils.Config;

import java.io.File;

import org.bukkit.plugin.Plugin;

/**
 * The configuration file.
 *
 */
public class ConfigFile extends Config {
	  public ConfigFile(final Plugin plugin){
	    CONFIG_FILE = new File(plugin.getDataFolder(), "config.yml");
	    CONFIG_HEADER = "Plugins Downloader by Jorvan";
	  }
	  
	  /**
	   * The default "NONE", matched case-insensitively, means no X-API-Key header is sent with
	   * requests.
	   */
	  public String API_Key = "NONE";
	  
	  public String API_Protocol = "https://";
	  public String API_URL = "api.curseforge.com/servermods/";
	  public String API_Search = "projects?search=";
	  public String API_Infos = "files?projectIds=";
	  
	  public boolean EnableUpdater = true;
	  
	  public String Messages_NoPermission = "§cYou do not have the permission to perform this command !";
}
