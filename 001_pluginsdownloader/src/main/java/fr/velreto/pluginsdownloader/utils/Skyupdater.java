/*
 * Checks a project's file list on a background thread started by the constructor, and compares the
 * last file's name with the plugin version. The request URL is built from the shared
 * PluginsDownloader.config. When isNewer holds and download is set, Downloader.save writes the
 * file into an update folder beside the plugin's data folder. Any exception ends the check with a
 * logged warning.
 */
package fr.velreto.pluginsdownloader.utils;

import fr.velreto.pluginsdownloader.PluginsDownloader;
import fr.velreto.pluginsdownloader.tasks.Downloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Asks the servermods API, on its own thread, for the plugin's latest file. When that file is newer
 * than the running version, it is saved in the update folder, which the server applies at the next
 * start.
 */
public class Skyupdater extends Thread {

	private final Plugin plugin;
	private final int id;
	private final File file;
	private final boolean download;
	private final boolean announce;

	public Skyupdater(final Plugin plugin, final int id, final File file, final boolean download, final boolean announce) {
		this.plugin = plugin;
		this.id = id;
		this.file = file;
		this.download = download;
		this.announce = announce;
		// The thread starts inside the constructor, so creating the object launches the check;
		// calling start again would throw IllegalThreadStateException.
		start();
	}

	@Override
	public void run() {
		final Logger logger = plugin.getLogger();
		try {
			final URLConnection connection = new URL(PluginsDownloader.config.apiProtocol + PluginsDownloader.config.apiURL + PluginsDownloader.config.apiInfos + id).openConnection();
			connection.addRequestProperty("User-Agent", "Plugins Downloader");
			// The key header is sent unless the configured key is NONE in any letter case.
			if (!PluginsDownloader.config.apiKey.equalsIgnoreCase("NONE")) {
				connection.addRequestProperty("X-API-Key", PluginsDownloader.config.apiKey);
			}
			final String response;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				// Only the first line is read, so the JSON array must arrive on a single line.
				response = reader.readLine();
			}
			final JSONArray files = (JSONArray)JSONValue.parse(response);
			final JSONObject lastFile = (JSONObject)files.get(files.size() - 1);
			final String name = lastFile.get("name").toString();
			if (!isNewer(name, plugin.getDescription().getVersion())) {
				if (announce) {
					logger.info("The plugin is up to date.");
				}
				return;
			}
			if (announce) {
				logger.info("A new version is available : " + name + ".");
			}
			if (download) {
				// The folder update sits next to the data folder, and the saved file takes the
				// name of the file field.
				final File destination = new File(plugin.getDataFolder().getParentFile(), "update" + File.separator + file.getName());
				destination.getParentFile().mkdirs();
				Downloader.save(lastFile.get("downloadUrl").toString(), destination);
				if (announce) {
					logger.info(name + " has been downloaded and will be applied at the next restart.");
				}
			}
		}
		catch (final Exception ex) {
			logger.log(Level.WARNING, "Could not check for updates.", ex);
		}
	}

	/**
	 * Compares the numbers after the last "v" ("PluginsDownloader v1.2" gives 1 and 2) one by one,
	 * a missing number counting as 0.
	 */
	private static boolean isNewer(final String latest, final String current) {
		// Text after the last v is split on runs of non-digits; a version with no v is used whole,
		// as lastIndexOf gives -1. Against current 1.0, latest v1.2 compares 1-1=0, then 2-0=2, so
		// it is newer.
		final String[] latestNumbers = latest.substring(latest.lastIndexOf('v') + 1).split("\\D+");
		final String[] currentNumbers = current.substring(current.lastIndexOf('v') + 1).split("\\D+");
		for (int i = 0; i < Math.max(latestNumbers.length, currentNumbers.length); i++) {
			final int difference = number(latestNumbers, i) - number(currentNumbers, i);
			if (difference != 0) {
				return difference > 0;
			}
		}
		return false;
	}

	private static int number(final String[] numbers, final int index) {
		return index < numbers.length ? Integer.parseInt(numbers[index]) : 0;
	}

}
