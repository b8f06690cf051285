package genetics.apps.framework.data.internal.project;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.patients.Patients;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.interactome.InteractomeFactory;
import genetics.lib.tools.variants.VariantFilter;

import java.util.List;
import java.util.Map;

/**
 * A project encapsulates data to run a specific analysis
 */
public interface Project {
	/**
	 * Get the patients bound to this project 
	 * 
	 * @param fast True of speed is favoured over completeness, false if data must be complete
	 * @return A set of patients
	 */
	Patients getPatients(boolean fast);
	
	/**
	 * Get the known variants bound by this project
	 * 
	 * @return KnownVariants
	 */
	KnownVariants getVariants();
	
	
	// load & writing
	
	/**
	 * Get the location of the project on disk, can be null when not saved to disk
	 * 
	 * @return the project location
	 */
	String getProjectLocation();
	
	/**
	 * Get the location of the known variants on disk, can be null when not saved to disk
	 * 
	 * @return the known variants location
	 */
	String getKnownVariantsLocation();
	
	/**
	 * Get the location of the reference on disk, can be null when not saved to disk
	 * 
	 * @return the reference location
	 */
	String getReferenceLocation();
	
	/**
	 * Get the location of the patients on disk, can be null when not saved to disk
	 * 
	 * @return the patients location
	 */
	String getPatientsLocation();
	
	/**
	 * Get the location of the regions of interest on disk, can be null when not saved to disk
	 * 
	 * @return the roi location
	 */
	String getRoILocation();
	
	/** get the folder where online data for this project will be stored */
	String getDataFolder();
	
	/** get the project base directory */
	String getBaseDirectory();
	
	/**
	 * Get a name that is best suited for displaying on screen
	 * 
	 * @return The name to display
	 */
	String getBestName();
	
	/** Get the project name */
	String getName();

	/** Set the project name */
	void setName(String name);
	
	/** Get the project creation date */
	long getCreationDate();
	
	/**
	 * Get the gene file that belongs to the current gene source. It is set together with the
	 * source through setGeneSource, and may be an empty string rather than null.
	 */
	public String getGeneFile();
	
	/** Get the project's creation user */
	String getCreationUser();
	
	/**
	 * Set the folder where the variants archive is kept.
	 */
	public void setVariantsArchiveLocation(String folder);
	
	/**
	 * Get the folder where the variants archive is kept. It may be an empty string rather than
	 * null when no folder applies.
	 */
	public String getVariantsArchiveLocation();
	
	/** Set the default aligner */
	void setDefaultAlignerName(String aligner);
	
	/** Get the default aligner */
	String getDefaultAlignerName();
	
	/** Check if the scanner should be run following alignment */
	boolean useScanAfterAlignment();
	
	/**
	 * Configuration specific options
	 *
	 * @param filter Configuration to set
	 * @param options Options to use
	 */
	void setConfig(String filter, List<ConfigOption> options);
	
	/** 
	 * Get options for a specific configuration 
	 * @param filter Filter to use
	 * @return Options that are used
	 */
	List<ConfigOption> getConfig(String filter);
	
	/** 
	 * Get the location of the last alignment configuration
	 * @return The location of the last alignment configuration file, or empty/null
	 * 
	 */
	String getLastAlignmentConfig();
	
	/**
	 * Set the location of the last alignment configuration
	 * 
	 * @param aligner the location of the last alignment configuration
	 */
	void setLastAlignmentConfig(String aligner);
	
	/** Get project note */
	String getProjectNote();
	
	/** set project note */
	void setProjectNote(String note);
	
	/** 
	 * Check if enough free disk space is available.
	 * 
	 * @return True if more free space is available than given, false otherwise
	 * @param gb Limit
	 */
	boolean hasFreeSpace(int gb);
	
	/** Check if the project is in readonly mode */
	boolean isReadOnly();
	
	/**
	 * Get the user holding the lock on this project. It may be an empty string when no user is
	 * known, so check for empty as well as null.
	 */
	String getLockingUser();
	
	/** Check if this project supports writing */
	boolean isWritable();
	
	/** Check if this project is properly initialized and loaded - i.e. not in a state that data members are accessed. */
	boolean isLoaded();
	
	/** Ensure access to all project properties (maybe loading from remote source) */
	void forceAccess();

	/**
	 * Close the project once it is no longer used.
	 */
	void closeProject();

	/** Get the version of the creator of the project file */
	String getCreatorVersion();
	
	/** Get the 'raw' filters without variabel substitution */
	List<VariantFilter> getRawFilters();
	
	/** Get all options */
	Map<String, List<ConfigOption>> getOptions();
	
	/** Set all options */
	void setOptions(Map<String, List<ConfigOption>> options);
	
	/** Get whether import of new data should be succeeded by analyzing/scanning data. */
	boolean useScanAfterImport();
	
	/** Replace the current filter list */
	void setFilters(List<VariantFilter> filters);
	
