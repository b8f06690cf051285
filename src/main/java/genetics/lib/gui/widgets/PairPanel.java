/*
 * Lays out labelled rows in a SpringLayout grid: each row adds a "name : " label, then its
 * component, and one glue filler when right padding is on. makeCompactGrid then sizes the grid as
 * names.size() rows by 2 or 3 columns.
 */
package genetics.lib.gui.widgets;

import genetics.lib.gui.SwingTools;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class PairPanel extends JPanel
{
	public PairPanel(List<String> names, List<Component> components)
	{
		this(names, components, true);
	}

	public PairPanel(List<String> names, List<Component> components, boolean sizeAdjust)
	{
		this(names, null, components, sizeAdjust, false, false);
	}

	public PairPanel(List<String> names, List<String> tooltips, List<Component> components, boolean sizeAdjust)
	{
		this(names, tooltips, components, sizeAdjust, false, false);
	}

	public PairPanel(List<String> names, List<Component> components, boolean sizeAdjust, boolean rightPadding, boolean middleSplit)
	{
		this(names, null, components, sizeAdjust, rightPadding, middleSplit);
	}

	public PairPanel(List<String> names, List<String> tooltips, List<Component> components, boolean sizeAdjust, boolean rightPadding, boolean middleSplit)
	{
		super(new SpringLayout());

		// Takes effect only with assertions enabled. Tooltips, when given, must have at least as
		// many entries as names.
		assert (names.size() == components.size());

		for (int loop = 0; loop < names.size(); loop++)
		{
			JLabel label = new JLabel(names.get(loop) + " : ");

			if (tooltips != null)
			{
				label.setToolTipText(tooltips.get(loop));
			}

			add(label);

			// Add the values
			Component component = components.get(loop);

			if (sizeAdjust)
			{
				// Width is left unbounded and height is capped at 50.
				component.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
			}

			// The glue goes before the component only when both flags are set, and after it when
			// only rightPadding is set. middleSplit alone adds no glue, so the 2-column count
			// stays correct.
			if (middleSplit && rightPadding)
			{
				add(Box.createHorizontalGlue());
			}

			add(component);

			if (rightPadding && !middleSplit)
			{
				add(Box.createHorizontalGlue());
			}
		}

		// The column count must equal the children added per row: rightPadding adds exactly one
		// glue either way, so it gives 3 columns.
		SwingTools.makeCompactGrid(this, names.size(), 2 + (rightPadding ? 1 : 0), 6, 6, 6, 6); // init-x,init-y, pad-x, pad-y
	}
}
