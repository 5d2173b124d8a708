/*
 * Bukkit plugin entry point: on enable it loads the configuration, optionally starts the updater
 * and records the server's plugins folder, then handles the plugins-downloader command. The
 * search, infos and download subcommands check a permission, validate their argument and hand a
 * lowercased query to a background CurseforgeUtils thread. The page subcommand reads result pages
 * that such a thread cached per sender in the shared pages map. With fewer than two arguments the
 * command shows the plugin's name, version, authors and website.
 */
package fr.velreto.pluginsdownloader;

import com.google.common.base.Joiner;

import fr.velreto.pluginsdownloader.tasks.CurseforgeUtils;
import fr.velreto.pluginsdownloader.tasks.CurseforgeUtils.CurseforgeUtilsMode;
import fr.velreto.pluginsdownloader.utils.Pages;
import fr.velreto.pluginsdownloader.utils.Skyupdater;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginsDownloader extends JavaPlugin {

	/**
	 * Keyed by sender name and written from CurseforgeUtils threads, so it must be a concurrent
	 * map.
	 */
	public static final ConcurrentHashMap<String, Pages> pages = new ConcurrentHashMap<String, Pages>();
	/**
	 * Parent of this plugin's data folder; downloads are written here and must resolve inside it.
	 */
	public static File pluginsFolder;
	
	public static ConfigFile config;
	
	@Override
	public final void onEnable(){
		// Any startup failure is only printed, so the plugin stays enabled with whatever fields
		// were already set.
		try{
			config = new ConfigFile(this);
			config.init();
			if (config.EnableUpdater) {
			    new Skyupdater(this, 75054, this.getFile(), true, true);
			}
			pluginsFolder = this.getDataFolder().getParentFile();
			getCommand("plugins-downloader").setUsage(ChatColor.RED + "/p-d search [project name], /p-d infos [project id], /p-d download [project id] or /p-d page [page].");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args){
		if(args.length > 1){
			CurseforgeUtilsMode mode = null;
			String data = null;
			try{
				switch(args[0]){
				case "search":
					if(!sender.hasPermission("pluginsdownloader.search")){
						sender.sendMessage(config.Messages_NoPermission);
						return true;
					}
					mode = CurseforgeUtilsMode.SEARCH;
					// Rejoins every word after the subcommand, so "search world edit" queries
					// "world edit".
					data = Joiner.on(' ').join(Arrays.copyOfRange(args, 1, args.length));
					break;
				case "infos":
				case "last-file-infos":
					if(!sender.hasPermission("pluginsdownloader.infos")){
						sender.sendMessage(config.Messages_NoPermission);
						return true;
					}
					mode = CurseforgeUtilsMode.GET_PROJECT_LAST_FILE_INFORMATIONS;
					// The result is discarded; the parse only checks that the id is numeric,
					// throwing NumberFormatException to the catch below.
					Integer.parseInt(args[1]);
					data = args[1];
					break;
				case "download":
					if(!sender.hasPermission("pluginsdownloader.download")){
						sender.sendMessage(config.Messages_NoPermission);
						return true;
					}
					mode = CurseforgeUtilsMode.DOWNLOAD;
					Integer.parseInt(args[1]);
					data = args[1];
					break;
				case "page":
					Pages pages = PluginsDownloader.pages.get(sender.getName());
					if(pages != null){
						int page = Integer.valueOf(args[1]);
						int totalPages = pages.getTotalPages();
						if(page <= totalPages){
							sender.sendMessage(pages.getPage(page));
							return true;
						}
						sender.sendMessage(ChatColor.RED + "Please enter a number between 1 and " + totalPages + " !");
						return true;
					}
					sender.sendMessage(ChatColor.RED + "You do not have any pages cached !");
					return true;
				default:
					// Returning false makes Bukkit print the usage text set in onEnable.
					return false;
				}
			}
			catch(NumberFormatException ex){
				sender.sendMessage(ChatColor.RED + "This is not a valid number !");
				return true;
			}
			// Runs the network request off the command thread; data is non-null here because every
			// other branch has returned.
			new CurseforgeUtils(sender, mode, data.toLowerCase()).start();
			return true;
		}
		PluginDescriptionFile pluginDescriptionFile = this.getDescription();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(ChatColor.AQUA + "----- " + ChatColor.GOLD + pluginDescriptionFile.getName() + " v" + pluginDescriptionFile.getVersion());
		stringBuilder.append(ChatColor.AQUA + " -----\nAuthor(s) : \"" + ChatColor.GRAY + Joiner.on(' ').join(pluginDescriptionFile.getAuthors()));
		stringBuilder.append(ChatColor.AQUA + "\"\nWebsite : \"" + ChatColor.GRAY + pluginDescriptionFile.getWebsite() + ChatColor.AQUA + "\"");
		sender.sendMessage(stringBuilder.toString());
		return true;
	}
	
}
