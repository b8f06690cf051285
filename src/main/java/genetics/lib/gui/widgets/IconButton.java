package genetics.lib.gui.widgets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button that shows only the icon of its action and explains itself through a tooltip. An action
 * without icon keeps its text, so the button stays usable when the icon resource is missing.
 */
public class IconButton extends JButton
{
	public IconButton(Action action, String tooltip)
	{
		super(action);
		setHideActionText(getIcon() != null);
		setToolTipText(tooltip);
	}

	/**
	 * Hides or shows the icon (or the text of an action without icon). While hidden the button
	 * does nothing.
	 * 
	 * @param hide
	 *            true to hide the icon
	 */
	public void hideIcon(boolean hide)
	{
		setIcon(hide ? null : (Icon) getAction().getValue(Action.SMALL_ICON));
		setHideActionText(hide || getIcon() != null);
		setEnabled(!hide && getAction().isEnabled());
	}
}
