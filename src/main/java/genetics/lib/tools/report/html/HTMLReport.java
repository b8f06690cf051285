package genetics.lib.tools.report.html;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.gui.HtmlTools;
import genetics.lib.gui.PaintTools;
import genetics.lib.gui.tables.TableModel;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.annnotations.id.AnnotationIDFactory;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.phenotypes.Phenotype;
import genetics.lib.resources.phenotypes.PhenotypeProvider;
import genetics.lib.resources.phenotypes.PhenotypeProviderFactory;
import genetics.lib.tools.Config;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;
import genetics.lib.tools.enums.ValidationState;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Base class for the HTML reports
 * Implements the CSS style for the HTML page
 * Provides various helper functions to display TableModel or patient data
 * 
 */
public abstract class HTMLReport {

	private static final String VALID_SYMBOL = "&#10004;";
	private static final String REJECTED_SYMBOL = "&#10008;";

	/** Key for the page width in the css file */
	private static final String RESOLUTION_KEY = "%RESOLUTION%";
	/** Key for the zoom property in the css file */
	private static final String DYNAMIC_KEY = "%DYNAMIC%";

	/** Default preview resolution */
	public static final int DEFAULT_RESOLUTION = 800;
	/** Default resolution when translating an html report to image (jpeg,png,...) */
	public static final int IMAGE_RESOLUTION = 1920;
	private final int GRAPH_WIDTH = 750;
	private final int GRAPH_HEIGHT = 350;

	/**
	 * Institute name
	 */
	private final String institute;
	/**
	 * Project name
	 */
	private final String projectName;
	/**
	 * Document title
	 */
	private final String documentTitle;
	/**
	 * Author name
	 */
	private String authorName = "";
	/**
	 * Author email
	 */
	private String authorEmail = "";
	/**
	 * Page width for the report preview
	 * This is used to generate the appropriately sized images.
	 */
	private int pageWidth = DEFAULT_RESOLUTION;
	/**
	 * Zoom for the page. Is included in the CSS file using a placeholder
	 */
	private int zoom = 100;

	/**
	 * Override the default page width (800px)
	 * This will affect the preview in case this report is used as a preview
	 * in the GUI.
	 * @param width Width of the page
	 */
	public void setWidth( int width ) {
		this.pageWidth = width;
	}

	/**
	 * Override the default zoom (100%)
	 * This will only affect the preview in case this report is used as a preview
	 * in the GUI
	 * @param percentage Zoom percentage 
	 */
	public void setZoom( int percentage ) {
		this.zoom = percentage;
	}

	/**
	 * @param title Title of the report to be generated
	 * @param institute Institute for which the report shall be generated
	 * @param projectName Project from which the data comes from
	 */
	public HTMLReport( String title, String institute, String projectName ) {
		this.institute = institute;
		this.projectName = projectName;
		this.documentTitle = title;
	}

	/**
	 * Set the contact info for the report
	 * This will write the name and email as "Author" at the bottom of the report
	 * @param name Name of the author
	 * @param email Email address of the author
	 */
	public void setAuthor( String name, String email ) {
		this.authorName = name;
		this.authorEmail = email;
	}

	/**
	 * Graph size scales with the page width relative to the 800px default and is truncated to int.
	 * For example, at 1920px the factor is 2.4, giving 1800 x 840.
	 */
	protected int getGraphWidth() {
		return ( int ) ( GRAPH_WIDTH * ( pageWidth / ( double ) DEFAULT_RESOLUTION ) );
	}

	protected int getGraphHeight() {
		return ( int ) ( GRAPH_HEIGHT * ( pageWidth / ( double ) DEFAULT_RESOLUTION ) );
	}

	/**
	 * Create the HTML report text from the given content.
	 * @return HTML report
	 */
	public String getReport() {
		// The head with the inlined CSS must come before the body so the style applies to the
		// whole document.
		StringBuilder html = new StringBuilder();
		html.append( "<html>" );
		html.append( createHTMLHeader() );
		html.append( createBody() );
		html.append( "</html>" );
		return html.toString();
	}

	private String createCSS() {
		StringBuilder html = new StringBuilder();
		String css = FileTools.readFileAsString( "/report.css" );
		// replaceAll takes a regex and a replacement pattern. The keys hold only '%' and letters,
		// and the replacements hold only digits, letters, ':' and '%', so everything is matched
		// and inserted literally.
		css = css.replaceAll( RESOLUTION_KEY, "" + pageWidth );
		String dynamic = "";
		// At exactly 100% the placeholder is replaced by nothing, so the CSS gets no zoom property
		// at all. At 150 it becomes "zoom: 150%".
		if ( zoom != 100 )
			dynamic = "zoom: " + zoom + "%";
		css = css.replaceAll( DYNAMIC_KEY, dynamic );
		html.append( css );
		return html.toString();
	}

