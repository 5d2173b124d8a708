/*
 * Drops a player's cached search pages when they leave, so the shared map does not keep entries
 * for players who are gone.
 */
package fr.velreto.pluginsdownloader.events;

import fr.velreto.pluginsdownloader.PluginsDownloader;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class GlobalEvents implements Listener {

	@EventHandler
	private final void onPlayerQuit(final PlayerQuitEvent event) {
		final String playerName = event.getPlayer().getName();
		if (PluginsDownloader.pages.containsKey(playerName)) {
			PluginsDownloader.pages.remove(playerName);
		}
	}

}
