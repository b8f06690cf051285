package genetics.lib.gui.widgets;

import genetics.lib.gui.Icons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Help-icon button with an empty action; it is only there to show its tooltip on hover.
 */
public class TooltipButton extends IconButton
{
	public TooltipButton(String tooltip)
	{
		super(new AbstractAction("", Icons.getHelpIcon())
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// No action, the button only shows its tooltip
			}
		}, tooltip);
	}
}
