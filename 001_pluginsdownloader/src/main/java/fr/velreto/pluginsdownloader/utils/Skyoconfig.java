/*
 * Binds public fields annotated with ConfigOptions to keys of a YAML file. load reads the file if
 * present and overwrites each annotated field that has a value there. It then rebuilds a nested
 * map from every annotated field and writes the header and that map back, so missing keys are
 * filled with the field defaults.
 */
package fr.velreto.pluginsdownloader.utils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file whose values are the subclass's fields marked with ConfigOptions. A dot in a name
 * opens a section.
 */
public class Skyoconfig {

	private final File file;
	private final List<String> header;

	protected Skyoconfig(final File file, final List<String> header) {
		this.file = file;
		this.header = header;
	}

	/**
	 * Sets the marked fields from the file, when it holds them, then writes every field back.
	 */
	@SuppressWarnings("unchecked")
	public void load() throws IOException, IllegalAccessException {
		final DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		final Yaml yaml = new Yaml(options);
		// No file leaves root null, so every field keeps its default.
		Object root = null;
		if (file.exists()) {
			try (Reader reader = Files.newBufferedReader(file.toPath())) {
				root = yaml.load(reader);
			}
		}
		final Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (final Field field : getClass().getFields()) {
			final ConfigOptions configOptions = field.getAnnotation(ConfigOptions.class);
			if (configOptions == null) {
				continue;
			}
			final String[] path = configOptions.name().split("\\.");
			Object value = root;
			Map<String, Object> section = values;
			// value descends the loaded tree and becomes null once a level is not a map; section
			// builds output maps for every segment but the last. For api.key with {api: {key: x}},
			// value ends as x and section is values.api.
			for (int i = 0; i < path.length; i++) {
				value = value instanceof Map ? ((Map<?, ?>)value).get(path[i]) : null;
				if (i < path.length - 1) {
					section = (Map<String, Object>)section.computeIfAbsent(path[i], key -> new LinkedHashMap<String, Object>());
				}
			}
			if (value != null) {
				// String fields take toString of any scalar, so key: 123 becomes "123"; other
				// types receive the loaded object.
				field.set(this, field.getType() == String.class ? value.toString() : value);
			}
			section.put(path[path.length - 1], field.get(this));
		}
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath())) {
			for (final String line : header) {
				writer.write("# " + line + "\n");
			}
			yaml.dump(values, writer);
		}
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface ConfigOptions {

		String name();

	}

}
