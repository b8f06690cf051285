/*
 * Asks for an integer with a spinner bounded by min, max and step, and reports the outcome through
 * a callback: Ok passes the spinner's number and Cancel passes null. The spinner model is created
 * in content(), so Ok and Cancel act on it only after showDialog has run. Escape and the title-bar
 * close skip the callback.
 */
package genetics.lib.gui.dialog;

import genetics.lib.gui.SwingTools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class NumberInputDialog extends AbstractDialog{

	private int value;
	private int min;
	private int max;
	private int step;
	
	private String message;
	
	private SpinnerNumberModel model;
	
	boolean valid = false;
	
	private NumberDialogCallback callback;
	
	private AbstractAction ok = new AbstractAction("Ok"){

		@Override
		public void actionPerformed(ActionEvent event) {
			// valid is set before the callback, so code that reads it from inside setValue sees
			// true.
			valid = true;
			callback.setValue(model.getNumber());
			hideDialog();
		}
	};
	
	private AbstractAction cancel = new AbstractAction("Cancel"){

		@Override
		public void actionPerformed(ActionEvent event) {
			callback.setValue(null);
			hideDialog();
		}
	};
	
	public NumberInputDialog(NumberDialogCallback callback, JFrame root, String title, DialogType type, int value, int min, int max, int step, String message) {
		super(root, title, type);
		this.value = value;
		this.min = min;
		this.max = max;
		this.step = step;
		this.message = message;
		this.callback = callback;
	}
	
	/**
	 * Same as the frame constructor but with a dialog as parent, so the input can be opened from
	 * another dialog.
	 */
	public NumberInputDialog(NumberDialogCallback callback, JDialog root, String title, DialogType type, int value, int min, int max, int step, String message) {
		super(root, title, type);
		this.value = value;
		this.min = min;
		this.max = max;
		this.step = step;
		this.message = message;
		this.callback = callback;
	}



	@Override
	protected void die() {		
	}

	@Override
	protected JPanel content() {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		
		// SpinnerNumberModel throws IllegalArgumentException when the start value is outside min
		// to max, for example value 0 with min 1 and max 10.
		model = new SpinnerNumberModel(value,min,max,step);
		JSpinner spinner = new JSpinner(model);
		
		content.add(SwingTools.createLeftAlignedLine(new JLabel(message)));
		content.add(SwingTools.createLine(spinner));
		content.add(SwingTools.createRightAlignedLine(new JButton(ok), new JButton(cancel)));
		
		return content;
	}
	
}
