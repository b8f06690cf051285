/*
 * Base table model whose overridable hooks default to neutral values, plus static helpers that
 * build JTables wired to those hooks. createTable copies names, widths, header tooltips and
 * editors from the model and installs sorting or filtering and the two default renderers; addPopup
 * attaches double-click and right-click handling that maps selected view rows to entries through
 * getEntry, which subclasses must override for filtering, popups and getSelected to see entries.
 */
package genetics.lib.gui.tables;

import genetics.lib.tools.Utils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

public abstract class TableModel<E> extends AbstractTableModel {
	abstract public String[] getColumnNames();

	/**
	 * Null leaves column widths at the table defaults; otherwise one value per column is required.
	 */
	public int[] getPreferedSizes() {
		return null;
	}

	/**
	 * Null means no header tooltips; otherwise one entry per column is required.
	 */
	protected String[] getToolTips() {
		return null;
	}

	@Override
	public int getColumnCount() {
		return getColumnNames().length;
	}

	public static JTable createTable(TableModel<?> model) {
		return createTable(model, null);
	}

	public static <E> JTable createTable(TableModel<E> model, TableFilter<E> filter) {
		// Each preferred size is multiplied by this, so a size of 3 becomes a preferred width of
		// 30000.
		final int factor = 10000;
		final JTable table = new JTable(model);
		TableColumnModel cm = table.getColumnModel();
		TableTooltip tooltips = new TableTooltip();
		for (int i = 0; i < model.getColumnNames().length; i++) {
			cm.getColumn(i).setHeaderValue(model.getColumnNames()[i]);
			if (model.getPreferedSizes() != null) {
				cm.getColumn(i).setPreferredWidth(model.getPreferedSizes()[i] * factor);
			}

			if (model.getToolTips() != null) {
				tooltips.setToolTip(cm.getColumn(i), model.getToolTips()[i]);
			}

			// setup the column editor
			TableCellEditor editor = model.getCellEditor(i);
			if (editor != null) {
				table.getColumnModel().getColumn(i).setCellEditor(editor);
			}
		}

		// Without a filter, sorting is on only if isSortable; with a filter a row sorter is always
		// installed, so sorting is enabled regardless of isSortable.
		if (filter == null) {
			table.setAutoCreateRowSorter(model.isSortable());
		} else {
			// lets setup filtering and sorting
			TableRowSorter<TableModel<E>> sorter = new TableRowSorter<TableModel<E>>(model);
			sorter.setRowFilter(new RowFilter<TableModel<E>, Integer>() {
				@Override
				public boolean include(RowFilter.Entry<? extends TableModel<E>, ? extends Integer> entry) {
					// The identifier is the model row index, turned into an entry via getEntry and
					// judged by the filter.
					E value = entry.getModel().getEntry(entry.getIdentifier());
					return filter.isValidEntry(value);
				}
			});
			table.setRowSorter(sorter);
		}

		table.getTableHeader().addMouseMotionListener(tooltips);
		table.setDefaultRenderer(Object.class, new TableCellRenderer(model));
		table.setDefaultRenderer(Boolean.class, new CheckboxTableRenderer(model));
		table.setShowGrid(true);
		return table;
	}

	public boolean isSortable() {
		return false;
	}

	public static <E> void addPopup(final JTable table, final TableModel<E> model, final PopupProvider<E> popup) {
		table.addMouseListener(new TableMouseListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				MouseEvent e = (MouseEvent) getValue("event");
				// A double click selects the clicked row unless it is already selected, then fires
				// only when exactly one row is selected, so a double click inside a multi-row
				// selection does nothing.
				if (e.getClickCount() == 2) {
					int index = table.rowAtPoint(e.getPoint());
					if (!table.getSelectionModel().isSelectedIndex(index)) {
						table.getSelectionModel().setSelectionInterval(index, index);
					}
					if (table.getSelectedRowCount() == 1) {
						int realIndex = table.convertRowIndexToModel(table.getSelectedRow());
						popup.doubleClickAction(model.getEntry(realIndex));
					}
				}
			}
		}, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				MouseEvent e = (MouseEvent) getValue("event");
				int index = table.rowAtPoint(e.getPoint());
				// On Mac the clicked row is added to the existing selection; elsewhere it replaces
				// the selection unless already part of it.
				if (Utils.isMac()) {
					if (!table.getSelectionModel().isSelectedIndex(index)) {
						table.getSelectionModel().addSelectionInterval(index, index);
					}
				} else {
					if (!table.getSelectionModel().isSelectedIndex(index)) {
						table.getSelectionModel().setSelectionInterval(index, index);
					}
				}

				// modelIndexes and entries are filled in the same order, so index i of one matches
				// element i of the other.
				List<E> entries = new ArrayList<E>();
				int[] modelIndexes = new int[table.getSelectedRowCount()];
				int entryIndex = 0;
				for (int row : table.getSelectedRows()) {
					int realIndex = table.convertRowIndexToModel(row);
					modelIndexes[entryIndex++] = realIndex;
					entries.add(model.getEntry(realIndex));
				}
				JPopupMenu menu = popup.createPopup(modelIndexes, entries);
				// A provider may return null to show no menu for this selection.
				if (menu != null) {
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}));
	}

	public Color getCellColor(int x, int y) {
		return null;
	}

	public Color getRowColor(int y) {
		return null;
	}

	public String getCellTooltip(int x, int y) {
		return null;
	}

	public Color getCellTextColor(int x, int y, Object value) {
		return null;
	}

	public JComponent getCellComponent(int x, int y) {
		return null;
	}

	public TableCellEditor getCellEditor(int x) {
		return null;
	}

	public boolean isCellPercentage(int x, int y) {
		return false;
	}

	public boolean isCellTextCrossedOut(int x, int y) {
		return false;
	}

	public boolean isCellTextUnderlined(int x, int y) {
		return false;
	}

	public boolean isCellTextBold(int x, int y) {
		return false;
	}

	/**
	 * Default null entry; filters, popups and getSelected receive null until a subclass overrides
	 * this.
	 */
	public E getEntry(int y) {
		return null;
	}

	public String getDisplayedText(int x, int y, String original, Object value) {
		return original;
	}

	/**
	 * Returns entries of the selected rows in view order, each row converted to a model index
	 * first.
	 */
	public static <E> List<E> getSelected(final JTable table, TableModel<E> model) {
		List<E> list = new ArrayList<E>();
		for (int tableIndex : table.getSelectedRows()) {
			list.add(model.getEntry(table.convertRowIndexToModel(tableIndex)));
		}
		return list;
	}
}
