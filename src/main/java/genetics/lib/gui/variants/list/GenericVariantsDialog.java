/*
 * Base window for variant list dialogs. It sets the title and icon and handles closing, and it
 * offers helpers that show modal prompts and messages over this window. Closing can come from the
 * window button or from the action built by createCloseAction. Either way it raises a
 * window-closing event, which asks the subclass's die() and disposes the window only when die()
 * returns true.
 */
package genetics.lib.gui.variants.list;

import genetics.lib.gui.Icons;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

public abstract class GenericVariantsDialog extends JFrame {

	private final JFrame root;
	private static final String DIALOG_NAME = "Variants";
	/**
	 * Self reference used by the listeners and prompts. It is cleared after disposal, so later
	 * closing events do nothing.
	 */
	private GenericVariantsDialog me = this;

	public GenericVariantsDialog(JFrame root) {
		this.root = root;
		setTitle(DIALOG_NAME);
		if (Icons.getVariantsIcon() != null) {
			setIconImage(Icons.getVariantsIcon().getImage());
		}
		// Closing is routed through the listener below so that die() can veto it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (me != null && me.die()) {
					me.dispose();
					me = null;
				}
			}
		});
	}

	/**
	 * Centers the dialog over the root frame, if there is one
	 */
	public void showDialog() {

		if (root != null) {

			// Clamped at zero to keep the top-left corner on screen. For a root at x 100 that is
			// 400 wide and a dialog 600 wide, 100 + (400 - 600) / 2 = 0.
			int y = Math.max(0, root.getY() + (root.getHeight() - getHeight()) / 2);
			int x = Math.max(0, root.getX() + (root.getWidth() - getWidth()) / 2);
			setLocation(x, y);
		}

	}

	/**
	 * Give back the title name of the dialog
	 * @return title name
	 */
	protected String getTitleName() {
		return DIALOG_NAME;
	}

	protected int getMinimumKnownVariants() {
		SpinnerNumberModel sModel = new SpinnerNumberModel(1, //initial value
				1, //min
				10000, //max
				1);                //step
		JSpinner spinner = new JSpinner(sModel);
		int option = JOptionPane.showOptionDialog(me, spinner, "Minimum local occurences", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		if (option == JOptionPane.OK_OPTION) {
			return (Integer) spinner.getValue();
		}
		// -1 means the prompt was cancelled or closed. The spinner model limits accepted values to
		// 1 through 10000.
		return -1;
	}

	protected void showMarkedKnownVariantsResult(int variants) {
		String message = "Marked " + variants + " variant";
		if (variants != 1) {
			message += "s";
		}
		JOptionPane.showMessageDialog(me, message, "Finished marking", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @return true if we can safely close
	 */
	protected abstract boolean die();

	protected String getTitleString(int total, int shown) {
		int filtered = total - shown;
		// Uses the default locale's number grouping. With total 1200 and shown 1000, an English
		// locale gives "1,000 (200 filtered) " with a trailing space.
		String number = NumberFormat.getInstance().format(shown) + " ";
		if (filtered > 0) {
			number += "(" + NumberFormat.getInstance().format(filtered) + " filtered) ";
		}
		return number;
	}

	protected AbstractAction createCloseAction() {

		return new AbstractAction("Close", Icons.getCloseIcon()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Goes through the same closing path as the window button, so die() is still
				// consulted.
				dispatchEvent(new WindowEvent(me, WindowEvent.WINDOW_CLOSING));
			}
		};
	}

	protected void createFailedReferenceError(Set<String> failedReferences) {

		// HTML puts each failed reference on its own line in the message box.
		String message = "<html>Could not load the following references:<br>";
		for (String reference : failedReferences) {
			message += reference + "<br>";
		}
		message += "</html>";
		JOptionPane.showMessageDialog(me, message, "Reference loading error", JOptionPane.ERROR_MESSAGE);

	}

}
