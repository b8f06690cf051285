package genetics.lib.gui.graphs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Base panel of all graphs. Subclasses draw their content in drawGraph, inside the margins that
 * are kept free for scales and labels. Clicks and mouse moves are passed on to the subclasses,
 * which can show a small information popup next to the mouse.
 */
public abstract class BaseGraph extends JPanel implements MouseListener, MouseMotionListener {

	/**
	 * Space in pixels left and right of the drawing area, used for the vertical scale.
	 */
	protected int horizontalMargin = 40;
	/**
	 * Space in pixels above and below the drawing area, used for titles and the horizontal scale.
	 */
	protected int verticalMargin = 30;
	/**
	 * Color that drawBackground fills the whole graph with.
	 */
	protected Color backgroundColor = Color.white;

	/**
	 * Information popup shown by showPopup, null while none is shown.
	 */
	private Popup popup;

	public BaseGraph() {
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Draws the complete graph.
	 * 
	 * @param g
	 *            graphics of the panel
	 */
	protected abstract void drawGraph(Graphics g);

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		drawGraph(g);
	}

	/**
	 * Fills the whole graph with the background color.
	 * 
	 * @param g
	 *            graphics to draw on
	 */
	protected void drawBackground(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public int getHorizontalMargin() {
		return horizontalMargin;
	}

	public int getVerticalMargin() {
		return verticalMargin;
	}

	/**
	 * Called whenever the mouse moves over the graph. Does nothing unless overridden.
	 * 
	 * @param x
	 *            horizontal mouse position within the graph
	 */
	protected void mouseMovedTo(int x) {
	}

	/**
	 * Shows the content in a popup at the position of the mouse event. A popup already shown is
	 * closed first.
	 * 
	 * @param e
	 *            event giving the position
	 * @param content
	 *            content of the popup
	 */
	protected void showPopup(MouseEvent e, JPanel content) {
		hidePopup();
		content.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		Point location = e.getLocationOnScreen();
		popup = PopupFactory.getSharedInstance().getPopup(this, content, location.x + 5, location.y + 5);
		popup.show();
	}

	/**
	 * Closes the popup shown by showPopup, if there is one.
	 */
	protected void hidePopup() {
		if (popup != null) {
			popup.hide();
			popup = null;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		hidePopup();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		mouseMovedTo(e.getX());
	}
}
