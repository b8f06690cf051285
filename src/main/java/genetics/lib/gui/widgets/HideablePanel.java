package genetics.lib.gui.widgets;

import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Defines a swing component that contains hideable content, i.e. a filter panel. */
public abstract class HideablePanel extends JPanel
{
	private IconButton hideButton;
	private Component content;

	/** Creates a new hideable panel
	 * @param title
	 *            The name of the panel, i.e. Filter */
	public HideablePanel(String title)
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setupGUI(title);
	}

	/**
	 * Shows the down icon while the content is visible and the up icon while it is hidden.
	 */
	private void filterHideAction()
	{
		content.setVisible(!content.isVisible());
		if (content.isVisible())
		{
			hideButton.setIcon(Icons.getDoubleDownIcon());
		}
		else
		{
			hideButton.setIcon(Icons.getDoubleUpIcon());
		}
	}

	/**
	 * Sets the visible state for the element.
	 * 
	 * @param visible
	 *            Whether the content is shown
	 */
	public void setContentVisible(boolean visible)
	{
		// Sets the opposite state and then toggles, so the icon is updated along with the
		// visibility.
		content.setVisible(!visible);
		filterHideAction(); // Calling the other method but flipping the flag so we don't have to duplicate code.
	}

	/**
	 * Runs from the constructor, so getContent executes before subclass field initialisers and
	 * must not rely on them.
	 */
	private void setupGUI(String title)
	{
		content = getContent();

		hideButton = new IconButton(new AbstractAction("", Icons.getDoubleUpIcon())
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				filterHideAction();
			}
		}, "Hide/Show " + title.toLowerCase() + " panel");
		JLabel titleLabel = new JLabel(title);
		titleLabel.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				// Not in use - see mousePressed (left mouse check)
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				// Reacts on press rather than click, so a slight mouse move between press and
				// release still toggles.
				if (SwingUtilities.isLeftMouseButton(e))
				{
					filterHideAction();
				}
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				// Not in use - part of mouse listener interface
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				// Not in use - part of mouse listener interface
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Not in use - see mousePressed (left mouse check)
			}
		});

		add(SwingTools.createRightAlignedLine(titleLabel, hideButton));
		add(content);
		// Starts hidden, matching the initial up icon.
		content.setVisible(false);
	}

	/** @return The component in the class that needs to hidden, i.e a filter panel. */
	protected abstract Component getContent();

}
