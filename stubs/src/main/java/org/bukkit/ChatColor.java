// Stand-in of the Bukkit API: only the colours that the plug-in uses.
package org.bukkit;

public enum ChatColor {

	RED('c'), AQUA('b'), GOLD('6'), GRAY('7');

	private final char code;

	ChatColor(final char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

}
