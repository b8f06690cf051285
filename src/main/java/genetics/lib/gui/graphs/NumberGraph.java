package genetics.lib.gui.graphs;

import genetics.lib.tools.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class for plots of numbers against numbers
 */
public abstract class NumberGraph extends BaseGraph {
	// #######################
	// # Helper classes
	// #######################
	/**
	 * Helper class for managing a single data group.
	 */
	protected static class DataGroup {
		double data[];//Data points
		String name;//Name that is displayed in the legend
		Color color;//Color for the data points
	}

	// #######################
	// # Variables/constants
	// #######################
	/**
	 * Default color for all graphical content
	 */
	private Color defaultColor = Color.black;
	/**
	 * Formatter that is used for all text displayed. Values under 1 are automatically
	 * displayed in percent (Will add % at the end of numbers)
	 */
	protected DecimalFormat df = new DecimalFormat("0.#");
	/**
	 * List of all data groups that should be displayed
	 */
	private List<DataGroup> groups = new ArrayList<DataGroup>();

	/**
	 * Text for the vertical axis
	 */
	private String verticalLabel = "";
	/**
	 * Text for the horizontal axis
	 */
	private String horizontalLabel = "";
	/**
	 * Maximum values that are displayed on the axes
	 */
	protected double xMax = 0, yMax = 0;
	/**
	 * Minimum values that are displayed on the axes
	 */
	protected double yMin = 0, xMin = 0;

	/**
	 * If this is true, the data points are indexed starting at zero, so the maximum x value
	 * is the number of data points minus one.
	 */
	protected boolean zeroBased = false;
	/**
	 * Multiplier of the label for the horizontal axis, to prevent that the label will
	 * be directly 'on' the values of the horizontal axis.
	 */
	private static final double LABEL_MARGIN_MULTIPLIER = 1.4;
	/**
	 * Whether the values are displayed on a log scale
	 */
	protected boolean logScale = false;

