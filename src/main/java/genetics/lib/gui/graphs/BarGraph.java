/*
 * Draws a bar chart: addValue appends named bars and tracks the largest value, and each paint
 * draws background, axes, bars with labels, then the custom reference lines, so later layers cover
 * earlier ones. Geometry is fixed in pixels: 35 px side margins, 25 px above and below, plus
 * another 25 px at the bottom when labels alternate heights. Painting stores each bar's column
 * rectangle, which mouseClicked hit-tests to show a popup with the bar's name and value; a right
 * click shows an export menu instead.
 */
package genetics.lib.gui.graphs;

import genetics.apps.visualization.viewer.gui.graphs.Graph;
import genetics.lib.gui.SwingTools;
import genetics.lib.tools.Colors;
import genetics.lib.tools.Pair;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.SwingUtilities;

public class BarGraph extends BaseGraph {

    /**
     * Bar data plus the rectangle last painted for it; a value of -1 marks an undetermined bar,
     * drawn gray at full scale with a question mark.
     */
    public class BarValue {
        private final String name;
        private final double value, maxPossibleValue;
        private final Color color;
        /**
         * Null until the bar is first painted; mouseClicked skips bars without one.
         */
        private Rectangle2D rectangle;

        public BarValue(String name, Color color, double value, double maxPossible) {
            this.name = name;
            this.value = value;
            this.maxPossibleValue = maxPossible;
            this.color = color;
        }

        public String getName() {
            return name;
        }
        public double getValue() {
            return value;
        }
        public double getMaxValue() {
            return maxPossibleValue;
        }
        public void setRectangle(Rectangle2D rectangle) {
            this.rectangle = rectangle;
        }
        public Rectangle2D getRectangle() {
            return rectangle;
        }
    }

    /**
     * Running maximum of added values, reset only by removeAllValues; it starts at 0, so negative
     * values never raise it.
     */
    private double maxValue = 0;
    private final List<BarValue> values = new ArrayList<>();
    /**
     * Optional cap on the scale; NaN means no cap.
     */
    private double hMax = Double.NaN;
    private boolean mixedHeightLabels = false, displayCount = false;
    private boolean drawLabels = true;
    private List<Pair<Double, Color>> verticalLines = new ArrayList<>();

    /**
     * Formats with at most two decimals, e.g. 3.14159 as 3.14.
     */
    private final DecimalFormat NF = new DecimalFormat("##.##");
    private Popup popup;
    private final BaseGraph me = this;

    @Override
    protected void drawGraph(Graphics canvas) {
        Graphics2D g = (Graphics2D) canvas;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING , RenderingHints.VALUE_ANTIALIAS_ON);

