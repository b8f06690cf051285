/*
 * Styles each JTable cell from per-cell queries to a TableModel: replacement component, text
 * color, percentage format, font style, display text, icon, background and tooltip. Eight fonts
 * are derived once from the first rendered component's font and reused for all later cells.
 */
package genetics.lib.gui.tables;

import genetics.lib.tools.Colors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TableCellRenderer extends DefaultTableCellRenderer {
	private final TableModel<?> model;
	/**
	 * Shared by all instances; with this pattern 0.256 renders as 25.6%.
	 */
	public static DecimalFormat formatPercentage = new DecimalFormat("##.#%");

	public TableCellRenderer(TableModel<?> model) {
		this.model = model;
	}

	/**
	 * Null until the first render; setupFonts uses it as the marker that all eight fonts exist.
	 */
	private Font defaultFont = null;
	private Font strikeThroughFont = null;
	private Font boldFont = null;
	private Font underlineFont = null;
	private Font boldStrikeThroughFont = null;
	private Font strikeThroughUnderlineFont = null;
	private Font boldStrikeThroughUnderlineFont = null;
	private Font boldUnderlineFont = null;

	@SuppressWarnings("unchecked")
	private synchronized void setupFonts(JComponent c) {
		if (defaultFont != null) {
			return;
		}
		defaultFont = c.getFont();
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		strikeThroughFont = defaultFont.deriveFont(attributes);

		attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		boldStrikeThroughFont = defaultFont.deriveFont(attributes);

		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		boldStrikeThroughUnderlineFont = defaultFont.deriveFont(attributes);

		attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		boldFont = defaultFont.deriveFont(attributes);

		attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		strikeThroughUnderlineFont = defaultFont.deriveFont(attributes);

		attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		boldUnderlineFont = defaultFont.deriveFont(attributes);

		attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		underlineFont = defaultFont.deriveFont(attributes);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

		// The superclass returns one shared label, so each property below is set on every call or
		// it leaks into the next cell drawn.
		JComponent c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		setupFonts(c);
		// With sorting, view row 0 may be model row 5; the model is always asked in model
		// coordinates.
		int x = table.convertColumnIndexToModel(col);
		int y = table.convertRowIndexToModel(row);

		// determine compent for the cell
		JComponent temp = model.getCellComponent(x, y);
		// A component from the model replaces the label; the colors, font and tooltip below are
		// then applied to it.
		if (temp != null) {
			c = temp;
		}

		// determine text color of the cell
		Color textColor = model.getCellTextColor(x, y, value);
		if (textColor != null) {
			c.setForeground(textColor);
		} else {
			c.setForeground(Color.black);
		}
		// Only labels get the percentage text; other components keep their own content.
		if (value != null && model.isCellPercentage(x, y) && c instanceof JLabel) {
			((JLabel) c).setText(formatPercentage.format(value));
		}

		boolean bold = model.isCellTextBold(x, y);
		boolean crossedOut = model.isCellTextCrossedOut(x, y);
		boolean underlined = model.isCellTextUnderlined(x, y);

		// determine cell font
		if (bold && crossedOut && underlined) {
			c.setFont(boldStrikeThroughUnderlineFont);
		} else if (bold && crossedOut) {
			c.setFont(boldStrikeThroughFont);
		} else if (bold && underlined) {
			c.setFont(boldUnderlineFont);
		} else if (crossedOut && underlined) {
			c.setFont(strikeThroughUnderlineFont);
		} else if (bold) {
			c.setFont(boldFont);
		} else if (crossedOut) {
			c.setFont(strikeThroughFont);
		} else if (underlined) {
			c.setFont(underlineFont);
		} else {
			c.setFont(defaultFont);
		}

		if (c instanceof JLabel) {
			String original = ((JLabel) c).getText();
			// The model receives the text already set, including any percentage formatting.
			String text = model.getDisplayedText(x, y, original, value);
			if (!original.equals(text)) {
				((JLabel) c).setText(text);
			}
			// Image values show as a centred icon without text; all others clear the icon and
			// restore left alignment left over from an earlier image cell.
			if (value instanceof ImageIcon) {
				// value is an image - lets display it
				((JLabel) c).setText("");
				((JLabel) c).setIcon((ImageIcon) value);
				((JLabel) c).setHorizontalAlignment(JLabel.CENTER);
			} else {
				((JLabel) c).setIcon(null);
				((JLabel) c).setHorizontalAlignment(JLabel.LEFT);
			}
		}
		// determine background color of the cell
		if (isSelected) {
			c.setBackground(Colors.LIGHT_BLUE);
		} else {
			// When not selected: cell color, else row color, else white.
			Color backgroundColor = model.getCellColor(x, y);
			/*
			 * if cell color is not set - lets check the row color - if the row color is also not set use background
			 * color, otherwise use the row color
			 */
			if (backgroundColor == null) {
				backgroundColor = model.getRowColor(y);
			}

			// set the background color
			if (backgroundColor != null) {
				c.setBackground(backgroundColor);
			} else {
				c.setBackground(Color.white);
			}
		}
		// Set even when null, which clears a tooltip from a previous cell.
		c.setToolTipText(model.getCellTooltip(x, y));
		return c;
	}
}
