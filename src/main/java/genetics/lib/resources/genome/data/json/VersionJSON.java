/*
 * Gson target for one genome version of a species, holding its names, an optional Ensembl block, a
 * RefSeq URL and chromosome entries keyed by name.
 */
package genetics.lib.resources.genome.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class VersionJSON {

	private int id;
	private String shortName;
	private String longName;
	private EnsemblInfoJSON ensembl;
	private String refSeqURL;
	
	/**
	 * The JSON key is "default", a Java keyword, so the field needs another name; an absent key
	 * leaves false.
	 */
	@SerializedName("default")
	private boolean isDefault = false;
	
	/**
	 * Starts empty so a version without chromosome entries still iterates in SpeciesLoader without
	 * error.
	 */
	private Map<String, ChromosomeJSON> chromosomes = new HashMap<>();
	
	public int getId() {return id;}
	public String getShortName() {return shortName;}
	public String getLongName() {return longName;}
	public EnsemblInfoJSON getEnsemblInfo() {return ensembl;}
	public String getRefSeqURL() {return refSeqURL;}
	public Map<String, ChromosomeJSON> getChromosomes() {return chromosomes;}
	public boolean isDefault() {return isDefault;}
	
}
