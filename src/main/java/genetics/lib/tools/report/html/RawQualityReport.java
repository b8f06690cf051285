package genetics.lib.tools.report.html;

import genetics.apps.framework.data.external.quality.RawDataReaderQualityChecker;
import genetics.apps.framework.data.internal.interfaces.tasks.QualityChecker;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.graphs.LineGraph;
import genetics.lib.tools.Colors;
import genetics.lib.tools.Utils;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**HTML raw data quality report. Contains all the quality characterics of one or two read files.
 * 
 *
 */
public class RawQualityReport extends HTMLReport {
	private static final String TITLE="Raw data quality report";
	final RawDataReaderQualityChecker checker;
	final RawDataReaderQualityChecker checkerPair;
	final Patient patient;
	/**
	 * -1 marks the count as unset. Filter lines are printed only when originalReads >= the
	 * checker's sequence count, so -1, or any count below it, suppresses them.
	 */
	private long originalReads=-1;
	
	/**Creates a new quality report for statistics.
	 * 
	 * @param checker
	 * @param checkerPair checker for the read pair, may be null
	 * @param patient patient this relates to, may be null
	 * @param institute
	 * @param projectName
	 */
	public RawQualityReport(RawDataReaderQualityChecker checker,RawDataReaderQualityChecker checkerPair,Patient patient,String institute,String projectName) {
		super(TITLE,institute,projectName);
		this.checker=checker;
		this.checkerPair=checkerPair;
		this.patient=patient;
	}
	
	/**Creates a report without a specific patient.
	 * 
	 * @param checker
	 * @param checkerPair
	 * @param institute
	 * @param projectName
	 */
	public RawQualityReport(RawDataReaderQualityChecker checker,RawDataReaderQualityChecker checkerPair,String institute,String projectName) {
		// With no patient, getContent skips the patient block.
		this(checker,checkerPair,null,institute,projectName);
	}
	

	@Override
	protected String getContent() {
		StringBuilder html=new StringBuilder();
		if(patient!=null) {
			html.append(createPatientInfo(patient));
		}
		
		html.append(createDataReport(checker,false));
		// checkerPair may be null here; createGraphics then uses only this checker's maximum
		// length.
		html.append(createGraphics(checker,checkerPair,false));
		
		// The pair section is written only for paired data. The checkers are passed in swapped
		// order so both length graphs share one x range.
		if(checkerPair!=null) {
			html.append(createDataReport(checkerPair,true));
			html.append(createGraphics(checkerPair,checker,true));
		}
		
		return html.toString();
	}
	
	/**Creates all graphics of the checker. For the instances this is used for a file may also be the pair file.
	 * @param checker
	 * @param other
	 * @param pair
	 * @return
	 */
	private String createGraphics(RawDataReaderQualityChecker checker,RawDataReaderQualityChecker other,boolean pair) {
		StringBuilder html=new StringBuilder();
		
		//find maximum length for the length graph
		int maxLength=checker.getMaxLength();
		// Taking the larger maximum of both files keeps the read and pair length graphs on the
		// same scale.
		if(other!=null) {
			maxLength=Math.max(maxLength, other.getMaxLength());
		}
		
		html.append(createSubtitle("Length distribution"+(pair?", pair":"")));
		html.append(getEncodedImage(createLengthGraph(checker,maxLength),getGraphWidth(),getGraphHeight()));
		
		html.append(createSubtitle("Quality"+(pair?", pair":"")));
		html.append(getEncodedImage(createQualityGraph(checker),getGraphWidth(),getGraphHeight()));
		
		html.append(createSubtitle("GC content"+(pair?", pair":"")));
		html.append(getEncodedImage(createGCContentGraph(checker),getGraphWidth(),getGraphHeight()));
		
		html.append(createSubtitle("Bases"+(pair?", pair":"")));
		html.append(getEncodedImage(createBaseDistributionGraph(checker),getGraphWidth(),getGraphHeight()));
		
		html.append(createSubtitle("Quality per base"+(pair?", pair":"")));
		html.append(getEncodedImage(createQualityDistributionGraph(checker),getGraphWidth(),getGraphHeight()));

		
		html.append(createSubtitle("KMer overrepresentation"+(pair?", pair":"")));
		html.append(getKmerChapter(checker));
		
		return html.toString();
	}
	
