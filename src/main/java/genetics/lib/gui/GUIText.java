package genetics.lib.gui;

/**
 * This object contains several String constants.
 */
public class GUIText {

	/**
	 * Biomart is down - please check your internet connection.
	 */
	public static final String BIOMART_DOWN_ERROR = "Biomart cannot be reached, please check your internet connection."; //$NON-NLS-1$
}