	/**
	 * Set whether scanning runs automatically after alignment; read back through
	 * useScanAfterAlignment.
	 */
	void setUseScanAfterAlignment(boolean active);
	/**
	 * Set whether scanning runs automatically after import; read back through useScanAfterImport.
	 */
	void setUseScanAfterImport(boolean active);
	
	/**
	 * Get a description of the interactome used
	 * @return Interactome description
	 */
	String getInteractomeSource();
	
	/** 
	 * Get interactome modus for this project 
	 * @return Interactome modus 
	 */
	InteractomeFactory.InteractomeType getInteractomeType();
	
	/** 
	 * Get maximum number of interactions for a gene 
	 * @return Maximum number of interactions per gene
	 * @see InteractomeFactory.InteractomeType
	 */
	public int getMaxInteractions();

	
	
	/**
	 * Set the maximum number of interactions per gene. An implementation that is not writable may
	 * ignore this, so read the value back through getMaxInteractions rather than assuming it was
	 * stored.
	 */
	public void setMaxInteractions(int max);
	
	/** 
	 * Get minimum interaction score for a gene 
	 * @return minimum interaction score for an interaction
	 * @see InteractomeFactory.InteractomeType
	 */
	public double getMinInteractionsScore();
	
	/**
	 * Set the minimum score an interaction must reach; read back through getMinInteractionsScore.
	 * As with the other setters, an implementation that is not writable may ignore it.
	 */
	public void setMinInteractionsScore(double minScore);

	/**
	 * Set the interactome type and the location it is loaded from in one call, so the type and its
	 * location are changed as a pair.
	 */
	void setInteractome(InteractomeFactory.InteractomeType interactome, String location);
	
	/** get whether to use experimental features in annotations and variant storage, including KnownVariants */
	boolean useExperimentalAnnotation();
	
	/** Set whether to use experimental features in annotations and variant storage, including KnownVariants */
	void setUseExperimentalAnnotation(boolean useExperimental);
	
	/* reference specific settings */
	
	/** get the minimum number of reads needed to consider a region of interest for analysis */
	int getMinRoICoverage();
	
	/** set the minimum number of reads needed to consider a region of interest for analysis */
	void setMinRoICoverage(int minRoICoverage);	
	
	/** get whether to filter out RoI in the scan stats view with bad QC measures */
	boolean getFilterGoodRoIStats();
	
	/** set whether to filter out RoI in the scan stats view with bad QC measures */
	void setFilterGoodRoIStats(boolean filterGoodRoIStats);
	
	/** get the minimum difference required for a copy number change to be noted */
	double getCNVMinDifference();
	
	/** set the minimum difference required for a copy number change to be noted */
	void setCNVMinDifference(double cnvDifference);
	
	/** set'n'save the file containing the filter */
	void setVariantsFile(String location);
	
	/** Get the folder that contains the project file */
	String getFolder();
	
	/** set the base directory where sample files will be searched for */
	void setBaseDirectory(String baseDirectory);
	
	/* Filters */
	/** Get one of the filters */
	VariantFilter getFilter(int id);
	
	/** Get the number of filters */
	int getFilters();
	
	/** Remove a filter */
	void removeFilter(int id);
	
	/** Save project after changes have been made */
	void saveProject();
	
	/** Add a filter */
	void addFilter(VariantFilter vf);
	
	/** Get a compare filter */
	List<VariantFilter> getCompareFilter(int compare);
	
	/** Check if a compare is a negative filter, i.e. is to be excluded */
	boolean isCompareGroupNegative(int compare);
	
	/** Set the filters to use for a compare */
	void setCompareFilter(int group, List<VariantFilter> vf, boolean isNegativeFilter);
	
	/** Set the regions of interest file */
	void setRoiFile(String roiFile);
	
	/** Get the folder that was last opened */
	String getLastFolder();
	
	/** set the folder that was last used */
	void setLastFolder(String folder);
	
	/** Get the filename of the project */
	String getFileName();

	/** Set whether alignment should follow automatically after import */
	void setAlignAfterImport(boolean selected);
	
	/** Get whether alignment should follow automatically after import */
	boolean getAlignAfterImport();

	/** Get filter presets */
	List<String> getFilterPresets();
	
	/** Add a filter preset */
	void addFilterPreset(String name, List<VariantFilter> filters);
	
	/** Remove a filter preset */
	void removeFilterPreset(String name);
	
	/** Get a filter preset */
	List<VariantFilter> getFilterPreset(String name);
	
	/**
	 * Get the source of gene information for this project. An implementation without its own
	 * setting returns the library default.
	 */
	public GenesFactory.Genesource getGeneSource();
	/**
	 * Set the gene source together with the gene file it uses; getGeneFile returns that file
	 * afterwards.
	 */
	public void setGeneSource(GenesFactory.Genesource source, String geneFile);
}
