/*
 * Scatter-plot panel that maps points into the area inside the margins supplied by BaseGraph.
 * addDataPoint widens automatically computed bounds, and any bound set manually (not NaN)
 * overrides them when drawGraph runs. drawGraph resolves the bounds and draws Y labels, axes, a
 * middle reference line and extra horizontal lines. It then calls the overridable drawData hook
 * and finally the optional binned tendency lines. finalizeGraph sorts points by X and is needed
 * before painting tendency lines, because binning walks the points in list order.
 */
package genetics.lib.gui.graphs.stats;

import genetics.lib.algos.statistics.DoubleListStats;
import genetics.lib.gui.graphs.BaseGraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Plot2D extends BaseGraph {

	/* Manual configuration */
	
	/**
	 * Bounds of plot. If not assigned their calculated values will be
	 * used instead
	 */
	private double minX = Double.NaN, maxX = Double.NaN, minY = Double.NaN, maxY = Double.NaN;
	
	/**
	 * When not NaN, the middle reference line and its label sit at this Y value instead of halfway
	 * between the bounds.
	 */
	private double fixedMiddle = Double.NaN;
	
	/* Calculated automatically as points are added */
	
	protected double minXCalculated = Double.MAX_VALUE, maxXCalculated = -Double.MAX_VALUE, minYCalculated = Double.MAX_VALUE, maxYCalculated = -Double.MAX_VALUE;
	
	protected boolean drawXAxis = true;
	
	private String title = "";
	
	/**
	 * Ordered by X alone, which is the key finalizeGraph sorts on.
	 */
	public class DataPoint implements Comparable<DataPoint> {
		double x, y;
		
		Color color;

		@Override
		public int compareTo(DataPoint o) {
			return Double.compare(this.x, o.x);
		}
	}
	
	private final static int pointSize = 3;
	
	private boolean yAxisPercentage = false;
	
	public void setYAxisPercentage(boolean yAxisPercentage) {
		this.yAxisPercentage = yAxisPercentage;
	}

	private final List<DataPoint> dataPoints = new ArrayList<>();
	
	private List<Double> horizontalLines = new ArrayList<>();
	private boolean drawHorinzontalLineLabels = false;
	
	/**
	 * Width along the X axis of each bin for which a tendency line is drawn
	 */
	private int tendencyBinSize = 0;
	
	/**
	 * Average or Median draws binned tendency lines over the points; None skips them.
	 */
	private CompactPlot2D.AverageLines tendencyType = CompactPlot2D.AverageLines.None;
	
	private final Stroke defaultStroke = new BasicStroke(pointSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{1, 0}, 0);
	
	/**
	 * Adds a data point
	 * 
	 * @param x
	 * @param y
	 * @param color
	 */
	public void addDataPoint(double x, double y, Color color) {
		DataPoint point = new DataPoint();
		point.x = x;
		point.y = y;
		point.color = color;
		
		dataPoints.add(point);
		
		// X bounds are padded by a tenth of the magnitude of x: x=200 gives 180..220 and x=-200
		// gives -220..-180, so the padding always points outward. x=0 gets no
		// padding.
		minXCalculated = Math.min(minXCalculated, x - Math.abs(x) / 10);
		maxXCalculated = Math.max(maxXCalculated, x + Math.abs(x) / 10);
		minYCalculated = Math.min(minYCalculated, y);
		maxYCalculated = Math.max(maxYCalculated, y);
	}
	
	public void finalizeGraph() {
		// drawTendencyLines assumes points arrive in increasing X, so this must run after the last
		// point is added.
		Collections.sort(dataPoints);
	}
	
	public void clear() {
		// Only points and computed bounds are reset; manual bounds, horizontal lines, title and
		// middle value stay.
		dataPoints.clear();
		
		minXCalculated = Double.MAX_VALUE;
		maxXCalculated = -Double.MAX_VALUE;
		minYCalculated = Double.MAX_VALUE;
		maxYCalculated = -Double.MAX_VALUE;
	}
	
	/**
	 * Sets the minimum value for the X axis, regardless of the lowest shown values
	 * 
	 * @param minX
	 */
	public void setMinX(double minX) {
		this.minX = minX;
	}
	
	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}
	
	public void setMinY(double minY) {
		this.minY = minY;
	}
	
	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}
	
	/**
	 * Set the title for the graph
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setHorizontalMiddle(double middle) {
		this.fixedMiddle = middle;
	}
	
	@Override
	protected void drawGraph(Graphics g) {
		drawBackground(g);
		
		// Local copies let unset (NaN) manual bounds fall back to the computed ones without
		// overwriting the fields.
		double minY = this.minY;
		double minX = this.minX;
		double maxY = this.maxY;
		double maxX = this.maxX;
		
		if (Double.isNaN(minX)) {
			minX = minXCalculated;
		}
		
		if (Double.isNaN(minY)) {
			minY = minYCalculated;
		}
		
		if (Double.isNaN(maxY)) {
			maxY = maxYCalculated;
		}
		
		if (Double.isNaN(maxX)) {
			maxX = maxXCalculated;
		}
		
		// Every pixel mapping divides by these ranges. Pixel y is getHeight() - vertical margin -
		// (value - minY) / height * graphHeight, so with bounds 0..100 and graphHeight 200, a
		// value of 25 sits 50 px above the bottom margin.
		double width = maxX - minX;
		double height = maxY - minY;

		int graphHeight = getHeight() - 2 * getVerticalMargin();
		
		// Labels
		g.setColor(Color.BLACK);
		Font font = g.getFont();
		
		// Get a smaller font
		g.setFont(font.deriveFont(11.f));
		FontMetrics metrics = g.getFontMetrics();
		
		// Y labels are right-aligned to x = 35 px, and the maximum uses the top margin as its
		// baseline.
		String maxYLabel = BoxPlot.getAxisNumber(maxY, yAxisPercentage);
		g.drawString(maxYLabel, 35 - metrics.stringWidth(maxYLabel), getVerticalMargin());
		
		String minYLabel = BoxPlot.getAxisNumber(minY, yAxisPercentage);
		g.drawString(minYLabel, 35 - metrics.stringWidth(minYLabel), getHeight() - 2 * getVerticalMargin() / 3);
		
		// By default the middle is the midpoint of the bounds, which always lands at half the
		// graph height. A fixed middle moves both the line and its label.
		int middle = (int) (getHeight() - getVerticalMargin() - ((minY + maxY) / 2 - minY) / height * graphHeight);
		String middleValue = BoxPlot.getAxisNumber((minY + maxY) / 2, yAxisPercentage);
		if (!Double.isNaN(fixedMiddle)) {
			middleValue = BoxPlot.getAxisNumber(fixedMiddle, yAxisPercentage);
			middle = (int) (getHeight() - getVerticalMargin() - (fixedMiddle - minY) / height * graphHeight);
		}
		
		// Shifted down by a quarter of the font height to sit roughly centered on the line.
		g.drawString(middleValue, 35 - metrics.stringWidth(middleValue) - 2, middle + metrics.getHeight() / 4);
		
		// Draw x axis labels
		if (drawXAxis) {
			// X labels never use the percentage flag and sit on the panel's bottom edge at the
			// left and right ends.
			String minXLabel = BoxPlot.getAxisNumber(minX, false);
			g.drawString(minXLabel, 35 - metrics.stringWidth(minXLabel) / 2, getHeight());
			
			String maxXLabel = BoxPlot.getAxisNumber(maxX, false);
			g.drawString(maxXLabel, getWidth() - metrics.stringWidth(maxXLabel) - 11, getHeight());
		}
		
		// Undo the smaller font
		g.setFont(font);
		
		g.drawLine(getHorizontalMargin(), getVerticalMargin(), getHorizontalMargin(), getHeight() - getVerticalMargin());
		
		g.drawLine(getHorizontalMargin(), getHeight() - getVerticalMargin(), getWidth() - getHorizontalMargin(), getHeight() - getVerticalMargin());

		// Middle reference line
		g.setColor(Color.gray);
		
		g.drawLine(getHorizontalMargin(), middle, getWidth() - getHorizontalMargin(), middle);
		
		// Extra lines are not clamped like points are, so values outside the bounds land outside
		// the plot area.
		for (Double d : horizontalLines) {
			double value = d;
			
			g.setColor(Color.lightGray);
			
			int line = (int) (getHeight() - getVerticalMargin() - (value - minY) / height * graphHeight);
			g.drawLine(getHorizontalMargin(), line, getWidth() - getHorizontalMargin(), line);
			
			if (drawHorinzontalLineLabels) {
				g.setColor(Color.black);
				
				// Get a smaller font
				Font font2 = g.getFont();
				g.setFont(font2.deriveFont(10.f));
				FontMetrics metrics2 = g.getFontMetrics();
				
				String label = BoxPlot.getAxisNumber(value, yAxisPercentage);
				g.drawString(label, 35 - metrics2.stringWidth(label) - 2, line + metrics2.getHeight() / 4);
				
				g.setFont(font2);
			}
		}
		
		// Hook that subclasses override; tendency lines are drawn over whatever it paints.
		drawData(g, width, height, minY, maxY, minX);
		
		if (tendencyType != CompactPlot2D.AverageLines.None) {
			drawTendencyLines((Graphics2D) g, width, height, minY, maxY, minX);
		}
	}
	
	/**
	 * X maps linearly from minX across the width between the margins and is not clamped; Y goes
	 * through normalizeY.
	 */
	protected void drawData(Graphics g, double width, double height, double minY, double maxY, double minX) {
		int graphWidth = getWidth() - 2 * getHorizontalMargin();
		int graphHeight = getHeight() - 2 * getVerticalMargin();
		
		for (DataPoint point : dataPoints) {
			double xTemp = point.x - minX;
			
			g.setColor(point.color);
			
			double yTemp = Plot2D.normalizeY(point.y, minY, maxY);

			int x = (int) (getHorizontalMargin() + xTemp / width * graphWidth);
			int y = (int) (getHeight() - getVerticalMargin() - yTemp / height * graphHeight);
	
			// Points outside the Y bounds are drawn as squares
			if (point.y < minY || point.y > maxY) {
				g.fillRect(x - pointSize, y - pointSize, 2 * pointSize, 2 * pointSize);
			} else {
				g.fillOval(x - pointSize, y - pointSize, 2 * pointSize, 2 * pointSize);
			}
		}
	}
	
	/**
	 * Draw the tendency line for each bin
	 * 
	 * @param g
	 * @param width
	 * @param height
	 * @param minY
	 * @param maxY
	 * @param minX
	 */
	private void drawTendencyLines(Graphics2D g, double width, double height, double minY, double maxY, double minX) {
		// Starts at 0, so the first bin covers 0..tendencyBinSize whatever the first point's X is.
		// A value of -1 marks that the next point must choose a new bin start.
		double binStart = 0;
		
		List<Double> values = new ArrayList<>();
		
		Stroke stroke = g.getStroke();
		
		g.setStroke(defaultStroke);
		
		// Example with bin size 10 and points at x 2, 5, 13, 15 and 27. x 13 closes bin 0..10 with
		// the Y values of 2 and 5, and its own Y seeds the next bin. x 15 sets the start to 10,
		// and x 27 closes 10..20 with 13 and 15. The single leftover value draws nothing.
		for (DataPoint point : dataPoints) {
			double xTemp = point.x - minX;
			
			// We have not started
			if (binStart == -1) {				
				// Rounds X down to a multiple of the bin size for positive X, so 1234 with size
				// 100 gives 1200. For negative X the remainder is negative, so -13 with size 10
				// gives -10.
				binStart = point.x - point.x % tendencyBinSize;
			} else if (point.x - binStart > tendencyBinSize) {
				drawBinLine(g, values, width, height, minY, maxY, binStart, binStart + tendencyBinSize, minX);
				
				// We need to wait for a good time to reevaluate the bin...
				binStart = -1;
			}
			
			if (Double.isFinite(point.y)) {
				values.add(point.y);
			}
		}
		
		// Flushes the last bin, then restores the stroke saved before the loop.
		drawBinLine(g, values, width, height, minY, maxY, binStart, binStart + tendencyBinSize, minX);
		
		g.setStroke(stroke);
	}
	
	/**
	 * Draw average line for values
	 * 
	 * @param g
	 * @param width
	 * @param height
	 * @param minY
	 * @param maxY
	 * @param start
	 * @param end
	 * @param minX
	 */
	private void drawBinLine(Graphics g, List<Double> values, double width, double height, double minY, double maxY, double start, double end, double minX) {
		// Bins with fewer than two values draw nothing, but the list is always cleared so the
		// caller can reuse it for the next bin.
		if (values.size() > 1) {
			int graphWidth = getWidth() - 2 * getHorizontalMargin();
			int graphHeight = getHeight() - 2 * getVerticalMargin();
			
			DoubleListStats stats = new DoubleListStats(values);
			
			double value;
			if (tendencyType == CompactPlot2D.AverageLines.Median) {
				value = stats.getMedian();
			} else {
				value = stats.getAverage();
			}

			double yTemp = Plot2D.normalizeY(value, minY, maxY);

			int y = (int) (getHeight() - getVerticalMargin() - yTemp / height * graphHeight);
			
			g.setColor(Color.BLUE);
			// The line spans the bin's X range, mapped like data points, at the statistic's
			// clamped Y.
			g.drawLine((int)(getHorizontalMargin() + (start - minX) / width * graphWidth), y, 
					(int)(getHorizontalMargin() + (end - minX) / width * graphWidth), y);
		}
		
		values.clear();
	}
	
	/**
	 * Clamps the value into [minY, maxY] and returns its offset from minY. With bounds 10..50, 70
	 * gives 40 and 5 gives 0. Callers divide by maxY - minY to get the vertical fraction.
	 */
	protected static double normalizeY(double pointValue, double minY, double maxY) {
		if (pointValue < minY) {
			pointValue = minY;
		} else if (pointValue > maxY) {
			pointValue = maxY;
		}
		
		return pointValue - minY;
	}
	
	public void addHorizontalLine(double line) {
		horizontalLines.add(line);
	}
	
	public void setDrawHorizontalLineLabels(boolean draw) {
		drawHorinzontalLineLabels = draw;
	}
	
	public void setTendencyBinSize(int binSize) {
		this.tendencyBinSize = binSize;
		
		repaint();
	}
	
	public void setAverageType(CompactPlot2D.AverageLines type) {
		tendencyType = type;
		
		repaint();
	}
}
