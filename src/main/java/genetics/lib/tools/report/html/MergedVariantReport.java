/*
 * Builds an HTML report of variants grouped across several patients. Callers fill in patients,
 * variants, comment, reference and gene source through the setters, and then getContent, inherited
 * from HTMLReport, writes the report. It writes one info block per patient, the comment
 * description, and one table per grouped variant. Each table row is matched to a patient by
 * position, so the patients list must follow the same order as the patient indices inside every
 * GroupedVariant.
 */
package genetics.lib.tools.report.html;

import genetics.apps.framework.gui.tools.variants.merged.GroupedVariant;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

/**HTML report for merged variants.
 * 
 *
 */
public class MergedVariantReport extends HTMLReport {

	/**
	 * The fields start as empty lists and strings, so getContent still produces a report if a
	 * setter is never called.
	 */
	private List<ReportPatient> patients = Collections.emptyList();
	private List<GroupedVariant<VariantStored>> variants= Collections.emptyList();
	private String comment = "";
	private String reference = "";
	private String geneSource = "";
	
	/**Creates a new HTML report of the given merged variants
	 * 
	 * @param institute
	 * @param projectName
	 */
	public MergedVariantReport(String institute,String projectName) {
		super("Grouped variant report",institute,projectName);
	}
	
	/**Sets the patients to report
	 * 
	 * @param patients
	 */
	public void setPatients(List<ReportPatient> patients) {
		this.patients  = patients;
	}
	
	/**Sets the variants to report
	 * 
	 * @param variants
	 */
	public void setVariants(List<GroupedVariant<VariantStored>> variants) {
		this.variants = variants;
	}
	
	/**Sets the comment for report
	 * 
	 * @param comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**Sets the reference used
	 * 
	 * @param reference
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	/**Sets the gene source for variants
	 * 
	 * @param geneSource
	 */
	public void setGeneSource(String geneSource) {
		this.geneSource = geneSource;
	}
	
	@Override
	protected String getContent() {
		// The output order is the patient blocks, then the comment description, then the
		// "Variants" subtitle followed by the variant tables.
		StringBuilder html = new StringBuilder();
		for(ReportPatient patient: patients) {
			html.append(createPatientInfo(patient));
		}
		html.append(HtmlVariantReport.getDescription(null, comment,""));
		html.append(createSubtitle("Variants"));
		html.append(createGroupedVariantsDisplay(variants));
		return html.toString();
	}
	
	/**Creates variant descriptions for all given grouped variants.
	 * 
	 * @param variants
	 * @return
	 */
	private String createGroupedVariantsDisplay(List<GroupedVariant<VariantStored>> variants) {
		StringBuilder html = new StringBuilder();
		
		// An empty list yields an empty string, which leaves the "Variants" subtitle with nothing
		// under it.
		if(variants.size()>0) {
			
			for(GroupedVariant<VariantStored> variant:variants) {
				html.append(createVariantTable(variant));
				
			}
			
		}
		
		return html.toString();
	}

	/**Creates the description of a single variant using a table.
	 *
	 * @param variant
	 * @return
	 */
	private String createVariantTable(GroupedVariant<VariantStored> variant) {
		StringBuilder html = new StringBuilder();
		// The reference and gene source are written again above every variant table, not once per
		// report.
		html.append(HtmlVariantReport.getReferenceInfo(reference, geneSource));
		// The percent pattern multiplies by 100 and keeps at most two decimals, so a frequency of
		// 0.5 prints as "50%".
		NumberFormat nf = new DecimalFormat("##.##%");
		
		//check name
		String gene = variant.getDefaultVariant().getGene();
		// A gene with a transcript is shown as gene-transcript; for example, gene "G" with
		// transcript "T1" gives "G-T1".
		if(!variant.getDefaultVariant().getTranscript().isEmpty()) {
			gene += "-"+variant.getDefaultVariant().getTranscript();
		}
		
		html.append("<b>Chr.</b>: "+variant.getChromosome().getName()+" <b>Gene</b>: "+ gene+" <b>HGVS</b>: "+variant.getDefaultVariant().getGenomicHGVS());
		String specialHGVS="";
		// The coding and protein HGVS are joined with ", " and appended in parentheses directly
		// after the genomic HGVS. If both are empty, nothing is appended.
		if(!variant.getDefaultVariant().getCodingHGVS().isEmpty()) {
			specialHGVS += variant.getDefaultVariant().getCodingHGVS();
		}
		if(!variant.getDefaultVariant().getProteinHGVS().isEmpty()) {
			if(!specialHGVS.isEmpty()) {
				specialHGVS += ", ";
			}
			specialHGVS+=variant.getDefaultVariant().getProteinHGVS();
		}
		if(!specialHGVS.isEmpty()) {
			html.append("("+specialHGVS+")");
		}
		html.append("<br>");
		//prediction
		html.append("<b>Prediction</b>: "+variant.getDefaultVariant().getWorstConsequence());
		html.append("<br>");

		//table data
		html.append("\t\t<table>\n");
		html.append("<tr><th>Patient</th><th>Validated</th><th>Frequency</th><th>Coverage</th><th>Type</th><th>Zygosity</th></tr>\n");
			// Index i picks both the stored variant of patient i and patients.get(i). The patients
			// list therefore needs at least getPatientCount() entries, or get throws
			// IndexOutOfBoundsException.
			for (int i=0;i<variant.getPatientCount();i++) {
				VariantStored entry=variant.getVariant(i);
			// A null entry means this patient has no stored variant here, so no row is written for
			// that patient.
			if(entry!=null) {
				String valid=getValidationSymbol(entry.getValidationState());
				String variantTD="<td>";
				String variantMutationTD="<td>";
				// Mutation and probable mutation rows put an id attribute on every cell, with a
				// separate "Name" id on the zygosity cell. Other types get plain cells.
				if(entry.getType()==VariantGensearch.MarkedType.Mutation) {
					variantTD="<td id=\"mutation\">";
					variantMutationTD="<td id=\"mutationName\">";
				}else if(entry.getType()==VariantGensearch.MarkedType.Probable_Mutation) {
					variantTD="<td id=\"probMutation\">";
					variantMutationTD="<td id=\"probMutationName\">";
				}
				html.append("<tr>"+variantTD+patients.get(i).getInternalName()+"</td>"+variantTD+valid+"</td>"
						+variantTD+nf.format(entry.getFrequency())+"</td>"+variantTD+entry.getCoverage()+"</td>"
						+variantTD+entry.getType().name+"</td>"
						+variantMutationTD+entry.getZygosity().name+"</td></tr>\n");
			}
		}
		html.append("\t\t</table>"+"<br>\n");

		return html.toString();
	}

}
