package genetics.lib.gui.tables;

import genetics.lib.tools.Colors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Shows boolean cells as centred check boxes, with the background colors and tooltips the model
 * gives, like TableCellRenderer does for text cells.
 */
public class CheckboxTableRenderer extends JCheckBox implements javax.swing.table.TableCellRenderer {
	private final TableModel<?> model;

	public CheckboxTableRenderer(TableModel<?> model) {
		this.model = model;
		setHorizontalAlignment(JCheckBox.CENTER);
		setBorderPainted(false);
		// The background is painted so the cell and row colors show
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// Model coordinates keep styling attached to the data after sorting or column moves.
		int x = table.convertColumnIndexToModel(col);
		int y = table.convertRowIndexToModel(row);

		setSelected(Boolean.TRUE.equals(value));

		if (isSelected) {
			setBackground(Colors.LIGHT_BLUE);
		} else {
			Color backgroundColor = model.getCellColor(x, y);
			if (backgroundColor == null) {
				backgroundColor = model.getRowColor(y);
			}
			setBackground(backgroundColor != null ? backgroundColor : Color.white);
		}
		setToolTipText(model.getCellTooltip(x, y));
		return this;
	}
}
