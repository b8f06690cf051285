/*
 * Collects the settings for one BioMart request and renders them as the XML query string that
 * BiomartQueryManager encodes and sends. Callers add attributes, and optionally a chromosome
 * filter and cache flags, then pass the object to BiomartQueryManager.queryBiomart. That method
 * reads the flags, species and release back through the getters. The names list runs parallel to
 * the attributes list, so BiomartResponse can map a caller's column name to a column index of each
 * returned row.
 */
package genetics.lib.resources.services.query;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.services.Biomart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BiomartQuery {
	
	/**
	 * Entry i of names labels entry i of attributes; both lists grow together in addAttribute, so
	 * their indexes stay aligned.
	 */
	private final List<String> names = new ArrayList<>();
	private final List<String> attributes = new ArrayList<>();
	private final GenomeAssembly assembly;
	private final String database;
	private final String querySource;
	private boolean cacheQuery = false;
	private boolean useOnlineArchiveCache = false;
	private boolean onlyUseLocalCache = false;
	
	private Chromosome chromosomeFilter = null;
	
	private final String virtualSchemaName;
	
	/**
	 * The dataset name is the species name plus the given suffix, for example the suffix from
	 * BiomartQueryManager.getGenesDBSuffix; the schema name is also derived from the species.
	 */
	public BiomartQuery(GenomeAssembly assembly, String databaseSuffix, String querySource) {
		this.assembly = assembly;
		this.querySource = querySource;
		database = Biomart.getSpeciesName(assembly.getSpecies()) + databaseSuffix;
		virtualSchemaName = BiomartQueryManager.getSchemaName(assembly.getSpecies());
	}
	
	public void setCacheQuery(boolean cache) {
		cacheQuery = cache;
	}
	
	public boolean cacheQuery() {
		return cacheQuery;
	}
	
	public boolean useOnlineArchiveCache() {
		return useOnlineArchiveCache;
	}
	
	public void setUseOnlineArchiveCache(boolean useOnlineArchiveCache) {
		this.useOnlineArchiveCache = useOnlineArchiveCache;
	}

	public boolean isOnlyUseLocalCache() {
		return onlyUseLocalCache;
	}

	/**
	 * Set to true to override an online archive and to use the local cache instead.
	 */
	public void setOnlyUseLocalCache(boolean onlyUseLocalCache) {
		this.onlyUseLocalCache = onlyUseLocalCache;
	}

	public void addAttribute(String name, String attribute) {
		attributes.add(attribute);
		names.add(name);
	}

	public void setChromomeFilter(Chromosome chromosome) {
		chromosomeFilter = chromosome;
	}

	public void addAttribute(String name, BiomartUtilities.Field field) {
		attributes.add(BiomartUtilities.getDatabaseField(field, assembly));
		names.add(name);
	}

	/**
	 * Attributes appear in the order they were added, which fixes the column order of the returned
	 * TSV rows; header is 0, so the first line of the result is already data.
	 */
	public String getXML() {
		String xmlQuery = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE Query><Query  virtualSchemaName = \""+ virtualSchemaName	+"\" formatter = \"TSV\" header = \"0\" uniqueRows = \"0\" count = \"\" datasetConfigVersion = \"0.6\" ><Dataset name = \"" + database + "\" interface = \"default\" >";
		
		if(chromosomeFilter != null) {
			xmlQuery += "<Filter name = \"chromosome_name\" value = \"" + chromosomeFilter.getName() + "\"/>";
		}
		for(String attribute : attributes)
			xmlQuery += "<Attribute name = \"" + attribute + "\" />";
		
		xmlQuery += "</Dataset></Query>";
		return xmlQuery;
	}
	
	public String getQuerySource() {
		return querySource;
	}

	public List<String> getAttributes() {
		return Collections.unmodifiableList(attributes);
	}
	
	public List<String> getNames() {
		return Collections.unmodifiableList(names);
	}

	public int getReferenceVersion() {
		return assembly.getVersion();
	}

	public Species getSpecies() {
		return assembly.getSpecies();
	}
	
	
}
