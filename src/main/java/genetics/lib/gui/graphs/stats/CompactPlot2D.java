/*
 * Draws named groups of points side by side, each in its own horizontal slot, so groups with
 * far-apart X ranges still sit next to each other. Callers add a group by name and then its
 * points. Each point also widens the inherited Y bounds, while X bounds are left alone and the
 * constructor switches off the X labels. On each paint, drawData sorts the groups by smallest X
 * and sizes each slot by the group's X span or its log. It then plots the points, and a second
 * pass draws the optional average or median line, the group name and a dashed divider.
 */
package genetics.lib.gui.graphs.stats;

import genetics.lib.algos.statistics.DoubleListStats;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class CompactPlot2D extends Plot2D {
	
	public static enum AverageLines {
		Average("Average"), Median("Median"), None("None");
		
		private AverageLines(String name) {
			this.name = name;
		}
		
		private final String name;
		
		public String toString() {
			return name;
		}
	}
	
	private static class DataPoint {
		final double x;
		final double y;
		
		final Color color;
		
		DataPoint(double x, double y, Color color) {
			this.x = x;
			this.y = y;
			
			this.color = color;
		}
	}
	
	/**
	 * Points of one group with running X and Y extremes; the opposite sentinels let the first
	 * point set both bounds of each axis.
	 */
	private static class DataGroup {
		final String name;
		final List<DataPoint> points = new ArrayList<>();
		
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		
		DataGroup(String name) {
			this.name = name;
		}
		
		void addPoint(DataPoint point) {
			points.add(point);
		
			maxX = Math.max(point.x, maxX);
			minX = Math.min(point.x, minX);
			maxY = Math.max(point.y, maxY);
			minY = Math.min(point.y, minY);
		}
		
		double getWidth() {
			return maxX - minX;
		}
		
		// Get a value representing the beginning of this group along the X axis
		double getStart() {
			return minX;
		}
	}
	
	private AverageLines drawGroupAverage = AverageLines.None;
	private boolean logGroupSize = false;

	public CompactPlot2D() {
		drawXAxis = false;
	}
	
	private final static int pointSize = 3;
	
	private final Map<String, DataGroup> data = new HashMap<>();
	
	/**
	 * Slot weight is the X span, or in log mode its natural log clamped at 0. A span of 100 weighs
	 * about 4.6, and spans of 1 or less weigh 0.
	 */
	private double getConvertedGroupWidth(DataGroup group) {
		double tempWidth;
		if (logGroupSize) {
			tempWidth = Math.log(group.getWidth());
			tempWidth = Math.max(0, tempWidth);
		} else {
			tempWidth = group.getWidth();
		}
		return tempWidth;
	}
	
	@Override
	protected void drawData(Graphics g, double width, double height, double minY, double maxY, double minX) {
		// Sorted by smallest X because the HashMap has no order; slots are laid out left to right
		// in this order.
		List<DataGroup> groups = new ArrayList<>(data.values());
		Collections.sort(groups, new Comparator<DataGroup>() {

			@Override
			public int compare(DataGroup o1, DataGroup o2) {
				return Double.compare(o1.getStart(), o2.getStart());
			}
		});
		
		double totalWidth = 0;
		for (DataGroup group : groups) {
			totalWidth += getConvertedGroupWidth(group);
		}
		
		int graphHeight = getHeight() - 2 * getVerticalMargin();
		
		height = maxY - minY;
		
		Graphics2D g2d = (Graphics2D)g;
		
		Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{4, 3}, 0);
        Stroke defaultStroke = new BasicStroke(pointSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{1, 0}, 0);
		
		// Actually draw all points
		int pos = 35;
		// Slots start 35 px from the left and share getWidth() - 70 px. With the demo's spans of
		// 10, 600 and 0 in a 710 px panel, slots get (int)(10/610*640) = 10, (int)(600/610*640) =
		// 629 and 0 px.
		for (DataGroup group : groups) {
			int groupWidth = (int) (getConvertedGroupWidth(group) / totalWidth * (getWidth() - 70));
			
			long total = 0;
			for (DataPoint point : group.points) {
				
				g2d.setColor(point.color);
				
				double newX = point.x - group.getStart();
				
				double yTemp = Plot2D.normalizeY(point.y, minY, maxY);
				
				// Offset from the group's smallest X, scaled to the slot. For a single-point group
				// 0/0 is NaN, which the int cast turns into 0, so the point sits at the slot's
				// left edge.
				int realX = pos + (int) (newX / group.getWidth() * groupWidth);
				
				// Y is clamped by normalizeY and flipped so larger values sit higher above the
				// bottom margin.
				int y = (int) (getHeight() - getVerticalMargin() - yTemp / height * graphHeight);
				
				g.fillOval(realX - pointSize, y - pointSize, 2 * pointSize, 2 * pointSize);
			}
			
			pos += groupWidth;
		}
		
		// Annotate all groups
		pos = 35;
		// Recomputes the same slot widths so lines and labels match the points, and draws them
		// after all points so they lie on top.
		for (DataGroup group : groups) {
			int groupWidth = (int) (getConvertedGroupWidth(group) / totalWidth * (getWidth() - 70));

			if (drawGroupAverage != AverageLines.None) {
				double value = getTendencyLine(group);
				g2d.setColor(Color.BLUE);
		        // Reset for each group because the divider below leaves the dashed stroke set.
		        g2d.setStroke(defaultStroke);
		        
		        double yTemp = Plot2D.normalizeY(value, minY, maxY);
				int y = (int) (getHeight() - getVerticalMargin() - yTemp / height * graphHeight);
				g.drawLine(pos, y, pos + groupWidth, y);
			}
			
			int nameWidth = g.getFontMetrics().stringWidth(group.name);
			g2d.setColor(Color.BLACK);
			g.drawString(group.name, pos + groupWidth / 2 - nameWidth / 2, getVerticalMargin());
			
			pos += groupWidth;
			
			// Draw the partition and move on
			if (pos != 35) {
		        // Divider on the slot's right edge; it is skipped only while pos is still 35,
		        // which happens when the leading slots have zero width.
		        g2d.setColor(Color.LIGHT_GRAY);
		        
		        g2d.setStroke(dashed);
		        
		        g2d.drawLine(pos, getVerticalMargin(), pos, getHeight() - getVerticalMargin());
			}
		}
	}
	
	/**
	 * The average sums finite Y values only, so a group with none yields 0/0 = NaN. The median
	 * covers every Y value through DoubleListStats.
	 */
	private double getTendencyLine(DataGroup group) {
		if (drawGroupAverage == AverageLines.Average) {
			double total = 0;
			int count = 0;
			for (DataPoint point : group.points) {
				if (Double.isFinite(point.y)) {
					total += point.y;
					count++;
				}
			}
			return total / count;
		} else if (drawGroupAverage == AverageLines.Median) {
			double[] values = new double[group.points.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = group.points.get(i).y;
			}
						
			DoubleListStats stats = new DoubleListStats(values);
			return stats.getMedian();
		}
		return 0;
	}
	
	/**
	 * Reusing a name replaces that group with an empty one.
	 */
	public void addDataGroup(String name) {
		data.put(name, new DataGroup(name));
	}
	
	/**
	 * Throws for a name not added first. Only Y bounds are tracked, because X is laid out per
	 * group.
	 */
	public void addDataPoint(String groupName, double x, double y, Color color) {
		DataGroup group = data.get(groupName);
		if (group == null)
			throw new RuntimeException(groupName + " does not exist");
		
		group.addPoint(new DataPoint(x, y, color));
		
		minYCalculated = Math.min(y, minYCalculated);
		maxYCalculated = Math.max(y, maxYCalculated);
	}
		
	/**
	 * Sets which tendency line (average, median or none) to draw for each group
	 * 
	 * @param drawGroupAverage
	 */
	public void drawGroupAverage(AverageLines drawGroupAverage) {
		this.drawGroupAverage = drawGroupAverage;
		repaint();
	}
	
	/**
	 * If log of the group width should be displayed
	 * 
	 * @param log
	 */
	public void setLogGroupSize(boolean log) {
		logGroupSize = log;
	}
	
	@Override
	public void clear() {
		// Drops all groups too, so names must be added again before new points.
		super.clear();
		data.clear();
	}
	
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setSize(200, 200);
		
		CompactPlot2D plot = new CompactPlot2D();
		
		plot.addDataGroup("Test 1");
		plot.addDataPoint("Test 1", 10, 100, Color.black);
		plot.addDataPoint("Test 1", 20, -1, Color.black);
		
		plot.addDataGroup("Test 2");
		plot.addDataPoint("Test 2", 1000, 20, Color.red);
		plot.addDataPoint("Test 2", 1200, 30, Color.red);
		plot.addDataPoint("Test 2", 1500, 10, Color.red);
		plot.addDataPoint("Test 2", 1600, 100, Color.red);
		
		plot.addDataGroup("Test 3");
		plot.addDataPoint("Test 3", 1000, 0, Color.blue);
		
		frame.add(plot);
		frame.setVisible(true);
	}
}