	/**
	 * Draws the actual scales on the canvas
	 */
	protected void paintScales(Graphics2D g) {
		// Resets to plain so a bold or italic font left on the context does not carry into the
		// scale text.
		g.setFont(g.getFont().deriveFont(Font.PLAIN));
		g.setColor(defaultColor);
		g.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The width of "A" is used as the width of every character when placing number labels.
		// This is only an estimate for proportional fonts.
		double tempCharWidth = g.getFont().getStringBounds("A", g.getFontRenderContext()).getWidth();

		FontMetrics metrics = g.getFontMetrics();

		// This is 1.4 times verticalMargin when a horizontal label is set, which leaves room for
		// the label below the number row.
		int marginBottom = getBottomMargin();
		int marginTop = verticalMargin;

		int baseLineY = getHeight() - marginBottom;

		//Draw horizontal axis
		//Draw label
		if (!getHorizontalLabel().isEmpty()) {
			// The font is saved here and restored after the label, so the axis numbers keep the
			// full size. The label itself is drawn at 80%.
			Font font = g.getFont(); //store font before slightly altering
			g.setFont(font.deriveFont((float)(font.getSize() * 0.8)));

			FontMetrics metricsLabel = g.getFontMetrics();

			double labelStringWidth = g.getFont().getStringBounds(getHorizontalLabel(), g.getFontRenderContext()).getWidth();
			// The label is centred horizontally. Its baseline is one full-size line (the number
			// row) plus one label line below the axis, raised by 4 px.
			g.drawString(
					getHorizontalLabel(),
					(int)(getWidth() / 2.0 - labelStringWidth / 2d),
					baseLineY + metrics.getHeight() + metricsLabel.getHeight() - 4);
			g.setFont(font);
		}

		//Lower line of the axis
		g.drawLine(horizontalMargin, baseLineY, getWidth() - horizontalMargin, baseLineY);

		// The baseline of the number row is one full-size text line below the axis, raised by 2
		// px.
		int numberBase = baseLineY + metrics.getHeight() - 2;

		//Maximum
		String hMax = df.format(xMax + xMin);
		// The right end shows xMax + xMin, so xMax is treated as the extent from xMin. For
		// example, xMin 10 and xMax 100 give "110". The text sits 1.5 margins in from the right
		// edge and is shifted left by half its estimated width.
		g.drawString(
				hMax,
				(int)(getWidth() - horizontalMargin - horizontalMargin / 2 - tempCharWidth * hMax.length() / 2.0),
				numberBase);
		//Mininum
		g.drawString(xMin + "", horizontalMargin, numberBase);
		//Middle
		String hAverage = df.format((xMax + 2 * xMin) / 2.0);
		// The midpoint is xMin + xMax / 2. For example, xMin 10 and xMax 100 give "60". It is
		// centred on the panel, using the measured text width.
		g.drawString(
				hAverage,
				(int)(getWidth() / 2 - g.getFont().getStringBounds(hAverage, g.getFontRenderContext()).getWidth() / 2d),
				numberBase
				);

		//Main
		g.drawLine(getWidth() / 2, baseLineY, getWidth() / 2, baseLineY + horizontalMargin / 5);
		//25% and 75%
		if (getWidth() > 300) {
			// Quarter ticks appear only on panels wider than 300 px. They sit a quarter of the
			// axis length from the centre. For example, width 400 and margin 40 give 80 px.
			g.drawLine(
					getWidth() / 2 - (getWidth() - 2 * horizontalMargin) / 4,
					baseLineY, getWidth() / 2 - (getWidth() - 2 * horizontalMargin) / 4,
					baseLineY + horizontalMargin / 8);
			g.drawLine(
					getWidth() / 2 + (getWidth() - 2 * horizontalMargin) / 4,
					baseLineY, getWidth() / 2 + (getWidth() - 2 * horizontalMargin) / 4,
					baseLineY + horizontalMargin / 8);
		}

		//Draw vertical axis
		g.drawLine(horizontalMargin, marginTop, horizontalMargin, baseLineY);

		//Zero line
		int middleY = marginTop + (getHeight() - (marginBottom + marginTop)) / 2;
		// The middle tick extends left, outside the plot, by a fifth of the margin.
		g.drawLine(horizontalMargin, middleY, horizontalMargin - horizontalMargin / 5, middleY);

		//25% and 75% lines
		if (getHeight() > 300) {
			// Quarter ticks appear only on panels taller than 300 px, again a quarter of the plot
			// height from the middle.
			int quarterY = middleY - (getHeight() - (marginBottom + marginTop)) / 4;
			g.drawLine(
					horizontalMargin, quarterY,
					horizontalMargin - horizontalMargin / 8, quarterY);
			int threeQuarterY = middleY + (getHeight() - (marginBottom + marginTop)) / 4;
			g.drawLine(
					horizontalMargin, threeQuarterY,
					horizontalMargin - horizontalMargin / 8, threeQuarterY);
		}

		//Positive y Scale
		String maxLabel = getValueAsString(yMax + yMin);
		// The top value is yMax + yMin, passed through the percent rule of getValueAsString.
		g.drawString(
				maxLabel,
				horizontalMargin / 3,
				2 * marginTop / 3);

		//Negative y Scale
		String vMin = getValueAsString(yMin);
		// The text is right-aligned against the vertical axis using the estimated character width.
		// Its baseline is the axis line.
		g.drawString(
				vMin,
				(int)(horizontalMargin - tempCharWidth * vMin.length()),
				baseLineY);

		//Label on vertical axis
		if (!getVerticalLabel().isEmpty()) {
			Font font = g.getFont(); //store font before slightly altering
			g.setFont(font.deriveFont((float)(font.getSize() * 0.8)));
			Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
			// Tracking 0.2 adds a fifth of the font size between characters.
			attributes.put(TextAttribute.TRACKING, 0.2);//Slightly increase field between characters
			g.setFont(g.getFont().deriveFont(attributes));

			FontMetrics metricsLabel = g.getFontMetrics();

			AffineTransform orig = g.getTransform(); //store transform before rotating
			// After rotating by -90 degrees the text runs bottom to top. Drawing x runs along
			// negative screen y, and drawing y is the distance from the left edge.
			g.rotate(-Math.PI / 2);

			String labelVertical = getVerticalLabel();
			if (logScale) {
				// "(log)" is appended without a separating space, and only while logScale is set.
				labelVertical = labelVertical + "(log)";
			}

			g.drawString(
					labelVertical,
					(int)(-getHeight() / 2 - g.getFont().getStringBounds(labelVertical, g.getFontRenderContext()).getWidth() / 2d),
					metricsLabel.getHeight());
			// The transform is restored before anything else is drawn; otherwise later painting
			// would stay rotated.
			g.setTransform(orig);
			g.setFont(font);
		}
	}

	/**
	 * Converts the input value to either a percentage of a normal decimal
	 * @param value
	 * @return
	 */
	protected String getValueAsString(double value) {
		// Percent mode depends on yMax, not on the value being formatted. It applies when yMax is
		// at most 1 and not 0, including negative yMax. For example, 0.1234 gives "12.3%" with the
		// "0.#" pattern.
		if (yMax <= 1 && yMax != 0) {
			return df.format(value * 100) + "%";
		} else {
			return df.format(value);
		}
	}