	/**Creates a basic description about the data: number of reads and path.
	 * 
	 * @param checker
	 * @return
	 */
	private String createDataReport(RawDataReaderQualityChecker checker,boolean paired) {
		StringBuilder html=new StringBuilder();
		
		html.append(createSubtitle("Data"+(paired?" pair":"")));
		// The sequence count uses default-locale grouping, for example 1234567 becomes "1,234,567"
		// in a US locale. The unfiltered count below is printed without grouping.
		html.append("<b>Sequences : </b>"+NumberFormat.getInstance().format(checker.getSequences())+"<br>");
		if(originalReads>=checker.getSequences()) {
			html.append("<b>Unfilterd sequences : </b>"+originalReads+"<br>");
			// For example, 1000 original reads and 800 remaining sequences give a filtered
			// fraction of 1 - 800/1000 = 0.2.
			html.append("<b>Filtered sequences : </b>"+Utils.probabilityString(1.0-((double)checker.getSequences())/originalReads)+"<br>");
		}
		html.append("<b>File : </b><i>"+checker.getRawDataFile().getAbsolutePath()+"</i><br>");
		
		return html.toString();
	}
	
	/**Creates the html chapter for the KMers.
	 * 
	 * @param checker
	 * @return
	 */
	private String getKmerChapter(RawDataReaderQualityChecker checker) {
		StringBuilder html=new StringBuilder();
	
		// Both KMer arrays must be non-null. An empty array prints a "none" line instead of a
		// list.
		if(checker.getStartingKMers().length==0) {
			html.append("No KMmers were overrepresented at the beginning of the reads<br>");
		}else {
			html.append("The following KMers where overrepresented at the beginning of the reads<br>");
			for(RawDataReaderQualityChecker.KMer kmer:checker.getStartingKMers()) {
				html.append(kmer.toString()+"<br>");
			}
		}

		if(checker.getEndingKMers().length==0) {
			html.append("No KMers were overrepresented at the end of the reads<br>");
		}else {
			html.append("The following KMers where overrepresented at the end of the reads<br>");
			for(RawDataReaderQualityChecker.KMer kmer:checker.getEndingKMers()) {
				html.append(kmer.toString()+"<br>");
			}
		}
		
		return html.toString();
	}
	
	/**Sets the original read count of the sequences. This will enable the creation
	 * of filter information.
	 * 
	 * @param reads
	 */
	public void setOriginalReads(long reads) {
		this.originalReads=reads;
	}
	
	/**Creates a length graph based on the checker information.
	 * 
	 * @param checker
	 * @return
	 */
	public static LineGraph createLengthGraph(RawDataReaderQualityChecker checker,int max) {
		LineGraph lenghtGraph=new LineGraph();
		// The length graph always uses a fixed window of 2, unlike the graphs scaled by
		// calculateWindowSizeForPercentage.
		lenghtGraph.setWindowSize(2);
		int[] baseLengths = checker.getSequenceLengthDistribution();
		double[] convertedLengths = intToDoubleArray(baseLengths);
		lenghtGraph.addDatagroup(convertedLengths,"Raw data",Color.blue);
		lenghtGraph.setHorizontalLabel("Length");
		lenghtGraph.setVerticalLabel("Amount");
		lenghtGraph.setMaximumX(max);
		return lenghtGraph;
	}
	
	/**Creates a gc content graph used in reads.
	 * 
	 * @param checker
	 * @return
	 */
	public static LineGraph createGCContentGraph(RawDataReaderQualityChecker checker) {
		LineGraph gcGraph=new LineGraph();
		// The window depends on the longest read, not on the number of bins in the GC data.
		gcGraph.setWindowSize(calculateWindowSizeForPercentage(checker.getMaxLength()));
		gcGraph.setZeroBased(true);
		int[] gcContent = checker.getGCContentDistribution();
		double[] data = intToDoubleArray(gcContent);
		gcGraph.addDatagroup(data,"Raw data",Color.blue);
		gcGraph.setHorizontalLabel("GC content(%)");
		gcGraph.setVerticalLabel("Amount");
		
		return gcGraph;
	}
	
	public static LineGraph createBaseDistributionGraph(RawDataReaderQualityChecker checker) {
		LineGraph baseGraph=new LineGraph();
		baseGraph.setMaximumY(1.0);
		baseGraph.setDrawFiller(false);
		baseGraph.setZeroBased(true);
		baseGraph.drawMouseTooltip(true);
		baseGraph.setBinningType(LineGraph.BinningType.Average);
		baseGraph.addDatagroup(checker.getADistrbution(),"A",Colors.BASE_A);
		baseGraph.addDatagroup(checker.getCDistrbution(),"C",Colors.BASE_C);
		baseGraph.addDatagroup(checker.getTDistrbution(),"T",Colors.BASE_T);
		baseGraph.addDatagroup(checker.getGDistrbution(),"G",Colors.BASE_G);
		baseGraph.setHorizontalLabel("Base position");
		baseGraph.setMaximumY(1.0);
		baseGraph.setVerticalLabel("Base type amount (%)");
		
		return baseGraph;
	}
	
