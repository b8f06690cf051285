/*
 * Supplies context menus for selected table rows and handles double-clicked entries.
 */
package genetics.lib.gui.tables;

import java.util.List;

import javax.swing.JPopupMenu;

public interface PopupProvider<E> {
	JPopupMenu createPopup(int[] indexes, List<E> elements);

	void doubleClickAction(E element);
}
