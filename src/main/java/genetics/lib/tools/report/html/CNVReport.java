/*
 * Builds the HTML body of a CNV report from a CNV table model plus optional context such as sample
 * reads, reference samples and an RoI restriction. getContent always emits patient info,
 * description and the CNV table. If extended mode is on, it adds a grid of per-region box plots.
 * It ends with a data information section that holds only the facts that were set.
 */
package genetics.lib.tools.report.html;

import genetics.apps.framework.gui.tools.compare.coverage.CNVModel;
import genetics.apps.framework.gui.tools.compare.coverage.dialogs.CoverageReport.CNVSource;
import genetics.apps.framework.gui.tools.compare.expression.ExpressionDetailDialog;
import genetics.lib.data.cnv.CoverageRegion;
import genetics.lib.gui.graphs.stats.BoxPlot;

import java.util.List;

/**
 * Creates an HTML report for CNVs
 */
public class CNVReport extends HTMLReport{

	
	private ReportPatient patient;
	/**
	 * The value -1 marks the read count as unknown; createInfoSection prints reads only when this
	 * is above zero.
	 */
	private long totalReads = -1;
	private List<CNVSource> references;
	private boolean extendedReport = false;
	private String comment;
	private String phenotype;
	/**
	 * An empty or null value leaves the RoI line out of the info section.
	 */
	private String activeRoI = "";
	
	private CNVModel model;
	
	/**
	 * @param institute lab/institute
	 * @param projectName project
	 */
	public CNVReport(String institute, String projectName) {
		super("CNV report", institute, projectName);
	}
	
	public void setPatient(ReportPatient patient){
		this.patient = patient;
	}
	
	public void setComment(String comment){
		this.comment = comment;
	}
	
	public void setPhenotype(String phenotype){
		this.phenotype = phenotype;
	}
	
	public void setCNVs(CNVModel model){
		this.model = model;
	}
	
	public void setExtendedReport(boolean extended){
		this.extendedReport = extended;
	}
	/**
	 * Sets the active regions of interest name to be included in
	 * the report
	 * @param activeRoI
	 */
	public void setActiveRoI(String activeRoI){
		this.activeRoI = activeRoI;
	}
	
	/** 
	 * Sets the total number of reads in the sample
	 * @param totalReads total number of reads
	 */
	public void setTotalReads(long totalReads){
		this.totalReads = totalReads;
	}
	
	/** 
	 * Sets the reference samples (patients)
	 * @param refs reference samples
	 */
	public void setReferences(List<CNVSource> refs){
		this.references = refs;
	}
	
	/**
	 * Creates the information section
	 * @return String html
	 */
	private String createInfoSection(){
		// Each line is added only when its source is set, and the subtitle is prepended last. So
		// if nothing qualifies, the method returns an empty string and the section vanishes
		// entirely.
		StringBuilder html = new StringBuilder();
		if (activeRoI != null && !activeRoI.isEmpty()){
			html.append("<b>RoI restrictions: </b><p style='white-space:normal'>"+activeRoI+"</p>");
		}
		if (totalReads > 0){
			html.append("<b>Sample reads: </b>"+totalReads+"<br>");
		}
		if (references!=null && references.size()>0){
			html.append("<b>Reference samples: </b><br>");
			for (CNVSource source: references){
				// Each reference sample lists its patient name and its own read count, e.g. "P1,
				// 120000 reads".
				html.append(source.getPatient().getName()+", "+source.getTotalReads()+" reads<br>");
			}
		}
		if (html.length() > 0){
			html.insert(0, createSubtitle("Data information"));
		}
		return html.toString();
	}
	
	
	/**
	 * Renders one box plot per model row, comparing reference values with sample values, laid out
	 * two plots per table row.
	 */
	private String createExtendedSection(){
		StringBuilder html = new StringBuilder();
		html.append(createSubtitle("CNV details"));
		html.append("<table style=\"width:100%\" border=\"0\">");
		for (int i = 0; i < model.getRowCount(); i++){
			CoverageRegion region = model.getEntry(i);
			BoxPlot pl = new BoxPlot();
			pl.addData("Reference", ExpressionDetailDialog.arrayToList(region.getReferenceValues()), null);
			// The label switches to plural when a region has more than one sample value.
			pl.addData((region.getSampleValues().length > 1?"Samples":"Sample"), ExpressionDetailDialog.arrayToList(region.getSampleValues()), null);
			pl.setDrawValues(true);
			pl.setTitle(region.getRoIName());
			// Fixing the minimum at 0 keeps every plot's axis starting at zero, so plots can be
			// compared by eye.
			pl.setMin(0);
			// Even indices open a row and odd indices close it. For example, rows 0 and 1 share
			// the first table row, and rows 2 and 3 share the second.
			if (i % 2 == 0){
				html.append("<tr style=\"border:0px\">");
			}
			html.append("<td style=\"border:0px;padding-top:30px\">");
			html.append(getEncodedImage(pl, 300, 250));
			html.append("</td>");
			if (i % 2 == 1) html.append("</tr>");
		}
		html.append("</table>");
		return  html.toString();
	}
	
	
	@Override
	protected String getContent() {

		StringBuilder html = new StringBuilder();
		html.append(createPatientInfo(patient));
		html.append(HtmlVariantReport.getDescription(patient, comment, phenotype));
		html.append(createSubtitle("CNVs"));
		html.append(createTable(model, true, null));
		// The extended plots sit between the CNV table and the info section.
		if (extendedReport){
			html.append(createExtendedSection());
		}
		html.append(createInfoSection());
		return html.toString();
	}

}
