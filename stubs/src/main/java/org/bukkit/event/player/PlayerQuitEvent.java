// Stand-in of the Bukkit API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerQuitEvent extends Event {

	private final Player player;

	public PlayerQuitEvent(final Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

}
