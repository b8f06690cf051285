package genetics.lib.gui;

import java.awt.Color;

/**
 * Static helpers to write colors and colored text as HTML.
 */
public class HtmlTools {

	private HtmlTools() {
		// Static helpers only
	}

	/**
	 * Converts a color to its six digit hexadecimal HTML value without the leading '#', e.g.
	 * orange (255, 200, 0) gives "ffc800". The alpha value is ignored.
	 * 
	 * @param color
	 *            color to convert
	 * @return hexadecimal RGB value
	 */
	public static String htmlColor(Color color) {
		return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Wraps the text into a font tag of the given color.
	 * 
	 * @param text
	 *            HTML text to color
	 * @param color
	 *            text color
	 * @return e.g. &lt;font color="#ff0000"&gt;text&lt;/font&gt;
	 */
	public static String createHtmlColoredText(String text, Color color) {
		return "<font color=\"#" + htmlColor(color) + "\">" + text + "</font>";
	}
}
