/*
 * Draws each data group of the inherited NumberGraph as a line, optionally filled down to the
 * baseline, with a tooltip for the position under the mouse. When the plot area gives fewer than 2
 * px per x unit, points are placed every 2 px and each combines a bin of data using the chosen
 * BinningType; otherwise each data index gets its own point. drawGraph paints the groups in order,
 * then shows a per-point tooltip for a single group or a combined box for several. mouseMovedTo
 * stores the pointer x and repaints.
 */
package genetics.lib.gui.graphs;

import genetics.lib.tools.Colors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.text.DecimalFormat;

public class LineGraph extends NumberGraph {

    /**
     * How a run of consecutive data entries becomes one plotted value.
     */
    public enum BinningType {Maximum, Average, Total}

    private static final int MIN_POINT_SIZE = 2;
    private static final int POINT_RADIUS = 6;
    
    private boolean fillLower = true;
    private int windowSize = 1;
    /**
     * Last pointer x in component pixels, -1 before any mouse move.
     */
    private int mousePosition = -1;
    private boolean showMouseTooltip = true, showLeftRightPercentage = false;
    private BinningType binning = BinningType.Maximum;
    private final DecimalFormat formatPercentage = new DecimalFormat("##.##%");
    

    /**
     * Each bin function reads indices floor(start) up to ceil(start+binSize)-1, stopping at the
     * array end, e.g. start 4.004 and size 4.004 read indices 4 to 8.
     */
    private double getBinValue(double[] data, double start, double binSize) {
        if(binning == BinningType.Average) {
            return getBinAverageValue(data, start, binSize);
        } else if(binning == BinningType.Maximum) {
            return getBinMaxValue(data, start, binSize);
        } else {
            return getBinTotalValue(data, start, binSize);
        }   
    }

    private double getBinAverageValue(double[] data, double start, double binSize) {
        double value = 0;
        int index = (int)Math.floor(start), end = (int)Math.ceil(start+binSize);

        for(int loop = index; loop < end && loop < data.length; loop++) {
            value += data[loop];
        }

        // Divides by the full span even when the array ends early, so a truncated last bin
        // averages lower.
        return value / (end-index);
    }

    private double getBinMaxValue(double[] data, double start, double binSize) {
        // Starts at 0, so a bin holding only negative values yields 0.
        double value = 0;
        int index = (int)Math.floor(start), end = (int)Math.ceil(start+binSize);

        for(int loop = index; loop < end && loop < data.length; loop++) {
            value = Math.max(value, data[loop]);
        }

        return value;
    }

    private double getBinTotalValue(double[] data, double start, double binSize) {
        double value = 0;
        int index = (int)Math.floor(start), end = (int)Math.ceil(start+binSize);

        for(int loop = index; loop < end && loop < data.length; loop++) {
            value += data[loop];
        }

        return value;
    }

    @Override
    protected void drawGraph(Graphics canvas) {
        Graphics2D g = (Graphics2D) canvas;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING , RenderingHints.VALUE_ANTIALIAS_ON);

        drawBackground(g);        
        paintScales(g);
        
        for(int i = 0; i < getGroupCount(); i++) {
            drawGroup(g, getGroup(i));
        }

