/*
 * Builds the HTML body of an anomalies report from a patient, free-text comment, phenotype and an
 * anomalies table model, each supplied through its setter before the report is rendered.
 */
package genetics.lib.tools.report.html;

import genetics.apps.framework.gui.tools.anomalies.AnomaliesModel;

/**
 * Creates an HTML report for anomalies
 */
public class AnomaliesReport extends HTMLReport{


	private ReportPatient patient;
	private String comment;
	private String phenotype;
	private AnomaliesModel anomalies;
	
	/**
	 * @param institute lab/institute
	 * @param projectName project
	 */
	public AnomaliesReport(String institute, String projectName) {
		super("Anomalies report", institute, projectName);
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
	
	public void setAnomalies(AnomaliesModel anomalies){
		this.anomalies =  anomalies;
	}
	
	/**
	 * Sections appear in fixed order: patient info, the shared description block, then the
	 * anomalies table under its subtitle. The fields are passed as they stand, so any setter not
	 * called yields null here.
	 */
	@Override
	protected String getContent() {
		
		StringBuilder html = new StringBuilder();
		html.append(createPatientInfo(patient));
		html.append(HtmlVariantReport.getDescription(patient, comment, phenotype));
		html.append(createSubtitle("Anomalies"));
		html.append(createTable(anomalies, true, null));
		return html.toString();
	}

}
