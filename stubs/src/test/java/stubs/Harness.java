// Test helper: a server folder with the plug-in's jar and config.yml, and the stand-in server started in it.
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Harness {

	/** The servermods stand-in, without an API key. */
	public static final ServermodsStandIn API = start(null);
	private static final Logger LOG = Logger.getLogger("PluginsDownloader");

	public final File plugins;
	public StandInServer server;

	/**
	 * Writes config.yml, puts the plug-in's jar in plugins/ and starts the server.
	 */
	public Harness(final String config) throws Exception {
		plugins = Files.createTempDirectory("server").resolve("plugins").toFile();
		new File(plugins, "PluginsDownloader").mkdirs();
		Files.writeString(config().toPath(), config);
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "PluginsDownloader.jar")))) {
			// The jar holds only plugin.yml: the server finds the classes on the test class path.
			jar.putNextEntry(new JarEntry("plugin.yml"));
			Files.copy(Paths.get("target/classes/plugin.yml"), jar);
		}
		restart();
	}

	public File config() {
		return new File(plugins, "PluginsDownloader/config.yml");
	}

	public void restart() throws Exception {
		server = new StandInServer(plugins.getParentFile());
	}

	/**
	 * Runs the line, then gives the first message sent that holds expected.
	 */
	public String run(final StandInServer.Sender sender, final String line, final String expected) throws InterruptedException {
		server.dispatch(sender, line);
		return await(sender, expected);
	}

	public static String await(final StandInServer.Sender sender, final String expected) throws InterruptedException {
		for (String message; (message = sender.next()) != null;) {
			if (message.contains(expected)) {
				return message;
			}
		}
		throw new AssertionError("No message holds \"" + expected + "\"");
	}

	public static ServermodsStandIn start(final String apiKey) {
		try {
			return new ServermodsStandIn(0, apiKey);
		}
		catch (final Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The messages that the plug-in logs from now on.
	 */
	public static BlockingQueue<String> log() {
		final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		LOG.addHandler(new Handler() {

			@Override
			public void publish(final LogRecord record) {
				messages.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}

		});
		return messages;
	}

}
