package genetics.lib.tools.report.html.coverage;

import genetics.lib.tools.coverage.TranscriptCoverage;

import java.awt.Dimension;

/**
 * Bar graph of the minimum coverage of each exon of a transcript.
 */
public class MinCoverageGraph extends ExonCoverageGraph {

	/**
	 * Width of one exon and height of the graph when the size is fixed.
	 */
	private static final int EXON_WIDTH = 150;
	private static final int HEIGHT = 250;

	public MinCoverageGraph(TranscriptCoverage coverage) {
		super(coverage, null, null);
		setSizeFixed(true);
	}

	@Override
	protected int getExonValue(int exon) {
		return coverage.getMinExonCoverage(exon);
	}

	/**
	 * With a fixed size the graph asks for a width of 150 pixels per exon; otherwise it takes the
	 * size it is given.
	 */
	public void setSizeFixed(boolean fixed) {
		if (fixed) {
			setPreferredSize(new Dimension(coverage.getExons() * EXON_WIDTH, HEIGHT));
		} else {
			setPreferredSize(null);
		}
	}
}
