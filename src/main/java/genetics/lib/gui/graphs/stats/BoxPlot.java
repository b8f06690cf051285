/*
 * Draws vertical box plots, one per data group added with addData, side by side in equal-width
 * columns. Each group's min, max, median and quartiles are computed once when it is added.
 * Painting maps these onto a shared y-scale, taken from setMin/setMax or, where they are NaN, from
 * the extremes of the non-empty groups. When values are drawn, their hit rectangles are stored
 * during painting, so a later left click can show the clicked point's name and value; a right
 * click offers export.
 */
package genetics.lib.gui.graphs.stats;

import genetics.apps.visualization.viewer.gui.graphs.Graph;
import genetics.lib.algos.statistics.DoubleListStats;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.graphs.BaseGraph;
import genetics.lib.tools.Colors;
import genetics.lib.tools.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class BoxPlot extends BaseGraph {
	/**
	 * Pixel inset of each box and whisker cap from the edges of its column.
	 */
	private static int GROUP_MARGIN = 5;

	public static NumberFormat BIGNUMBER_FORMATTER = new DecimalFormat("###.#");
	public static NumberFormat SMALLNUMBER_FORMATTER = new DecimalFormat("###.##");

	/**
	 * Format for the value shown in the click popup, with at most two decimals.
	 */
	private final DecimalFormat NF = new DecimalFormat("##.##");

	/**
	 * values and names are parallel lists; positions is rebuilt on each paint with the same index
	 * as values.
	 */
	private static class DataGroup {
		List<Double> values;
		List<String> names;
		List<Rectangle> positions = new ArrayList<Rectangle>();
		String name;

		double min;
		double max;
		double median;
		double q1;
		double q3;
	}

	private List<DataGroup> dataGroups = new ArrayList<BoxPlot.DataGroup>();
	/**
	 * NaN means the bound is taken from the data when painting.
	 */
	private double max = Double.NaN;
	private double min = Double.NaN;

	private boolean drawValues = false;
	private final BoxPlot me = this;

	private String title = "";

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	/**
	 * If the names list does not match the data in length it is dropped, and the popups then show
	 * only the value; the statistics are fixed at this point.
	 */
	public void addData(String name, List<Double> data, List<String> names) {
		if (names != null) {
			if (data.size() != names.size()) {
				Utils.warning("Data size did not match names size " + data.size() + " " + names.size());
				names = null;
			}
		}

		DataGroup group = new DataGroup();
		group.name = name;
		group.values = data;
		group.names = names;

		DoubleListStats stats = new DoubleListStats(data);
		group.median = stats.getMedian();
		group.min = stats.getMin();
		group.max = stats.getMax();
		group.q1 = stats.getQ1();
		group.q3 = stats.getQ3();

		dataGroups.add(group);
		repaint();
	}

	public void setMin(double min) {
		this.min = min;
	}

	public void setMax(double max) {
		this.max = max;
	}

	private static final DecimalFormat DF = new DecimalFormat("###.##");

	/**
	 * Values with magnitude of at least 2 get one decimal and others two. Above 9999 the integer
	 * part alone is shown, so 12345.6 gives "12345", 150.26 gives "150.3" and 1.234 gives "1.23".
	 */
	static String getAxisNumber(double number, boolean isPercentage) {
		if (isPercentage) {
			return Utils.probabilityString(number);
		}

		if (number >= 2 || number <= -2) {
			if (number > 9999) {
				return "" + (int) number;
			}
			return BIGNUMBER_FORMATTER.format(number);
		}
		return SMALLNUMBER_FORMATTER.format(number);

	}

	@Override
	protected void drawGraph(Graphics gOrig) {
		Graphics2D g = (Graphics2D) gOrig;

		drawBackground(g);

		if (dataGroups.size() == 0) {
			return;
		}

		// Draw Y borders
		int groupWidth = Math.max(1, getWidth() - 2 * getHorizontalMargin()) / dataGroups.size();
		// If every group is empty and no bound is set, these sentinels stay as the scale.
		double groupMin = Double.MAX_VALUE;
		double groupMax = -Double.MAX_VALUE;

		if (Double.isNaN(min) || Double.isNaN(max)) {
			for (DataGroup group : dataGroups) {
				if (group.values.size() > 0) {
					if (Double.isNaN(min)) {
						groupMin = Math.min(groupMin, group.min);
					}
					if (Double.isNaN(max)) {
						groupMax = Math.max(groupMax, group.max);
					}
				}
			}
		}

		if (!Double.isNaN(min)) {
			groupMin = min;
		}

		if (!Double.isNaN(max)) {
			groupMax = max;
		}

		g.setColor(Color.BLACK);
		Font font = g.getFont();
		g.setFont(font.deriveFont(Font.BOLD));
		g.drawString(title, getWidth()/2 - g.getFontMetrics().stringWidth(title)/2, (getVerticalMargin() + g.getFontMetrics().getHeight())/2);
		g.setFont(font);

		
		g.drawString(getAxisNumber(groupMax, false), 0, 0 + getVerticalMargin() - 2);
		g.drawLine(getHorizontalMargin() - 5, getVerticalMargin(), getHorizontalMargin(), getVerticalMargin());

		g.setFont(font.deriveFont(10f));
		String middleString = getAxisNumber((groupMin + groupMax) / 2, false);
		int middleStringPos = Math.max(0,getHorizontalMargin() - 3 - g.getFontMetrics().stringWidth(middleString)); 
		
		g.drawString(middleString, getHorizontalMargin() - 3 - g.getFontMetrics().stringWidth(middleString), getHeight() / 2);
		g.setFont(font);
		g.drawLine(getHorizontalMargin() - 3, getHeight() / 2, getHorizontalMargin(), getHeight() / 2);

		g.drawString(getAxisNumber(groupMin, false), getHorizontalMargin() / 2, getHeight() - getVerticalMargin());
		g.drawLine(getHorizontalMargin(), getVerticalMargin(), getHorizontalMargin(), getHeight()
				- getVerticalMargin());

		g.drawLine(getHorizontalMargin() - 5, getHeight() - getVerticalMargin(), getWidth() - getHorizontalMargin(),
				getHeight() - getVerticalMargin());

		for (int i = 0; i < dataGroups.size(); i++) {
			DataGroup group = dataGroups.get(i);
			// Center the group

			int groupStartX = getHorizontalMargin() + i * groupWidth;
			g.setColor(Color.black);
			g.drawString(group.name, groupStartX + groupWidth / 2 - g.getFontMetrics().stringWidth(group.name) / 2,
					getHeight() - getVerticalMargin() / 2 + g.getFontMetrics().getHeight() / 2);

			// Larger values map to smaller y, so q3Y lies above q1Y and the box height q1Y - q3Y
			// is not negative.
			int q1Y = translatedPos(group.q1, groupMin, groupMax, getHeight() - 2 * getVerticalMargin());
			int q3Y = translatedPos(group.q3, groupMin, groupMax, getHeight() - 2 * getVerticalMargin());

			int yPosMin = translatedPos(group.min, groupMin, groupMax, getHeight() - 2 * getVerticalMargin());
			int yPosMax = translatedPos(group.max, groupMin, groupMax, getHeight() - 2 * getVerticalMargin());

			// Draw line from min to max
			g.drawLine(groupStartX + groupWidth / 2, yPosMax, groupStartX + groupWidth / 2, yPosMin);

			// Draw block from q1 to q3
			g.setColor(Color.white);
			g.fillRect(groupStartX + GROUP_MARGIN, q3Y, groupWidth - 2 * GROUP_MARGIN, q1Y - q3Y);
			g.setColor(Color.black);
			g.drawRect(groupStartX + GROUP_MARGIN, q3Y, groupWidth - 2 * GROUP_MARGIN, q1Y - q3Y);

			int yPos = translatedPos(group.median, groupMin, groupMax, getHeight() - 2 * getVerticalMargin());
			// Draw min and max lines
			g.drawLine(groupStartX + GROUP_MARGIN, yPosMin, groupStartX + groupWidth - GROUP_MARGIN, yPosMin);
			g.drawLine(groupStartX + GROUP_MARGIN, yPosMax, groupStartX + groupWidth - GROUP_MARGIN, yPosMax);

			// Draw median line
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(3f));
			g.drawLine(groupStartX + GROUP_MARGIN + 2, yPos, groupStartX + groupWidth - GROUP_MARGIN - 2, yPos);
			g.setStroke(stroke);

			// A short tick marks each column boundary; the first boundary is skipped because the
			// y-axis line is drawn there.
			if (i != 0) {
				g.drawLine(groupStartX, getHeight() - getVerticalMargin(), groupStartX, getHeight()
						- getVerticalMargin() - 8);
			}

			// Cleared on each paint so no hit areas from an earlier layout remain; refilled only
			// when values are drawn.
			group.positions.clear();
			if (drawValues) {
				g.setColor(Colors.DARK_GREEN);
				for (double value : group.values) {
					int pointPos = translatedPos(value, groupMin, groupMax, getHeight() - 2 * getVerticalMargin());
					g.fillOval(groupStartX + groupWidth / 2 - 2, pointPos - 2, 4, 4);
					// The 8×8 hit area is centered on the 4-pixel dot, making it easier to click.
					group.positions.add(new Rectangle(groupStartX + groupWidth / 2 - 4, pointPos - 4, 8, 8));
				}
			}
		}

	}

	/**
	 * Clamps the value into [min, max], then scales it from the bottom margin up. With min 0, max
	 * 10, height 400, margin 50 and graphHeight 300, the value 5 maps to 400 - 50 - 150 = 200.
	 */
	private int translatedPos(double value, double min, double max, double graphHeight) {
		double region = max - min;
		value = Math.max(value, min);
		value = Math.min(value, max);

		value = value - min;

		return getHeight() - getVerticalMargin() - (int) (graphHeight * value / region);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Closes any open popup before a new one may be shown.
		hidePopup();
		
		if (SwingTools.isRightClick(e)) {
			JPopupMenu menu = new JPopupMenu();
			menu.add(Graph.createExportAction(me));
			menu.show(this, e.getX(), e.getY());
		}

		else if (SwingUtilities.isLeftMouseButton(e)) {
			for (DataGroup g : dataGroups) {
				for (int i = 0; i < g.positions.size(); i++) {
					// Index i in positions matches values and names because all three follow the
					// same order; the first hit shows its popup and ends handling.
					if (g.positions.get(i).contains(e.getPoint())) {

						JPanel content = new JPanel();
						content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
						
						double value = g.values.get(i);
						if (g.names != null) {
							content.add(SwingTools.createLeftAlignedLine(new JLabel(g.names.get(i))));
						}
						content.add(SwingTools.createLeftAlignedLine(new JLabel(NF.format(value))));
						
						showPopup(e, content);
						return;
					}
				}
			}

		}
	}

	/**
	 * The title is drawn centered in the top margin on the next paint.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
