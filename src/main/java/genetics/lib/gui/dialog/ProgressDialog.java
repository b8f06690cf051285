package genetics.lib.gui.dialog;

import genetics.lib.gui.SwingTools;
import genetics.lib.tools.Utils;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress bar dialog. set the progress to 100 to close the dialog.
 */
public class ProgressDialog extends AbstractDialog{
	
	/**
	 * The panel is created once, and content() adds its children to this same instance.
	 */
	private JPanel content = new JPanel();
	private JLabel message = new JLabel();
	
	/**
	 * The bar's range is 0 to 100, matching the close threshold in setProgress().
	 */
	private JProgressBar progress = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	
	private AbstractAction cancel = new AbstractAction("Cancel"){

		@Override
		public void actionPerformed(ActionEvent event) {
			// Cancel only hides the dialog.
			hideDialog();
		}
	};
	
	public ProgressDialog(Window root, String title, DialogType type) {
		super(root, title, type);
		
	}

	@Override
	protected void die() {
		//nothing to do
	}

	@Override
	protected JPanel content() {
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.add(Box.createVerticalGlue());
		
		content.add(SwingTools.createLeftAlignedLine(message));
		
		
		content.add(progress);
		content.add(Box.createVerticalGlue());
		
		content.add(SwingTools.createRightAlignedLine(new JButton(cancel)));
		// Cancel starts disabled. Callers enable it with setCancelEnabled() when the work can be
		// cancelled.
		setCancelEnabled(false);
		
		return content;
	}

	/**
	 * Enable or disable the cancel button on the progress dialog
	 * @param enabled
	 */
	public void setCancelEnabled(boolean enabled){
		cancel.setEnabled(enabled);
	}
	
	/**
	 * Set the progress bar value
	 * @param value Value to display, 100 to close the window
	 */
	public void setProgress(final int value){
		// 100 or more never reaches the bar. It hides the dialog instead.
		if (value >= 100){
			hideDialog();
		}else{
			try {
				// This blocks the caller until the bar is updated. It must not be called on the
				// event dispatch thread, where invokeAndWait throws an Error.
				SwingUtilities.invokeAndWait(new Runnable() {
					
					@Override
					public void run() {
						progress.setValue(value);						
					}
				});
			} catch (InvocationTargetException e) {
				Utils.logException(e);
			} catch (InterruptedException e) {
				Utils.logException(e);
			}
		}
	}
	
	/**
	 * Sets the progress bar as indeterminate
	 * @param indeterminate
	 */
	public void setIndeterminate(boolean indeterminate){
		progress.setIndeterminate(indeterminate);
	}
	
	@Override
	protected Dimension getDialogSize() {
		// A fixed size replaces the packed size of the content.
		return new Dimension(300, 120);
	}
	
	/**
	 * Show a note on the window
	 * @param note
	 */
	public void setNote(String note){
		message.setText(note);
	}
}
