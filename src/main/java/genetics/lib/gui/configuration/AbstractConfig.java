package genetics.lib.gui.configuration;

import javax.swing.JComponent;

/**
 * An interface for configuration elements to provide a
 * uniform configuration system.
 */

public interface AbstractConfig {

	/**
	 * @return The short name of the configuration option
	 */
	public String getName();
	
	/**
	 * @return A new interface in order to interact with this configuration element
	 */
	public JComponent getInterface();
	
	/**
	 * Save all the modifications
	 */
	public void saveConfig();
	
	/**
	 * Reloads the configuration
	 */
	public void reloadConfig();
	
	/**
	 * @return The config description
	 */
	public String getDescription();
	
	/**
	 * @return If the configurator can save the data because it knows where they are stored
	 */
	public boolean canSave();
}
