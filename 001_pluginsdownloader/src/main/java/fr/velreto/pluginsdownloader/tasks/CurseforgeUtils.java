/*
 * Runs a single CurseForge API request on its own thread for the command's search, infos or
 * download mode. It builds the URL from the shared config and reads the one-line JSON response. It
 * then either caches paged search results for the sender, prints the newest file's details, or
 * starts a download into the configured folder. Empty or unusable answers end in a "nothing found"
 * message, and exceptions are reported to the sender.
 */
package fr.velreto.pluginsdownloader.tasks;

import fr.velreto.pluginsdownloader.PluginsDownloader;
import fr.velreto.pluginsdownloader.utils.Pages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.SortedMap;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Each command creates a new instance and starts it once. Messages to the sender are sent from
 * this worker thread.
 */
public class CurseforgeUtils extends Thread {

	private final CommandSender sender;
	private final CurseforgeUtilsMode mode;
	private final String args;

	public CurseforgeUtils(final CommandSender sender, final CurseforgeUtilsMode mode, final String args) {
		this.sender = sender;
		this.mode = mode;
		this.args = args;
	}

	@Override
	public void run() {
		sender.sendMessage(ChatColor.GOLD + "Please wait...");
		try {
			switch (mode) {
				case SEARCH:
					final URLConnection searchConnection = new URL(PluginsDownloader.config.apiProtocol + PluginsDownloader.config.apiURL + PluginsDownloader.config.apiSearch + URLEncoder.encode(args, "UTF-8")).openConnection();
					searchConnection.addRequestProperty("User-Agent", "Plugins Downloader");
					if (!PluginsDownloader.config.apiKey.equalsIgnoreCase("NONE")) {
						searchConnection.addRequestProperty("X-API-Key", PluginsDownloader.config.apiKey);
					}
					final BufferedReader searchReader = new BufferedReader(new InputStreamReader(searchConnection.getInputStream()));
					// Only the first line is read, so the JSON answer is expected on one line.
					final String searchResult = searchReader.readLine();
					searchReader.close();
					if (searchResult != null) {
						// An empty array, a null line or zero elements all skip to the "nothing
						// found" message after the switch.
						if (!searchResult.equals("[]")) {
							final JSONArray array = (JSONArray)JSONValue.parse(searchResult);
							if (array.size() > 0) {
								final StringBuilder builder = new StringBuilder();
								final SortedMap<Integer, String> pages = new TreeMap<Integer, String>();
								int i = 0;
								while (i != array.size()) {
									final JSONObject object = (JSONObject)array.get(i);
									builder.append(ChatColor.AQUA + "Name : \"" + ChatColor.GRAY + object.get("name"));
									builder.append(ChatColor.AQUA + "\" ID : \"" + ChatColor.GRAY + object.get("id"));
									builder.append(ChatColor.AQUA + "\" URL : \"" + ChatColor.GRAY + PluginsDownloader.config.apiBukkitDevPluginsUrl + object.get("slug"));
									builder.append(ChatColor.AQUA + "\" " + ChatColor.AQUA + "Stage : \"" + ChatColor.GRAY + object.get("stage") + ChatColor.AQUA + "\"\n");
									// The pre-increment makes keys start at 1, so 45 results are
									// stored under 1 to 45, one formatted line each. The builder
									// is then cleared for the next entry.
									pages.put(++i, builder.toString());
									builder.setLength(0);
								}
								final Pages pagesObject = new Pages(pages, 20, ChatColor.AQUA + "------ " + ChatColor.GOLD + array.size() + ChatColor.AQUA + " plugins ------\nPage /page/ of /totalPages/.\n" + ChatColor.GRAY + "Turn the page with " + ChatColor.AQUA + "/p-d page <page>" + ChatColor.GRAY + ".", 3);
								sender.sendMessage(pagesObject.getPage(1));
								// The pages are cached only after page 1 is sent, and they replace
								// any earlier search by the same sender.
								PluginsDownloader.pages.put(sender.getName(), pagesObject);
								// Returning here skips the "nothing found" message.
								return;
							}
						}
					}
					break;
				case GET_PROJECT_LAST_FILE_INFORMATIONS:
					// The id is appended without encoding; the command only passes strings that
					// parse as an int.
					final URLConnection infoConnection = new URL(PluginsDownloader.config.apiProtocol + PluginsDownloader.config.apiURL + PluginsDownloader.config.apiInfos + args).openConnection();
					infoConnection.addRequestProperty("User-Agent", "Plugins Downloader");
					if (!PluginsDownloader.config.apiKey.equalsIgnoreCase("NONE")) {
						infoConnection.addRequestProperty("X-API-Key", PluginsDownloader.config.apiKey);
					}
					final BufferedReader infoReader = new BufferedReader(new InputStreamReader(infoConnection.getInputStream()));
					final String infoResult = infoReader.readLine();
					infoReader.close();
					if (infoResult != null) {
						if (!infoResult.equals("[]")) {
							final JSONArray array = (JSONArray)JSONValue.parse(infoResult);
							if (array.size() > 0) {
								// The last element of the array is treated as the newest file.
								final JSONObject lastFile = (JSONObject)array.get(array.size() - 1);
								final StringBuilder builder = new StringBuilder();
								builder.append(ChatColor.AQUA + "------ " + ChatColor.GOLD + lastFile.get("name") + ChatColor.AQUA + " ------" + "\n");
								builder.append(ChatColor.AQUA + "Project's ID : \"" + ChatColor.GRAY + args);
								builder.append(ChatColor.AQUA + "\"\nFile name : \"" + ChatColor.GRAY + lastFile.get("fileName"));
								builder.append(ChatColor.AQUA + "\"\nType : \"" + ChatColor.GRAY + lastFile.get("releaseType"));
								builder.append(ChatColor.AQUA + "\"\nBukkit version : \"" + ChatColor.GRAY + lastFile.get("gameVersion"));
								builder.append(ChatColor.AQUA + "\"\nDownload URL : \"" + ChatColor.GRAY + lastFile.get("downloadUrl") + ChatColor.AQUA + "\"");
								sender.sendMessage(builder.toString());
								return;
							}
						}
					}
					break;
				case DOWNLOAD:
					// This sends the same request as infos; only the handling of the newest file
					// differs.
					final URLConnection downloadConnection = new URL(PluginsDownloader.config.apiProtocol + PluginsDownloader.config.apiURL + PluginsDownloader.config.apiInfos + args).openConnection();
					downloadConnection.addRequestProperty("User-Agent", "Plugins Downloader");
					if (!PluginsDownloader.config.apiKey.equalsIgnoreCase("NONE")) {
						downloadConnection.addRequestProperty("X-API-Key", PluginsDownloader.config.apiKey);
					}
					final BufferedReader downloadReader = new BufferedReader(new InputStreamReader(downloadConnection.getInputStream()));
					final String downloadResult = downloadReader.readLine();
					downloadReader.close();
					if (downloadResult != null) {
						if (!downloadResult.equals("[]")) {
							final JSONArray array = (JSONArray)JSONValue.parse(downloadResult);
							if (array.size() > 0) {
								final JSONObject lastFile = (JSONObject)array.get(array.size() - 1);
								final String downloadURL = lastFile.get("downloadUrl").toString();
								// This is only a warning; the download still goes ahead.
								if (!downloadURL.endsWith(".jar")) {
									sender.sendMessage(ChatColor.RED + "Be warned ! This file is not a JAR file !");
								}
								final File pluginsDirectory = new File(PluginsDownloader.config.downloadsDir);
								if (!pluginsDirectory.exists() || pluginsDirectory.isFile()) {
									pluginsDirectory.mkdirs();
								}
								final File destination = new File(pluginsDirectory, lastFile.get("fileName").toString());
								// fileName comes from the server, so a name like ../x.jar, which
								// would resolve outside the folder, is refused.
								if (!isInsideDirectory(pluginsDirectory, destination)) {
									sender.sendMessage(ChatColor.RED + "The file name of this project is not valid !");
									return;
								}
								// The transfer is handed to Downloader with the resolved
								// destination, and this thread ends.
								new Downloader(downloadURL, destination, sender).start();
								return;
							}
						}
					}
					break;
				default: break;
			}
			// Reached through the break of any branch whose response held no usable entries.
			sender.sendMessage(ChatColor.RED + "Nothing was found for those arguments.");
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			// Only the exception's class name reaches the sender; the full stack trace goes to the
			// console.
			sender.sendMessage(ChatColor.RED + "Error occured while executing the action '" + mode + "' : '" + ex.getClass().getName() + "'.");
		}
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links before comparing. Adding the
	 * separator stops a sibling such as /srv/plugins2/a.jar from matching the base /srv/plugins.
	 */
	private static boolean isInsideDirectory(final File directory, final File file) throws IOException {
		final String base = directory.getCanonicalPath();
		final String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Selects which request run performs. The command sets it from the subcommand name.
	 */
	public enum CurseforgeUtilsMode {

		SEARCH,
		GET_PROJECT_LAST_FILE_INFORMATIONS,
		DOWNLOAD

	}

}
