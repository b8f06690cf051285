package genetics.lib.gui.report;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class AbstractReportDialog {

	/**
	 * Returns true if the dialog may close. Asks the user only when there are variants and they
	 * are unsaved.
	 */
	public static boolean canCloseDialog(JComponent content, boolean saved, int variantCount) {
		// if there are unsaved variants ask user if he is really sure to close the report
		if (!saved && variantCount != 0) {
			if (JOptionPane.showConfirmDialog(content, "<html>There are unsaved variants.<br>Are you sure you want to close the report?</html>", "Closing confirmation",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		return true;
	}

}
