/*
 * Copies what a URL returns into a local file on a separate thread, then messages the command
 * sender. run wraps the static save, which other callers can also use on their own thread; save
 * streams the response straight to disk with a fixed User-Agent header.
 */
package fr.velreto.pluginsdownloader.tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Downloads one file on its own thread, then tells the sender where it was saved.
 */
public class Downloader extends Thread {

	private final String url;
	private final File destination;
	private final CommandSender sender;

	public Downloader(final String url, final File destination, final CommandSender sender) {
		this.url = url;
		this.destination = destination;
		this.sender = sender;
	}

	@Override
	public void run() {
		try {
			save(url, destination);
			// Reached only after save copied the whole body without throwing.
			sender.sendMessage(ChatColor.GOLD + "The file has been saved in '" + destination.getPath() + "'.");
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			// Any failure, a malformed URL or an I/O error alike, is reported to the sender by
			// exception class name only.
			sender.sendMessage(ChatColor.RED + "Error occured while downloading '" + url + "' : '" + ex.getClass().getName() + "'.");
		}
	}

	public static void save(final String url, final File destination) throws IOException {
		final URLConnection connection = new URL(url).openConnection();
		connection.addRequestProperty("User-Agent", "Plugins Downloader");
		try (InputStream input = connection.getInputStream()) {
			// REPLACE_EXISTING overwrites a file already at the destination instead of failing.
			Files.copy(input, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

}
