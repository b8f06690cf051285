/*
 * Routes table mouse clicks to one of two actions, handing over the MouseEvent through the
 * action's event value and calling it with a null ActionEvent.
 */
package genetics.lib.gui.tables;

import genetics.lib.gui.SwingTools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class TableMouseListener extends MouseAdapter {
	private AbstractAction jumpAction;
	private AbstractAction popup;

	public TableMouseListener(AbstractAction doubleClickAction, AbstractAction rightClick) {
		this.jumpAction = doubleClickAction;
		this.popup = rightClick;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Right clicks are checked first, so a double right click opens the popup.
		if (popup != null && SwingTools.isRightClick(e)) {
			popup.putValue("event", e);
			popup.actionPerformed(null);
		} else if (jumpAction != null && e.getClickCount() == 2) {
			jumpAction.putValue("event", e);
			jumpAction.actionPerformed(null);
		}
	}
}