	/**
	 * Create the header for the document
	 * @return HTML header
	 */
	private String createHTMLHeader() {
		StringBuilder html = new StringBuilder();
		html.append( "<head>" );
		html.append( "<style type=\"text/css\">\n" );
		html.append( createCSS() );
		html.append( "</style>" );
		html.append( "</head>" );
		return html.toString();
	}

	/**
	 * Create the document body. Puts together header, content, author, and footer
	 * @return Result of {@link #getContent()} in the body with the corresponding header information
	 */
	private String createBody() {
		// Fixed section order: title block, subclass content, optional author section, then the
		// two footer rows.
		StringBuilder html = new StringBuilder();
		html.append( "<body>" );
		html.append( getHeader() );
		html.append( getContent() );
		html.append( getAuthor() );
		html.append( getFooter() );
		html.append( "</body>" );
		return html.toString();
	}

	/**
	 * Create the header
	 * @return HTML header
	 */
	private String getHeader() {
		StringBuilder html = new StringBuilder();
		html.append( "\t\t<div id=\"title\">\n" );
		html.append( "\t\t<span id=\"institue\">" + StringEscapeUtils.escapeHtml4( institute ) + "</span>\n" );
		html.append( "\t\t<h1>GensearchNGS " + ( Config.BUILD.isDemoBuild() ? "DEMO " : "" ) + documentTitle + "</h1>\n" );
		html.append( "\t\t<div id=\"titleSmall\"><b>Project: </b>" + StringEscapeUtils.escapeHtml4( projectName ) + "</div></div>\n" );
		return html.toString();
	}

	/**
	 * Create the author email/name
	 * @return HTML with author email/name
	 */
	private String getAuthor() {
		StringBuilder html = new StringBuilder();
		// The section appears if either field is set. The Name label is always written inside it,
		// even when only an email was given. Both fields must be non-null, since isEmpty is called
		// on them.
		if ( !authorName.isEmpty() || !authorEmail.isEmpty() ) {
			html.append( "\t\t<h2>Author</h2>\n" );
			html.append( "\t\t<b>Name:</b> " + StringEscapeUtils.escapeHtml4( authorName ) + "\n" );
			if ( !authorEmail.isEmpty() )
				html.append( "\t\t<b>Email:</b> " + authorEmail );
			html.append( "<br>\n" );
		}
		return html.toString();
	}

	/**
	 * Create the report footer (2 lines)
	 * including version, date, and disclaimer
	 * @return footer HTML code
	 */
	private String getFooter() {
		StringBuilder html = new StringBuilder();

		html.append( "\t\t<div id=\"footer\">\n" );
		Date date = new Date();
		// Day.month.year, the literal word "at", then 24-hour time. A new SimpleDateFormat is
		// built on each call because that class is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat( "dd.MM.yyyy 'at' HH:mm:ss" );
		html.append( "\t\t<b>Generated on : </b>" + dateFormat.format( date ) + "\n" );
		html.append( "\t\t</div>\n" );
		// second row
		html.append( "\t\t<div id=\"footer2\">\n" );
		html.append( "\t\tGenerated by GensearchNGS " + ( Config.BUILD.isDemoBuild() ? "DEMO " : "" ) + Config.getVersionString()
				+ ", <a href=\"http://www.vendor.example\">www.vendor.example</a>" + ", for research use only." + "\n" );
		html.append( "\t\t</div>\n" );

		return html.toString();
	}

