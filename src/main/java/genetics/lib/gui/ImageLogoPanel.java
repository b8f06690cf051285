package genetics.lib.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel showing the large logo, scaled down to the panel size and centred. Without the logo
 * resource the panel stays empty.
 */
public class ImageLogoPanel extends JPanel {

	private final Image logo;

	public ImageLogoPanel() {
		ImageIcon icon = Icons.getLargeLogo();
		logo = icon == null ? null : icon.getImage();
		if (icon != null) {
			setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		} else {
			setPreferredSize(new Dimension(0, 0));
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (logo == null) {
			return;
		}
		int imageWidth = logo.getWidth(this);
		int imageHeight = logo.getHeight(this);
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		// The logo keeps its aspect ratio and is never enlarged beyond its own size
		double scale = Math.min(1.0, Math.min((double) getWidth() / imageWidth, (double) getHeight() / imageHeight));
		int width = (int) (imageWidth * scale);
		int height = (int) (imageHeight * scale);

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(logo, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, this);
	}
}
