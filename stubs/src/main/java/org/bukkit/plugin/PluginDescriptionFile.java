// Stand-in of the Bukkit API: the fields of plugin.yml that the plug-in and the stand-in server read.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {

	private final Map<String, Object> values;

	/**
	 * Takes the parsed map unchecked; Bukkit's throws InvalidDescriptionException when name,
	 * version or main is missing.
	 */
	public PluginDescriptionFile(final Map<String, Object> values) {
		this.values = values;
	}

	public String getName() {
		return (String)values.get("name");
	}

	public String getVersion() {
		return String.valueOf(values.get("version"));
	}

	public String getMain() {
		return (String)values.get("main");
	}

	@SuppressWarnings("unchecked")
	public List<String> getAuthors() {
		return (List<String>)values.getOrDefault("authors", Collections.emptyList());
	}

	public String getWebsite() {
		return (String)values.get("website");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>)values.getOrDefault("commands", Collections.emptyMap());
	}

}
