// Stand-in of the Bukkit API: only what the plug-in calls.
package org.bukkit.command;

public abstract class Command {

	private final String name;
	private String usage;

	protected Command(final String name, final String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(final String usage) {
		this.usage = usage;
	}

}
