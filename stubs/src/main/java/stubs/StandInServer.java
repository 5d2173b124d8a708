// Stand-in of a Bukkit server: enables each plug-in jar of its plugins/ folder and runs console lines as commands.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

	public StandInServer(final File folder) throws Exception {
		Bukkit.setPluginManager(new PluginManager());
		final File[] jars = new File(folder, "plugins").listFiles((directory, name) -> name.endsWith(".jar"));
		for (final File jar : jars == null ? new File[0] : jars) {
			final URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
			final PluginDescriptionFile description;
			try (InputStream input = loader.findResource("plugin.yml").openStream()) {
				description = new PluginDescriptionFile(new Yaml().load(input));
			}
			final JavaPlugin plugin = (JavaPlugin)loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(description, new File(jar.getParentFile(), description.getName()), jar);
			Bukkit.getPluginManager().addPlugin(plugin);
			description.getCommands().forEach((name, values) -> {
				commands.put(name, plugin.getCommand(name));
				for (final Object alias : (List<?>)values.getOrDefault("aliases", List.of())) {
					commands.put(String.valueOf(alias), plugin.getCommand(name));
				}
			});
			System.out.println("Enabling " + description.getName() + " v" + description.getVersion());
			plugin.onEnable();
		}
	}

	/**
	 * Runs one command line, with or without its leading slash, for the sender.
	 */
	public void dispatch(final Sender sender, final String line) {
		final String[] words = line.trim().replaceFirst("^/", "").split(" +");
		final PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command \"" + words[0] + "\".");
		}
		else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public static void main(final String[] args) throws Exception {
		final StandInServer server = new StandInServer(new File("."));
		final Sender console = new Sender("CONSOLE", true);
		final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.dispatch(console, line);
			}
			catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
		// The plug-ins' threads would keep the server alive.
		System.exit(0);
	}

	/**
	 * The console, or a player for the tests: it holds every permission or none, prints what it is sent and keeps it for next().
	 */
	public static class Sender implements Player {

		private final String name;
		private final boolean operator;
		private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

		public Sender(final String name, final boolean operator) {
			this.name = name;
			this.operator = operator;
		}

		@Override
		public void sendMessage(final String message) {
			System.out.println(message);
			messages.add(message);
		}

		@Override
		public boolean hasPermission(final String permission) {
			return operator;
		}

		@Override
		public String getName() {
			return name;
		}

		/**
		 * The oldest message not taken yet, waiting up to ten seconds for it; null when none came.
		 */
		public String next() throws InterruptedException {
			return messages.poll(10, TimeUnit.SECONDS);
		}

	}

}
