/*
 * Builds the HTML body of a coverage report for one transcript. It starts with an overview of
 * coverage statistics, then two exon graphs whose width grows with the exon count up to a cap,
 * then a per-exon detail table. All values come from the TranscriptCoverage given to the
 * constructor, and minCoverage is the read threshold applied to the graphs and to flag rows.
 * getCoverageTable is static, so it can build the same table outside a full report.
 */
package genetics.lib.tools.report.html;

import genetics.lib.data.genes.Transcript;
import genetics.lib.tools.coverage.TranscriptCoverage;
import genetics.lib.tools.report.html.coverage.AverageCoverageModel;
import genetics.lib.tools.report.html.coverage.ExonCoverageGraph;
import genetics.lib.tools.report.html.coverage.MinCoverageGraph;

import java.text.DecimalFormat;

/**
 * Reporter class to create a HTML report for coverage
 */
public class CoverageReport extends HTMLReport {

	private static final String TITLE = "Coverage report";
	
	private final TranscriptCoverage coverage;
	private final ReportPatient patient;
	private final int minCoverage;
	
	/**
	 * Upper bound in pixels for both graphs; the per-exon widths below scale them down for short
	 * transcripts.
	 */
	private static final int COVERAGE_GRAPH_WIDTH = 800;
	private static final int AVERAGE_MAX_EXON_WIDTH = 100;
	private static final int MIN_MAX_EXON_WIDTH = 150;
	/**
	 * Formats a fraction as a percentage with up to two decimals, e.g. 0.9512 becomes "95.12%".
	 */
	private static final DecimalFormat DF = new DecimalFormat("##.##%");
	
	
	/**
	 * 
	 * @param institute lab/institute
	 * @param projectName project
	 * @param coverage coverage data
	 * @param patient patient
	 * @param minCoverage minimum read coverage
	 */
	public CoverageReport(String institute, String projectName, TranscriptCoverage coverage, ReportPatient patient, int minCoverage) {
		super(TITLE, institute, projectName);
		this.coverage = coverage;
		this.patient = patient;
		this.minCoverage = minCoverage;
	}

	@Override
	protected String getContent() {
		StringBuilder html = new StringBuilder();
		html.append(createPatientInfo(patient));
		html.append(getOverview());
		html.append(getAverageCoverageGraph());
		html.append(getMinimalCoverageGraph());
		html.append(createSubtitle("Details"));
		html.append(getCoverageTable(coverage, -1, minCoverage));
		return html.toString();
	}

	private String getAverageCoverageGraph(){
		StringBuilder html = new StringBuilder();
		html.append(createSubtitle("Average exon coverage"));
		ExonCoverageGraph average = new ExonCoverageGraph(coverage, null, null);
		average.setMinCoverage(minCoverage);
		// Width is 100 pixels per exon, capped at 800. For example, 5 exons give 500, and 10 or
		// more give 800.
		int width = Math.min(COVERAGE_GRAPH_WIDTH, coverage.getExons()*AVERAGE_MAX_EXON_WIDTH);
		// Both graphs use 70% of the report's standard graph height.
		html.append(getEncodedImage(average, width, (int)(getGraphHeight()*0.7)));
		return html.toString();
	}
	
	private String getMinimalCoverageGraph(){
		StringBuilder html = new StringBuilder();
		html.append(createSubtitle("Minimum exon coverage"));
		MinCoverageGraph min =  new MinCoverageGraph(coverage);
		min.setMinCoverage(minCoverage);
		min.setSizeFixed(false);
		// This graph allows 150 pixels per exon, so it reaches the 800 cap sooner. For example, 5
		// exons give 750, and 6 give 800.
		int width = Math.min(COVERAGE_GRAPH_WIDTH, coverage.getExons()*MIN_MAX_EXON_WIDTH);
		html.append(getEncodedImage(min, width, (int)(getGraphHeight()*0.7)));
		return html.toString();
	}
	
