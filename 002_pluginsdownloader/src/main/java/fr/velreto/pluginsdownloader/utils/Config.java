package fr.velreto.pluginsdownloader.utils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file whose values are the public fields of the subclass. Each "_" of a field's name opens a
 * section: API_Key is Key in the section API.
 *
 */
public class Config {
	
	protected File CONFIG_FILE;
	protected String CONFIG_HEADER;
	
	/**
	 * Sets the fields from the file, when it holds them, then writes every field back.
	 */
	@SuppressWarnings("unchecked")
	public void init() throws IOException, IllegalAccessException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Yaml yaml = new Yaml(options);
		Object root = null;
		if(CONFIG_FILE.exists()){
			try(Reader reader = Files.newBufferedReader(CONFIG_FILE.toPath())){
				root = yaml.load(reader);
			}
		}
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for(Field field : getClass().getFields()){
			if(Modifier.isStatic(field.getModifiers())){
				continue;
			}
			String[] path = field.getName().split("_");
			Object value = root;
			Map<String, Object> section = values;
			for(int i = 0; i < path.length; i++){
				value = value instanceof Map ? ((Map<?, ?>)value).get(path[i]) : null;
				if(i < path.length - 1){
					section = (Map<String, Object>)section.computeIfAbsent(path[i], key -> new LinkedHashMap<String, Object>());
				}
			}
			if(value != null){
				field.set(this, field.getType() == String.class ? value.toString() : value);
			}
			section.put(path[path.length - 1], field.get(this));
		}
		CONFIG_FILE.getParentFile().mkdirs();
		try(Writer writer = Files.newBufferedWriter(CONFIG_FILE.toPath())){
			writer.write("# " + CONFIG_HEADER + "\n");
			yaml.dump(values, writer);
		}
	}
	
}
