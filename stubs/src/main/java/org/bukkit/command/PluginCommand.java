// Stand-in of the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

	private final Plugin owner;
	private CommandExecutor executor;

	public PluginCommand(final String name, final String usage, final Plugin owner) {
		super(name, usage);
		this.owner = owner;
	}

	public void setExecutor(final CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Runs the executor, the owning plug-in until one is set, and sends the usage when it returns false.
	 */
	public boolean execute(final CommandSender sender, final String label, final String[] args) {
		final boolean done = (executor == null ? owner : executor).onCommand(sender, this, label, args);
		if (!done && !getUsage().isEmpty()) {
			sender.sendMessage(getUsage());
		}
		return done;
	}

}
