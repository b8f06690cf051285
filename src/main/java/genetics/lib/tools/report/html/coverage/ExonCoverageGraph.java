package genetics.lib.tools.report.html.coverage;

import genetics.lib.gui.graphs.BarGraph;
import genetics.lib.tools.Colors;
import genetics.lib.tools.coverage.TranscriptCoverage;

import java.awt.Color;

/**
 * Bar graph of the average coverage of each exon of a transcript, in transcript order. Exons
 * below the minimum coverage get their own color, and the minimum is drawn as a line.
 */
public class ExonCoverageGraph extends BarGraph {

	private static final Color DEFAULT_COLOR = Colors.BLUEISH_GREEN;
	private static final Color DEFAULT_LOW_COLOR = Color.red;

	protected final TranscriptCoverage coverage;
	private final Color color;
	private final Color lowColor;
	protected int minCoverage = 0;

	/**
	 * @param coverage calculated coverage of the transcript
	 * @param color color of the bars, null for the default
	 * @param lowColor color of the bars below the minimum coverage, null for the default
	 */
	public ExonCoverageGraph(TranscriptCoverage coverage, Color color, Color lowColor) {
		this.coverage = coverage;
		this.color = color == null ? DEFAULT_COLOR : color;
		this.lowColor = lowColor == null ? DEFAULT_LOW_COLOR : lowColor;
		updateValues();
	}

	/**
	 * Sets the minimum coverage the exons should reach; 0 draws no line.
	 */
	public void setMinCoverage(int minCoverage) {
		this.minCoverage = minCoverage;
		updateValues();
	}

	/**
	 * @param exon index of the exon in the transcript
	 * @return value of the bar of the exon
	 */
	protected int getExonValue(int exon) {
		return coverage.getMediumExonCoverage(exon);
	}

	private void updateValues() {
		removeAllValues();
		clearVerticalLines();
		for (int i = 0; i < coverage.getExons(); i++) {
			// Reverse transcripts are read from the last exon, so exon 1 is always the first one
			// transcribed.
			int exon = coverage.isReverse() ? coverage.getExons() - i - 1 : i;
			int value = getExonValue(exon);
			addValue("" + (i + 1), value < minCoverage ? lowColor : color, value, coverage.getMaxCoverage());
		}
		if (minCoverage > 0) {
			addVerticalLine(minCoverage, lowColor);
		}
	}
}