	/**Creates a quality per base distribution graph.
	 * 
	 * @param checker
	 * @return
	 */
	public static LineGraph createQualityDistributionGraph(RawDataReaderQualityChecker checker) {
		LineGraph baseGraph=new LineGraph();
		// Quality values on the y axis are capped at 40.
		baseGraph.setMaximumY(40.0);
		baseGraph.setWindowSize(calculateWindowSizeForPercentage(checker.getMaxLength()));

		baseGraph.addDatagroup(checker.getQualityDistributionPerBase(),"Raw data",Color.blue);
		baseGraph.setHorizontalLabel("Base position");
		baseGraph.setVerticalLabel("Base quality(phred)");
		
		return baseGraph;
	}
	
	/**Creates an overall quality graph.
	 * 
	 * @param checker
	 * @return
	 */
	public static LineGraph createQualityGraph(RawDataReaderQualityChecker checker) {
		LineGraph qualGraph=new LineGraph();
		qualGraph.setZeroBased(true);
		// On this histogram the 40 cap applies to the x axis (quality value), not the count.
		qualGraph.setMaximumX(40.0);
		int[] qualContent = checker.getQualityDistribution();
		double[] data = intToDoubleArray(qualContent);
		qualGraph.addDatagroup(data,"Raw data",Color.blue);
		qualGraph.setHorizontalLabel("Base quality (phred)");
		qualGraph.setVerticalLabel("Amount");
		
		return qualGraph;
	}
	
	/**Creates the KMer list report panel.
	 * 
	 * @param checker
	 * @return
	 */
	public static Component createKMerList(QualityChecker checker) {

		JPanel content = new JPanel();

		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

		RawDataReaderQualityChecker.KMer[] kmersStart = checker.getStartingKMers();
		String kmerInfo=" (length 5)";
		
		content.add(SwingTools.createLeftAlignedLine(SwingTools.boldenJLabel(new JLabel("Sequence start:"))));
		if (kmersStart.length > 0) {
			content.add(SwingTools.createLeftAlignedLine(new JLabel("Overrepresented KMers"+kmerInfo+":")));
			for (int i = 0; i < kmersStart.length; i++) {
				content.add(SwingTools.createLeftAlignedLine(new JLabel(kmersStart[i].toString())));
			}
		} else {
			content.add(
					SwingTools.createLeftAlignedLine(new JLabel("No overrepresented KMers" + kmerInfo + " were found.")));
		}

		RawDataReaderQualityChecker.KMer[] kmersEnd = checker.getEndingKMers();
		content.add(SwingTools.createLeftAlignedLine(SwingTools.boldenJLabel(new JLabel("Sequence end:"))));
		if (kmersEnd.length > 0) {
			content.add(SwingTools.createLeftAlignedLine(new JLabel("Overrepresented KMers"+kmerInfo+":")));
			for (int i = 0; i < kmersEnd.length; i++) {
				content.add(SwingTools.createLeftAlignedLine(new JLabel(kmersEnd[i].toString())));
			}
		} else {
			content.add(
					SwingTools.createLeftAlignedLine(new JLabel("No overrepresented KMers" + kmerInfo + " were found.")));
		}

		// The list is wrapped in a scroll pane so that long KMer lists stay reachable in a
		// fixed-size panel.
		JScrollPane scroll = new JScrollPane(content);
		return scroll;
	}
	
	/**Creates a graph displaying the amount of unknown bases (N).
	 * 
	 * @param checker
	 * @return
	 */
	public static LineGraph createNContentGraph(RawDataReaderQualityChecker checker) {
		LineGraph nGraph=new LineGraph();
		nGraph.setZeroBased(true);
		int[] nContent = checker.getNContentDistribution();
		double[] data = intToDoubleArray(nContent);
		nGraph.addDatagroup(data,"Raw data",Color.blue);
		nGraph.setVerticalLabel("N content");
		// A log scale keeps small N counts visible next to large ones.
		nGraph.setLogScale(true);
		return nGraph;
	}
	
	/**Calculates a default window size that is used for length information (as percentage) as GC-content,
	 * Quality and the base sequence graphs.
	 * 
	 * @param resolution
	 * @return
	 */
	private static int calculateWindowSizeForPercentage(int resolution) {
		// Longer reads get smaller windows: 250 gives 1, 150 gives 2, 75 gives 4 and 36 gives 6.
		if(resolution>=200) {
			return 1;
		}
		if(resolution>=100) {
			return 2;
		}
		if(resolution>=50) {
			return 4;
		}
		return 6;
	}
	
	/**Converts an integer array to a double array.
	 * @param array int array to be converted
	 * @return double array with the same values
	 */
	public static double[] intToDoubleArray(int[] array) {
		// Null input gives null output. Otherwise a new array of the same length is returned.
		if(array==null) {return null;}
		double[] doubleArray=new double[array.length];
		for(int i=0;i<array.length;i++) {doubleArray[i]=(double)array[i];}
		return doubleArray;
	}


}