        drawBackground(g);
        drawScales(g);
        drawValues(g);
        drawCustomVerticals(g);
    }

    private void drawCustomVerticals(Graphics2D g) {
        double maxValue = getMax();
        
        Font font = g.getFont();
        g.setFont(font.deriveFont(10f));
        FontMetrics metrics = g.getFontMetrics();

        // Lines use the bars' scale, so a line at value v sits v/getMax() of the plot height above
        // the baseline; its label is right-aligned just left of the axis at x = 35.
        int height = getHeight() - 50 - (mixedHeightLabels ? 25 : 0);
        for(Pair<Double, Color> customVertical : verticalLines) {
            int barHeight = (int)(height * (customVertical.a / maxValue));
            
            String label = NF.format(customVertical.a);

            g.setColor(Color.black);
            g.drawString(label, 35 - metrics.stringWidth(label) - 2, getHeight()- barHeight - 25 + metrics.getHeight()/3);

            g.setColor(customVertical.b);
            g.drawLine(35, getHeight() - barHeight - 25, 
                       getWidth() - 35, getHeight() - barHeight - 25);
        }

        g.setFont(font);
    }

    /**
     * Scale maximum: the largest value, at least 1, then lowered to hMax if set. E.g. largest 0.4
     * gives 1, so small bars stay short; largest 8 with hMax 5 gives 5.
     */
    private double getMax() {
        double maxValue = Math.max(1, this.maxValue);

        if(!Double.isNaN(hMax)) {
            maxValue = Math.min(hMax, maxValue);
        }

        return maxValue;
    }

    private void drawValues(Graphics2D g) {
        if(values.size() == 0) return;
        
        int height = getHeight() - 50 - (mixedHeightLabels ? 25 : 0);

        g.setColor(Color.black);
        // Each bar gets an equal slot of the width between the 35 px margins, padded 10% on each
        // side, e.g. width 470 and 4 bars give 100 px slots with 80 px bars starting 10 px into
        // the slot.
        double barWidth = getWidth() - 70;
        barWidth /= values.size();
        int barMargin = (int)(barWidth * 0.1);
        int baseLine = getHeight() - 25 - (mixedHeightLabels ? 25 : 0);

        FontMetrics metrics = g.getFontMetrics();
        double maxValue = getMax();

        Font font = g.getFont();

        // Widest label over all bars, used below to shrink every label by one factor so all of
        // them fit their slot.
        int maxLabelSize = 0;
        for(int i = 0; i < values.size(); i++) {
            BarValue value = values.get(i);
            
            int nameWidth = metrics.stringWidth(value.getName());
            maxLabelSize = Math.max(maxLabelSize, nameWidth);
        }
        
        for(int i = 0; i < values.size(); i++) {
            
            BarValue value = values.get(i);
            double currentValue = value.getValue();

            boolean undetermined = false;
            Color barColor = Color.black;
            if(currentValue == -1) {
                barColor = Color.gray;
                currentValue = maxValue;
                undetermined = true;
            } else if(value.color != null) {
                barColor = value.color;
            }
            
            g.setColor(barColor);
            int barHeight = (int)(height * (currentValue / maxValue));

            int x = (int) (35 + (barWidth * i));

            int barLeft = x + barMargin;
            
            int barRight;
            // Slots narrower than 10 px round the margin to 0; the bar then fills its whole slot
            // up to the next slot's start.
            if(barMargin == 0) {
                barRight = (int)(35 + (barWidth * (i+1)));
            } else {                
                barRight = (int)(barLeft + (barWidth - (barMargin * 2)));
            }
            g.fillRect(barLeft, baseLine - barHeight, barRight - barLeft, barHeight);

            // The hit area spans the bar's whole column from the top line, not just the filled
            // part, so a click above a short bar still selects it.
            value.setRectangle(new Rectangle2D.Double(barLeft, 25, barRight - barLeft, baseLine));

            // Text sits at the bar's vertical middle but never below the baseline.
            int barTextHeight = Math.min(baseLine, baseLine - (barHeight / 2) + metrics.getHeight()/2);
            if(undetermined) {
                g.setColor(Color.WHITE);
                g.setFont(font.deriveFont(Font.BOLD));
                g.drawString("?", (barLeft + barRight)/2 - metrics.stringWidth("?") / 2, barTextHeight);
            } else if(displayCount) {
                g.setColor(Colors.getShadowColor(barColor));
                g.setFont(font.deriveFont(Font.BOLD));

                String number = NF.format(value.value);
                g.drawString(number, (barLeft + barRight)/2 - metrics.stringWidth(number) / 2, barTextHeight);
            }

            if(undetermined) {
                g.setColor(Color.gray);
            } else {
                g.setColor(Color.black);
            }

            if(drawLabels) {
                if(maxLabelSize > barWidth) {
                    // Scales the font by slot width over widest label, e.g. 12 pt with widest 150
                    // px and slot 100 px gives 8 pt; the original font is restored after the
                    // label.
                    Font tempFont = font.deriveFont((float)(font.getSize2D() * barWidth / maxLabelSize));
                    g.setFont(tempFont);
                }

                FontMetrics metrics2 = g.getFontMetrics();
                int nameWidth = metrics2.stringWidth(value.getName());

                int labelHeights = getHeight() - 12 + metrics2.getHeight()/2;
                // With mixed heights, even-indexed labels are raised 25 px so neighbouring labels
                // alternate rows and overlap less.
                if(mixedHeightLabels && (i % 2) == 0) {
                    labelHeights -= 25;
                }

                g.drawString(value.getName(), (int) (x+barWidth/2.0 - nameWidth/2), labelHeights);
                g.setFont(font);
            }
        }
    }

    private void drawScales(Graphics2D g) {
        g.setColor(Color.darkGray);
        int baseLine = getHeight() - 25 - (mixedHeightLabels ? 25 : 0);
        int topLine = 25;

        g.drawLine(35, baseLine, getWidth() - 35, baseLine);

        // The gray middle guide is drawn only when no custom lines are set.
        if(verticalLines.size() == 0) {
            drawVerticalLine(g, baseLine, topLine);        
        }

        g.setColor(Color.darkGray);
        g.drawLine(35, baseLine, 35, topLine);
        g.drawLine(getWidth() - 35, baseLine, 
                    getWidth() - 35, topLine);
    
        FontMetrics metrics = g.getFontMetrics();

        // The top label uses the same scale maximum as the bars, floored at 1 and capped by
        // hMax.
        double tempMax = getMax();
        if(!Double.isNaN(hMax)) {
            tempMax = Math.min(tempMax, hMax);
        }
        String max = NF.format(tempMax);
        // The top label is centred on the left axis but clamped to x ≥ 0 so a wide number isn't
        // cut off.
        int maxX = Math.max(0, 35 - metrics.stringWidth(max)/2);
        g.drawString(max, maxX, 12 + metrics.getHeight()/2);

        String min = "0";
        int minX = Math.max(0, 17 - metrics.stringWidth("0")/2);
        g.drawString("0", minX, getHeight() - 25 + 12 - metrics.getHeight()/2 - (mixedHeightLabels ? 25 : 0));
    }

    private void drawVerticalLine(Graphics2D g, int baseLine, int topLine) {
        g.setColor(Color.lightGray);
        int midLine = (baseLine + topLine)/2;
        
        g.drawLine(35, midLine, getWidth() - 35, midLine);
    }

    /**
     * Updates the running maximum and repaints, so the scale follows on the next paint.
     */
    public void addValue(String name, Color color, double value, double max) {
        values.add(new BarValue(name, color, value, max));
        maxValue = Math.max(maxValue, value);
        repaint();
    }

    public void addValue(String name, double value, double max) {
        addValue(name, null, value, max);
    }

    public void removeAllValues() {
        values.clear();
        maxValue = 0;
        repaint();
    }

    /**
     * This and the setters below only store the option; it shows on the next repaint.
     */
    public void setVerticalMax(double hMax) {
        this.hMax = hMax;
    }
    
    public void setMixedHeightLabels(boolean mixedHeight) {
        this.mixedHeightLabels = mixedHeight;
    }

    public void setShowCounts(boolean displayCount) {
        this.displayCount = displayCount;
    }

    public void addVerticalLine(double value, Color color) {
        verticalLines.add(new Pair<>(value, color));
    }

    public void clearVerticalLines() {
        verticalLines.clear();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Any open popup is closed first, so at most one is shown at a time.
        hidePopup();
        if(SwingTools.isRightClick(e)) {
            JPopupMenu menu = new JPopupMenu();
            menu.add(Graph.createExportAction(me));
            menu.show(this, e.getX(), e.getY());
        } else if(SwingUtilities.isLeftMouseButton(e)) {
            // Uses the rectangles from the last paint and shows only the first bar containing the
            // click.
            for(BarValue value : values) {
                if(value.getRectangle() == null) continue;
                if(value.getRectangle().contains(e.getPoint())) {
                    JPanel content = new JPanel();
                    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

                    content.add(SwingTools.createLeftAlignedLine(new JLabel(value.getName())));
                    content.add(SwingTools.createLeftAlignedLine(new JLabel(NF.format(value.getValue()))));

                    showPopup(e, content);
                    break;
                }
            }
        }
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }
}
