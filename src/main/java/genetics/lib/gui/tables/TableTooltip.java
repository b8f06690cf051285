package genetics.lib.gui.tables;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Shows a tooltip per column on a table header. It is added to the header as mouse motion
 * listener and sets the tooltip of the column under the mouse.
 */
public class TableTooltip extends MouseMotionAdapter {
	private final Map<TableColumn, String> tooltips = new HashMap<TableColumn, String>();

	/**
	 * @param column
	 *            column of the header
	 * @param tooltip
	 *            tooltip of the column, null for none
	 */
	public void setToolTip(TableColumn column, String tooltip) {
		if (tooltip == null) {
			tooltips.remove(column);
		} else {
			tooltips.put(column, tooltip);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!(e.getSource() instanceof JTableHeader)) {
			return;
		}
		JTableHeader header = (JTableHeader) e.getSource();
		int index = header.getColumnModel().getColumnIndexAtX(e.getX());
		String tooltip = null;
		if (index >= 0) {
			tooltip = tooltips.get(header.getColumnModel().getColumn(index));
		}
		header.setToolTipText(tooltip);
	}
}
