// Stand-in of the Bukkit API: the plug-ins that the stand-in server enabled, and their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final List<Listener> listeners = new ArrayList<Listener>();

	public void addPlugin(final Plugin plugin) {
		plugins.put(plugin.getDescription().getName(), plugin);
	}

	public Plugin getPlugin(final String name) {
		return plugins.get(name);
	}

	public void registerEvents(final Listener listener, final Plugin plugin) {
		listeners.add(listener);
	}

	/**
	 * Calls every @EventHandler method of the registered listeners that takes this event.
	 */
	public void callEvent(final Event event) {
		for (final Listener listener : listeners) {
			for (final Method method : listener.getClass().getDeclaredMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.setAccessible(true);
						method.invoke(listener, event);
					}
					catch (final ReflectiveOperationException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

}
