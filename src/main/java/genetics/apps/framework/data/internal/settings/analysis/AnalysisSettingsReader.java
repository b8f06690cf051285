package genetics.apps.framework.data.internal.settings.analysis;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.interactome.InteractomeFactory;
import genetics.lib.tools.variants.VariantFilter;

import java.util.List;
import java.util.Map;

/**
 * Read access to the analysis settings of a project: aligner, automation, filters, presets,
 * references, regions of interest, CNV threshold, gene model and interactome.
 * AnalysisSettingsWriter is the matching write side, with setters for the same values. In
 * AnalysisSettingsXMLReader the getters return the internal collections, not copies. Changes made
 * through them therefore change what later callers see.
 */
public interface AnalysisSettingsReader {

	/**
	 * Returns the name of the default aligner (see the classname of the Aligner implementation class) 
	 * @return the ID of the default aligner to use.
	 */
	public String getDefaultAligner();
	
	/**
	 * @return If automatic scanning of aligned files should be performed
	 */
	public boolean scanAfterAlignment();
	/**
	 * @return If automatic scanning of imported files should be performed
	 */
	public boolean scanAfterImport();
	
	
	/**
	 * Checks if the experimental features should be used for annotation
	 * @return
	 */
	public boolean useExperimentalAnnotation();
	
	/**
	 * Returns a map with all config options (the id is the section name). This map does not support dynamic loading.
	 * @return Map with all options
	 */
	public abstract Map<String, List<ConfigOption>> getOptions();
	
	/**
	 * @return the internal list of filters (only 1 copy). Do not modify this list!!!!
	 */
	public abstract List<VariantFilter> getFilters();
	
	
	/**
	 * Returns a list of all available references. This is a internal list and does not support loading of references 
	 * and should be called again after they changed
	 * @return List of all references
	 */
	public abstract List<FrameWorkReference> getReferences();

	/**
	 * @return the rois
	 */
	public List<RegionGroupContainer> getRois();

	/**
	 * @return the presets
	 */
	public Map<String, List<VariantFilter>> getPresets();

	/**
	 * @return the minCNVDifference
	 */
	public double getMinCNVDifference();

	/**
	 * @return the geneModel
	 */
	public GenesFactory.Genesource getGeneModel();

	/**
	 * @return the geneFile
	 */
	public String getGeneFile();

	/**
	 * @return the interactomeType
	 */
	public InteractomeFactory.InteractomeType getInteractomeType();

	/**
	 * @return the interactomeSource
	 */
	public String getInteractomeSource();

	/**
	 * @return the minInteractomeScore
	 */
	public double getMinInteractomeScore();

	/**
	 * @return the maxInteractions
	 */
	public int getMaxInteractions();
}
