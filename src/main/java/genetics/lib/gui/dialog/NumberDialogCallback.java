package genetics.lib.gui.dialog;

/**
 * Receives the result of a NumberInputDialog.
 */
public interface NumberDialogCallback {

	/**
	 * @param value
	 *            the entered number, or null if the dialog was cancelled
	 */
	void setValue(Number value);
}
