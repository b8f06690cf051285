package genetics.lib.plugins;

import genetics.apps.framework.data.internal.distributed.utils.DistributedNetworkManager;
import genetics.lib.gui.variants.plugins.InfoPlugin;
import genetics.lib.gui.variants.plugins.PluginLoader;
import genetics.lib.gui.variants.plugins.PluginType;
import genetics.lib.gui.variants.plugins.VariantPlugin;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.plugins.variants.alamut.AlamutSearchPlugin;
import genetics.lib.plugins.variants.beacon.BeaconNetworkPlugin;
import genetics.lib.plugins.variants.cafeVariome.CafeVariomePlugin;
import genetics.lib.plugins.variants.clinvar.ClinvarPlugin;
import genetics.lib.plugins.variants.cosmic.CosmicPlugin;
import genetics.lib.plugins.variants.custom.CustomVariantPlugin;
import genetics.lib.plugins.variants.ensembl.EnsemblSearchPlugin;
import genetics.lib.plugins.variants.geneSpecific.flossies.FlossiesPlugin;
import genetics.lib.plugins.variants.gnomAD.GnomADPlugin;
import genetics.lib.plugins.variants.snpedia.SNPediaPlugin;
import genetics.lib.plugins.variants.tfc.TFCSearch;
import genetics.lib.plugins.variants.ucsc.UCSCBrowser;
import genetics.lib.plugins.variants.varsome.VarsomePlugin;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.store.VariantInfoManager;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Creates the plugins to be added to the GUI
 */
public final class PluginFactory {
	/**
	 * The classpath resource is read once, when the class loads, to register custom plugins from
	 * plugin jar files.
	 */
	private static final String VARIANT_PLUGINS_FILE = "/configs/variantPlugins.txt";

	/**
	 * This list is shared by every call. The static block and the add methods change it only
	 * through addPlugin, which holds the class lock.
	 */
	private static List<VariantPlugin> customPlugins = new ArrayList<VariantPlugin>();

	/**
	 * Add all static custom plugins which can be added via plugin jar files
	 */
	static {
		// If the config file is absent, the class only logs a warning. The built-in plugins are
		// still created and customPlugins stays empty.
		URL configFile = FileTools.getFileUrl(VARIANT_PLUGINS_FILE);
		if (configFile != null) {
			try (InputStream in = configFile.openStream()) {
				for (InfoPlugin plugin : PluginLoader.loadPlugins(in).get(PluginType.Variant)) {
					// Entries of the Variant type that are not VariantPlugin instances are skipped
					// with a warning.
					if (plugin instanceof VariantPlugin) {
						addPlugin((VariantPlugin) plugin);
					} else {
						Utils.warning("Plugin " + plugin.getName() + " is not of type " + VariantPlugin.class.getName());
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before IOException because it is a
				// subclass. Both are only logged, so a broken config leaves customPlugins empty or
				// holding only the plugins added before the failure.
				Utils.logException(e, false);
			} catch (IOException e) {
				Utils.logException(e, false);
			}
		} else {
			Utils.warning("Could not find variant plugins " + VARIANT_PLUGINS_FILE);
		}
	}

	private PluginFactory() {
		// Private constructor
	}

	/**
	 * Add custom plugins for this session
	 * 
	 * @param plugins
	 *            the new plugins
	 */
	public static synchronized void addPlugins(List<VariantPlugin> plugins) {
		for (VariantPlugin plugin : plugins) {
			addPlugin(plugin);
		}
	}

	/**
	 * Add custom plugin for this session
	 * 
	 * @param plugin
	 *            the new plugin
	 */
	public static synchronized void addPlugin(VariantPlugin plugin) {
		// contains and indexOf use equals. A plugin equal to one already registered replaces it in
		// the same slot, so registering a plugin twice leaves one entry.
		if (customPlugins.contains(plugin)) {
			customPlugins.set(customPlugins.indexOf(plugin), plugin);
		} else {
			customPlugins.add(plugin);
		}
	}

	/**
	 * Creates a list of all plugins which collect data from external databases for a specific variant
	 * 
	 * @param variants
	 *            the variant database
	 * @param chromosome
	 *            the current chromosome
	 * @param manager
	 *            the network manager for distributed computing; null if the functionality is not desired
	 * @return list of all plugins; which are presented as data menu items for the loaded variants
	 */
	public static List<AbstractVariantsPlugin> createExternalVariantInfoPlugins(final VariantInfoManager variants, Chromosome chromosome, DistributedNetworkManager manager) {
		List<AbstractVariantsPlugin> plugins = new ArrayList<AbstractVariantsPlugin>();

		// TFCSearch is offered only when distributed computing is wanted.
		if (manager != null) {
			plugins.add(new TFCSearch(manager));
		}
		plugins.add(new EnsemblSearchPlugin(variants));
		plugins.add(new UCSCBrowser(chromosome));
		plugins.add(new AlamutSearchPlugin(chromosome));
		plugins.add(new CafeVariomePlugin(chromosome));
		plugins.add(new ClinvarPlugin());
		plugins.add(new GnomADPlugin());
		plugins.add(new CosmicPlugin());
		plugins.add(new SNPediaPlugin());
		plugins.add(new BeaconNetworkPlugin());
		plugins.add(new VarsomePlugin());
		plugins.add(new FlossiesPlugin());
		// Each call wraps the custom plugins in new CustomVariantPlugin instances.
		for (VariantPlugin plugin : customPlugins) {
			plugins.add(new CustomVariantPlugin(plugin));
		}

		// The order of the adds above does not matter. The list is sorted by ascending priority,
		// with ties broken by GUI name. For example, Alamut (10) comes before Beacon network (24).
		Collections.sort(plugins, new Comparator<AbstractVariantsPlugin>() {

			@Override
			public int compare(AbstractVariantsPlugin o1, AbstractVariantsPlugin o2) {
				if (o1.getPriority() == o2.getPriority()) {
					return o1.getGuiName().compareTo(o2.getGuiName());
				}
				return o1.getPriority() - o2.getPriority();
			}

		});

		return plugins;
	}

}
