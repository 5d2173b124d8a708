/*
 * Starts the plugin through Harness with a YAML config whose API settings point at a local HTTP
 * server. It checks chat replies, saved files, the rewritten config and updater log lines.
 * harness.run takes a sender, a command and text from the expected reply. Each test gets a fresh
 * Harness with the updater off unless it builds its own.
 */
package fr.velreto.pluginsdownloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Harness;
import stubs.ServermodsStandIn;
import stubs.StandInServer.Sender;

class PluginsDownloaderTest {

	/**
	 * The second argument of Sender grants permissions; the guest senders below pass false and are
	 * denied.
	 */
	private final Sender console = new Sender("CONSOLE", true);
	private Harness harness;

	private static String config(final String api, final boolean updater) {
		// Keys are capitalised, with the nested ones under API and EnableUpdater at top level;
		// extra api lines must be indented two spaces.
		return "API:\n  Protocol: http://\n  URL: 127.0.0.1:" + Harness.API.getPort() + "/servermods/\n" + api + "EnableUpdater: " + updater + "\n";
	}

	@BeforeEach
	void start() throws Exception {
		harness = new Harness(config("", false));
	}

	private String search(final Sender player) throws Exception {
		final String page = harness.run(player, "p-d search WORLD", "Page 1 of 2");
		// The search caches its pages just after it sends the first one.
		while (!PluginsDownloader.pages.containsKey(player.getName())) {
			Thread.sleep(10);
		}
		return page;
	}

	@Test
	void bannerAndUsage() throws Exception {
		final String banner = harness.run(console, "p-d", "PluginsDownloader v1.0");
		assertTrue(banner.contains("Jorvan") && banner.contains("http://dev.bukkit.org/bukkit-plugins/plugins-downloader/"));
		harness.run(console, "/plugins-downloader foo bar", "/p-d search [project name]");
	}

	@Test
	void searchAndPagesInReverseOrder() throws Exception {
		final Sender player = new Sender("Searcher", true);
		final String first = search(player);
		assertTrue(first.contains("19\u00a7b plugins") && first.startsWith("\u00a7b------"));
		// Counting Name : labels counts entries: 17 fit a page, so 19 results need (19 + 17 - 1) /
		// 17 = 2 pages, and page 2 holds 2.
		assertEquals(17, first.split("Name : ").length - 1);
		// Entries come in reverse, so Multiverse is on page 1 and World Edit on page 2.
		assertTrue(first.contains("Multiverse") && !first.contains("World Edit"));
		final String second = harness.run(player, "p-d page 2", "Page 2 of 2");
		assertEquals(2, second.split("Name : ").length - 1);
		assertTrue(second.contains("World Pack") && second.contains("World Edit"));
	}

	@Test
	void pageErrors() throws Exception {
		final Sender player = new Sender("Pager", true);
		harness.run(player, "p-d page 1", "You do not have any pages cached !");
		search(player);
		harness.run(player, "p-d page 9", "Please enter a number between 1 and 2 !");
		harness.run(player, "p-d page x", "This is not a valid number !");
	}

	@Test
	void infos() throws Exception {
		for (final String subcommand : new String[] {"infos", "last-file-infos"}) {
			final String infos = harness.run(console, "p-d " + subcommand + " 1001", "WorldEdit 6.1");
			assertTrue(infos.contains("WorldEdit.jar") && infos.contains("/servermods/download/1001/1.jar"));
		}
	}

	@Test
	void download() throws Exception {
		harness.run(console, "p-d download 1001", "The file has been saved");
		assertEquals("WorldEdit 6.1 jar", Files.readString(new File(harness.plugins, "WorldEdit.jar").toPath()));
	}

	@Test
	void downloadRefusesNonJarAndEscapingName() throws Exception {
		// A file that is not a JAR is refused outright, and the reply points to infos instead.
		harness.run(console, "p-d download 1002", "This file is not a JAR file ! You still able to download it by getting the project informations (/p-d infos 1002)");
		// A name with ../ is refused, and neither file checked below is written.
		harness.run(console, "p-d download 1003", "The file name '../WorldEscape.jar' is not a valid plugin file name.");
		assertFalse(new File(harness.plugins, "WorldPack.zip").exists() || new File(harness.plugins.getParentFile(), "WorldEscape.jar").exists());
	}

	@Test
	void errors() throws Exception {
		harness.run(console, "p-d download 9999", "Nothing was found for those arguments.");
		harness.run(console, "p-d infos abc", "This is not a valid number !");
		final Sender guest = new Sender("Guest", false);
		for (final String subcommand : new String[] {"search world", "infos 1001", "download 1001"}) {
			harness.run(guest, "p-d " + subcommand, "You do not have the permission to perform this command !");
		}
	}

	@Test
	void configFile() throws Exception {
		final Harness harness = new Harness("EnableUpdater: false\n");
		final String defaults = Files.readString(harness.config().toPath());
		// The written defaults carry the header line, the public API host and a NoPermission
		// message within a section.
		assertTrue(defaults.startsWith("# Plugins Downloader by Jorvan\n") && defaults.contains("  URL: api.curseforge.com/servermods/\n") && defaults.contains("  NoPermission: "));
		final ServermodsStandIn keyed = Harness.start("secret");
		// Edits the defaults so the restart uses the keyed server, a key matching it and a custom
		// permission message.
		Files.writeString(harness.config().toPath(), defaults.replace("https://", "http://").replace("api.curseforge.com", "127.0.0.1:" + keyed.getPort()).replace("Key: NONE", "Key: secret").replace("You do not have", "You lack"));
		harness.restart();
		harness.run(new Sender("Guest", false), "p-d search world", "You lack the permission");
		harness.run(console, "p-d download 1001", "The file has been saved");
		assertTrue(new File(harness.plugins, "WorldEdit.jar").exists() && Files.readString(harness.config().toPath()).contains("Key: secret"));
		// The keyed server saw exactly the file lookup and the download, in that order.
		assertEquals("[/servermods/files?projectIds=1001, /servermods/download/1001/1.jar]", keyed.requests.toString());
	}

	@Test
	void updaterSavesNewerVersion() throws Exception {
		// The log queue is taken before the Harness starts the updater thread that writes to it.
		final BlockingQueue<String> log = Harness.log();
		final Harness harness = new Harness(config("", true));
		assertEquals("A new version is available : PluginsDownloader v1.2.", log.poll(10, TimeUnit.SECONDS));
		assertTrue(log.poll(10, TimeUnit.SECONDS).endsWith("applied at the next restart."));
		// The newer file lands in update beside the plugin's data folder, under the plugin's jar
		// name.
		assertEquals("PluginsDownloader 1.2 jar", Files.readString(new File(harness.plugins, "update/PluginsDownloader.jar").toPath()));
	}

	@Test
	void updaterKeepsCurrentVersion() throws Exception {
		final BlockingQueue<String> log = Harness.log();
		// Changing Infos alters the lookup path, whose answer the test expects to be no newer than
		// the running version.
		final Harness harness = new Harness(config("  Infos: files?projectIds=75055&\n", true));
		assertEquals("The plugin is up to date.", log.poll(10, TimeUnit.SECONDS));
		assertFalse(new File(harness.plugins, "update").exists());
	}

}