	/**
	 * Save the image from a graph or any other JComponent
	 * @param component GUI component which shall be saved to an image
	 * @param width Image width
	 * @param height Image height
	 * @return HTML image tag with base64 encoding
	 */
	protected String getEncodedImage( JComponent component, int width, int height ) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PaintTools.saveComponent( out, component, width, height );
			StringBuilder html = new StringBuilder();
			// The bytes are taken before close. Closing a ByteArrayOutputStream has no effect, so
			// this order is not required.
			String base64 = Utils.base64Encode( out.toByteArray(), false );
			out.close();
			// The image is embedded as a data URI so the HTML file needs no separate image files.
			// The style fixes the displayed size to the rendered size.
			html.append( "<img style=\"width: " + width + "px; height: " + height + "px; display: block; margin-left: auto; margin-right: auto\" src=\"data:image/png;base64,"
							+ base64 + "\" ></img>\n" );
			return html.toString();
		} catch ( IOException e ) {
			// A failed render does not abort the report; the error message is placed inline in the
			// HTML instead.
			e.printStackTrace();
			return "Error : " + e.getMessage();
		}
	}

	/**
	 * Create a title using the h1 header formatting
	 * @param title Title text
	 * @return title (header) HTML code
	 */
	protected String createTitle( String title ) {
		return "<h1>" + title + "</h1>\n";
	}

	/**
	 * Create a subtitle using the h2 header formatting
	 * @param title Title of the subheading
	 * @return subtitle (header) HTML code
	 */
	protected static String createSubtitle( String title ) {
		// An empty subtitle means no subtitle span is written.
		return createSubtitle( title, "" );
	}

	/**
	 * Create a subtitle using the h2 header formatting
	 * @param title Title of the subheading
	 * @param subtitle Subtitle of the subheading, 
	 * 	printed smaller with a gray color next to the title
	 * @return subtitle (header) HTML code
	 */
	protected static String createSubtitle( String title, String subtitle ) {
		String html = "<h2>" + title;
		// subtitle must be non-null; an empty subtitle omits the gray span.
		if ( !subtitle.isEmpty() )
			html += " <span id=\"subtitle\">" + subtitle + "</span>";
		return html + "</h2>\n";
	}

	/**
	 * Create the HTML file content
	 * Like the general HTML header (handled by {@link #createHTMLHeader()}) and general footer (handled by {@link #createBody()}),
	 * this contains non repetitive content of a report.
	 * @return HTML body
	 */
	protected abstract String getContent();

	/**
	 * Save the report to an html file
	 * @param file Output file
	 * @throws IOException thrown when unable to write to the given file
	 */
	public void saveReport( File file ) throws IOException {
		// FileWriter writes in the platform default encoding.
		BufferedWriter out = new BufferedWriter( new FileWriter( file ) );
		try {
			out.write( getReport() );
		} finally {
			out.close();
		}
	}

	/**
	 * Create information on a patient
	 * Created from a Patient
	 * @param patient Patient which shall be included/displayed/printed
	 * @return HTML code describing a patient 
	 */
	protected String createPatientInfo( Patient patient ) {
		ReportPatient reportPatient = new ReportPatient();
		reportPatient.setId( patient.getPatientId() );
		// First and last name are joined by one space, so two empty names give a single space.
		reportPatient.setName( patient.getFirstName() + " " + patient.getLastName() );
		reportPatient.setGender( patient.getGender() );
		reportPatient.setInternalName( patient.getName() );
		reportPatient.setPhenotype( patient.getPhenotype() );
		reportPatient.setValidation( patient.getValidationState(), patient.getValidationDate(), patient.getValidationName() );
		return createPatientInfo( reportPatient );
	}

	/**
	 * Create information on a patient
	 * Created from a ReportPatient
	 * @param patient ReportPatient which shall be included/displayed/printed
	 * @return HTML code describing a patient 
	 */
	protected String createPatientInfo( ReportPatient patient ) {
		// A null patient produces no section, so reports without a patient can still call this.
		if ( patient == null )
			return "";

		// The h2 and its subtitle span stay open after the first append so that the validation
		// text lands inside the span. They are closed together afterwards.
		StringBuilder html = new StringBuilder();
		// subtitle tag
		html.append( "\t\t<h2>Subject<span id=\"subtitle\">&nbsp;" + StringEscapeUtils.escapeHtml4( patient.getInternalName() ) + "&nbsp;&nbsp;&nbsp;"
				+ getValidationSymbol( patient.getValidationState() ) );

		// validation
		if ( patient.getValidationState() != ValidationState.Neutral ) {
			// Only non-Neutral states get validation details. An empty result adds no parentheses.
			String validationText = Utils.validationStateTest( patient.getValidationTime(), patient.getValidationName() );
			if ( !validationText.isEmpty() )
				html.append( "(" + validationText + ")" );
		}
		html.append( "</span></h2>\n" );

		html.append( "\t\t<b>ID:</b> " + StringEscapeUtils.escapeHtml4( patient.getId() ) + " \n" );
		
		html.append( "\t\t&nbsp;&nbsp;<b>Name:</b> " + StringEscapeUtils.escapeHtml4( patient.getName() ) + " \n" );

		html.append( "\t\t&nbsp;&nbsp;<b>Gender:</b> " + patient.getGender() + "\n" );

		String details = "";
		// Without a phenotype, both the Phenotype line and its preceding line break are left out.
		if ( patient.getPhenotype() != null && !patient.getPhenotype().isEmpty() )
			details += "<b>Phenotype:</b> " + createAdvancedPhenotypeText( patient.getPhenotype() ) + " \n";

		if ( !details.isEmpty() ) {
			html.append( "<br>\n\t\t" );
			html.append( details );
		}

		html.append( "<br>" );
		return html.toString();
	}	

	/**
	 * Look up phenotypes and find synonyms
	 * Create a String stating found phenotypes with alternative names
	 * @param phenotypeString Original phenotype string
	 * @return HTML text with synonyms
	 */
	protected static String createAdvancedPhenotypeText( String phenotypeString ) {
		StringBuilder result = new StringBuilder();
		// The text is split on single spaces, so repeated spaces produce empty tokens that are
		// echoed as extra spaces. Every token is followed by a space, so the result always ends
		// with one.
		final String[] tokens = phenotypeString.split( " " );
		PhenotypeProvider provider = null;

		for ( String token : tokens ) {
			// first add original token
			result.append( StringEscapeUtils.escapeHtml4( token ) + " " );
			// Lookup uses the lowercased token. Unknown or ambiguous tokens are only echoed,
			// without a synonym.
			AnnotationID id = AnnotationIDFactory.getAnnotationID( token.toLowerCase() );
			if ( id == null || id.isAmbiguous() )
				continue;

			// The provider is created lazily, only once a token resolves to an ID, and is reused
			// for the remaining tokens.
			if ( provider == null )
				provider = PhenotypeProviderFactory.getPhenotypeProvider( Config.PHENOTYPE_PROVIDER, Species.getDefaultSpecies(), Species.getDefaultSpecies()
						.getDefaultVersion().getID() );

			// only the first matching phenotype is used
			for ( Phenotype target : provider.getPhenotypes() )
				if ( id.isAnnotationAffected( target ) ) {
					// The synonym is added only when its name differs from the token ignoring
					// case. Either way, the search stops at the first phenotype the ID affects.
					if ( !target.getName().equalsIgnoreCase( token ) )
						result.append( "<span id=\"phenotype\">(" + StringEscapeUtils.escapeHtml4( target.getName() ) + ")</span> " );
					break;
				}
		}

		return result.toString();
	}

	/**
	 * Create a table of values from a TableModel
	 * @param model Table model for generating the table
	 * @param colors true if colors (cell, row, text)
	 * @return HTML table
	 */
	protected String createTable( TableModel<?> model, boolean colors, int[] indexes ) {
		// The header row is always written, even when no rows follow. With null indexes every
		// model row is written in order. Otherwise only the listed rows are written, in the given
		// order, and repeated indexes are repeated.
		StringBuilder html = new StringBuilder();

		html.append( "\t\t<table>\n" );
		html.append( "\t\t<tr>" );
		for ( int i = 0; i < model.getColumnNames().length; i++ ) {
			html.append( "<th>" + model.getColumnNames()[i] + "</th>" );
		}
		html.append( "\t\t</tr>" );

		if ( indexes == null ) {
			for ( int y = 0; y < model.getRowCount(); y++ )
				createRow( model, colors, html, y );
		} else {
			for ( int row : indexes )
				createRow( model, colors, html, row );
		}
		html.append( "\t\t</table>\n" );

		return html.toString();
	}

	/**
	 * Create a table row from a TableModel
	 * @param model Source model
	 * @param colors true if colors (cell, row, text)
	 * @param html StringBuilder to which the row is added (end tag)
	 * @param y Index of the row
	 */
	public void createRow( TableModel<?> model, boolean colors, StringBuilder html, int y ) {
		// The row background is put on every td rather than on the tr.
		String colorsTagsRow = "";
		if ( colors ) {
			Color rowColor = model.getRowColor( y );
			if ( rowColor != null )
				colorsTagsRow = "style=\"background-color:#" + HtmlTools.htmlColor( rowColor ) + "\"";
		}

		html.append( "\t\t<tr>" );

		for ( int x = 0; x < model.getColumnCount(); x++ ) {
			Object value = model.getValueAt( y, x );
			// Every cell value must be non-null because toString is called before any check. Cells
			// flagged as percentage must hold a Double.
			String text = value.toString();
			if ( model.isCellPercentage( x, y ) )
				text = Utils.probabilityString( ( Double ) value );
			else
				text = model.getDisplayedText( x, y, text, value );

			String colorsTagsCell = "";
			if ( colors ) {
				Color cellTextColor = model.getCellTextColor( x, y, value );
				if ( cellTextColor != null )
					colorsTagsCell = "color=\"" + HtmlTools.htmlColor( cellTextColor ) + "\"";
			}
			html.append( "<td " + colorsTagsRow + "><font " + colorsTagsCell + ">" + text + "</font></td>" );

		}
		html.append( "\t\t</tr>" );
	}
	
	/**
	 * Any state other than Validated or Rejected, including Neutral and null, yields an empty
	 * string.
	 */
	public static String getValidationSymbol( ValidationState state ) {
		String valid = "";
		if ( state == ValidationState.Validated )
			valid = VALID_SYMBOL;
		else if ( state == ValidationState.Rejected )
			valid = REJECTED_SYMBOL;
		
		return valid;
	}
}
