/*
 * Maps named GUI images to resource paths and loads them as Swing icons. Each public getter joins
 * one of the folder prefixes below with a fixed file name and passes the path to getIcon. getIcon
 * asks FileTools for a URL and wraps it in a new ImageIcon, or returns null when no URL comes
 * back. Nothing is cached or shared between calls, so each call builds a new icon object and any
 * getter can return null. createGrayScaleVersion accepts such a null and returns null.
 */
package genetics.lib.gui;

import genetics.lib.tools.FileTools;

import java.awt.Image;
import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * This class gives access to the icons of the icon resource folders (among
 * others http://www.oxygen-icons.org icons). See this link to get a complete
 * overview over the available oxygen icons:
 * http://techbase.kde.org/Projects/Oxygen/Icon_theme_guide.
 */
public class Icons {

	/**
	 * Folder prefixes begin and end with a slash, so appending a bare file name, e.g.
	 * "/icons/web/" + "ensembl16.png", gives one path with exactly one separator between folder
	 * and file; a file name added below must not start with a slash.
	 */
	private final static String WEB_ICONS = "/icons/web/"; //$NON-NLS-1$

	private final static String CUSTOM_ICONS = "/icons/custom/"; //$NON-NLS-1$

	private final static String MODIFIED_ICONS = "/icons/modified/"; //$NON-NLS-1$

	private final static String PHENOSYSTEMS_ICONS = "/icons/phenosystems/"; //$NON-NLS-1$

	private final static String LED_ICONS = "/icons/ledicon/"; //$NON-NLS-1$

	private final static String OXYGEN_ICONS = "/icons/oxygen/"; //$NON-NLS-1$

	private final static String FUGUE_ICONS = "/icons/fugue/"; //$NON-NLS-1$

	private final static String TANGO_ICONS = "/icons/tango/"; //$NON-NLS-1$

	/**
	 * Returns an icon from the icon resource folder depending on the given path
	 * identifier.
	 * 
	 * @param name
	 *            virtual path
	 * @return an image icon to this name, may be <code>null</code>
	 */
	public static ImageIcon getIcon(String name) {
		// Resolving the path is left to FileTools; this method only chooses between an icon and
		// null, depending on whether a URL came back.
		URL imgURL = FileTools.getFileUrl(name);
		// A null URL gives a null result, so every caller, including the button actions that use
		// these icons, must cope with a missing icon.
		if (imgURL != null)
			return new ImageIcon(imgURL);
		return null;
	}

	/**
	 * Converts a normal icon to a gray scale icon.
	 * 
	 * @param icon
	 *            icon to gray out
	 * @return a gray scale version of the given icon, null for a missing (null) icon
	 */
	public static ImageIcon createGrayScaleVersion(ImageIcon icon) {
		// A null icon is returned as null, so a result from getIcon can be passed straight in
		// without a check.
		if (icon == null)
			return null;
		// GrayFilter.createDisabledImage builds the grayed, lightened look Swing uses for disabled
		// components from a new image, and a new ImageIcon wraps that result.
		Image grayImage = GrayFilter.createDisabledImage(icon
				.getImage());
		return new ImageIcon(grayImage);
	}

	// **** Icons ****

	public static ImageIcon getReportIcon() {
		// Each getter below loads through getIcon again, so it is cheaper to keep a returned icon
		// than to call the getter over and over, e.g. while painting.
		return getIcon(OXYGEN_ICONS + "story-editor.png");
	}

	public static ImageIcon getRois() {
		return getIcon(CUSTOM_ICONS + "roi.png");
	}

	/**
	 * The normal and active images are separate files looked up on their own, so one can load
	 * while the other comes back null.
	 */
	public static ImageIcon getRoisActive() {
		return getIcon(CUSTOM_ICONS + "roi_active.png");
	}

	public static ImageIcon getNotesIcon() {
		return getIcon(OXYGEN_ICONS + "text-plain.png");
	}

	public static ImageIcon getFrameworkReferences() {
		return getIcon(LED_ICONS + "doc_table.png");
	}

	/**
	 * FileChooser uses this as the icon of its open action, and a null result is passed on as that
	 * action's icon.
	 */
	public static ImageIcon getOpenFile() {
		return getIcon(OXYGEN_ICONS + "document-open.png");
	}

	public static ImageIcon getNewProjectIcon() {
		return getIcon(TANGO_ICONS + "document-new.png");
	}

	public static ImageIcon getLogIcon() {
		return getIcon(LED_ICONS + "page_white_wrench.png");
	}

	public static ImageIcon getEdit() {
		return getIcon(LED_ICONS + "page_white_edit.png");
	}

	public static ImageIcon getEnsembl() {
		return getIcon(WEB_ICONS + "ensembl16.png");
	}

	public static ImageIcon getFrameworkIcon() {
		return getIcon(PHENOSYSTEMS_ICONS + "framework.png");
	}

	public static ImageIcon getFrameworkSmall() {
		return getIcon(PHENOSYSTEMS_ICONS + "framework16.png");
	}

	public static ImageIcon getLargeLogo() {
		return getIcon(PHENOSYSTEMS_ICONS + "largeLogo.png");
	}

	/**
	 * The three viewer getters differ only in the file name; the suffixes 16, 32 and big select
	 * separate image files, not scaled copies of one image.
	 */
	public static ImageIcon getViewerIcon16() {
		return getIcon(CUSTOM_ICONS + "app_16.png");
	}

	public static ImageIcon getViewerIcon32() {
		return getIcon(CUSTOM_ICONS + "app_32.png");
	}

	public static ImageIcon getViewerIconBig() {
		return getIcon(CUSTOM_ICONS + "app_big.png");
	}

	public static ImageIcon getCloseIcon() {
		return getIcon(OXYGEN_ICONS + "close.png");
	}

	public static ImageIcon getCopyIcon() {
		return getIcon(TANGO_ICONS + "copy.png");
	}

	public static ImageIcon getConfigureIcon() {
		return getIcon(OXYGEN_ICONS + "configure.png");
	}

	public static ImageIcon getPatientIcon() {
		return getIcon(OXYGEN_ICONS + "patient.png");
	}

	public static ImageIcon getMergeIcon() {
		return getIcon(LED_ICONS + "merge.png");
	}

	public static ImageIcon getMaleIcon() {
		return getIcon(CUSTOM_ICONS + "male.png");
	}

	public static ImageIcon getFemaleIcon() {
		return getIcon(CUSTOM_ICONS + "female.png");
	}

	public static ImageIcon getImportIcon() {
		return getIcon(OXYGEN_ICONS + "import.png");
	}

	public static ImageIcon getAlignmentIcon() {
		return getIcon(CUSTOM_ICONS + "NewAlignedData.png");
	}

	/**
	 * The three aligned-data icons are separate files in CUSTOM_ICONS; each getter resolves only
	 * its own file and does not fall back to the plain alignment icon when its file is absent.
	 */
	public static ImageIcon getAlignmentIconWithVariants() {
		return getIcon(CUSTOM_ICONS + "NewAlignedDataWithVariants.png");
	}

	public static ImageIcon getAlignmentIconWithoutVariants() {
		return getIcon(CUSTOM_ICONS + "NewAlignedDataWithoutVariants.png");
	}

	public static ImageIcon getDNAReadIcon() {
		return getIcon(CUSTOM_ICONS + "NewRawData.png");
	}

	public static ImageIcon getRNAReadIcon() {
		return getIcon(CUSTOM_ICONS + "NewRawRNAData.png");
	}

	/**
	 * Loads the same file as getCompressIcon, so replacing package.png changes both icons.
	 */
	public static ImageIcon getRawDataAlignmentIcon() {
		return getIcon(OXYGEN_ICONS + "package.png");
	}

	public static ImageIcon getCompressIcon() {
		return getIcon(OXYGEN_ICONS + "package.png");
	}

	public static ImageIcon getDeleteIcon() {
		return getIcon(LED_ICONS + "edit-delete.png");
	}

	public static ImageIcon getSaveIcon() {
		return getIcon(OXYGEN_ICONS + "document-save.png");
	}

	public static ImageIcon getVariantsIcon() {
		return getIcon(OXYGEN_ICONS + "list.png");
	}

	public static ImageIcon getUpdateIcon() {
		return getIcon(TANGO_ICONS + "view-refresh.png");
	}

	public static ImageIcon getHelpIcon() {
		return getIcon(OXYGEN_ICONS + "help.png");
	}

	public static ImageIcon getRenameIcon() {
		return getIcon(OXYGEN_ICONS + "rename.png");
	}

	public static ImageIcon getJumpIcon() {
		return getIcon(OXYGEN_ICONS + "go-jump.png");
	}

	public static ImageIcon getVisibilityIcon() {
		return getIcon(OXYGEN_ICONS + "visibility.png");
	}

	public static ImageIcon getGraphIcon() {
		return getIcon(OXYGEN_ICONS + "graphs.png");
	}

	public static ImageIcon getFilterIcon() {
		return getIcon(OXYGEN_ICONS + "filter.png");
	}

	/**
	 * Read from MODIFIED_ICONS, while getFilterIcon reads OXYGEN_ICONS, so the normal and inverted
	 * filter images come from two folders.
	 */
	public static ImageIcon getFilterInvertedIcon() {
		return getIcon(MODIFIED_ICONS + "filter_invert.png");
	}

	public static ImageIcon getLeftIcon() {
		return getIcon(OXYGEN_ICONS + "left.png");
	}

	public static ImageIcon getDoubleUpIcon() {
		return getIcon(OXYGEN_ICONS + "arrow-up-double.png");
	}

	public static ImageIcon getDoubleDownIcon() {
		return getIcon(OXYGEN_ICONS + "arrow-down-double.png");
	}

	public static ImageIcon getDetailIcon() {
		return getIcon(OXYGEN_ICONS + "detail.png");
	}

	public static ImageIcon getSearchIcon() {
		return getIcon(LED_ICONS + "search.png");
	}

	public static ImageIcon getCompareIcon() {
		return getIcon(CUSTOM_ICONS + "compare.png");
	}

	public static ImageIcon getTrioIcon() {
		return getIcon(MODIFIED_ICONS + "Trio.png");
	}

	public static ImageIcon getExportIcon() {
		return getIcon(OXYGEN_ICONS + "export.png");
	}

	public static ImageIcon getGraph2Icon() {
		return getIcon(CUSTOM_ICONS + "graph.png");
	}

	public static ImageIcon getCompareGraphIcon() {
		return getIcon(CUSTOM_ICONS + "graph_compare.png");
	}

	/**
	 * Loads the same file as getCompareGraphIcon, so both return the same image.
	 */
	public static ImageIcon getCoverageCompareIcon() {
		return getIcon(CUSTOM_ICONS + "graph_compare.png");
	}

	public static ImageIcon getCoverageIcon() {
		return getIcon(CUSTOM_ICONS + "coverage.png");
	}

	public static ImageIcon getSmallAlamut() {
		return getIcon(WEB_ICONS + "alamut16.png");
	}

	public static ImageIcon getSmallNCBI() {
		return getIcon(WEB_ICONS + "ncbi.png");
	}

	public static ImageIcon getSmallOMIM() {
		return getIcon(WEB_ICONS + "omim.png");
	}

	public static ImageIcon getEntrez() {
		return getIcon(WEB_ICONS + "Entrez16.png");
	}

	public static ImageIcon getAdd() {
		return getIcon(CUSTOM_ICONS + "plus.png");
	}

	/**
	 * The yes and no images come from two folders, OXYGEN_ICONS and LED_ICONS, so each is resolved
	 * on its own and either may be null.
	 */
	public static ImageIcon getYes() {
		return getIcon(OXYGEN_ICONS + "mail-mark-notjunk.png");
	}

	public static ImageIcon getNo() {
		return getIcon(LED_ICONS + "cross.png");
	}

	public static ImageIcon getWeb() {
		return getIcon(TANGO_ICONS + "web.png");
	}

	public static ImageIcon getArabidopsis() {
		return getIcon(WEB_ICONS + "arabidopsis.png");
	}

	public static ImageIcon getBroadInstitute() {
		return getIcon(WEB_ICONS + "broadinstitute.png");
	}

	public static ImageIcon getFlossies() {
		return getIcon(WEB_ICONS + "FLOSSIES.png");
	}

	/**
	 * Delegates to getWeb, so it shows the general web image and follows any change made to that
	 * getter.
	 */
	public static ImageIcon getBRCAExchange() {
		return getWeb();
	}

	public static ImageIcon getVarsome() {
		return getIcon(WEB_ICONS + "varsome.png");
	}

	public static ImageIcon getGeneOntology() {
		return getIcon(WEB_ICONS + "geneontology.png");
	}

	public static ImageIcon getCosmic() {
		return getIcon(WEB_ICONS + "cosmic.png");
	}

	public static ImageIcon getHTML() {
		return getIcon(OXYGEN_ICONS + "page_save.png");
	}

	public static ImageIcon getCSV() {
		return getIcon(LED_ICONS + "csv.png");
	}

	public static ImageIcon getStartIcon() {
		return getIcon(OXYGEN_ICONS + "start.png");
	}

	public static ImageIcon getPauseIcon() {
		return getIcon(OXYGEN_ICONS + "pause.png");
	}

	public static ImageIcon getStopIcon() {
		return getIcon(OXYGEN_ICONS + "stop.png");
	}

	public static ImageIcon getRemoveIcon() {
		return getIcon(LED_ICONS + "remove.png");
	}

	public static ImageIcon getCafeVariome() {
		return getIcon(WEB_ICONS + "cafevariome_icon.png");
	}

	public static ImageIcon getSanger() {
		return getIcon(CUSTOM_ICONS + "sanger.png");
	}

	public static ImageIcon getUCSC() {
		return getIcon(WEB_ICONS + "ucsc.png");
	}

	public static ImageIcon getEBI() {
		return getIcon(WEB_ICONS + "ebi.png");
	}

	/**
	 * The methylation read icon is a separate file next to the DNA and RNA read icons in
	 * CUSTOM_ICONS and does not fall back to them.
	 */
	public static ImageIcon getDNAMethReadIcon() {
		return getIcon(CUSTOM_ICONS + "NewRawDataMeth.png");
	}

	public static ImageIcon getKeggIcon() {
		return getIcon(WEB_ICONS + "kegg.png");
	}

	public static ImageIcon getOrhpanet() {
		return getIcon(WEB_ICONS + "orphanet.png");
	}

	public static ImageIcon getSelectAll() {
		return getIcon(LED_ICONS + "selection.png");
	}

	/**
	 * Like every getter here, it returns null when the resource is absent, so a dialog built with
	 * it must accept a null icon.
	 */
	public static ImageIcon getWarningIcon() {
		return getIcon(OXYGEN_ICONS + "dialog-warning.png");
	}

	public static ImageIcon getMarkIcon() {
		return getIcon(CUSTOM_ICONS + "select.png");
	}

	public static ImageIcon getListIcon() {
		return getIcon(CUSTOM_ICONS + "list.png");
	}

	public static ImageIcon getProteinAtlas() {
		return getIcon(WEB_ICONS + "proteinatlas.png");
	}

	/**
	 * New icons follow the same pattern: one folder constant plus a file name, passed to getIcon,
	 * with the null result left for the caller to handle.
	 */
	public static ImageIcon getTFC() {
		return getIcon(CUSTOM_ICONS + "tfc_small.png");
	}
}
