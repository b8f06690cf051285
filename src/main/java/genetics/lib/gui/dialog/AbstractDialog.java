package genetics.lib.gui.dialog;

import genetics.lib.gui.Icons;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Base for dialogs built on a modeless JDialog. Subclasses provide the content and can veto
 * closing through canCloseDialog().
 */
public abstract class AbstractDialog{

	public enum DialogType{
		Viewer, Framework
	};

	private DialogType type = DialogType.Viewer;

	protected JDialog dialog;
	
	/**
	 * Action executed upon escape pressed. Can just call hideDialog(), or override eg hideDialog() to apply
	 * the changes to the configuration in case of a cancel action
	 */
	protected AbstractAction escape = new AbstractAction("Close", Icons.getCloseIcon()){

		@Override
		public void actionPerformed(ActionEvent e) {
			hideDialog();
		}
	};

	/** Basic constructor.
	 * 
	 * @param root Parent frame
	 * @param title Window title
	 * @param type Type, used to determine the window icon
	 */
	public AbstractDialog(Window root, String title, DialogType type){
		dialog = new JDialog(root, Dialog.ModalityType.MODELESS);
		// Closing is handled manually so canCloseDialog() can veto it.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (canCloseDialog()){
					// Closing from the title bar calls die() and disposes the dialog.
					die();
					dialog.dispose();
				}
			}
		});

		// The type must be set before setupTitleBar(), which picks the icon from it.
		this.type = type;
		setupTitleBar(title);
	}

	public void setupTitleBar(String title){
		dialog.setTitle(title);
		ImageIcon icon;
		switch(type){
		case Framework:
			icon = Icons.getFrameworkIcon();
			break;
		default:
			icon = Icons.getViewerIcon32();
			break;
		}
		// Without the icon resource the dialog keeps the default icon.
		if (icon != null){
			dialog.setIconImage(icon.getImage());
		}
	}

	/**
	 * Display the dialog
	 */
	public void showDialog(){
		// Content is rebuilt on every show. A null result leaves the dialog hidden.
		final JComponent content = content();
		if (content == null){
			return;
		}

		KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus.
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc,"ESCAPE");
		content.getActionMap().put("ESCAPE",escape);

		dialog.setContentPane(content);
		// pack() sizes the dialog to its content. A non-null getDialogSize() then replaces that
		// size.
		dialog.pack();

		Component root = dialog.getParent();

		if (getDialogSize() != null){
			dialog.setSize(getDialogSize());
		}

		// Centres the dialog on the parent. With a parent 800 wide and a dialog 500 wide, the
		// offset is 150. A dialog wider than its parent is aligned to the parent's left edge,
		// never placed left of it.
		int x = root.getX() + Math.max(0, (root.getWidth()/2)-(dialog.getWidth()/2));
		int y = root.getY() + Math.max(0, (root.getHeight()/2)-(dialog.getHeight()/2));
		dialog.setLocation(x, y);
		dialog.setVisible(true);
	}

	/**
	 * Hide the dialog
	 */
	public void hideDialog(){
		if (canCloseDialog()){
			dialog.setVisible(false);
			die();
		}
	}

	/**
	 * @return If true, the dialog can be closed
	 */
	protected boolean canCloseDialog(){
		return true;
	}

	/**
	 * @return The dialog interface
	 */
	protected abstract JComponent content();

	/**
	 * @return The dialog size, or null for the dimension of the content
	 */
	protected Dimension getDialogSize(){
		return null;
	}

	/**
	 * Cleanup function: called before the window closes
	 */
	protected abstract void die();
}
