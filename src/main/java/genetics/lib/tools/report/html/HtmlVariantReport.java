/*
 * Produces the variant report page by supplying the body that HTMLReport wraps with its header,
 * author and footer. getContent stitches sections in a fixed order: patient block, free-text
 * description, reference line plus variant table, one coverage table per transcript, aligner and
 * caller details, then the filter summary. Callers fill the fields through the setters first and
 * then call getReport or saveReport; coverages, comment, phenotype and reference need non-null
 * values by then, because the section builders call methods on them without null checks.
 */
package genetics.lib.tools.report.html;

import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.coverage.TranscriptCoverage;
import genetics.lib.tools.report.Reporter;
import genetics.lib.tools.variants.VariantFilter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class HtmlVariantReport extends HTMLReport {

	private final static String TITLE = "Variant report";
	
	/**
	 * Rendered in list order, one table row each; the Variants heading shows this list's size, not
	 * totalVariants.
	 */
	private final List<VariantStored> entries;
	/** Total number of variants */
	private int totalVariants = -1;
	/** Number of variants that are shown (pass filter) */
	private int visibleVariants = -1;
	/**
	 * No default value: setCoverages must be called before rendering, since getCoverage loops over
	 * this list directly.
	 */
	private List<TranscriptCoverage> coverages;
	private ReportPatient patient;
	private String comment, phenotype, reference;
	private String geneSource = null;
	/**
	 * Replaced as given by setAlignerInfo, so that method needs a non-null list; getDataInfo calls
	 * size on it.
	 */
	private List<String> alignments = new ArrayList<String>();
	private String alignerName = null;
	private String alignerOptions = null;
	private String roiRestrictions = null;
	private String scannedReferences = null;
	private String scannerName = null;
	private String scannerOptions = null;

	/**
	 * Passed unchanged to CoverageReport.getCoverageTable for every transcript; stays -1 unless
	 * setRequiredCoverage is called.
	 */
	private int requiredCoverage = -1;
	/**
	 * Never null: setFilters maps null to the empty list, so getFilterInfo can call isEmpty and
	 * size safely.
	 */
	private List<VariantFilter> filters = Collections.emptyList();
	
	public HtmlVariantReport( String institute, String projectName, List<VariantStored> entries ) {
		super( TITLE, institute, projectName );
		this.entries = entries;
	}
	
	public void setAlignerInfo( String aligner, String options, List<String> alignments ) {
		this.alignerName = aligner;
		this.alignerOptions = options;
		this.alignments = alignments;
	}
	
	public void setScannerInfo( String name, String options, String roiRestrictions, String scannedReferences ) {
		this.scannerName = name;
		this.scannerOptions = options;
		this.roiRestrictions = roiRestrictions;
		this.scannedReferences = scannedReferences;
	}	
	
	public void setTotalVariants( int variants ) {
		this.totalVariants = variants;
	}
	
	/**
	 * Set the number of variants that are visible
	 * They pass all filters.
	 * @param variants Number of visible variants
	 */
	public void setUnfilteredVariants( int variants ) {
		// Stored as visibleVariants; while it is zero or the default -1, getFilterInfo renders
		// nothing at all.
		this.visibleVariants = variants;
	}
	
	/**
	 * May stay null: createPatientInfo then returns an empty string and the description treats the
	 * phenotype as differing from the patient's.
	 */
	public void setPatient( ReportPatient patient ) {
		this.patient = patient;
	}
	
	public void setCoverages( List<TranscriptCoverage> coverages ) {
		this.coverages = coverages;
	}
	
	public void setComment( String comment ) {
		this.comment = comment;
	}
	
	public void setPhenotype( String phenotype ) {
		this.phenotype = phenotype;
	}
	
	public void setGenesource( String geneSource ) {
		this.geneSource  = geneSource;
	}
	
	public void setReferenceVersion( String reference ) {
		this.reference = reference;
	}
		
	@Override
	protected String getContent() {
		// Order matters: the patient block comes first, so getDescription can omit a phenotype
		// that block already printed.
		StringBuilder html = new StringBuilder();
		html.append( createPatientInfo( patient ) );
		html.append( getDescription( patient, comment, phenotype ) );
		
		html.append( createVariantTable() );
		html.append( getCoverage() );
		
		html.append( getDataInfo() );
		html.append( getFilterInfo() );
		return html.toString();
	}
	
	private String getDataInfo() {
		StringBuilder html = new StringBuilder();

		// The whole block, including caller, RoI and reference lines, appears only when an aligner
		// name is set; caller details without an aligner print nothing.
		if ( alignerName != null && !alignerName.isEmpty() ) {
			html.append( createSubtitle( "Data information" ) );
			html.append( "<b>Aligner: </b>" + alignerName + "<br>" );
			if ( alignerOptions != null && !alignerOptions.isEmpty() )
				html.append( "<b>Options: </b>" + alignerOptions + "<br>" );
		
			if ( scannerName != null && !scannerName.isEmpty() ) {
				html.append( "<b>Variant caller: </b>" + scannerName + "<br>" );
				if ( scannerOptions != null && !scannerOptions.isEmpty() )
					html.append( "<b>Options: </b>" + scannerOptions + "<br>" );
			}
			
			if ( roiRestrictions != null && !roiRestrictions.isEmpty() ) {
				html.append( "<p style='white-space:normal; margin : 0'><b>RoI restrictions: </b>" + roiRestrictions + "</p>" );
			}
			if ( scannedReferences != null && !scannedReferences.isEmpty() ) {
				html.append( "<b>Scanned references: </b>" + scannedReferences + "<br>" );
			}
		}

		// Listed independently of the aligner check, so alignment files can appear without the
		// Data information subtitle; each path is followed by a line break.
		if ( alignments.size() > 0 ) {
			html.append( "<b>Alignment file: </b>" );
			for ( String source : alignments )
				html.append( source + "<br>" );
		}

		return html.toString();
	}

	private String getFilterInfo() {
		// Hidden when nothing passed the filters or when there are neither filters nor a total;
		// e.g. total 120, visible 30, no filters gives a heading with only "Total variants : 120",
		// since the passed count needs at least one filter.
		if ( ( filters.isEmpty() && totalVariants <= 0 ) || visibleVariants <= 0 )
			return "";
	
		StringBuilder html = new StringBuilder();
		
		html.append( "\t\t<h2>Filters" );
		
		if ( totalVariants > 0 || visibleVariants > 0 ) {
			html.append( "<span id=\"subtitle\">" );
			if ( totalVariants >= 0 )
				html.append( "&nbsp;Total variants : " + totalVariants );
			if ( visibleVariants >= 0 && filters.size() > 0 )
				html.append( "&nbsp;Passed filters : " + visibleVariants );
			html.append( "</span>" );
		}
		html.append( "</h2>\n" );
		
		// loop over filters
		for ( VariantFilter filter : filters )
			if ( filter.getType() != VariantFilter.FilterType.Invalid )
				html.append( filter.getType().getName() + " " + filter.getComparisonName() + " : " + filter.getUserValue() + "<br>" );
		
		return html.toString();
	}

	private String getCoverage() {
		StringBuilder html = new StringBuilder();
		for ( TranscriptCoverage coverage : coverages ) {
			// The gene name becomes the heading and the transcript name the smaller grey subtitle
			// produced by createSubtitle.
			String title = "Coverage: " + coverage.getTranscript().getGene().getName();
			String subtitle = coverage.getTranscript().getName();
			html.append( createSubtitle( title, subtitle ) );
			html.append( CoverageReport.getCoverageTable( coverage, requiredCoverage, 0 ) );
		}
		return html.toString();
	}

	
	/**
	 * A null patient counts as different; phenotype must be non-null because equals is called on
	 * it.
	 */
	private static boolean hasPatientSamePhenotype( ReportPatient patient, String phenotype) {
		return patient != null && phenotype.equals( patient.getPhenotype() );
	}
	
	/**
	 * Create a description section of a variant report
	 * This includes information on the investigated patient(s), a phenotype,
	 * and a comment by the user
	 * @param patient Patient information (phenotype will be excluded)
	 * @param comment Optional comment added by the user
	 * @param phenotype Optional phenotype added by the user
	 * @return HTML text segment with description
	 */
	public static String getDescription( ReportPatient patient, String comment, String phenotype ) {
		// check if we have any description at all
		StringBuilder html = new StringBuilder();

		// The user phenotype is dropped when it equals the patient's, so with an empty comment and
		// phenotype "X" matching the patient's "X", no Information section is emitted.
		if ( !comment.isEmpty() || ( !phenotype.isEmpty() && !hasPatientSamePhenotype( patient, phenotype ) ) ) {
			html.append( "\t\t<h2>Information</h2>\n" );

			if ( !phenotype.isEmpty() && !hasPatientSamePhenotype( patient, phenotype ) )
				html.append( "\t\t<b>Phenotype:</b> " + HTMLReport.createAdvancedPhenotypeText( phenotype ) + "<br>\n" );
			
			if ( !comment.isEmpty() ) {
				html.append( "\t\t<b>Comment:</b><br>\n" );
				// Escaping runs before newlines become <br>; the reverse order would escape the
				// inserted tags into visible text.
				html.append( "\t\t<div id=\"comment\">" + StringEscapeUtils.escapeHtml4( comment ).replace( "\n", "<br>" ) + "</div>\n" );
			}
		}
		return html.toString();
	}
	
	/**
	 * Static so other reports can reuse it; reference must be non-null because getReferenceVersion
	 * calls contains on it.
	 */
	public static String getReferenceInfo( String reference, String geneSource ) {
		StringBuilder html = new StringBuilder();

		// reference
		if ( !getReferenceVersion( reference ).isEmpty() )
			html.append( "\t\t<b>Reference version:</b> " + getReferenceVersion( reference ) );

		// geneSource
		if ( geneSource != null && !geneSource.isEmpty() )
			html.append( "\t\t&nbsp;&nbsp;<b>Gene model:</b> " + geneSource + "<br>\n" );

		// Always appended, so the line ends even when neither the reference nor the gene model is
		// printed.
		html.append( "\t\t<br>\n" );
		return html.toString();
	}
	

	
	private String createVariantTable() {
		StringBuilder html = new StringBuilder();

		html.append( "\t\t<h2>Variants<span id=\"subtitle\">&nbsp;" + entries.size() + "</span></h2>\n" );
		
		html.append( getReferenceInfo( reference, geneSource ) );

		// main table
		if ( entries.size() > 0 ) {
			html.append( "\t\t<table>\n" );
			html.append( getVariantTableHeader() );
			for ( VariantStored entry : entries )
				html.append( getVariantTableRow( entry ) );
			html.append( "\t\t</table>\n" );
		} else
			html.append( "\t\t<div id=\"important\">No Variants have been identified.</div>\n" );

		return html.toString();
	}
	
	public static String getVariantTableHeader() {
		return "\t\t<tr><th style=\"width:25px\">V.</th><th style=\"width:25px\">Chr.</th><th>HGVS</th><th>Protein</th><th>Gene</th><th>Freq.</th><th>Type</th><th>Category</th><th>ID</th><th>MAF</th><th>Zygos.</th></tr>\n";
	}
	
	public static String getVariantTableRow( VariantStored entry ) {
		StringBuilder html = new StringBuilder();

		// The percent pattern multiplies by 100 and keeps up to two decimals, e.g. 0.4567 becomes
		// 45.67%.
		NumberFormat nf = new DecimalFormat( "##.##%" );
		String gene = entry.getGene();
		// Gene and transcript are joined with a hyphen, e.g. gene "ABC" with transcript "T1" shows
		// as "ABC-T1"; an empty transcript leaves the gene alone.
		if ( !entry.getTranscript().isEmpty() )
			gene += "-" + entry.getTranscript();
		String maf = "";
		// A negative frequency leaves the MAF cell blank instead of printing the number.
		if ( entry.getMinorAlleleFrequency() >= 0 )
			maf = "" + entry.getMinorAlleleFrequency();

		// Mutation and Probable_Mutation rows give every cell an id the stylesheet can highlight;
		// other types keep plain cells.
		String variantTD = "<td>";
		// The category cell gets its own id so the type name can be styled apart from the other
		// cells in the row.
		String variantMutationTD = "<td>";
		// select appropriate td

		if ( entry.getType() == VariantGensearch.MarkedType.Mutation ) {
			variantTD = "<td id=\"mutation\">";
			variantMutationTD = "<td id=\"mutationName\">";
		} else if ( entry.getType() == VariantGensearch.MarkedType.Probable_Mutation ) {
			variantTD = "<td id=\"probMutation\">";
			variantMutationTD = "<td id=\"probMutationName\">";
		}

		// validation icon
		String valid = HTMLReport.getValidationSymbol( entry.getValidationState() );

		// The coding HGVS is preferred; the genomic HGVS fills the column only when the coding one
		// is empty.
		html.append( "\t\t\t<tr>" + variantTD + valid + "</td>" + variantTD + entry.getChromosomeName() + "</td>" + variantTD
				+ ( entry.getCodingHGVS().isEmpty() ? entry.getGenomicHGVS() : entry.getCodingHGVS() ) + "</td>" + variantTD
				+ entry.getProteinHGVS() + "</td>" + variantTD + gene + "</td>" + variantTD + nf.format( entry.getFrequency() ) + "</td>" + variantTD
				+ getConsquenceName( entry ) + "</td>" );

		// use appropriate cell for category column
		html.append( variantMutationTD );
		// Unmarked variants leave the category cell empty.
		if ( entry.getType() != VariantGensearch.MarkedType.NotMarked )
			html.append( entry.getType().name );
		html.append( "</td>" );

		html.append( variantTD + getKnownStatus( entry ) + "</td>" + variantTD + maf + "</td>" + variantTD + entry.getZygosity().shortname + "</td></tr>\n" );

		return html.toString();
	}
	
	
	/**
	 * Rows without a worst consequence show "-" in the Type column.
	 */
	private static String getConsquenceName( VariantGensearch var ) {
		if ( var.getWorstConsequence() != null )
			return var.getWorstConsequence().getType().getName();
		return "-";
	}
	
	private static String getKnownStatus( VariantStored var ) {
		return Reporter.getKnownStatus( var );
	}

	private static String getReferenceVersion( String reference ) {
		String ref = "";
		// Substring checks run in order, so "GRCh37" maps to hg19 and "NCBI36" to hg18, while a
		// name matching neither, such as "GRCh38", is shown unchanged.
		if ( reference.contains( "19" ) || reference.contains( "37" ) )
			ref = "hg19";
		else if ( reference.contains( "18" ) || reference.contains( "36" ) )
			ref = "hg18";
		else
			ref = reference;

		return ref;
	}

	public void setRequiredCoverage( int coverage ) {
		this.requiredCoverage = coverage;
	}
	
	public void setFilters( List<VariantFilter> filters ) {
		if ( filters == null )
			filters = Collections.emptyList();
		this.filters = filters;
	}
}
