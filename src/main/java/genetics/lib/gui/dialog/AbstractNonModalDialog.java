package genetics.lib.gui.dialog;

import genetics.lib.gui.Icons;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/** A non-modal dialog shown in its own frame.
 */

public abstract class AbstractNonModalDialog extends JFrame implements WindowListener {
	
	public static final int VIEWER = 0;
	public static final int FRAMEWORK = 1;
	
	
	private Window root; //parent window, used for positioning
	/**
	 * Once true, showDialog() only refreshes the data and raises the window. closeDialog() resets
	 * it so that the next show rebuilds everything.
	 */
	private boolean setup = false; //to avoid refresh the whole thing at each loading
	
	
	protected JComponent content;
	
	/**
	 * Closes the dialog
	 */
	protected void closeDialog(){
		setVisible(false);
		// The window is disposed below, so the next show must rebuild the content from scratch.
		setup = false;
		die();//place here an cleanup function
		dispose();
	}
	
	/**
	 * Action executed upon escape pressed. Can just call closeDialog(), or override eg hideDialog() to apply
	 * the changes to the configuration in case of a cancel action
	 */
	protected AbstractAction escape = new AbstractAction("Cancel"){

		@Override
		public void actionPerformed(ActionEvent e) {
			closeDialog();
		}
	};
	
	public AbstractNonModalDialog(Window root, String title, int type){
		ImageIcon icon = null;
		// Any value other than FRAMEWORK falls back to the viewer icon.
		switch(type){
		case FRAMEWORK:
			icon = Icons.getFrameworkIcon();
			break;
		default:
			icon = Icons.getViewerIcon32();
			break;
		}
		
		this.root = root;
		setup(icon, title);
	}
	
	public AbstractNonModalDialog(Window root, String title, ImageIcon icon){
		this.root = root;
		setup(icon, title);
	}
	
	public void setup(ImageIcon icon, String title){
		setTitle(title);
		if (icon != null){
			setIconImage(icon.getImage());
		}
		addWindowListener(this);
	}
	
	/**
	 * Display the dialog
	 */
	public void showDialog(){
		
		// The existing content is kept. Only setupData() runs again, so subclasses must refresh
		// their widgets there.
		if (setup){
			setupData();
			setVisible(true);
			toFront();
			return;
		}
		
		
		content = content();
		if (content == null){
			return;
		}
		
		// This runs before the content is placed in the window, and on every show.
		setupData();
		
		KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc,"ESCAPE");
		content.getActionMap().put("ESCAPE",escape);
		
		setContentPane(content);
		pack();
		
		// Centring uses the packed size, before any fixed getDialogSize() is applied. Coordinates
		// are clamped at 0: a root at x=100 with width 400 and a dialog width of 600 gives x=0.
		if (root != null){
			int x = Math.max(0, root.getX() + (root.getWidth()/2)-(getWidth()/2));
			int y = Math.max(0, root.getY() + (root.getHeight()/2)-(getHeight()/2));
			setLocation(x, y);
		}
		
		if (getDialogSize() != null){
			setSize(getDialogSize());
		}
		
		setVisible(true);
		
		setup = true;
	}
	
	/**
	 * @return The dialog size, or null for the dimension of the content
	 */
	protected abstract Dimension getDialogSize();
	
	/**
	 * Cleanup function: called before the window closes
	 */
	protected abstract void die();
	
	/**
	 * @return The dialog interface
	 */
	protected abstract JComponent content();
	
	/**
	 * This method is called before displaying a dialog, and it is used
	 * to set each windows to the given dataset
	 */
	protected abstract void setupData();
	
	/**
	 * Hide the dialog
	 */
	protected void hideDialog(){
		// Unlike closeDialog(), the frame is neither disposed nor reset, so the next showDialog()
		// only refreshes the data.
		setVisible(false);
		die();
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	/**
	 * Called when the window gets a close event from a button (alt f4, windows close button)
	 */
	@Override
	public void windowClosing(WindowEvent event) {		
		// A window close goes through the escape action, so overriding escape also changes what
		// the title-bar close does. The event passed is null.
		escape.actionPerformed(null);
	}


	@Override
	public void windowDeactivated(WindowEvent event) {	
	}

	@Override
	public void windowDeiconified(WindowEvent event) {	
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}




}
