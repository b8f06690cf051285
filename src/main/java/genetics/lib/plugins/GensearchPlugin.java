package genetics.lib.plugins;

/**
 * A plugin that connects to an external service or program. The availability can be checked in
 * the background, so that asking for it later answers quickly.
 */
public interface GensearchPlugin {

	/**
	 * Starts checking whether the service of the plugin can be reached. The check may run
	 * asynchronously.
	 */
	void checkAvailability();

	/**
	 * @return true if the service of the plugin can be used in this session
	 */
	boolean isAvailable();

	/**
	 * @return true if the service of the plugin is ready to handle a request now
	 */
	boolean isReady();
}