	/**
	 * Adds a new datagroup to display on the base graph
	 * @param data The data to display
	 * @param name Name of the datagroup (for legend)
	 * @param color Color to use
	 */
	public void addDatagroup(double data[], String name, Color color) {
		// Null data is logged and ignored. No group is added and no repaint is triggered.
		if (data == null) {
			Utils.warning("Can not add null data to NumberGraph");
			return;
		}
		DataGroup group = new DataGroup();
		// The caller's array is stored without copying, so later changes to it appear on the next
		// repaint.
		group.data = data;
		group.name = name;
		group.color = color;
		// The first group resets both maxima. This discards values set earlier by setMaximumX or
		// setMaximumY.
		if (this.groups.size() == 0) {
			this.yMax = 0;
			this.xMax = 0;
		}
		// yMax starts at 0 here, so data that is all negative leaves yMax at 0.
		for (double value : data) {
			this.yMax = Math.max(value, yMax);
		}
		// The longest group sets xMax. For example, 10 points give 9 when zeroBased and 10
		// otherwise. An empty array with zeroBased contributes -1.
		this.xMax = Math.max(this.xMax, zeroBased ? (data.length - 1) : data.length);
		this.groups.add(group);
		repaint();
	}

	/**
	 * Returns the vertical label that is used
	 * @return
	 */
	public String getVerticalLabel() {
		// Null maps to "" so the isEmpty checks in paintScales cannot throw.
		return verticalLabel == null ? "" : verticalLabel;
	}

	/**
	 * Sets the label next to the vertical axis of the plot.
	 * @param verticalLabel
	 */
	public void setVerticalLabel(String verticalLabel) {
		this.verticalLabel = verticalLabel;
	}

	/**
	 * Returns the horizontal axis label
	 * @return
	 */
	public String getHorizontalLabel() {
		return horizontalLabel == null ? "" : horizontalLabel;
	}

	/**
	 * Sets the label next to the horizontal axis of the plot.
	 *  @param horizontalLabel
	 */
	public void setHorizontalLabel(String horizontalLabel) {
		this.horizontalLabel = horizontalLabel;
	}

	/**
	 * Removes the specified group from the list of groups
	 * @param index
	 */
	public void removeGroup(int index) {
		// Removing groups does not recompute xMax or yMax. After clearGroups, the next
		// addDatagroup resets them.
		groups.remove(index);
		repaint();
	}

	/**
	 * Removes all groups from the plot
	 */
	public void clearGroups() {
		groups.clear();
		repaint();
	}

	/**
	 * Get the amount of active groups that are part of the plot
	 * @return
	 */
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Get all stored data for a group as a datagroup
	 * Intended for internal use only
	 * @param index
	 * @return
	 */
	protected DataGroup getGroup(int index) {
		return groups.get(index);
	}

	/**
	 * Set the complete background color of the plot canvas
	 * @param color
	 */
	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
	}

	/**
	 * Sets whether the data points are indexed starting at zero
	 * @param zeroBased
	 */
	public void setZeroBased(boolean zeroBased) {
		this.zeroBased = zeroBased;
	}

	/**
	 * Forcefully sets the maximum x value of the graph to the specified one.
	 * @param max
	 */
	public void setMaximumX(double max) {
		// No repaint is triggered here. The next addDatagroup can only raise this value, unless it
		// adds the first group, which resets it.
		this.xMax = max;
	}

	/**
	 * Forcefully sets the maximum y value of the graph to the specified one.
	 * @param max
	 */
	public void setMaximumY(double max) {
		this.yMax = max;
	}

	/**
	 * Return the top margin where no graphics are drawn
	 */
	protected int getTopMargin() {
		return verticalMargin;
	}

	/**
	 * Gets the bottom margin where no graphics should be drawn
	 * 	(Includes the horizontal axis)
	 * @return
	 */
	protected int getBottomMargin() {
		// The field is read directly, so null and empty both give the plain margin. A label gives
		// 1.4 times the margin, for example 50 becomes 70.
		if (horizontalLabel == null || horizontalLabel.isEmpty()) {
			return verticalMargin;
		} else
			return (int)(LABEL_MARGIN_MULTIPLIER * verticalMargin);
	}

	/**
	 * Sets whether the values in this plot should be displayed on a log scale
	 * @param log
	 */
	public void setLogScale(boolean log) {
		this.logScale = log;
		repaint();
	}

	/**
	 * Set at which value the horizontal axis starts
	 * Important for computing the correct display
	 * @param value
	 */
	public void setHorizontalZero(int value) {
		// The int is stored in a double field. Fractional starts cannot be set through this
		// method.
		this.xMin = value;
	}

	/**
	 * Set at which value the vertical axis starts
	 * Important for computing the correct display
	 * @param value
	 */
	public void setVerticalZero(int value) {
		this.yMin = value;
	}
}
