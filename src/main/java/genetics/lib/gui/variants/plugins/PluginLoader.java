package genetics.lib.gui.variants.plugins;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import genetics.lib.gui.variants.plugins.json.PluginJSON;
import genetics.lib.tools.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginLoader {

	/**
	 * Loads all plugins defined in a file to plugin map
	 *
	 * @param file path of the plugin definition file
	 * @return plugins grouped by their type
	 * @throws FileNotFoundException if the file cannot be opened
	 */
	public static Map<PluginType, List<InfoPlugin<? extends Object>>> loadPlugins(String file) throws FileNotFoundException {

		FileInputStream in = new FileInputStream(file);
		try {
			return loadPlugins(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more can be done if the file cannot be closed
			}
		}
	}

	/**
	 * Loads all plugins from stream to plugin map
	 *
	 * @param in stream with the JSON plugin definitions
	 * @return plugins grouped by their type
	 */
	public static Map<PluginType, List<InfoPlugin<? extends Object>>> loadPlugins(InputStream in) throws FileNotFoundException {

		// Every type, Unknown included, starts with an empty list, so get(type) never returns null
		// here.
		Map<PluginType, List<InfoPlugin<? extends Object>>> pluginMap = new HashMap<>();
		for (PluginType type : PluginType.values()) {
			pluginMap.put(type, new ArrayList<>());
		}

		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();

		// No charset is given, so the platform default is used to decode the stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
		// The whole stream must be a single JSON array of plugin entries.
		PluginJSON[] plugins = gson.fromJson(reader, PluginJSON[].class);

		for (PluginJSON pluginJSON : plugins) {

			// Disabled entries are dropped before any plugin object is built.
			if (pluginJSON.isEnabled()) {
				InfoPlugin plugin;
				if (pluginJSON.getTarget() == PluginType.Gene) {
					plugin = new GenePlugin(pluginJSON);
				} else if (pluginJSON.getTarget() == PluginType.Variant) {
					plugin = new VariantPlugin(pluginJSON);
				} else {
					// Targets other than Gene and Variant, including Unknown, are skipped with a
					// warning.
					Utils.warning("Unknown target for plugin " + pluginJSON.getName());
					continue;
				}
				pluginMap.get(plugin.getType()).add(plugin);
			}

		}

		return pluginMap;
	}

	public static void main(String[] args) throws FileNotFoundException {
		// The path is resolved against the working directory.
		for (InfoPlugin plugin : loadPlugins("configs/genePlugins.txt").get(PluginType.Gene)) {
			System.out.println(plugin.getName());
		}

	}
}
