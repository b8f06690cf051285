package genetics.lib.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Creates images of Swing components.
 */
public class ScreenImage {

	private ScreenImage() {
		// Static helpers only
	}

	/**
	 * Paints the component in its current size into a new image. A component that has not been
	 * laid out yet is sized to its preferred size first.
	 * 
	 * @param component
	 *            component to capture
	 * @return image of the component
	 */
	public static BufferedImage createImage(JComponent component) {
		if (component.getWidth() <= 0 || component.getHeight() <= 0) {
			component.setSize(component.getPreferredSize());
			component.doLayout();
		}
		int width = Math.max(1, component.getWidth());
		int height = Math.max(1, component.getHeight());

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// Areas the component does not paint come out in its background color
		g.setColor(component.getBackground());
		g.fillRect(0, 0, width, height);
		component.print(g);
		g.dispose();
		return image;
	}
}