	private String getOverview(){
		StringBuilder html = new StringBuilder();
		html.append(createSubtitle("Overview"));
		Transcript transcript = coverage.getTranscript();
		html.append("<b>Chromosome : </b>" + transcript.getGene().getChromosome().getName()+"<br>");
		html.append("<b>Gene : </b>" + transcript.getGene().getName()+"<br>");
		html.append("<b>Transcript : </b>" + transcript.getName());
		// The RefSeq ID is shown in parentheses only when the transcript has at least one.
		if (transcript.getRefSeqIDs().size() > 0){
			html.append("(" + transcript.getBestRefSeqID(transcript.getRefSeqIDs().size()) + ")");
		}
		html.append("<br>");
		html.append("<b>Minimum coverage : </b>"+coverage.getMinCoverage()+"<br>");
		html.append("<b>Maximum coverage : </b>"+coverage.getMaxCoverage()+"<br>");
		html.append("<b>Average coverage : </b>"+coverage.getMediumCoverage()+"<br>");
		html.append("<b>Minimum coverage : </b>"+minCoverage+"<br>");
		html.append("\t\t<table>\n");
		html.append("\t\t<tr>");
		// One column is written per coverage level. The header shows the level and the cell below
		// shows the transcript's covered fraction at that level as a percentage.
		for (int level=0;level<coverage.getMinCoverageLevels();level++) html.append("<th>"+coverage.getMinCoverageLevel(level)+"</th>");
		html.append("</tr>\n");
		html.append("\t\t\t<tr>");
		for (int level=0;level<coverage.getMinCoverageLevels();level++) html.append("<td>"+DF.format(coverage.getMinTranscriptCoverage(level))+"</td>");
		html.append("</tr>\n");
		html.append("\t\t</table>\n");
		return html.toString();
	}

	/**
	 * Creates a table with the coverage
	 * @param coverage coverage data
	 * @param required only exons with a minimum coverage below this value are reported, -1 for all exons
	 * @param minCov minimum read coverage
	 * @return String html table
	 */
	public static String getCoverageTable(TranscriptCoverage coverage, int required, int minCov){
		StringBuilder html = new StringBuilder();
		html.append("\t\t<table>\n");
		html.append("\t\t<tr><th>Exon</th><th>Coding</th><th>Average</th><th>Minimum</th><th>Maximum</th><th>Balance</th>");
		for (int i=0;i<coverage.getMinCoverageLevels();i++) html.append("<th>"+coverage.getMinCoverageLevel(i)+"</th>");
		html.append("</tr>\n");
		// Rows are numbered in display order i+1. For reverse-strand transcripts the data comes
		// from the mirrored exon index. For example, with 4 exons, row 1 reads exon 3 and row 4
		// reads exon 0.
		for (int i=0;i<coverage.getExons();i++){
			int exon = i;
			if (coverage.isReverse()) exon = coverage.getExons()-i-1;
			// With required set to -1 every exon is listed. Otherwise an exon is listed only when
			// its minimum coverage is strictly below required.
			if (required == -1 || coverage.getMinExonCoverage(exon)<required){
				String id ="";
				// An exon that does not fully reach minCov gets the badCoverage id on its row and
				// every cell, so styling can highlight it.
				if (!coverage.hasMinCoverage(exon, minCov, 1.0)) id = "id=\"badCoverage\"";
				html.append("\t\t\t<tr " + id + "><td " + id + ">"+(i+1)+"</td>"
						+"<td " + id + ">"+(coverage.isCodingExon(exon)?"Yes":"No")+"</td>"
						+"<td " + id + ">"+coverage.getMediumExonCoverage(exon)+"</td>"
						+"<td " + id + ">"+coverage.getMinExonCoverage(exon)+"</td>"
						+"<td " + id + ">"+coverage.getMaxExonCoverage(exon)+"</td>"
						+"<td " + id + ">"+AverageCoverageModel.getBalanceString(coverage.getMediumExonCoverageForward(exon), coverage.getMediumExonCoverageBackward(exon))+"</td>");
				// This array holds one fraction per coverage level, read by the same level indices
				// as the header columns.
				double[] minCoverage = coverage.getMinCoverageExon(exon);
				for (int level=0;level<coverage.getMinCoverageLevels();level++) html.append("<td " + id + ">"+DF.format(minCoverage[level])+"</td>");
				
			}
		}
		html.append("</tr>\n");
		html.append("\t\t</table>\n");
		return html.toString();
	}
}