        if(showMouseTooltip && mousePosition >= horizontalMargin && mousePosition < getWidth() - horizontalMargin && getGroupCount() > 1) {
            drawGroupedTooltip(g);
        }
    }

    private double getDrawingAreaWidth() {
        return getWidth() - 2 * horizontalMargin;
    }

    private boolean isScaledGraph() {
        // True when the plot area gives fewer than 2 px per x unit; the graph then bins data into
        // 2 px steps.
        return getDrawingAreaWidth() / 2 < xMax;
    }

    private double getStep() {
        if(isScaledGraph()) {
            return 2;
        } else {
            return getDrawingAreaWidth() / xMax;
        }
    }

    private double getMaxBins(NumberGraph.DataGroup group) {
        if(isScaledGraph()) {
            return getDrawingAreaWidth() / 2;
        } else {
            return group.data.length;
        }
    }

    /**
     * E.g. a 500 px area with xMax 1000 gives step 2, 250 bins and bin size 4 (1001/250 when
     * zero-based, as 0..xMax holds xMax+1 entries); with xMax 100, step is 5 and each data entry
     * is a point combining windowSize entries.
     */
    private double getBinSize(double maxBins) {
        if(isScaledGraph()) {
            return (zeroBased ? xMax+1 : xMax)/maxBins;
        } else {
            return 1;
        }
    }

    private double getWindowSize(double binSize) {
        if(isScaledGraph()) {
            return binSize;
        } else {
            return windowSize;
        }
    }

    private void drawGroup(Graphics2D g, NumberGraph.DataGroup group) {
        double step = getStep();
        double maxBins = getMaxBins(group);
        double binSize = getBinSize(maxBins);
        double window = getWindowSize(binSize);
        double startPointX = horizontalMargin;
        
        int height = getGraphHeight();
        int baseLine = getBaseLine();

        Color lighter = Colors.createLighterColor(Colors.createLighterColor(group.color));

        int lastH = -1;
        
        Stroke originalStroke = g.getStroke();
        for(int i = 0; i < maxBins; i++) {
            double value = getBinValue(group.data, i * binSize, window);
            // yMax grows to fit any larger bin; the rest of this pass already uses the new
            // maximum, and repaint redraws the earlier points at the same scale.
            if(value > yMax) {
                yMax = value;
                repaint();
            }
            
            double adaptedYMax = yMax;
            // Log scale maps the value and the maximum through ln floored at 0, so values up to 1,
            // including 0 whose log is negative infinity, sit on the baseline.
            if(logScale) {
                value = Math.max(0, Math.log(value));
                adaptedYMax = Math.max(0, Math.log(adaptedYMax));
            }            

            int h = (int)(baseLine - ((value / adaptedYMax) * height));

            // Each segment joins the previous point, one step to the left, to the current one; the
            // first point only records its height, using -1 in lastH as a sentinel.
            int endX = (int)startPointX+1;
            int startX = (int)(startPointX - step + 1);

            int endY = h;
            int startY = lastH;

            if(lastH != -1) {
                // The fill is a quadrilateral from the segment down to the baseline in a
                // twice-lightened group colour; without fill the line is drawn 3 px thick instead.
                if(fillLower) {
                    g.setColor(lighter);
                    g.fillPolygon(new int[]{endX, startX, startX, endX},new int[]{endY, startY, baseLine, baseLine}, 4);
                } else {
                    g.setStroke(new BasicStroke(3));
                }

                g.setColor(group.color);
                g.drawLine(endX, endY, startX, startY);
            }

            lastH = h;
            startPointX += step;
        }        

        // The single-group tooltip is drawn here because it needs this group's bin layout;
        // drawGraph handles the case of several groups.
        if(showMouseTooltip && mousePosition >= horizontalMargin && mousePosition < getWidth() - horizontalMargin && getGroupCount() == 1) {
            drawTooltip(g, group, binSize, window, maxBins, step);
        }

        g.setStroke(originalStroke);
    }

    private int getGraphHeight() {
        return getHeight() - getTopMargin() - getBottomMargin();
    }

    private int getBaseLine() {
        return getHeight() - getBottomMargin();
    }

    private void drawGroupedTooltip(Graphics2D g) {
        double maxBins = getMaxBins(getGroup(0));
        double step = getStep();
        double binSize = getBinSize(maxBins);
        double window = getWindowSize(binSize);
        // Maps the pointer to its bin, e.g. a 500 px area with 250 bins and the pointer 101 px in
        // gives 0.202 × 250 = 50.5, so bin 50, drawn at margin + 100.
        int binId = (int) (((mousePosition - horizontalMargin) / getDrawingAreaWidth()) * maxBins);

        int x = (int) (horizontalMargin + binId*step);
        
        double[] values = new double[getGroupCount()];
        double averageValue = 0;
        
        for(int i = 0; i < values.length; i++) {
            values[i] = getBinValue(getGroup(i).data, binId * binSize, window);
            averageValue += values[i];
        }
        averageValue /= values.length;

        FontMetrics metrics = g.getFontMetrics();
        
        String[] lines = new String[values.length+1];
        // The first line gives the x value at the bin start; each following line gives one group's
        // value in that group's colour.
        lines[0] = df.format(binId*binSize + xMin) + ":";

        int maxLineLength = metrics.stringWidth(lines[0]);
        for(int i = 1; i < lines.length; i++) {
            if(values.length > 1) {
                lines[i] = getGroup(i - 1).name + ": ";
            }

            lines[i] += getValueAsString(values[i - 1]);
            maxLineLength = Math.max(maxLineLength, metrics.stringWidth(lines[i]));
        }

        // The box is anchored at the average of the groups' values; if it would reach above the
        // component, it moves down by its own height plus 7 px.
        int y = (int) (getBaseLine() - ((averageValue / yMax) * getGraphHeight()));

        if(y -7-metrics.getHeight()*lines.length < 0) {
            y += 7+metrics.getHeight()*lines.length;
        }
        
        g.setColor(Color.white);        
        g.fillRect(x-3, y-7 - metrics.getHeight()*lines.length, 
                   maxLineLength+15, metrics.getHeight()*lines.length+2);

        g.setColor(Color.black);
        g.drawRect(x-3, y-7 - metrics.getHeight()*lines.length, 
                   maxLineLength+15, metrics.getHeight()*lines.length+2);        
        
        g.setFont(g.getFont().deriveFont(Font.BOLD));
        for(int i = 0; i < lines.length; i++) {
            if(i == 0) {
                g.setColor(Color.black);
            } else {                
                g.setColor(getGroup(i - 1).color);
            }
            
            g.drawString(lines[i], x, y-8-(lines.length - i - 1)*metrics.getHeight());
        }
    }

    private void drawTooltip(Graphics2D g, NumberGraph.DataGroup group, double binSize, double window, double maxBins, double step) {
        int binId = (int) (((mousePosition - horizontalMargin) / getDrawingAreaWidth()) * maxBins);

        int x = (int) (horizontalMargin + binId*step);
        
        double value = getBinValue(group.data, binId * binSize, window);
        

        g.setFont(g.getFont().deriveFont(Font.BOLD));
        FontMetrics metrics = g.getFontMetrics();

        double adaptedMax = yMax;
        double adaptedValue = value;
        if(logScale) {
            adaptedValue = Math.max(0, Math.log(value));
            adaptedMax = Math.max(0, Math.log(adaptedMax));
        }
        
        int y = (int) (getBaseLine() - ((adaptedValue / adaptedMax) * getGraphHeight()));

        g.setColor(group.color);
        g.fillRect(x-3, y-3, 6, 6);

        // Makes room for the extra line above the point, then clamps y so the box's top stays
        // inside the component.
        if(showLeftRightPercentage) y -= metrics.getHeight();

        y = Math.max(7+metrics.getHeight(), y);

        double total = 0;
        double left = 0;
        if(showLeftRightPercentage) {
            // Sums all data and the part before the bin start, e.g. a total of 200 with 50 on the
            // left shows 75% on the right.
            for(int i = 0; i < group.data.length; i++) {
                total += group.data[i];

                if(i < binId*binSize) left += group.data[i];
            }
        }
        
        String tooltip = null, tooltip2 = "";
        // With both axis labels set, the tooltip uses two labelled lines; otherwise it uses a
        // single x/y line.
        if(!getHorizontalLabel().isEmpty() && !getVerticalLabel().isEmpty()) {
            tooltip = getHorizontalLabel() + ": " + df.format(binId*binSize + xMin);
            tooltip2 = getVerticalLabel() + ": " + getValueAsString(value);
        } else {
            tooltip = df.format(binId*binSize + xMin) + "/" + getValueAsString(value);
        }
        String percentage = formatPercentage.format(1 - left/total) + " on the right";

        g.setColor(Color.white);
        int height = metrics.getHeight();
        int width = Math.max(metrics.stringWidth(tooltip), metrics.stringWidth(tooltip2));

        if(showLeftRightPercentage) {
            height += metrics.getHeight();

            width = Math.max(width, metrics.stringWidth(percentage));
        }

        // Shifts the box left when it would run past the right edge.
        if(x + width + 6 > getWidth()) x = getWidth() - width - 6;
        
        if(!tooltip2.isEmpty())  height += metrics.getHeight();

        g.fillRect(x-3, y-7 - metrics.getHeight(), 
                   width+6, height+2);

        g.setColor(Color.black);
        g.drawRect(x-3, y-7 - metrics.getHeight(), 
                   width+6, height+2);

        g.setColor(Color.black);
        g.drawString(tooltip, x, y-8);
        
        if(!tooltip2.isEmpty()) {
            y += metrics.getHeight();
            g.drawString(tooltip2, x, y-8);
        }

        if(showLeftRightPercentage) {                
            y += metrics.getHeight();
            g.drawString(percentage, x, y-8);
        }
    }

    @Override
    protected void mouseMovedTo(int x) {
        mousePosition = x;
        repaint();
    }

    public void setDrawFiller(boolean filler) {
        this.fillLower = filler;
    }

    /**
     * Used only when the graph isn't binned; binned graphs use the bin size as the window.
     */
    public void setWindowSize(int window) {
        this.windowSize = window;
    }

    public void drawMouseTooltip(boolean tooltip) {
        this.showMouseTooltip = tooltip;
    }

    public void setLeftRightPercentage(boolean leftRight) {
        this.showLeftRightPercentage = leftRight;
    }

    public void setBinningType(BinningType binning) {
        this.binning = binning;
    }
}
