package genetics.lib.tools.report.html;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.roi.RegionFileSource;
import genetics.apps.framework.gui.tools.statistics.alignment.AlignmentStatistics;
import genetics.apps.framework.gui.tools.statistics.alignment.roi.RoIStatisticsModel;
import genetics.apps.framework.gui.tools.statistics.alignment.roi.RoiDetailStatisticsModel;
import genetics.apps.framework.gui.tools.statistics.alignment.roi.RoiStatisticsGatherer;
import genetics.lib.tools.coverage.TranscriptCoverage;

import java.util.ArrayList;
import java.util.List;

/**HTML report for the RoI coverage
 * 
 *
 */
public class RoICoverageReport extends HTMLReport{

	private static final String TITLE="RoI Coverage report";

	private final RoiStatisticsGatherer gathererRoI;
	private final List<Patient> patients;
	//table indices
	private final int[] indexesDetail;
	private final int[] indexesOverview;
	//from statistics
	private final int minLevel;
	/**
	 * These stay at 0, 0, null and false until setFilters is called. addFiltersInfo needs a
	 * non-null nameFilter, so setFilters must run before getContent.
	 */
	private int minAverageCoverage;
	private int maxAverageCoverage;
	private String nameFilter;
	private boolean strictMinLevel;
	/**
	 * Defaults to an empty list, so addRoIsInfo reports zero RoIs if setRoIs is never called.
	 */
	private List<RegionFileSource> rois=new ArrayList<>();
	
	/**Creates a new RoI coverage report.
	 * 
	 * @param gathererRoI
	 * @param indexesOverview
	 * @param indexesDetail
	 * @param minLevel
	 * @param patients 
	 * @param institute
	 * @param projectName
	 */
	public RoICoverageReport(RoiStatisticsGatherer gathererRoI,int[] indexesOverview,int[] indexesDetail, int minLevel,List<Patient> patients,String institute,String projectName) {
		super(TITLE,institute,projectName);
		this.gathererRoI=gathererRoI;
		this.patients=patients;
		this.minLevel=minLevel;
		this.indexesDetail=indexesDetail;
		this.indexesOverview=indexesOverview;
		
	}



	@Override
	protected String getContent() {
		StringBuilder html=new StringBuilder();
		for(Patient patient:patients) {
			html.append(createPatientInfo(patient));
		}
		
		// Both tables are built from fresh models with the same gatherer and minLevel. Each index
		// array goes with its own model, so they must not be swapped.
		RoIStatisticsModel model=new RoIStatisticsModel();
		model.setGatherer(gathererRoI);
		model.setMinLevel(minLevel);
		
		html.append(createSubtitle("Overview"));
		html.append(createTable(model,true,indexesOverview));
		html.append(createSubtitle("Details"));
		RoiDetailStatisticsModel modelDetail=new RoiDetailStatisticsModel();
		modelDetail.setGatherer(gathererRoI);
		modelDetail.setMinLevel(minLevel);
		html.append(createTable(modelDetail,true,indexesDetail));
		
		html.append(addFiltersInfo());
		html.append(addRoIsInfo());
		return html.toString();
	}
	
	/**Adds information about ROI filters.
	 * 
	 * @return
	 */
	private String addFiltersInfo() {
		StringBuilder html=new StringBuilder();
		
		if(strictMinLevel) {
			// minLevel is an index into MIN_COVERAGE_LEVELS and must be in range; the printed
			// value is the level found there, not the index.
			html.append("\t\t<b>Min. 100% coverage:</b> "+TranscriptCoverage.MIN_COVERAGE_LEVELS[minLevel]+"<br>\n");
		}
		// 0 means no minimum was set, so the line appears only for positive values.
		if(minAverageCoverage>0) {
			html.append("\t\t<b>Min. avg. coverage:</b> "+minAverageCoverage+"<br>\n");
		}
		// The maximum is listed only when it is below AlignmentStatistics.MAX_MAX_COVERAGE, which
		// means no maximum.
		if(maxAverageCoverage<AlignmentStatistics.MAX_MAX_COVERAGE) {
			html.append("\t\t<b>Max. avg. coverage:</b> "+maxAverageCoverage+"<br>\n");
		}
		if(!nameFilter.isEmpty()) {
			html.append("\t\t<b>Region name filter:</b> "+nameFilter+"<br>\n");
		}
		
		// The "Filters" heading is inserted in front only if at least one filter line was written,
		// so no empty section appears.
		if(html.length()>0) {
			html.insert(0, createSubtitle("Filters"));
		}
		
		return html.toString();
	}
	
	/**Adds information about ROIs
	 * 
	 */
	private String addRoIsInfo() {
		StringBuilder html=new StringBuilder();
		html.append(createSubtitle("Regions of interest"));
		html.append("\t\t<b>Total RoIs: </b> "+rois.size()+"<br>\n");
		// -1 serves as "not yet seen". A single shared margin is printed, and the first differing
		// margin resets it to -1 and stops the scan.
		int margin=-1;
		for(RegionFileSource source:rois) {
			if(margin==-1) {
				margin=source.margins;
			}else if(margin!=source.margins){
				margin=-1;
				break;
			}
		}
		if(margin!=-1) {
			html.append("\t\t<b>RoI margin: </b> "+margin+"<br>\n");
		}else if(!rois.isEmpty()) {
			html.append("\t\t<b>Multiple RoI margins are used.</b><br>\n"); 
		}
		
		return html.toString();
	}
	
	/**Sets the filters that were used in the statistics table to filter the genes.
	 * 
	 * @param minAverageCoverage
	 * @param maxAverageCoverage
	 * @param nameFilter
	 * @param strictMinLevel
	 */
	public void setFilters(int minAverageCoverage,int maxAverageCoverage, String nameFilter,boolean strictMinLevel) {
		this.minAverageCoverage=minAverageCoverage;
		this.maxAverageCoverage=maxAverageCoverage;
		this.nameFilter=nameFilter;
		this.strictMinLevel=strictMinLevel;
	}
	
	/**Sets the region files that were used for analysis.
	 * 
	 * @param rois
	 */
	public void setRoIs(List<RegionFileSource> rois) {
		this.rois=rois;
	}
}
