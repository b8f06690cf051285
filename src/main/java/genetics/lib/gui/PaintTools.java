package genetics.lib.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * This class contains static methods to paint gradient rectangles and to save
 * components as images.
 */
public class PaintTools {

	/**
	 * Paints a gradient color filled exon rectangle.
	 * 
	 * @param g
	 *            graphics2D component
	 * @param x
	 *            start x position
	 * @param y
	 *            start y position
	 * @param width
	 *            with of the rectangle
	 * @param height
	 *            height of the rectangle
	 * @param border
	 *            color on top and bottom of the rectangle
	 * @param middle
	 *            color in the middle of the rectangle
	 */
	public static void paintTopDownABAGradientRectangle(Graphics2D g, int x,
			int y, int width, int height, Color border, Color middle) {
		// Odd heights give the extra row to the bottom half: height 7 gives top 3 and bottom 4.
		int topHeight = height / 2;
		int bottomHeight = height - topHeight;

		GradientPaint exonPainter = new GradientPaint(x, y, border, x, y
				+ topHeight, middle);
		g.setPaint(exonPainter);
		g.fillRect(x, y, width, topHeight);

		// The second gradient ends on the last pixel row, y + height - 1, so that row is exactly
		// the border colour.
		exonPainter = new GradientPaint(x, y + topHeight, middle, x, y
				+ height - 1, border);
		g.setPaint(exonPainter);
		g.fillRect(x, y + topHeight, width, bottomHeight);
	}

	/**
	 * Paints a gradient color filled exon rectangle.
	 * 
	 * @param g
	 *            graphics2D component
	 * @param x
	 *            start x position
	 * @param y
	 *            start y position
	 * @param width
	 *            with of the rectangle
	 * @param height
	 *            height of the rectangle
	 * @param border
	 *            color on the left and right side of the rectangle
	 * @param middle
	 *            color in the middle of the rectangle
	 */
	public static void paintLeftRightABAGradientRectangle(Graphics2D g, int x,
			int y, int width, int height, Color border, Color middle) {
		// Odd widths give the extra column to the right half: width 9 gives left 4 and right 5.
		int leftWidth = width / 2;
		int rightWidth = width - leftWidth;

		GradientPaint exonPainter = new GradientPaint(x, y, border, x
				+ leftWidth, y, middle);
		g.setPaint(exonPainter);
		g.fillRect(x, y, leftWidth, height);

		exonPainter = new GradientPaint(x + leftWidth, y, middle, x + width, y,
				border);
		g.setPaint(exonPainter);
		g.fillRect(x + leftWidth, y, rightWidth, height);
	}

	public static void saveComponentNew(OutputStream out, JComponent component,
			int width, int height, String format) throws IOException {
		// TYPE_INT_RGB has no alpha and starts black, so any area the component leaves unpainted
		// comes out black.
		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		// The component paints as currently laid out; it is not resized to width and height here.
		component.paint(g);
		g.dispose();
		ImageIO.write(img, format, out);
	}

	public static void saveComponent(OutputStream out, JComponent component,
			int width, int height) throws IOException {
		Dimension oldPrefered = component.getPreferredSize();
		// pack sizes the component from its preferred size; the old value is restored afterwards
		// so later layouts don't keep the export size.
		component.setPreferredSize(new Dimension(width, height));
		// create a temporary frame so that component can be validated
		JFrame frame = new JFrame();
		frame.setContentPane(component);
		frame.pack();

		// now the frame is packed and can be used to make the screenshot
		BufferedImage buffered = ScreenImage.createImage(component);
		frame.dispose();

		component.setPreferredSize(oldPrefered);

		// now write the screenshot to the stream
		ImageIO.write(buffered, "png", out);
	}

}
