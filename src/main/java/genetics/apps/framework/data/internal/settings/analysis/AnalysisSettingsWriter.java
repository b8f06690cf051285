package genetics.apps.framework.data.internal.settings.analysis;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.interactome.InteractomeFactory;
import genetics.lib.tools.variants.VariantFilter;

import java.io.Closeable;
import java.util.List;
import java.util.Map;

/**
 * Write side of the analysis settings, matching the getters of AnalysisSettingsReader. It extends
 * Closeable so it can be used in try-with-resources. In AnalysisSettingsXMLWriter the setters only
 * store values and close() builds and writes the whole file. All setters must therefore be called
 * before close(), and values set afterwards are not written by that call.
 */
public interface AnalysisSettingsWriter extends Closeable{

	/**
	 * Sets the regions of interest of the associated project
	 * @param rois the {@link genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML}
	 */
	public void setRegionsOfInterst(RegionsOfInterestCollectionXML rois);

	/**
	 * Sets the references used in the associatd project
	 * @param references the {@link genetics.apps.framework.data.internal.references.ReferenceManagerXML}
	 */
	public void setReferences(ReferenceManagerXML references);

	/**
	 * sets a list of filters for the associated project
	 * @param variantFilters
	 */
	public void setFilters(List<VariantFilter> variantFilters);
	
	/**
	 * Sets the created cnofig options
	 * @param options
	 */
	public void setOptions(Map<String, List<ConfigOption>> options);

	/**
	 * Sets the default aligner (using the ID string from the classname)
	 * @param alignerName
	 */
	public void setDefaultAligner(String alignerName);

	/**
	 * Sets if the import scanner should be automatically started
	 * @param scan true if a scan after import is needed
	 */
	public void setScanAfterImport(boolean scan);

	/**
	 * Sets if the scanner should be automatically started after the alignment
	 * @param alignScan true if a scan after the aignment is needed
	 */
	public void setScanAfterAlign(boolean alignScan);

	/**
	 * Specifies if the experimental features should be used for annotation
	 * @param useExperimental
	 */
	public void setUseExperimentalAnnotation(boolean useExperimental);

	/**
	 * Sets the minimum difference that will trigger a CNV event detection
	 * @param minCNVDifference
	 */
	public void setMinCNVDifference(double minCNVDifference);

	/**
	 * Sets the presets defined grouped by the tasks they should be applied for
	 * @param presets
	 */
	public void setPresets(Map<String, List<VariantFilter>> presets);

	/**
	 * Sets the gene model settings
	 * @param geneModel
	 * @param geneFile
	 */
	public void setGeneModel(GenesFactory.Genesource geneModel, String geneFile);

	/**
	 * Sets the settings for the interactome
	 * @param interactomeType
	 * @param interactomeSource
	 * @param minScore
	 * @param maxInteractions
	 */
	public void setInteractomeSettings(InteractomeFactory.InteractomeType interactomeType, String interactomeSource, double minScore,
			int maxInteractions);
}
