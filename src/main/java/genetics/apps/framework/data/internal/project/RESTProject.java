/*
 * Represents a project that lives behind an HTTP location. The constructor fetches a
 * ProjectContainer from that location once through RestClient, and getName is the only method that
 * reads the fetched object. The location string itself is returned as both the project location
 * and the file name, and getBestName builds a display name from these. Every setter and mutating
 * method has an empty body, and the other getters return fixed values such as null, an empty
 * string, zero, false or an empty list, so callers must handle null results and cannot change or
 * save anything through this class.
 */
package genetics.apps.framework.data.internal.project;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.patients.Patients;
import genetics.apps.framework.web.beans.ProjectContainer;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.resources.ensembl.rest.RestClient;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.interactome.InteractomeFactory;
import genetics.lib.tools.variants.VariantFilter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RESTProject implements Project {
	/**
	 * Becomes true only after the REST query returns; if the query throws, construction fails and
	 * no instance is created.
	 */
	private boolean isLoaded = false;
	private ProjectContainer project;
	private final String location; 
	/**
	 * Does network access at once: an IOException from the query reaches the caller of
	 * ProjectFactory.createProject.
	 */
	public RESTProject(String location, boolean readonly) throws IOException {
		this.location = location;
		setup(location);
	}
	
	/**
	 * Replaces the container and marks the project loaded; the query result is kept as is, with no
	 * later refresh.
	 */
	private void setup(String location) throws IOException {
		project = RestClient.query(location, ProjectContainer.class);
		isLoaded = true;
	}
	
	@Override
	public Patients getPatients(boolean fast) {
		return null;
	}
	
	@Override
	public KnownVariants getVariants() {
		return null;
	}
	
	@Override
	public String getProjectLocation() {
		return location;
	}
	
	/**
	 * Empty string rather than null here, unlike getReferenceLocation and getRoILocation, so
	 * callers must test for both forms of "no location".
	 */
	@Override
	public String getKnownVariantsLocation() {
		return "";
	}
	
	@Override
	public String getReferenceLocation() {
		return null;
	}
	
	@Override
	public String getPatientsLocation() {
		return "http://localhost:9999/patients?folder=1&project=demo.ngs";
	}
	
	
	@Override
	public String getRoILocation() {
		return null;
	}
	
	@Override
	public String getDataFolder() {
		return null;
	}
	
	@Override
	public String getBaseDirectory() {
		return null;
	}
	
	@Override
	public String getBestName() {
		if (getName().isEmpty()) {
			String fileName = getFileName();
			if (fileName.equals("project")) {
				return "Default";
			}
			return fileName;
		}
		return getName()+" REST";
	}
	
	/**
	 * Reads the container fetched at construction, so a remote rename is not seen until a new
	 * RESTProject is created.
	 */
	@Override
	public String getName() {
		return project.getName();
	}
	
	@Override
	public long getCreationDate() {
		return 0;
	}
	
	@Override
	public String getCreationUser() {
		return null;
	}
	
	@Override
	public void setDefaultAlignerName(String aligner) {
	}
	
	@Override
	public String getDefaultAlignerName() {
		return null;
	}
	
	@Override
	public boolean useScanAfterAlignment() {
		return false;
	}
	
	@Override
	public void setConfig(String filter, List<ConfigOption> options) {
	}
	
	@Override
	public List<ConfigOption> getConfig(String filter) {
		return null;
	}
	
	@Override
	public String getLastAlignmentConfig() {
		return null;
	}
	
	@Override
	public void setLastAlignmentConfig(String aligner) {
	}
	
	@Override
	public String getProjectNote() {
		return null;
	}
	
	@Override
	public void setProjectNote(String note) {
	}
	
	@Override
	public boolean hasFreeSpace(int gb) {
		return false;
	}
	
	/**
	 * Always true, matching isWritable, which always returns false.
	 */
	@Override
	public boolean isReadOnly() {
		return true;
	}
	
	@Override
	public boolean isWritable() {
		return false;
	}
	
	/**
	 * Reflects only whether setup finished; forceAccess does nothing, so it cannot bring the
	 * project to the loaded state.
	 */
	@Override
	public boolean isLoaded() {
		return isLoaded;
	}
	
	@Override
	public void forceAccess() {
	}
	
	@Override
	public void closeProject() {
	}
	
	@Override
	public boolean useExperimentalAnnotation() {
		return false;
	}
	
	@Override
	public void setUseExperimentalAnnotation(boolean useExperimental) {
	}
	
	@Override
	public void setMinRoICoverage(int minRoICoverage) {
	}
	
	@Override
	public int getMinRoICoverage() {
		return 0;
	}
	
	@Override
	public void setFilterGoodRoIStats(boolean filterGoodRoIStats) {
	}
	
	@Override
	public boolean getFilterGoodRoIStats() {
		return false;
	}
	
	@Override
	public double getCNVMinDifference() {
		return 0.0;
	}
	
	@Override
	public void setCNVMinDifference(double cnvDifference) {
	}
	
	@Override
	public String getCreatorVersion() {
		return null;
	}
	
	@Override
	public List<VariantFilter> getRawFilters() {
		return null;
	}
	
	@Override
	public Map<String, List<ConfigOption>> getOptions() {
		return null;
	}
	
	@Override
	public void setOptions(Map<String, List<ConfigOption>> options) {
	}
	
	@Override
	public boolean useScanAfterImport() {
		return false;
	}
	
	@Override
	public void setFilters(List<VariantFilter> filters) {
	}
	
	@Override
	public void setUseScanAfterAlignment(boolean active) {
	}
	
	@Override
	public void setUseScanAfterImport(boolean active) {
	}
	
	@Override
	public String getInteractomeSource() {
		return null;
	}
	
	@Override
	public InteractomeFactory.InteractomeType getInteractomeType() {
		return null;
	}
	
	@Override
	public void setName(String projectName) {		
	}
	
	@Override
	public void setInteractome(InteractomeFactory.InteractomeType interactome, String location) {
	}
	
	@Override
	public void setVariantsFile(String location) {
	}
	
	@Override
	public String getFolder() {
		return null;
	}
	
	@Override
	public void setBaseDirectory(String baseDirectory) {
	}
	
	@Override
	public VariantFilter getFilter(int id) {
		return null;
	}
	
	/**
	 * Zero filters, so a loop from 0 to getFilters() never calls getFilter, which would return
	 * null.
	 */
	@Override
	public int getFilters() {
		return 0;
	}
	
	@Override
	public void removeFilter(int id) {
	}
	
	@Override
	public void saveProject() {
	}
	
	@Override
	public void addFilter(VariantFilter vf) {
	}
	
	@Override
	public List<VariantFilter> getCompareFilter(int compare) {
		return null;
	}
	
	@Override
	public boolean isCompareGroupNegative(int compare) {
		return false;
	}
	
	@Override
	public void setCompareFilter(int group, List<VariantFilter> vf, boolean isNegativeFilter) {
	}
	
	@Override
	public void setRoiFile(String roiFile) {
		
	}
	
	@Override
	public String getLastFolder() {
		return null;
	}

	@Override
	public void setLastFolder(String folder) {
	}

	/**
	 * The full location is returned rather than a bare name, which getBestName then compares
	 * against "project".
	 */
	@Override
	public String getFileName() {
		return location;
	}
	
	@Override
	public boolean getAlignAfterImport() {
		return false;
	}

	@Override
	public void setAlignAfterImport(boolean align) {
	}

	/**
	 * Collections.emptyList is immutable; adding to the result throws
	 * UnsupportedOperationException.
	 */
	@Override
	public List<String> getFilterPresets() {
		return Collections.emptyList();
	}
	
	@Override
	public void addFilterPreset(String name, List<VariantFilter> filters) {
	}
	
	@Override
	public void removeFilterPreset(String name) {
	}
	
	@Override
	public List<VariantFilter> getFilterPreset(String name) {
		return Collections.emptyList();
	}

	/**
	 * Returns the library's default gene source instead of null, while getGeneFile returns an
	 * empty string.
	 */
	@Override
	public GenesFactory.Genesource getGeneSource() {
		return GenesFactory.Genesource.getDefault();
	}

	@Override
	public void setVariantsArchiveLocation(String folder) {
	}

	@Override
	public String getVariantsArchiveLocation() {
		return "";
	}

	@Override
	public int getMaxInteractions() {
		return -1;
	}

	@Override
	public void setMaxInteractions(int max) {
	}

	@Override
	public String getLockingUser() {
		return "";
	}

	@Override
	public double getMinInteractionsScore() {
		return 0;
	}

	@Override
	public void setMinInteractionsScore(double minScore) {
	}

	@Override
	public void setGeneSource(GenesFactory.Genesource source, String geneFile) {
	}

	@Override
	public String getGeneFile() {
		return "";
	}
}
