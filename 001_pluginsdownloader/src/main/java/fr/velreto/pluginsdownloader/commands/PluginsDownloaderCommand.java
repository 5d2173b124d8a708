/*
 * Handles the plugin's command. It checks the permission for each subcommand and validates project
 * ids as integers. It then hands the lookup to a CurseforgeUtils thread, so no network work runs
 * on the calling thread. The page subcommand is the exception: it is answered directly from the
 * cached results of an earlier search. With fewer than two arguments, the command prints the
 * plugin's name, version, authors and website instead.
 */
package fr.velreto.pluginsdownloader.commands;

import com.google.common.base.Joiner;

import fr.velreto.pluginsdownloader.PluginsDownloader;
import fr.velreto.pluginsdownloader.tasks.CurseforgeUtils;
import fr.velreto.pluginsdownloader.tasks.CurseforgeUtils.CurseforgeUtilsMode;
import fr.velreto.pluginsdownloader.utils.Pages;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class PluginsDownloaderCommand implements CommandExecutor {

	private final String noPermissionMessage;

	public PluginsDownloaderCommand(final String noPermissionMessage) {
		this.noPermissionMessage = noPermissionMessage;
	}

	/**
	 * Always returns true, except for an unknown subcommand, which returns false so that Bukkit
	 * prints the usage text.
	 */
	@Override
	public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
		// Every subcommand needs an argument, so a bare "/p-d search" falls through to the info
		// banner.
		if (args.length > 1) {
			CurseforgeUtilsMode mode = null;
			String data = null;
			try {
				switch (args[0]) {
					case "search":
						if (!sender.hasPermission("pluginsdownloader.search")) {
							sender.sendMessage(noPermissionMessage);
							return true;
						}
						mode = CurseforgeUtilsMode.SEARCH;
						// All words after the subcommand are joined, e.g. "search world edit"
						// gives "world edit".
						data = Joiner.on(' ').join(Arrays.copyOfRange(args, 1, args.length));
						break;
					case "page":
						// Page browsing needs no permission, only results cached by this sender's
						// previous search.
						final Pages pages = PluginsDownloader.pages.get(sender.getName());
						if (pages != null) {
							// A non-numeric page throws NumberFormatException, which the catch
							// below reports.
							final int page = Integer.valueOf(args[1]);
							final int totalPages = pages.getTotalPages();
							if (page <= totalPages) {
								sender.sendMessage(pages.getPage(page));
							}
							else {
								sender.sendMessage(ChatColor.RED + "Please enter a number between 1 and " + totalPages + " !");
							}
						}
						else {
							sender.sendMessage(ChatColor.RED + "You do not have any pages cached !");
						}
						return true;
					// last-file-infos is an alias that shares the infos branch.
					case "last-file-infos":
					case "infos":
						if (!sender.hasPermission("pluginsdownloader.infos")) {
							sender.sendMessage(noPermissionMessage);
							return true;
						}
						mode = CurseforgeUtilsMode.GET_PROJECT_LAST_FILE_INFORMATIONS;
						Integer.parseInt(args[1]); // rejects non-numeric project ids
						data = args[1];
						break;
					case "download":
						if (!sender.hasPermission("pluginsdownloader.download")) {
							sender.sendMessage(noPermissionMessage);
							return true;
						}
						mode = CurseforgeUtilsMode.DOWNLOAD;
						Integer.parseInt(args[1]); // rejects non-numeric project ids
						data = args[1];
						break;
					default: return false;
				}
			}
			catch (final NumberFormatException ex) {
				// This covers a bad page number as well as bad project ids.
				sender.sendMessage(ChatColor.RED + "This is not a valid number !");
				return true;
			}
			// Every branch that reaches here has set both mode and data. Lowercasing only affects
			// search text, since ids are digits.
			new CurseforgeUtils(sender, mode, data.toLowerCase()).start();
		}
		else {
			final StringBuilder stringBuilder = new StringBuilder();
			// The plugin is looked up by name, and a missing match gets a different message
			// instead of the description.
			final Plugin plugin = Bukkit.getPluginManager().getPlugin("PluginsDownloader");
			if (plugin == null) {
				stringBuilder.append(ChatColor.RED + "You are running a modified version of PluginsDownloader.");
			}
			else {
				final PluginDescriptionFile pluginDescriptionFile = plugin.getDescription();
				stringBuilder.append(ChatColor.AQUA + "----- " + ChatColor.GOLD + pluginDescriptionFile.getName() + " v" + pluginDescriptionFile.getVersion());
				stringBuilder.append(ChatColor.AQUA + " -----\nAuthor(s) : \"" + ChatColor.GRAY + Joiner.on(' ').join(pluginDescriptionFile.getAuthors()));
				stringBuilder.append(ChatColor.AQUA + "\"\nWebsite : \"" + ChatColor.GRAY + pluginDescriptionFile.getWebsite() + ChatColor.AQUA + "\"");
			}
			sender.sendMessage(stringBuilder.toString());
		}
		return true;
	}

}
