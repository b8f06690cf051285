package genetics.lib.gui.variants.plugins;

/**
 * Plugin type enum, defines where the plugin should be shown
 *
 */
public enum PluginType {
	Gene,
	Variant,
	/**
	 * The loader gives this a list, but that list always stays empty.
	 */
	Unknown;

}
